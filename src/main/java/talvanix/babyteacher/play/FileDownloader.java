package talvanix.babyteacher.play;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import talvanix.babyteacher.util.UtilAndroid;

/**
 * 把一个网络文件下载到指定目录，文件名取 url 最后一个 '/' 之后的部分；下完后用 UtilAndroid.saveMusicdata 记下。
 * Downloads in one thread with HttpURLConnection; the thread count is accepted but ignored.
 * (util/DownloadFile cannot be reused: it runs its own thread, saves under the app directory and
 * reports to a DownloadHandler dialog.)
 */
public class FileDownloader {
	private Context context;
	/** 下载完成后记下的地址：文件名未编码，与 Player.playUrl 查 UtilAndroid.ishasMusivData 用的一致 */
	private String musicKey;
	private HttpURLConnection conn;
	private File saveFile;
	private int fileSize;
	/** exit() 置为 true，下载循环随即停止 */
	private volatile boolean exit = false;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		// Player 只对文件名做了 URLEncoder 编码，这里解码回来，与 UtilAndroid.ishasMusivData 查的名字一致
		String name = URLDecoder.decode(downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1), "UTF-8");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		saveFile = new File(saveDir, name);
		this.context = context;
		musicKey = downloadUrl.substring(0, downloadUrl.lastIndexOf('/') + 1) + name;
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("server no response: " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
	}

	/** 文件大小（字节），服务器没给出时为 -1 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件，阻塞到完成或 exit()；listener 收到已下载的字节数。返回已下载的字节数。
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		int downloadSize = 0;
		boolean finished = false;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8192];
			int len;
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
				if (listener != null) {
					listener.onDownloadSize(downloadSize);
				}
			}
			finished = !exit && (fileSize <= 0 || downloadSize >= fileSize);
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			// 没下完的文件不留下；下完的记下来，下次 Player 直接播放本地文件
			if (!finished) {
				saveFile.delete();
			} else {
				UtilAndroid.saveMusicdata(context, musicKey);
			}
		}
		return downloadSize;
	}

	/** 停止下载 */
	public void exit() {
		exit = true;
	}
}
