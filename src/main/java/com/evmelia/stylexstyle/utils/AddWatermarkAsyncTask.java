/*
 * Adds the app icon as a watermark to a photo in an AsyncTask. The work runs on a background
 * thread on a mutable copy of the photo, and the icon is decoded, scaled into a rectangle inside
 * the bottom right corner, and drawn there. The finished copy goes to the listener on the main
 * thread.
 */
package com.evmelia.stylexstyle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.valnedor.stylexstyle.R;

/**
 * Draws the app icon into the bottom right corner of a copy of the photo, off the main thread.
 * The photo itself is left as it is. The result goes to WatermarkCreated.onSuccess on the main
 * thread.
 */
public class AddWatermarkAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	public interface WatermarkCreated {
		void onSuccess(Bitmap watermarkBitmap);
	}

	private Context context;
	private Bitmap photo;
	private WatermarkCreated listener;

	public AddWatermarkAsyncTask(Context context, Bitmap photo, WatermarkCreated listener) {
		// The application context is kept so a running task does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.photo = photo;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A mutable ARGB_8888 copy is made because a Canvas can draw only into a mutable bitmap,
		// and so the caller's photo stays untouched.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);
		// The mark is a sixth of the photo's shorter side, a quarter of its size away from
		// the edges.
		int width = result.getWidth();
		int height = result.getHeight();
		// For 1080 by 1920 the side is 1080 / 6 = 180, the margin 45, and the target 855,1695 to
		// 1035,1875. The max keeps the side at 1 on photos under 6 pixels, where the division
		// gives 0.
		int size = Math.max(1, Math.min(width, height) / 6);
		int margin = size / 4;
		Rect target = new Rect(width - margin - size, height - margin - size, width - margin, height - margin);
		// A null source rectangle scales the whole icon into the target. The filter flag smooths
		// that scaling.
		new Canvas(result).drawBitmap(mark, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
		// The icon is freed right away because only the copy is returned.
		mark.recycle();
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the main thread, so the listener may touch views directly.
		listener.onSuccess(result);
	}
}
