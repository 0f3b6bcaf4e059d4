/*
 * Finds an external SD card path from the SECONDARY_STORAGE environment variable.
 */
package talvanix.babyteacher.util;

/**
 * 存储卡工具
 */
public class SdCardUtils {

	/**
	 * 第二张存储卡(外置SD卡)的路径，取环境变量 SECONDARY_STORAGE 的第一项；没有时返回null
	 */
	public static String getSecondExterPath() {
		String paths = System.getenv("SECONDARY_STORAGE");
		if (paths == null) {
			return null;
		}
		// Example: "/mnt/sdcard2:/mnt/usb" yields "/mnt/sdcard2", and an empty first entry yields
		// null.
		String path = paths.split(":")[0].trim();
		return path.length() == 0 ? null : path;
	}
}
