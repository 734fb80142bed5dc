/*
 * Network image view that shows every bitmap with rounded corners and falls back to the profile
 * placeholder resource. setImageUrl passes valid URLs to the Volley loader and shows the
 * placeholder for the rest. Resource ids are decoded in setImageResource and, like loaded images,
 * go through setImageBitmap, where Utils.getRoundedCornerBitmap does the rounding. Each
 * constructor sets the placeholder as the default image.
 */
package com.evmelia.stylexstyle.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.utils.Utils;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class RoundedImageView extends NetworkImageView {

    Context mContext;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initDefaultResID();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initDefaultResID();
    }

    public RoundedImageView(Context context) {
        super(context);

        mContext = context;
        initDefaultResID();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        Bitmap bitmap = Utils.getRoundedCornerBitmap(bm);

        // A null rounded bitmap is replaced by the placeholder resource, which comes back here
        // through setImageResource.
        if (bitmap == null)
            setImageResource(StyleXStyleApplication.profilePlaceholder);
        else
            super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {

        // URLs that URLUtil.isValidUrl rejects never reach the loader; the placeholder is shown
        // instead and the URL is logged at debug level.
        if (URLUtil.isValidUrl(url))
            super.setImageUrl(url, imageLoader);
        else {

            Log.d("2359", "Ivalid URL: " + url);
            setImageResource(StyleXStyleApplication.profilePlaceholder);
        }
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {

        super.setDefaultImageResId(defaultImage);
    }

    @Override
    public void setImageResource(int resId) {

        // Decoding to a bitmap instead of calling the superclass lets resource images be rounded
        // too.
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), resId);

        setImageBitmap(icon);
    }

    public void initDefaultResID() {

        setDefaultImageResId(StyleXStyleApplication.profilePlaceholder);
    }
}
