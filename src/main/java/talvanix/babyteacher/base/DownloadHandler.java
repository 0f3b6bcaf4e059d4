/*
 * Owns the download progress dialog. getdataok(1) resets the dialog to 0 and shows it,
 * getdataok(0) dismisses it, and other values do nothing. Because the no-argument Handler
 * constructor binds to the current thread's Looper, the object must be created on a thread that
 * has one.
 */
package talvanix.babyteacher.base;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 下载安装包时的进度框，供 DownloadFile 使用：getdataok(1) 显示，getdataok(0) 关闭。
 * 用户按返回键关闭进度框后，下载循环会发现 isShowing() 为 false 而取消下载。
 */
public class DownloadHandler extends Handler {
	public DownloadDialog dialog;

	public DownloadHandler(Context context) {
		// 在构造时创建，下载线程启动前 dialog 就不为 null
		dialog = new DownloadDialog(context);
	}

	/**
	 * 1：显示进度框；0：关闭。在主线程调用，直接执行，
	 * 这样下载线程开始读数据时进度框已经在显示
	 */
	public void getdataok(int opreate) {
		// Codes other than 0 and 1 fall to default and are ignored.
		switch (opreate) {
		case 0:
			dialog.dismiss();
			break;
		case 1:
			// Resets the text and bar each time it is shown, so a second download starts from 0.
			dialog.setMessage("0%");
			dialog.setPercent(0);
			// Avoids calling show on a dialog that is already visible.
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * MyProgressDialog 换成 download_progress_dlg 布局，多一个进度条（最大 1000）
	 */
	public static class DownloadDialog extends MyProgressDialog {
		private ProgressBar pbProgress;
		private TextView tvMessage;

		public DownloadDialog(Context context) {
			super(context, R.style.Theme_dialog);
			setContentView(R.layout.download_progress_dlg);
			pbProgress = (ProgressBar) findViewById(R.id.download_progress_dlg_pb);
			// With a maximum of 1000, setPercent(500) fills half the bar.
			pbProgress.setMax(1000);
			tvMessage = (TextView) findViewById(R.id.download_progress_dlg_tv);
		}

		@Override
		public void setMessage(String temp) {
			tvMessage.setText(temp);
		}

		public void setPercent(int percent) {
			pbProgress.setProgress(percent);
		}
	}
}
