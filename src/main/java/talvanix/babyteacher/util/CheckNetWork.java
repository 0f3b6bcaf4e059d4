/*
 * Checks whether Wi-Fi or mobile data is connected or connecting, using ConnectivityManager
 * states. While mobile data is still connecting, it points the shared
 * AbstractTemplateActivity.HTTPCLIENT at the system default proxy, or clears that proxy.
 * isNetworkAvailable treats either link as usable and, when neither is up, shows a non-cancelable
 * dialog that offers the wireless settings. isNetworkAvailables never shows a dialog. Both methods
 * read link state fresh on each call, and the client's proxy setting is the only state they share.
 */
package talvanix.babyteacher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

import talvanix.babyteacher.base.AbstractTemplateActivity;

public class CheckNetWork {
	/** Network type is unknown */
	private static final int NETWORK_TYPE_UNKNOWN = 0;
	/** Current network is GPRS */
	private static final int NETWORK_TYPE_GPRS = 1;
	/** Current network is EDGE */
	private static final int NETWORK_TYPE_EDGE = 2;
	/** Current network is UMTS */
	private static final int NETWORK_TYPE_UMTS = 3;
	/** Current network is CDMA: Either IS95A or IS95B */
	private static final int NETWORK_TYPE_CDMA = 4;
	/** Current network is EVDO revision 0 */
	private static final int NETWORK_TYPE_EVDO_0 = 5;
	/** Current network is EVDO revision A */
	private static final int NETWORK_TYPE_EVDO_A = 6;
	/** Current network is 1xRTT */
	private static final int NETWORK_TYPE_1xRTT = 7;
	/** Current network is HSDPA */
	private static final int NETWORK_TYPE_HSDPA = 8;
	/** Current network is HSUPA */
	private static final int NETWORK_TYPE_HSUPA = 9;
	/** Current network is HSPA */
	private static final int NETWORK_TYPE_HSPA = 10;

	/**
	 * Returns true when Wi-Fi or mobile data is connected or connecting, and false when the
	 * connectivity service is missing or neither link is up. The false path builds and shows a
	 * dialog on mActivity, so call this from the UI thread while the activity is alive.
	 */
	public static boolean isNetworkAvailable(AbstractTemplateActivity mActivity) {
		boolean state = true;
		ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			state = false;
		} else {
			// getNetworkInfo returns null when the device has no such network type, so a missing
			// radio counts as disconnected instead of throwing.
			NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? NetworkInfo.State.DISCONNECTED
					: cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo.State gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.DISCONNECTED
					: cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

			// Wi-Fi is checked first, so when both links are up the mobile branch and its proxy
			// update are skipped.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

				wifiManager.getConnectionInfo();

			} else if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
				TelephonyManager telephonyManager = (TelephonyManager) mActivity
						.getSystemService(Context.TELEPHONY_SERVICE);

				int iNetType = telephonyManager.getNetworkType();
				switch (iNetType) {
				case NETWORK_TYPE_UNKNOWN:
					break;
				case NETWORK_TYPE_GPRS:
					break;
				case NETWORK_TYPE_EDGE:
					break;
				case NETWORK_TYPE_UMTS:
					break;
				case NETWORK_TYPE_HSDPA:
					break;
				case NETWORK_TYPE_CDMA:
					break;
				case NETWORK_TYPE_EVDO_0:
					break;
				case NETWORK_TYPE_1xRTT:
					break;
				case NETWORK_TYPE_EVDO_A:
					break;
				}
				// 手机网络仍在连接中时，根据代理主机设置默认代理
				if (!wifi.toString().equals(NetworkInfo.State.CONNECTED.toString())
						&& !gprs.toString().equals(NetworkInfo.State.CONNECTED.toString())) {
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info != null) {
						NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
						if (netWorkInfo.isAvailable()) {
							String proxyHost = Proxy.getDefaultHost();
							Proxy.getHost(mActivity);
							// A null default host means no proxy is configured, so DEFAULT_PROXY
							// is cleared and the client connects directly. The one listed host is
							// pinned to port 80, and any other host uses Proxy.getDefaultPort.
							if (proxyHost != null) {
								if (proxyHost.toString().equals("10.0.0.172")) {
									AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(
											ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
								} else {
									AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(
											ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Proxy.getDefaultPort()));
								}
							} else {
								AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
										null);
							}
						}
					}
				}
			} else {
				// Neither link is connected or connecting. Both buttons first call
				// popallactivityexceptone on the shared screen manager, and only the positive
				// button then opens the wireless settings screen.
				state = false;
				new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("无网络链接，是否设置网络？").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AbstractTemplateActivity.screenManger.popallactivityexceptone();
								mActivity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
								dialog.dismiss();
								dialog.cancel();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AbstractTemplateActivity.screenManger.popallactivityexceptone();
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();

			}
		}
		return state;
	}

	/*
	 * 仅在手机网络可用时返回true，Wifi连接或无网络时返回false
	 */
	public static boolean isNetworkAvailables(AbstractTemplateActivity mActivity) {
		// A missing connectivity service also yields false, since state only becomes true inside
		// the mobile branch.
		boolean state = false;
		ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? NetworkInfo.State.DISCONNECTED
					: cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo.State gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.DISCONNECTED
					: cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

				wifiManager.getConnectionInfo();

			} else if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
				TelephonyManager telephonyManager = (TelephonyManager) mActivity
						.getSystemService(Context.TELEPHONY_SERVICE);

				int iNetType = telephonyManager.getNetworkType();
				switch (iNetType) {
				case NETWORK_TYPE_UNKNOWN:
					break;
				case NETWORK_TYPE_GPRS:
					break;
				case NETWORK_TYPE_EDGE:
					break;
				case NETWORK_TYPE_UMTS:
					break;
				case NETWORK_TYPE_HSDPA:
					break;
				case NETWORK_TYPE_CDMA:
					break;
				case NETWORK_TYPE_EVDO_0:
					break;
				case NETWORK_TYPE_1xRTT:
					break;
				case NETWORK_TYPE_EVDO_A:
					break;
				}
				// Wi-Fi is not connected inside this branch, so this test holds exactly when
				// mobile data is CONNECTED; the else branch covers mobile data that is still
				// CONNECTING.
				if (wifi.toString().equals(NetworkInfo.State.CONNECTED.toString())
						|| gprs.toString().equals(NetworkInfo.State.CONNECTED.toString())) {
					state = true;
				} else {

					NetworkInfo info = cm.getActiveNetworkInfo();
					// A connecting mobile link still counts as available when the active network
					// reports isAvailable. Only then is the proxy set and true returned; otherwise
					// the result stays false.
					if (info != null) {
						NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
						if (netWorkInfo.isAvailable()) {
							UtilPublic.LogInfo(null, "网络检测->net is normal");
							String proxyHost = Proxy.getDefaultHost();
							Proxy.getHost(mActivity);
							UtilPublic.LogInfo(null, "网络检测-> proxyHost  当前连接方式:" + proxyHost);

							// This uses the same proxy rule as isNetworkAvailable: a null host
							// clears the client's proxy, the listed host uses port 80, and other
							// hosts use the system default port.
							if (proxyHost != null) {
								if (proxyHost.toString().equals("10.0.0.172")) {
									AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(
											ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
								} else {
									AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(
											ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Proxy.getDefaultPort()));
								}
							} else {
								AbstractTemplateActivity.HTTPCLIENT.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
										null);
							}
							state = true;
						}
					}
				}
			}
		}
		return state;
	}
}
