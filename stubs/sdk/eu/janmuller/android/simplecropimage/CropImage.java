package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the simplecropimage library's CropImage screen: with no crop frame to drag, it
 * takes the centred crop of the image at "image-path" in the aspectX:aspectY ratio, scales it to
 * outputX x outputY when "scale" is set, writes it as JPEG to "output-path" and finishes with
 * RESULT_OK and the extra "output-path". A picture that cannot be read or written gives
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String outputPath = intent.getStringExtra("output-path");
		if (crop(intent, outputPath)) {
			setResult(RESULT_OK, new Intent().putExtra("output-path", outputPath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static Bitmap decode(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(imagePath);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private boolean crop(Intent intent, String outputPath) {
		Bitmap image = decode(intent.getStringExtra("image-path"));
		if (image == null || outputPath == null) {
			return false;
		}
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);
		// the largest rectangle of the ratio that fits, in the middle of the image
		int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
				(image.getHeight() - height) / 2, width, height);
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			jpeg.writeTo(out);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}
}
