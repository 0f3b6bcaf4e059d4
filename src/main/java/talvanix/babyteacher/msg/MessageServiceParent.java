/*
 * Polls a server in the background for new messages and jysc updates, and alerts the user when it
 * finds any. onCreate builds the request object and one reusable notification, then starts
 * MessageThread. On each pass the thread rereads the saved login JSON, sleeps syntime seconds, and
 * calls p_GetNewMsg with the school's dwid and the user's userid. getdata_complete handles the
 * reply. When the app is not in front it posts a notification; when it is in front it sends a
 * "new_msg" or "new_jysc" broadcast instead, and both paths set GlobalVar flags. onDestroy clears
 * isRunning, which the loop checks only at the top of each pass.
 */
package talvanix.babyteacher.msg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralnonia.ui.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

public class MessageServiceParent extends Service implements DataSources.GetDataListener {
	private IGetRequest iGetRequest;
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	/**
	 * The single notification reused for every alert. Its icon and auto-cancel flag are set once
	 * in onCreate, and only its ticker and text change per reply.
	 */
	private Notification messageNotification_msg = null;
	private NotificationManager messageNotificatioManager = null;
	/**
	 * Every alert is posted under this ID, so a new alert replaces one still on screen rather than
	 * adding another. It is also the PendingIntent request code.
	 */
	private int notoficatId_msg = 1000;
	private int notoficatId_dy = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Must exist before the thread starts, because each pass calls iGetRequest after its
		// sleep. The service itself is passed in, and it implements the listener callbacks below.
		iGetRequest = new GetRequestImp(this);
		messageNotification_msg = new Notification();
		messageNotification_msg.icon = R.drawable.app_icon;
		messageNotification_msg.flags |= Notification.FLAG_AUTO_CANCEL;
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The thread sees this only when it next reaches its loop test, so a pass that is sleeping
		// still finishes and sends one more request.
		messageThread.isRunning = false;
		super.onDestroy();
	}

	@Override
	public void getdata_start(String className) {
	}

	@Override
	public void getdata_complete(Object obj, String className) {
		UtilPublic.LogInfo(this, "获取的数据->" + obj + "<----->" + className);

		JSONObject jobTemp;
		JSONObject jobWdxx;
		String zjlxr_new;
		String zxtsrid;
		String zxtsr;
		String zxtsxx;
		String jysc_new;
		try {
			// getJSONObject throws when "exeustate" is missing, which lands in the catch below and
			// drops the reply. Only a state of "1" is acted on.
			jobTemp = new JSONObject(obj.toString());
			if (jobTemp.getJSONObject("exeustate").optString("state")
					.equals("1")) {
				if ("talvanix.babyteacher.bean.BeanGetNewMsg".equals(className)) {
					jobWdxx = jobTemp.optJSONObject("wdxx");
					zjlxr_new = jobWdxx.optString("zjlxr"); // 最近联系人个数
					zxtsrid = jobWdxx.optString("zxtsrid"); // 最新通知人ID
					zxtsr = jobWdxx.optString("zxtsr"); // 最新通知人
					zxtsxx = jobWdxx.optString("zxtsxx"); // 最新通知信息
					jysc_new = jobWdxx.optString("jysc"); // 家园手册更新

					// Example: zjlxr "2" with jysc "0" takes the message path, and zjlxr "0" with
					// jysc "1" takes the jysc path. With both set, the message branch wins and
					// hasNewJysc is not set on this reply.
					if (!zjlxr_new.equals("0") || jysc_new.equals("1")) {
						// 不在前台显示时
						if (!isRunningForeground(MessageServiceParent.this)) {

							GlobalVar.firstLogin = false;
							// Entry required zjlxr not "0" or jysc "1", so one of these two
							// branches always matches and the notify call below always posts
							// freshly set text.
							if (!zjlxr_new.equals("0")) {
								messageIntent = new Intent(
										MessageServiceParent.this,
										MainActivity.class);
								messagePendingIntent = PendingIntent
										.getActivity(MessageServiceParent.this,
												notoficatId_msg, messageIntent,
												0);
								messageNotification_msg.tickerText = "您有新短信通知";
								messageNotification_msg
										.setLatestEventInfo(
												MessageServiceParent.this, zxtsr
														+ "的短信", zxtsxx,
												messagePendingIntent);
								GlobalVar.hasNewMsg = true;
								GlobalVar.isMsgNotify = true;
							} else if (!jysc_new.equals("0")) {
								messageIntent = new Intent(
										MessageServiceParent.this,
										MainActivity.class);
								messagePendingIntent = PendingIntent
										.getActivity(MessageServiceParent.this,
												notoficatId_msg, messageIntent,
												0);
								messageNotification_msg.tickerText = "家园手册有更新";
								messageNotification_msg.setLatestEventInfo(
										MessageServiceParent.this, "家园手册有更新",
										"家园手册有更新", messagePendingIntent);
								GlobalVar.hasNewJysc = true;
							}

							messageNotificatioManager.notify(notoficatId_msg,
									messageNotification_msg);
						} else {

							// While in front, no notification is shown; screens are told through
							// broadcasts, with the same rule that a message outranks a jysc
							// update.
							if (!zjlxr_new.equals("0")) {
								GlobalVar.hasNewMsg = true;
								Intent intent = new Intent();
								intent.setAction("new_msg");
								MessageServiceParent.this.sendBroadcast(intent);
							} else if (!jysc_new.equals("0")) {
								GlobalVar.hasNewJysc = true;
								Intent intent = new Intent();
								intent.setAction("new_jysc");
								MessageServiceParent.this.sendBroadcast(intent);
							}

						}
					}

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void getdata_err(String className) {

	}

	/**
	 * 判断app是否运行在前台
	 */
	private boolean isRunningForeground(Context context) {

		// Only the top activity of the most recent task is checked. The app counts as in front
		// when that activity belongs to this package.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		// With no task of its own, as after all screens are closed, the app is not in front.
		if (taskList.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
		ComponentName topActivity = runningTaskInfo.topActivity;
		String currentPackageName = topActivity.getPackageName();

		return (!TextUtils.isEmpty(currentPackageName))
				&& currentPackageName.equals(this.getPackageName());

	}

	class MessageThread extends Thread {
		public boolean isRunning = true;

		@Override
		public void run() {
			int syntime = 0;
			while (isRunning) {
				try {

					// The saved login JSON is reread on every pass, so a changed syntime, dwid or
					// userid takes effect on the next cycle without restarting the service.
					JSONObject jobDate = new JSONObject(
							UtilAndroid.loaddatePref(MessageServiceParent.this,
									"logindate", ""));
					String userid = jobDate.optJSONObject("userprofile")
							.optString("userid");
					try {
						// The fallback of 1 second applies only when reading this value throws.
						syntime = jobDate.optJSONObject("userprofile").optInt(
								"syntime");
					} catch (Exception e) {
						syntime = 1;
						UtilPublic.LogError(MessageServiceParent.this,
								"服务->默认时间获取异常");
					}
					String dwid = jobDate.optJSONObject("schoolinfo").optString(
							"dwid");
					// syntime is in seconds: a value of 30 sleeps 30,000 ms before each request.
					Thread.sleep(syntime * 1000);
					UtilPublic
							.LogInfo(MessageServiceParent.this,
									syntime * 60000 + "------检测");
					// Fires this pass's request. The reply arrives in getdata_complete rather than
					// being returned here.
					iGetRequest.p_GetNewMsg(dwid, userid);
				} catch (InterruptedException e) {

					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
