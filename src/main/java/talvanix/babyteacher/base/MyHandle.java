/*
 * Turns integer codes into progress-dialog and toast actions. The handler runs on the thread whose
 * Looper created it, so worker threads can post codes through getdataok. The dialog field is the
 * shared state: START creates or re-shows it and UPDATEMSG changes its text. GETDATA_OK or ERROR
 * dismiss it and set it to null, so the next START builds a fresh one.
 */
package talvanix.babyteacher.base;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralnonia.ui.R;

public class MyHandle extends Handler{
	public MyProgressDialog dialog;
	private AbstractTemplateActivity mContext;
	public HandleListener handleListener;
	public static final int GETDATA_OK=0;
	public static final int START=1;
	public static final int ERROR=2;
	public static final int UPDATEMSG=3;
	public MyHandle(AbstractTemplateActivity context){
		mContext=context;
	}
	/**
	 * Expects a START message to have created the dialog first.
	 */
	public void setff(){
		dialog.setCancelable(false);
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case GETDATA_OK:
				if(dialog!=null){
					dialog.dismiss();
				}
				dialog=null;
				break;
			case START:
				// An existing but hidden dialog is shown again with its old text; obj is read only
				// when a new dialog is built.
				if (dialog==null) {
					if(msg.obj!=null){
						dialog=new MyProgressDialog(mContext, R.style.Theme_dialog);
						dialog.setMessage(msg.obj.toString());
					}else{
						dialog=new MyProgressDialog(mContext, R.style.Theme_dialog);
					}
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
				break;
			case ERROR:
				// A null obj, as sent by getdataok(ERROR), falls back to a fixed built-in message.
				if(msg.obj!=null){
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "获取数据异常，请检测网络状态", Toast.LENGTH_SHORT).show();
				}
				if(dialog!=null){dialog.dismiss();}
				dialog=null;
				break;
			case UPDATEMSG:
				if (dialog!=null) {
					dialog.setMessage(msg.obj.toString());
				}
				break;
			default:
				break;
		}
	}
	public void getdataok(int opreate){
		Message msg=new Message();
		msg.what=opreate;
		this.sendMessage(msg);
	}
	/**
	 * Same as getdataok(int) but carries msgss as obj. For example, getdataok(START, "Loading")
	 * then getdataok(GETDATA_OK) are handled in that order: a dialog reading Loading is shown,
	 * then closed.
	 */
	public void getdataok(int opreate,String msgss){
		Message msg=new Message();
		msg.what=opreate;
		msg.obj=msgss;
		this.sendMessage(msg);
	}
	public interface HandleListener{
		public void getdata_parsexml_ok(Object obj);
	}
	/**
	 * The cast throws ClassCastException if obj does not implement HandleListener.
	 */
	public void setHandleListener(Object obj){
		this.handleListener=(HandleListener)obj;
	}
}
