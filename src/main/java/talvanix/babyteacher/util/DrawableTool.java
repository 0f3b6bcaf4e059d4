/*
 * Image helpers for upload and storage. resize_img_ex samples a file down toward 768x1024 through
 * decodeSampledBitmapFromFile, then bitmapToString turns the result into Base64 JPEG text.
 * saveBitmap writes a bitmap once as a full-quality JPEG.
 */
package talvanix.babyteacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class DrawableTool {

	/**
	 * 缩小图片后压缩成JPEG，返回Base64字符串用于上传；失败或内存不足时返回null
	 */
	public static String resize_img_ex(String path) {
		try {
			Bitmap bitmap = decodeSampledBitmapFromFile(path, 768, 1024);
			if (bitmap == null) {
				return null;
			}
			String result = bitmapToString(bitmap);
			// Recycled right after encoding, since only the string is returned.
			bitmap.recycle();
			return result;
		} catch (OutOfMemoryError e) {
			UtilPublic.LogError(null, "gc-resize_img_ex");
			System.gc();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按需要的宽高计算采样率(inSampleSize)加载图片
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight. If the file cannot be decoded they
		// stay -1, the sample stays 1, and the final decode returns null.
		BitmapFactory.decodeFile(path, options);
		// 采样率取2的幂，直到宽高都不大于要求的两倍
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Example: a 3000x4000 photo halves to 1500x2000; s=1 passes (2000>=1024, 1500>=768),
			// s=2 fails because 2000/2=1000<1024, so the photo decodes at 1/2 as 1500x2000.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片压缩成JPEG后转成Base64字符串
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 保存位图到本地(JPEG)，已存在的文件不覆盖；位图为空(取不到视频缩略图)时不保存
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// Skipping an existing file means a later call cannot replace an older image at the same
		// path.
		if (bitmap == null || file.exists()) {
			return;
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
