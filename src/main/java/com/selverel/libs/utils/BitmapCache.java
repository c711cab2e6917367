/*
 * Keeps decoded bitmaps in one shared LRU cache keyed by path. Each entry is weighed by its byte
 * count, so the total stays within an eighth of the heap limit.
 */
package com.selverel.libs.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** In-memory cache of decoded bitmaps keyed by their path, sized in bytes. */
public class BitmapCache {
	static BitmapCache shared;

	final LruCache<String, Bitmap> cache;

	BitmapCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getShared() {
		if (shared == null)
			shared = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
		return shared;
	}

	public Bitmap getCached(String path) {
		Bitmap bmp = cache.get(path);
		// A bitmap recycled elsewhere can still sit in the cache, so it is dropped and reported as
		// a miss.
		if (bmp != null && bmp.isRecycled()) {
			cache.remove(path);
			return null;
		}
		return bmp;
	}

	public void put(String path, Bitmap bitmap) {
		cache.put(path, bitmap);
	}
}
