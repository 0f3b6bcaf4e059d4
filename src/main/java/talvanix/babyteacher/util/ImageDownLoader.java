/*
 * Loads network images through a memory LruCache, a file cache in
 * FileUtils.getStorageImageDirectory() and an HTTP download on UtilPublic's thread pool.
 * downloadImage returns a cache hit at once. On a miss it returns null, downloads into the file
 * cache, decodes with screen-sized sampling, caches the result in memory and posts it to the
 * listener on the main looper. Both tiers use one key.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载：内存缓存(LruCache) + 本地缓存(FileUtils.getStorageImageDirectory())。
 * 缓存的key是去掉所有非字母数字字符的URL。
 */
public class ImageDownLoader {
	private LruCache<String, Bitmap> mMemoryCache;
	private Handler mHandler;
	private int mMaxWidth;
	private int mMaxHeight;

	public ImageDownLoader(Context context) {
		// 内存缓存取应用最大内存的1/8，按KB计算
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 256 MB heap is 262144 KB, giving a 32768 KB limit; sizeOf also reports KB, so
		// both sides share one unit.
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		mHandler = new Handler(Looper.getMainLooper());
		// 解码时图片不大于屏幕尺寸
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mMaxWidth = dm.widthPixels;
		mMaxHeight = dm.heightPixels;
	}

	/**
	 * 图片加载完成的回调，在主线程调用；失败时bitmap为null
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	/**
	 * 有缓存时直接返回图片；否则返回null，在线程池中下载，完成后在主线程回调listener
	 */
	public Bitmap downloadImage(final String url, final onImageLoaderListener listener, boolean isThumbnail, ImageView imageView, ProgressBar bar) {
		final String key = url.replaceAll("[^\\w]", "");
		Bitmap bitmap = showCacheBitmap(key);
		if (bitmap != null) {
			return bitmap;
		}
		UtilPublic.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Two calls for the same uncached URL can both download; the memory cache keeps
				// whichever bitmap is added first.
				final Bitmap bitmap = getBitmapFromUrl(url, key);
				if (bitmap != null) {
					addBitmapToMemoryCache(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted to the main looper, so the listener may update views; bitmap is
						// null on any failure.
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 先取内存缓存，再取本地缓存文件(取到后放入内存缓存)
	 */
	public Bitmap showCacheBitmap(String key) {
		Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = new File(FileUtils.getStorageImageDirectory() + key);
		// An empty cache file counts as a miss.
		if (file.exists() && file.length() > 0) {
			bitmap = decodeFile(file.getPath());
			if (bitmap != null) {
				addBitmapToMemoryCache(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 清空内存缓存
	 */
	public void cleanCache() {
		mMemoryCache.evictAll();
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, and the lookup also moves it to the most recent end
		// of the LRU order.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	// 下载图片保存到本地缓存，再从文件解码；失败返回null
	private Bitmap getBitmapFromUrl(String url, String key) {
		HttpURLConnection conn = null;
		File dir = new File(FileUtils.getStorageImageDirectory());
		File file = new File(dir, key);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the bytes are not an image, decodeFile returns null and the file stays on disk.
			return decodeFile(file.getPath());
		} catch (IOException e) {
			// 不留下不完整的缓存文件
			file.delete();
			UtilPublic.LogError(null, "图片下载失败->" + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 按屏幕尺寸采样解码；内存不足时清空内存缓存并返回null
	private Bitmap decodeFile(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// Example: for a 4320x7680 image on a 1080x1920 screen, halves 2160x3840 and quarters
			// 1080x1920 both still reach the screen size, so s becomes 4; eighths fall short, and
			// the image decodes at 1080x1920.
			while (options.outWidth / (sampleSize * 2) >= mMaxWidth && options.outHeight / (sampleSize * 2) >= mMaxHeight) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			UtilPublic.LogError(null, "gc-ImageDownLoader");
			// Clearing the memory cache gives the gc request bitmaps to reclaim; callers treat
			// null as a failed load.
			cleanCache();
			System.gc();
			return null;
		}
	}
}
