package com.xs.portfolio.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.web.Function;

/**
 * Volley image loading with one in-memory bitmap cache (an eighth of the heap) shared by every
 * loader.
 */
public class ImageLoaderUtil {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	};

	private static ImageLoader imageLoader;

	/**
	 * The loader on the application's request queue.
	 */
	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(AppContext.getInstance().getRequestQueue(), imageCache);
		}
		return imageLoader;
	}

	/**
	 * A loader on the caller's queue, with the shared cache.
	 */
	public static ImageLoader getPortImageLoader(RequestQueue queue) {
		return new ImageLoader(queue, imageCache);
	}

	/**
	 * fun gets the bitmap once loaded, or null for a blank url or a failed load.
	 */
	public static void getImage(String url, final Function<Bitmap> fun) {
		if (StringUtils.isBlank(url)) {
			fun.apply(null);
			return;
		}
		getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					fun.apply(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				fun.apply(null);
			}
		});
	}

	/**
	 * Drops url from the memory cache (every size it was loaded at) and from the disk cache, so
	 * the next load fetches it again.
	 */
	public static void cleanCache(String url) {
		for (String key : cache.snapshot().keySet()) {
			if (key.endsWith(url)) {
				cache.remove(key);
			}
		}
		AppContext.getInstance().getRequestQueue().getCache().remove(url);
	}
}
