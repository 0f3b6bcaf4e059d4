/*
 * Static helpers. Several only forward to UtilAndroid or UtilPublic; the rest cover phone checks,
 * relative time labels, size formatting and a synchronous WebService call through JsonHTTP.
 */
package talvanix.babyteacher.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.view.View;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import talvanix.babyteacher.net.JsonHTTP;

/**
 * 通用工具函数
 */
public class ToolFunc {

	/**
	 * 放开StrictMode，允许在主线程中访问网络和读写文件（BabyVideoService.onStart 在主线程调用接口）
	 */
	public static void setPolicy() {
		// Affects only the calling thread's policy; permitAll turns off every StrictMode check for
		// that thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * 获取应用的版本名称(versionName)
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取系统时间 yyyyMMddHHmmss
	 */
	public static String getTimeStr() {
		return UtilPublic.getTimeStr();
	}

	/**
	 * 手机号码验证：1开头的11位数字
	 */
	public static boolean checkPhone(String phone) {
		if (phone == null) {
			return false;
		}
		// The second digit must be 3 to 9, and spaces around the number are trimmed first; an
		// 11-digit number starting 12 fails.
		return Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/**
	 * 隐藏输入法
	 */
	public static void hideSoftKeybord(Activity activity, View v) {
		UtilAndroid.hideSoftKeybord(activity, v);
	}

	/**
	 * 将语音文件转换成Base64字符串
	 */
	public static String armToString(String path) throws IOException {
		return UtilAndroid.armToString(path);
	}

	/**
	 * 把 yyyyMMddHHmmss 时间串显示为 "今天 HH:mm"、"昨天 HH:mm"、"前天 HH:mm" 或 "MM-dd HH:mm"；
	 * 无法解析时原样返回
	 */
	public static String getQuot(String timeStr) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		// Non-lenient parsing rejects out-of-range parts such as month 13, so such input comes
		// back unchanged.
		ft.setLenient(false);
		Date date;
		try {
			date = ft.parse(timeStr);
		} catch (ParseException e) {
			return timeStr;
		}
		// UtilPublic.getQuot 按 yyyy-MM-dd 计算天数，结果以空格结尾
		String day = UtilPublic.getQuot(new SimpleDateFormat("yyyy-MM-dd").format(date));
		// Day and clock parts both come from the one parsed Date, so both use the default time
		// zone.
		return day + new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * 文件大小格式化，与 FileUtils.cleardatassize 相同的 B/K/M/G 格式
	 */
	public static String convertFileSize(long size) {
		// Example: 1536 is below 1048576, so it prints 1536/1024 as "1.50K". The pattern drops a
		// leading zero, so 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		} else {
			return df.format((double) size / 1073741824) + "G";
		}
	}

	/**
	 * 同步调用WebService，返回JSON字符串(网络错误时为 "")；方法名取 soapAction 最后一个 '/' 之后的部分
	 */
	public static String getJSONResult(SoapObject rpc, String soapAction) {
		// Example: "a/b/GetList" gives the method name "GetList", and a soapAction without '/' is
		// used whole.
		String methodName = soapAction.substring(soapAction.lastIndexOf('/') + 1);
		String result = JsonHTTP.getobject(methodName, rpc);
		// Null from JsonHTTP becomes "", so callers test for empty rather than null.
		return result == null ? "" : result;
	}
}
