/*
 * Loads pictures by URL into ImageViews and keeps every decoded bitmap in memory, keyed by URL. On
 * a hit the bitmap is set at once on the calling thread. On a miss it is downloaded on a new
 * thread and posted to the main looper.
 */
package com.jaldevex.pinpaishoubiaosc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	private static ImageLoader instance;

	/**
	 * Synchronized because loader threads put while the caller's thread gets. Entries are only
	 * added, so a URL loaded once is served from memory from then on.
	 */
	private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** Sets the picture on the view on the main thread; a failed load leaves the view as it was. */
	public void DisplayImage(final Imager imager) {
		Bitmap bitmap = bitmaps.get(imager.url);
		// This path touches the view directly, so it expects DisplayImage to be called on the main
		// thread.
		if (bitmap != null) {
			imager.imageView.setImageBitmap(bitmap);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each miss starts its own thread, so two requests for one URL made before either finishes
		// both download it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imager.url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream returns null for data that is not a picture, and then nothing
					// is cached or shown.
					if (loaded == null) {
						return;
					}
					bitmaps.put(imager.url, loaded);
					handler.post(new Runnable() {
						@Override
						public void run() {
							imager.imageView.setImageBitmap(loaded);
						}
					});
				} catch (IOException e) {
				}
			}
		}).start();
	}

	public static class Imager {
		private final String url;
		private final ImageView imageView;

		public Imager(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}
}
