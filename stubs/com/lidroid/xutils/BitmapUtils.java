/*
 * Small replacement of xUtils 2 (com.lidroid.xutils), written for this app from its callers.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image (http(s) URL or local file path) off the main thread, decodes it with
 * BitmapFactory and sets it on the view on the main thread. A null or empty URL leaves the view
 * as it is (and drops a load still pending for that view). While loading the configured loading
 * image is shown and on failure the configured failed image; without them the view keeps what it
 * shows. When a view is given a new URL before the old one arrived, only the newest image is set.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view waits for, so a recycled list row only takes its latest image. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private boolean memoryCacheEnabled;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void display(final View view, final String uri) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(uri)) {
			synchronized (PENDING) {
				PENDING.remove(view);
			}
			return;
		}
		Bitmap cached = memoryCacheEnabled ? CACHE.get(uri) : null;
		synchronized (PENDING) {
			PENDING.put(view, uri);
		}
		if (cached != null) {
			set(view, new BitmapDrawable(context.getResources(), cached));
			return;
		}
		if (loadingImage != 0) {
			set(view, context.getResources().getDrawable(loadingImage));
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap != null && memoryCacheEnabled) {
					CACHE.put(uri, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (!uri.equals(PENDING.get(view))) {
								return;
							}
							PENDING.remove(view);
						}
						if (bitmap != null) {
							set(view, new BitmapDrawable(context.getResources(), bitmap));
						} else if (loadFailedImage != 0) {
							set(view, context.getResources().getDrawable(loadFailedImage));
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				try {
					if (c.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = c.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					c.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri);
		} catch (Exception e) {
			return null;
		}
	}

	private static void set(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
