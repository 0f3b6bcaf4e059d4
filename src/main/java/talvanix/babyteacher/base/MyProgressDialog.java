/*
 * Builds a centered, non-cancelable loading dialog with one message line that MyHandle shows,
 * updates and dismisses. The back key still closes it through its own key listener.
 */
package talvanix.babyteacher.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralnonia.ui.R;

public class MyProgressDialog extends Dialog {
	private TextView mMessage;
	private Context mContext;
	public MyProgressDialog(Context context,int theme){
		super(context,theme);
		mContext = context;
		setContentView(R.layout.myprogressdialog);
		mMessage = (TextView) findViewById(R.id.id_tv_loadingmsg);
		Window wi=this.getWindow();
		setCancelable(false);
		wi.getAttributes().gravity = Gravity.CENTER;
		this.setOnKeyListener(onKeyListener);
	}
	private OnKeyListener onKeyListener = new OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			// Back closes the dialog even though it is non-cancelable; returning false leaves the
			// event to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				MyProgressDialog.this.dismiss();
			}
			return false;
		}
	};
	public void setMessage(String temp){
		mMessage.setText(temp);
	}
	@Override
	public void dismiss() {
		// Any exception from the platform dismiss is caught and dropped, so it never reaches
		// MyHandle or the back-key listener.
		try{
			super.dismiss();
		}catch(Exception e){}
	}
}
