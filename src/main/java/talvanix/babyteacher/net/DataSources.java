/*
 * Runs a remote request for a bean on a new thread and reports start, completion or error to one
 * listener. getdata posts a start message, asks Regix to call the service with the bean's fields,
 * then posts the reply or an error. sendMessage tags each Message with the bean's class name, and
 * DataSourceHandler passes it to the GetDataListener set through setGetDataSourceListener, which
 * is read afresh for every message.
 */
package talvanix.babyteacher.net;

import android.os.Handler;
import android.os.Message;

import talvanix.babyteacher.bean.Bean;
import talvanix.babyteacher.util.UtilPublic;

public class DataSources<T extends Bean> {
	private static final int GETDATA_COMPLETE = 0;
	private static final int GETDATA_START = 1;
	private static final int GETDATA_ERROR = -1;
	/**
	 * This handler comes from the no-argument Handler constructor, so a DataSources must be built
	 * on a thread with a Looper, and every listener callback runs on that thread.
	 */
	DataSourceHandler mHandler = new DataSourceHandler(this);
	GetDataListener mGetDataListener = null;

	public void getdata(final T bean, final String anctionName) {
		Thread gdt = new Thread() {
			@Override
			public void run() {
				sendMessage(GETDATA_START, null, bean.getClass().getName());
				try {
					UtilPublic.LogInfo(null,
							"baenname-->" + bean.getClass().getName());
					Regix reg = new Regix();
					Object msg = reg.getdate(bean, anctionName);
					sendMessage(GETDATA_COMPLETE, msg, bean.getClass()
							.getName());
				} catch (Exception e) {
					sendMessage(GETDATA_ERROR, null, bean.getClass().getName());
					e.printStackTrace();
				}

			}
		};
		gdt.start();
	}

	private void sendMessage(int what, Object obj, String beanName) {
		try {
			Message msg = null;
			// A null reply, which JsonHTTP returns when the call fails, is rerouted as an error,
			// so getdata_complete only ever receives a non-null String.
			if (what == GETDATA_COMPLETE && obj != null) {
				msg = mHandler.obtainMessage(what, obj.toString());
				msg.getData().putString("beanName", beanName);
				mHandler.sendMessage(msg);
			} else if (what == GETDATA_COMPLETE && obj == null) {
				sendMessage(GETDATA_ERROR, null, beanName);
			} else {
				msg = mHandler.obtainMessage(what, null);
				msg.getData().putString("beanName", beanName);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DataSourceHandler extends Handler {
		public DataSourceHandler(DataSources<?> manager) {
		}

		@Override
		public void handleMessage(Message msg) {
			// each message carries its own bean name: several requests may be under way at once
			String beanName = msg.getData().getString("beanName");
			switch (msg.what) {
			case GETDATA_COMPLETE:
				if (mGetDataListener != null) {
					mGetDataListener.getdata_complete(msg.obj, beanName);
				}
				break;
			case GETDATA_START:
				if (mGetDataListener != null) {
					mGetDataListener.getdata_start(beanName);
				}
				break;
			case GETDATA_ERROR:
				if (mGetDataListener != null) {
					mGetDataListener.getdata_err(beanName);
				}
				break;

			}
		}

	}

	public void setGetDataSourceListener(Object listener) {
		// Throws ClassCastException if the argument does not implement GetDataListener.
		mGetDataListener = (GetDataListener) listener;
	}

	public interface GetDataListener {
		public void getdata_start(String beanname);

		public void getdata_err(String beanname);

		public void getdata_complete(Object obj, String beanname);
	}
}
