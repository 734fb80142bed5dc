/*
 * Adapts Android's LruCache to Volley's ImageCache by keying bitmaps on their URL and weighing
 * each one by its pixel bytes.
 */
package com.evmelia.stylexstyle.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of Volley's ImageLoader. maxSize is in bytes: each bitmap counts its own
 * byte size, and the least recently used ones are dropped when the total goes over.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Row bytes times height gives the bitmap's pixel buffer size. For example, 100 rows of
		// 400 bytes count 40,000 toward maxSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
