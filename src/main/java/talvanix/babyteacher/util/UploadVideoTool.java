/*
 * Maintains a per-class record file of pending video paths, plus file helpers. loadUploadVideoFile
 * reads the file into a SparseArray keyed by line index. delSpecVideoName and clearVideoPath blank
 * matching lines and rewrite the file with the same line count, so indexes held elsewhere stay
 * valid. The three record methods are static synchronized, so within one process they never run at
 * the same time.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.value.GlobalVar;

/**
 * 待上传视频的记录文件(GlobalVar.pathVideo + classId + "/" + GlobalVar.fileRecord)和文件工具。
 * 记录文件每行一个视频路径("\n" 或 "\r\n" 结尾)。视频的序号(index)就是它所在的行号，
 * 上传服务和列表靠这个序号对应同一个视频，所以删除记录时只把该行清空而不移走，后面的行号保持不变。
 */
public class UploadVideoTool {

	/**
	 * 读取记录文件：key = 行号，value = 视频文件。空行、重复的路径和已不存在的文件跳过；
	 * 记录文件不存在时返回空列表
	 */
	public static synchronized SparseArray<File> loadUploadVideoFile(String recordFile) throws IOException {
		SparseArray<File> videoList = new SparseArray<File>();
		List<String> lines = readLines(new File(recordFile));
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Blank lines still advance i, so each later video keeps its own line number as its
			// key.
			if (line.length() == 0) {
				continue;
			}
			File file = new File(line);
			// Duplicates are found by absolute path, and only the first line naming a file gets a
			// key. Example: existing lines /v/a.mp4, blank, /v/a.mp4, /v/b.mp4 give keys 0 and 3.
			if (file.exists() && !paths.contains(file.getAbsolutePath())) {
				paths.add(file.getAbsolutePath());
				videoList.put(i, file);
			}
		}
		return videoList;
	}

	/**
	 * 删除视频及其缩略图(.jpg)，并清空该班级记录文件中对应的行
	 */
	public static synchronized void delSpecVideoName(String videoPath, String classId) throws IOException {
		File video = new File(videoPath);
		// Delete results are ignored, so the line is blanked even if the video was already gone.
		video.delete();
		// 缩略图与视频同目录同名，扩展名为.jpg
		new File(video.getParentFile(), getFileNameNoEx(video.getName()) + ".jpg").delete();

		File record = new File(GlobalVar.pathVideo + classId + "/" + GlobalVar.fileRecord);
		List<String> lines = readLines(record);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Every line resolving to the same absolute path is blanked, not only the first.
			if (line.length() > 0 && new File(line).getAbsolutePath().equals(video.getAbsolutePath())) {
				lines.set(i, "");
			}
		}
		// Without a record file there are no lines to keep, so none is written or created.
		if (record.exists()) {
			writeLines(record, lines);
		}
	}

	/**
	 * 清理记录文件中文件已不存在的视频，以及这些视频各自的SharedPreferences(以文件名命名)
	 */
	public static synchronized void clearVideoPath(Context context, String classId) {
		File record = new File(GlobalVar.pathVideo + classId + "/" + GlobalVar.fileRecord);
		if (!record.exists()) {
			return;
		}
		try {
			List<String> lines = readLines(record);
			boolean changed = false;
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				if (line.length() > 0 && !new File(line).exists()) {
					// Preferences are looked up by the bare file name, not by the full path.
					SharedPreferences.Editor editor = context.getSharedPreferences(new File(line).getName(), Context.MODE_PRIVATE).edit();
					editor.clear();
					editor.commit();
					lines.set(i, "");
					changed = true;
				}
			}
			// The file is rewritten only when a line was blanked.
			if (changed) {
				writeLines(record, lines);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件内容的MD5(32位小写十六进制)；读取失败返回null
	 */
	public static String getMD5(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] md5 = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md5.length; i++) {
				// Masking with 0xff maps negative bytes to 0..255, and one-digit values get a
				// leading zero: byte -1 gives "ff", byte 10 gives "0a", so the result is always 32
				// characters.
				String hex = Integer.toHexString(md5[i] & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件大小(字节)
	 */
	public static long fileLength(String path) {
		return new File(path).length();
	}

	/**
	 * 路径中最后一个 '/' 之后的文件名
	 */
	public static String fileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 扩展名(最后一个 '.' 之后的部分)，没有扩展名时返回原串
	 */
	public static String getExtensionName(String filename) {
		int dot = filename.lastIndexOf('.');
		// A trailing dot does not count: "clip." comes back unchanged, while "clip.mp4" gives
		// "mp4".
		if (dot > -1 && dot < filename.length() - 1) {
			return filename.substring(dot + 1);
		}
		return filename;
	}

	/**
	 * 去掉扩展名的文件名
	 */
	public static String getFileNameNoEx(String filename) {
		int dot = filename.lastIndexOf('.');
		// A leading dot counts, so ".nomedia" yields an empty string.
		if (dot > -1) {
			return filename.substring(0, dot);
		}
		return filename;
	}

	// 读出记录文件的所有行(去掉首尾空白)，文件不存在时为空
	private static List<String> readLines(File record) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (!record.exists()) {
			return lines;
		}
		BufferedReader reader = new BufferedReader(new FileReader(record));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming makes whitespace-only lines count as empty in the callers.
				lines.add(line.trim());
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	// 按原行数写回记录文件，行号不变
	private static void writeLines(File record, List<String> lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			// Every line, including the last, ends with "\n", so any "\r\n" endings become "\n"
			// after a rewrite.
			sb.append(lines.get(i)).append("\n");
		}
		FileOutputStream out = new FileOutputStream(record, false);
		try {
			out.write(sb.toString().getBytes());
		} finally {
			out.close();
		}
	}
}
