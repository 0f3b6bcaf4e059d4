/*
 * Runs the sign-in screen. It either replays saved credentials (auto-login) or shows a form, sends
 * a login request through the request object, and reacts to the reply through the data-listener
 * callbacks. initview picks the path from the saved preference array and the global logout flag.
 * getdata_start swaps the form for a loading panel, and getdata_complete parses the JSON reply; on
 * success it stores the reply and today's date, then opens the main screen and removes this one.
 * getdata_err brings the form back, and after a failed auto-login it flips the shared flags and
 * calls initview again so the form branch runs.
 */
package com.ralnonia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.jydt.JydtMainActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.CheckNetWork;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

public class LoginActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Context mContext;
	private Intent mIntent;
	private EditText login_username;
	private EditText login_password;
	private CheckBox login_save;
	private CheckBox login_auto;
	private Button login_button;
	private LinearLayout layout_input;
	private LinearLayout layout_load;
	private InputMethodManager imm;
	private RelativeLayout login_main_bg;
	private MyHandle myHandle;
	private IGetRequest iGetRequest;
	/**
	 * True only while a login started from saved credentials is in flight; getdata_complete uses
	 * it to decide whether to save the form values, and getdata_err uses it to decide whether the
	 * form still has to be built.
	 */
	private boolean isautoLogin=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ToolFunc.setPolicy();
		mContext=this;
		myHandle=new MyHandle(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		iGetRequest=new GetRequestImp(mContext);
		// After an explicit logout the form is built whatever the network state; otherwise
		// initview runs only when a network is available, so with no network no panels or
		// listeners are bound.
		if (!GlobalVar.isLoginOut) {
			if (CheckNetWork.isNetworkAvailable(LoginActivity.this)) {
				initview();
			}
			
		}else {
			initview();
		}

	}
	
	private void initview() {
		
		try {
			layout_input=(LinearLayout)findViewById(R.id.login_text_layout_input);
		} catch (Exception e) {
			e.getMessage();
		}
		layout_load=(LinearLayout)findViewById(R.id.login_text_layout_load);
		// Saved login preferences as read here: index 0 user name, 1 password, 2 remember-password
		// flag, 3 auto-login flag, where "yes" means on.
		final String[]info=UtilAndroid.loadLoginInfoPref(mContext);
		
		if (info[3].equals("yes")&&!GlobalVar.isLoginOut) {
			isautoLogin=true;
			GlobalVar.checkUpdate=true;
			UtilAndroid.loaddatePref(mContext, "logintime", "");
			// With no stored login reply, a fresh request is sent with the saved name and
			// password; with one present, the main screen opens at once without contacting the
			// server.
			if (UtilAndroid.loaddatePref(mContext, "logindate", "").equals("")) {
				iGetRequest.p_Login(info[0], info[1], "1");
			}else {
				mIntent=new Intent(mContext,JydtMainActivity.class);
				startActivity(mIntent);
				screenManger.popactivity(LoginActivity.this);
			}
			
		}else {
			// Cleared here so the flag set by getdata_err forces this form branch only once; a
			// later launch can auto-login again.
			GlobalVar.isLoginOut=false;
			
			login_save=(CheckBox)findViewById(R.id.login_save);
			login_auto=(CheckBox)findViewById(R.id.login_auot);
			login_button=(Button)findViewById(R.id.login_enter);
			login_username=(EditText)findViewById(R.id.login_username);
			login_password=(EditText)findViewById(R.id.login_password);
			login_main_bg=(RelativeLayout)findViewById(R.id.login_main_bg);
			// Tapping the background hides the keyboard for both fields; returning false leaves
			// the touch unconsumed so other handling still runs.
			login_main_bg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imm.hideSoftInputFromWindow(login_username.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(login_password.getWindowToken(), 0); 
					return false;
				}
			});

			if (info[0]!=null&&!"".equals(info[0])) {
				login_username.setText(info[0]);
			}
			// The password is filled in and the box ticked only when remember-password was saved
			// as "yes".
			if (info[2].equals("yes")) {
				if (info[1]!=null&&!"".equals(info[1])) {
					login_password.setText(info[1]);
				}
				login_save.setChecked(true);
			}
			if (info[3].equals("yes")) {
				login_auto.setChecked(true);
			}			
			login_button.setOnClickListener(new android.view.View.OnClickListener() {
				
				public void onClick(View v) {
					final String temp_username=login_username.getText().toString().trim();
					final String temp_password=login_password.getText().toString().trim();
					if (!temp_username.equals("")&&!temp_password.equals("")) {
						// Signing in with a name other than the saved one resets the two new-item
						// counters kept in preferences.
						if (!info[0].equals(temp_username)) {
							UtilAndroid.savedatePref(mContext, "hasNewDym", 0, "");
							UtilAndroid.savedatePref(mContext, "hasNewMsg", 0, "");
						}
						iGetRequest.p_Login(temp_username, temp_password, "1");
				}else if (temp_username.equals("")) {
					Toast.makeText(mContext, "帐号不能为空", Toast.LENGTH_SHORT).show();
				}else if (temp_password.equals("")) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
	@Override
	public void getdata_start(String beanName) {
		// Only the login request swaps the form for the loading panel; other requests leave the
		// layout as it is.
		if (beanName.equals("talvanix.babyteacher.bean.BeanPLogin")) {
			layout_load.setVisibility(View.VISIBLE);
			layout_input.setVisibility(View.GONE);
		}
	}

	@Override
	public void getdata_complete(Object data,String beanName) {
		UtilPublic.LogInfo(mContext, beanName+"<-获得的数据->"+data.toString());
		try {
			final JSONObject jsonObject=new JSONObject(data.toString());
			JSONObject exeustate=jsonObject.optJSONObject("exeustate");
			if (beanName.equals("talvanix.babyteacher.bean.BeanPLogin")) {
				// A positive state means success. Form values are saved only for a manual login,
				// because on the auto-login path the form fields are never looked up.
				if (exeustate.optInt("state")>0) {
					if (!isautoLogin) {
						UtilAndroid.saveLoginInfoPref(mContext, 
								login_username.getText().toString().trim(), 
								login_password.getText().toString().trim(), 
								login_save.isChecked()?"yes":"no", 
								login_auto.isChecked()?"yes":"no");
					}				
					mIntent=new Intent(mContext,JydtMainActivity.class);
					Toast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();
					// The full reply and a yyyy-MM-dd date are stored; a non-empty "logindate" is
					// what lets initview skip the request on the next auto-login.
					UtilAndroid.savedatePref(mContext, "logindate", jsonObject.toString(), "");
					UtilAndroid.savedatePref(mContext, "logintime",UtilPublic.getNowTime("yyyy-MM-dd") ,"" );
					startActivity(mIntent);
					screenManger.popactivity(LoginActivity.this);
				}else {
					Toast.makeText(mContext, exeustate.optString("msg"), Toast.LENGTH_SHORT).show();
					getdata_err(beanName);
				}
			}else if ("talvanix.babyteacher.bean.BeanVersioncheck".equals(beanName)) {
				if (jsonObject.optString("update").equals("1")) {
					UtilAndroid.dialogs(LoginActivity.this, "检测到新版本", jsonObject.optString("updatelog"),"暂不更新", "更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// When the reply carries no download address, or the literal text
							// "null", a toast reports it; the dialog is dismissed in either case.
							if (jsonObject.optString("downloadurl")==null||"null".equals(jsonObject.optString("downloadurl"))) {
								Toast.makeText(mContext, "URL地址错误，请联系管理员", Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
				}
			}else {
				getdata_err(beanName);
			}
		} catch (JSONException e) {
			getdata_err(beanName);
			e.printStackTrace();
		}	
	}

	@Override
	public void getdata_err(String beanName) {
		// Setting isLoginOut makes initview fail its auto-login test and build the form; initview
		// then clears the flag again, and the lines below show the input panel.
		if (isautoLogin) {// 自动登录失败：显示登录表单
			isautoLogin=false;
			GlobalVar.isLoginOut=true;
			initview();
		}
		layout_load.setVisibility(View.GONE);
		layout_input.setVisibility(View.VISIBLE);
	}
}
