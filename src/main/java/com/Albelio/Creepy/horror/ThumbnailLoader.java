package com.Albelio.Creepy.horror;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Decodes images from the app's assets off the main thread and keeps them in a memory cache.
 */
final class ThumbnailLoader {
	private static ThumbnailLoader instance;

	private final Resources resources;
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);
	private final Executor decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ThumbnailLoader(Context context) {
		resources = context.getResources();
	}

	static synchronized ThumbnailLoader getInstance(Context context) {
		if (instance == null)
			instance = new ThumbnailLoader(context.getApplicationContext());
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset at url, or null after starting to decode it; the
	 * decoded drawable is then cached and handed to the target on the main thread.
	 */
	BitmapDrawable loadDrawable(final String url, final ThumbnailTarget target) {
		BitmapDrawable cached = cache.get(url);
		if (cached != null)
			return cached;

		decoder.execute(new Runnable() {
			public void run() {
				try {
					InputStream in = resources.getAssets().open(url);
					final BitmapDrawable drawable = new BitmapDrawable(resources,
							BitmapFactory.decodeStream(in));
					in.close();

					mainHandler.post(new Runnable() {
						public void run() {
							cache.put(url, drawable);
							target.onLoaded(drawable);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
