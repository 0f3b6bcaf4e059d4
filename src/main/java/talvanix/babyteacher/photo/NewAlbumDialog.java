/*
 * Screen shown as a dialog for creating a photo album. It checks that a title was typed, then
 * sends the add-album request with the school, user and class ids plus the title and description.
 * As a DataSources.GetDataListener it gets start, complete and error callbacks, and passes each
 * one to MyHandle as a state code. A response whose exeustate.state is "1" closes the screen with
 * isok 1; Cancel, or any touch that no view consumes, closes it with isok 0.
 */
package talvanix.babyteacher.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnonia.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;

public class NewAlbumDialog extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Button btnCancel,btnOk;
	private EditText etName,etDesc;
	private Context mContext;
	private RelativeLayout layout;
    private MyHandle myHandle;
	private IGetRequest iGetRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalbumdialog);
		mContext=this;
		myHandle = new MyHandle(this);
		iGetRequest=new GetRequestImp(mContext);
		btnCancel=(Button) findViewById(R.id.new_album_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		btnOk=(Button) findViewById(R.id.new_album_sure);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// etName is assigned further down in onCreate, but this listener only runs after
				// onCreate returns, so the field is set by then; a title of only spaces counts as
				// empty.
				if(etName.getText().toString().trim().equals("")){
					Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
				}else{
			iGetRequest.p_AddAlbum(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(),getClassinfoDTO().getClassid(),etName.getText().toString().trim(),etDesc.getText().toString().trim());  //参数依次为：dwid,userid,classid,albumname,intro
				}
			}
		});
		etName=(EditText) findViewById(R.id.new_album_name);
		etDesc=(EditText) findViewById(R.id.new_album_desc);
		layout=(RelativeLayout) findViewById(R.id.newalbum_layout);
		// A click on this layout is handled here and only shows a hint, so it does not close the
		// screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 触屏事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view handled reach here, and any of them closes the screen without
		// creating an album.
		back(0);
		return true;
	}
	@Override
	public void getdata_start(String beanName) {
		myHandle.getdataok(MyHandle.START);
	}
	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(mContext, "获取的数据->"+result+"<-->"+beanName);
		try {
			JSONObject jsonObject=new JSONObject(result.toString());
			// Expects a response shaped like {"exeustate":{"state":"1","msg":...}}; any other
			// state shows the server's msg and keeps the dialog open for another try.
			String state=jsonObject.optJSONObject("exeustate").optString("state");
			if("1".equals(state)){
				Toast.makeText(mContext, "新建成功", Toast.LENGTH_SHORT).show();
				back(1);
			}else{    			
				Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after either branch and after a JSONException, so MyHandle is told the request
		// finished even when nothing was created.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}
	@Override
	public void getdata_err(String beanName) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	/**
	 * 返回
	 */
	private void back(int isok) {
		Intent intent = new Intent();
		intent.putExtra("isok", isok);
		// The result code is RESULT_OK even on cancel, so the caller must read the isok extra (1
		// created, 0 cancelled) to tell the two apart.
		this.setResult(Activity.RESULT_OK, intent);
		screenManger.popactivity(this);
	}
}
