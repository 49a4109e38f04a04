/*
 * Loads images for the app through one shared instance. displayImage tags the view with its URL
 * and serves a memory-cache hit at once. Otherwise it queues loadBitmap on three worker threads,
 * which reads the disk file named after the URL's hash or downloads into it. initImageLoader must
 * run first for the disk cache; without it, every memory miss downloads and decodes straight from
 * the stream.
 */
package com.fenvonix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: downloads run on a small thread pool, pictures are kept
 * in memory and in the cache folder (KeyUtil.IMAGE_CACHE_PATH), and the view is set on the main
 * thread only if it still waits for that URL.
 */
public class ImageLoaderUtil {
	private static ImageLoaderUtil instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * The budget is one eighth of the heap limit in bytes, and sizeOf reports each bitmap's bytes,
	 * so eviction counts memory rather than entries.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private File cacheDir;

	private ImageLoaderUtil() {
	}

	/**
	 * synchronized keeps two threads from creating two instances.
	 */
	public static synchronized ImageLoaderUtil getInitialize() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	/** 初始化磁盘缓存目录 */
	public void initImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), KeyUtil.IMAGE_CACHE_PATH);
		cacheDir.mkdirs();
	}

	/** 异步加载 url 的图片并显示在 imageView 上 */
	public void displayImage(final String url, final ImageView imageView) {
		// Tagging comes first, even for empty URLs, so a reused view drops any pending result for
		// its previous URL.
		imageView.setTag(url);
		// An empty URL leaves the view showing whatever image it already had.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound to another URL while the download ran;
						// only an image for its current URL is shown.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		// The file name is the URL's hash code in decimal.
		File file = cacheDir == null ? null : new File(cacheDir, String.valueOf(url.hashCode()));
		if (file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A file that fails to decode falls through to a fresh download, which overwrites it.
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns null, and nothing is cached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (file == null) {
				return BitmapFactory.decodeStream(conn.getInputStream());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// Decoding from the written file rather than the stream makes the returned bitmap
			// match the disk copy.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			// Timeouts, I/O errors and malformed URLs all end here with null, so the view keeps
			// its current image.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
