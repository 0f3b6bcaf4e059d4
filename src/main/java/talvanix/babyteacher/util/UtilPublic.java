/*
 * Shared static helpers: logging gated by a global print flag, SimpleDateFormat parsing and
 * formatting, edits to JSON profile records, and loading local images. Each profile method reads a
 * JSON string through UtilAndroid.loaddatePref, changes some fields and writes it back to the same
 * key and file. It does nothing when no record is stored. Image loading decodes files with a
 * computed sample size and caches the results in an ImageDownLoader. Background decoding runs on a
 * lazily created two-thread pool, and a Handler passes the results back to the view.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.ralnonia.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

/**
 * 自定义公共工具类
 */
public class UtilPublic {
	/**
	 * Created on the first getThreadPool call and reused afterwards.
	 */
	private static ExecutorService mImageThreadPool = null;

	/** 打印时调用!!!!!!!!!!!!!!! **/
	public static void LogInfo(Context context, Object object) {
		// Nothing is logged unless PublicValue.print is true. The tag is the package name, or
		// "other" when context is null. toString is called on object, so it may not be null.
		if (PublicValue.print) {
			if (context != null) {
				Log.i(context.getPackageName(), object.toString());
			} else {
				Log.i("other", object.toString());
			}
		}
	}

	/*** 出现异常时调用!!!!!!!!!!!!!!! **/
	public static void LogError(Context context, Object object) {
		if (PublicValue.print) {
			if (context != null) {
				Log.e(context.getPackageName(), object.toString());
			} else {
				Log.e("other", object.toString());
			}
		}
	}

	/**
	 * @Description：转换时间格式
	 * @param olddate
	 *            原来的时间
	 * @param oldfomat
	 *            原来的格式
	 * @param newfomat
	 *            需要转换的格式
	 */
	public static String dateFormayChange(String olddate, String oldfomat,
			String newfomat) {
		// Any parse or format error is logged, and the input string comes back unchanged.
		SimpleDateFormat format = new SimpleDateFormat(oldfomat);
		SimpleDateFormat af = new SimpleDateFormat(newfomat);
		try {
			Date date = format.parse(olddate);
			olddate = af.format(date);
		} catch (Exception e) {
			UtilPublic.LogError(null, "工具类(UtilPublic)异常->时间格式转换异常");
		}
		return olddate;
	}

	/**
	 * 根据时间获取距离现在天数，
	 * @param time1 yyyy-MM-dd格式的日期
	 * @return
	 */
	public static String getQuot(String time1) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat ft2 = new SimpleDateFormat("MM-dd");

		Date date1;

		Date date2;
		try {
			date1 = ft.parse(time1);
			date2 = new Date();
			// Whole days come from truncating the millisecond gap, and date1 is midnight of the
			// given day, so any time today gives 0. A future date gives a negative count and falls
			// through to the month-day branch.
			long quot = date2.getTime() - date1.getTime();

			quot = quot / 1000 / 60 / 60 / 24;
			if (quot == 0) {
				time1 = "今天 ";
			} else if (quot == 1) {
				time1 = "昨天 ";
			} else if (quot == 2) {
				time1 = "前天 ";
			} else {
				time1 = ft2.format(date1) + " ";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time1;
	}

	/**
	 * 根据时间获取距离现在小时数，time1早于现在则为正数，否则为0
	 * @param time1
	 * @return howfour  time1与现在相差小时数
	 */
	public static long getQuots(String time1) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long howfour=0;	
		Date date1;
		Date date2;
		try {
			date1 = ft.parse(time1);
			date2 = new Date();
			long quot = date2.getTime() - date1.getTime();
			// Integer division truncates to whole hours, so 90 minutes ago gives 1. Less than an
			// hour ago, a future time or a parse failure all give 0.
			quot = quot / 1000 / 60 / 60;
			if(quot>0){
				howfour=quot;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return howfour;
	}

	/**
	 * 根据时间戳转换时间格式
	 * @param fts 时间格式
	 * @return 
	 */
	public static String getNowTime(long time, String fts) {
		// time is milliseconds since the epoch, formatted in the default time zone.
		SimpleDateFormat ft = new SimpleDateFormat(fts);
		Date date = new Date(time);
		return ft.format(date);
	}

	/**
	 * 获取
	 * @param fts
	 * @return
	 */
	public static String getNowTime(String fts) {
		SimpleDateFormat ft = new SimpleDateFormat(fts);
		return ft.format(new Date());
	}

	/**
	 * 获取一分钟后的时间
	 * @param fts
	 * @return
	 */
	public static String getNowTime(String fts, int add) {
		SimpleDateFormat ft = new SimpleDateFormat(fts);
		// Formats the current time plus 60000 ms, which is one minute.
		return ft.format(new Date(new Date().getTime() + 60000L));
	}

	/**
	 * 判断time1是否晚于time2
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean compareTime(String time1, String time2, String fts) {
		boolean istrue = false;
		SimpleDateFormat ft = new SimpleDateFormat(fts);
		Date date1;
		Date date2;
		try {
			date1 = ft.parse(time1);
			date2 = ft.parse(time2);
			// Equal times give false. A parse failure of either string also gives false.
			if (date1.getTime() > date2.getTime()) {
				istrue = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return istrue;
	}

	/**
	 * Updates the userprofile object inside the JSON stored under "logindate" in the file with an
	 * empty class prefix, then writes the whole object back. Nothing is written when no login data
	 * is saved or the JSON fails to parse.
	 */
	public static void dates(Context context, String name, String phone, String birth, String sex) {
		try {
			String temp = UtilAndroid.loaddatePref(context, "logindate", "");
			if (!temp.equals("")) {
				JSONObject object = new JSONObject(temp);
				JSONObject user = object.optJSONObject("userprofile");
				user.put("username", name);
				user.put("birthday", birth);
				user.put("phone", phone);
				user.put("sex", sex);
				object.put("userprofile", user);
				UtilAndroid.savedatePref(context, "logindate", object.toString(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same pattern for the per-child record. The file prefix is stuid, so each student
	 * id has its own "bbzl" entry, and the fields sit at the top level of the JSON.
	 */
	public static void dates_bbzl(Context context, String name, String phone, String birth, String sex, String stuid) {
		try {
			String temp = UtilAndroid.loaddatePref(context, "bbzl", stuid);
			if (!temp.equals("")) {
				JSONObject object = new JSONObject(temp);
				object.put("stuname", name);
				object.put("birth", birth);
				object.put("phone", phone);
				object.put("sex", sex);
				UtilAndroid.savedatePref(context, "bbzl", object.toString(), stuid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void dates_picpath(Context context, String picpath) {
		try {
			String temp = UtilAndroid.loaddatePref(context, "logindate", "");
			if (!temp.equals("")) {
				JSONObject object = new JSONObject(temp);
				JSONObject user = object.optJSONObject("userprofile");
				// Only picpath changes inside userprofile; the other stored fields are kept.
				user.put("picpath", picpath);
				object.put("userprofile", user);
				UtilAndroid.savedatePref(context, "logindate", object.toString(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**保存宝宝头像*/
	public static void dates_picpath_bbzl(Context context, String picpath, String stuid) {
		try {
			String temp = UtilAndroid.loaddatePref(context, "bbzl", stuid);
			if (!temp.equals("")) {
				JSONObject object = new JSONObject(temp);
				object.put("stupic", picpath);
				UtilAndroid.savedatePref(context, "bbzl", object.toString(), stuid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按缩放比例加载本地图片并存入内存缓存
	 * @param path             图片路径地址
	 * @param mImageDownLoader 图片缓存
	 */
	public void loadimage(String path, ImageDownLoader mImageDownLoader) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outHeight = 100;
		// With inJustDecodeBounds set, decodeFile returns null but fills outHeight without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// The sample size is height/20 rounded up to a multiple of ten, then divided by ten, with
		// a minimum of 1. A height of 1000 gives 50 and then 5; a height of 1100 gives 55, then
		// 65, then 6; a height of 0 gives 1.
		int sampleSize = options.outHeight / 20;
		if (sampleSize % 10 != 0) {
			sampleSize = sampleSize + 10;
		}
		sampleSize = sampleSize / 10;
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inSampleSize = sampleSize;
		// 获取bitmap
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogError(null, "gc-loadimage");
			GlobalVar.mImageDownLoader.cleanCache();
			System.gc();
		}
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int ratio = w * 200 / h;
		// The file path is the cache key.
		mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
	}

	/**
	 * A cached bitmap is shown at once. Otherwise the photo placeholder is shown and the file is
	 * decoded on the pool. The Handler binds to the calling thread's Looper, so this must be
	 * called on a thread with a Looper, normally the UI thread.
	 */
	public static void loadimage(final String url, final ImageDownLoader mImageDownLoader, final ImageView mImageView) {
		Bitmap bitmap = mImageDownLoader.getBitmapFromMemCache(url);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.photo_icon);
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bitmap bitmap = (Bitmap) msg.obj;
					mImageView.setImageBitmap(bitmap);
				}
			};
			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.outHeight = 100;
						options.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(url, options);
						options.inJustDecodeBounds = false;
						// Uses the same sample-size rule as the instance loadimage above.
						int sampleSize = options.outHeight / 20;
						if (sampleSize % 10 != 0) {
							sampleSize = sampleSize + 10;
						}
						sampleSize = sampleSize / 10;
						if (sampleSize <= 0) {
							sampleSize = 1;
						}
						options.inSampleSize = sampleSize;
						// 获取bitmap
						try {
							bitmap = BitmapFactory.decodeFile(url, options);
						} catch (OutOfMemoryError e) {
							LogError(null, "gc-loadimage");
							GlobalVar.mImageDownLoader.cleanCache();
							System.gc();
						}
						// If decoding yields null, getWidth throws. The catch below then ends the
						// task quietly, and the placeholder stays on the view.
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						int ratio = w * 200 / h;
						Message msg = handler.obtainMessage();
						msg.obj = bitmap;
						// The bitmap is sent to the view before it is added to the cache under the
						// file path.
						handler.sendMessage(msg);
						mImageDownLoader.addBitmapToMemoryCache(url, bitmap);
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	/**
	 * Double-checked creation. The outer null test skips locking once the pool exists, and the
	 * inner test stops two threads from each creating a pool.
	 */
	public static ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(2);
				}
			}
		}
		return mImageThreadPool;
	}

	/**
	 * 获取系统时间 yyyyMMddHHmmss
	 * @return
	 */
	public static String getTimeStr() {
		// Returns fourteen digits: year, month, day, hour, minute and second on a 24-hour clock.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		Date t = new Date(System.currentTimeMillis());
		return fmt.format(t);
	}
}
