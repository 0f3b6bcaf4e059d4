/*
 * Turns a camera result Intent into a File. A readable file Uri is used as it is; otherwise the
 * thumbnail Bitmap in the "data" extra is written to the camera directory under a timestamped
 * name.
 */
package talvanix.babyteacher.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 拍照结果处理
 */
public class PictureActivityUtil {

	/**
	 * 取相机(未指定EXTRA_OUTPUT)拍到的图片文件：返回的Uri是本地文件时用它，否则把 "data" 里的位图
	 * 存到 FileUtils.getCameraDirectory()。不返回null，取不到图片时返回一个不存在的文件(length()为0)
	 */
	public static File getCameraPath(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			// A null scheme is treated like "file", so a bare path qualifies, while content Uris
			// fall through to the extra.
			if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
				File file = new File(uri.getPath());
				if (file.exists()) {
					return file;
				}
			}
		}
		String dir = FileUtils.getCameraDirectory();
		String name = "IMG" + UtilPublic.getTimeStr() + ".jpg";
		if (data != null && data.getExtras() != null) {
			Object bitmap = data.getExtras().get("data");
			if (bitmap instanceof Bitmap) {
				try {
					FileUtils.savaBitmapPhoto(dir, name, (Bitmap) bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new File(dir + name);
	}
}
