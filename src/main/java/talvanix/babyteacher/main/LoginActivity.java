/*
 * Drives the login screen. On start it shows a welcome overlay and, unless the user arrived by
 * logging out, sends a version check; the login view is then built either by auto-logging in with
 * saved credentials or by showing a pre-filled form. Requests go through IGetRequest, and results
 * return through the GetDataListener start, complete and error callbacks, which branch on the bean
 * class name. A successful login stores the reply and the date in preferences, opens MainActivity
 * and pops this activity.
 */
package talvanix.babyteacher.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DownloadHandler;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.CheckNetWork;
import talvanix.babyteacher.util.DownloadFile;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

public class LoginActivity extends AbstractTemplateActivity implements DataSources.GetDataListener {
	private CheckBox login_save, login_auto;
	private EditText login_username, login_password;
	private Button login_button;
	private Context mContext;
	private Intent mIntent;
	private LinearLayout layout_load, layout_input;
	private MyHandle myHandle;
	private DownloadHandler downloadHandler;
	private InputMethodManager imm;
	private RelativeLayout welcomeiamge, login_main_bg;

	private IGetRequest iGetRequest;
	/**
	 * Set only when initView takes the saved-credentials path; it stops getdata_complete from
	 * reading the form fields, which are never bound on that path, and tells getdata_err to fall
	 * back to the form.
	 */
	private boolean isautoLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ToolFunc.setPolicy();
		mContext = this;
		myHandle = new MyHandle(this);
		downloadHandler = new DownloadHandler(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		iGetRequest = new GetRequestImp(mContext);

		welcomeiamge = (RelativeLayout) findViewById(R.id.home_welcome);
		welcomeiamge.setVisibility(View.VISIBLE);
		// A user returning by logout skips the version check and goes straight to initView;
		// otherwise, when the network is up, initView waits for the version-check reply or error.
		if (!GlobalVar.isLoginOut) {
			if (CheckNetWork.isNetworkAvailable(this)) {
				iGetRequest.p_Versioncheck("1", ToolFunc.getVerName(mContext)
						+ "");
			}
		} else {
			initView();

		}
	}

	private void initView() {
		try {
			layout_input = (LinearLayout) findViewById(R.id.login_text_layout_input);
		} catch (Exception e) {
			e.getMessage();
		}
		layout_load = (LinearLayout) findViewById(R.id.login_text_layout_load);
		// Saved preferences read by index: 0 is the username, 1 the password, 2 the
		// remember-password flag and 3 the auto-login flag, with each flag compared against "yes".
		final String[] info = UtilAndroid.loadLoginInfoPref(mContext);

		if (info[3].equals("yes") && !GlobalVar.isLoginOut) {
			isautoLogin = true;
			GlobalVar.checkUpdate = true;
			UtilAndroid.loaddatePref(mContext, "logintime", "");
			String iflogin = UtilAndroid.loaddatePref(mContext,
					"logindate", "");
			// A login reply stored by an earlier success is enough to enter MainActivity without
			// contacting the server; only when it is empty is a login sent with the saved username
			// and password.
			if (!iflogin.equals("")) {
				mIntent = new Intent(mContext, MainActivity.class);
				startActivity(mIntent);
				screenManger.popactivity(this);
			} else {
				iGetRequest.p_Login(info[0], info[1], "1");// 登录
			}

		} else {
			// Reset so that a logout or an auto-login failure diverts only this one initView call
			// onto the form path.
			GlobalVar.isLoginOut = false;

			login_save = (CheckBox) findViewById(R.id.login_save);
			login_auto = (CheckBox) findViewById(R.id.login_auot);

			login_button = (Button) findViewById(R.id.login_enter);
			login_username = (EditText) findViewById(R.id.login_username);
			login_password = (EditText) findViewById(R.id.login_password);
			login_main_bg = (RelativeLayout) findViewById(R.id.login_main_bg);

			login_main_bg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					imm.hideSoftInputFromWindow(
							login_username.getWindowToken(), 0); // 强制隐藏键盘
					imm.hideSoftInputFromWindow(
							login_password.getWindowToken(), 0); // 强制隐藏键盘
					return false;
				}
			});

			if (info[0] != null && !"".equals(info[0])) {
				login_username.setText(info[0]);
			}
			if (info[2].equals("yes")) {
				if (info[1] != null && !"".equals(info[1])) {
					login_password.setText(info[1]);
				}

				login_save.setChecked(true);
			}
			if (info[3].equals("yes")) {
				login_auto.setChecked(true);
			}
			login_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String temp_username = login_username.getText().toString()
							.trim();
					String temp_password = login_password.getText().toString()
							.trim();
					
					if (!temp_username.equals("") && !temp_password.equals("")) {
						// Logging in as a different account resets the stored hasNewDym and
						// hasNewMsg counters to 0 before the request is sent.
						if (!info[0].equals(temp_username)) {
							UtilAndroid.savedatePref(mContext, "hasNewDym", 0,
									"");
							UtilAndroid.savedatePref(mContext, "hasNewMsg", 0,
									"");
						}

						iGetRequest.p_Login(temp_username, temp_password, "1");
					} else if (temp_username.equals("")) {
						Toast.makeText(mContext, "帐号不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (temp_password.equals("")) {
						Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// On the auto-login path the overlay stays up, since that path either leaves the
			// activity or ends in getdata_err calling initView again.
			welcomeiamge.setVisibility(View.GONE);
		}
	}

	@Override
	public void getdata_start(String className) {
		// Swaps the input area for the loading area while a login is in flight; getdata_err swaps
		// them back.
		if (className.equals("talvanix.babyteacher.bean.BeanPLogin")) {
			layout_load.setVisibility(View.VISIBLE);
			layout_input.setVisibility(View.GONE);
		}
	}

	@Override
	public void getdata_complete(Object data, String className) {
		UtilPublic.LogInfo(mContext,
				className + "<-获得的数据->" + data.toString());

		try {
			JSONObject jsonObject = new JSONObject(data.toString());
			JSONObject exeustate = jsonObject.optJSONObject("exeustate");
			if (className.equals("talvanix.babyteacher.bean.BeanPLogin")) {
				// A positive exeustate.state means success. For example, state 0 shows the
				// server's msg and goes through getdata_err, which on an auto-login clears the
				// flag and shows the form.
				if (exeustate.optInt("state") > 0) {
					if (!isautoLogin) {
						UtilAndroid.saveLoginInfoPref(mContext,
								login_username.getText().toString()
										.trim(), login_password.getText()
										.toString().trim(),
								login_save.isChecked() ? "yes" : "no",
								login_auto.isChecked() ? "yes" : "no");
					}
					mIntent = new Intent(mContext, MainActivity.class);

					Toast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();

					// The full reply saved as logindate is what initView checks later to skip the
					// login request on auto-login.
					UtilAndroid.savedatePref(mContext, "logindate",
							jsonObject.toString(), "");
					UtilAndroid.savedatePref(mContext, "logintime",
							UtilPublic.getNowTime("yyyy-MM-dd"), "");
					startActivity(mIntent);
					screenManger.popactivity(this);
				} else {
					Toast.makeText(mContext, exeustate.optString("msg"),
							Toast.LENGTH_SHORT).show();
					getdata_err(className);
				}
			} else if ("talvanix.babyteacher.bean.BeanVersioncheck"
					.equals(className)) {

				// getJSONObject throws if versioninfo is absent, so the reply goes to the catch
				// block and from there to getdata_err, which builds the login view.
				final JSONObject versionInfo = jsonObject
						.getJSONObject("versioninfo");

				if (versionInfo.optString("update").equals("1")) {
					final AlertDialog dlg = new AlertDialog.Builder(mContext)
							.create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.dlg_messagebox);
					TextView tvNr = (TextView) window
							.findViewById(R.id.dlg_messagebox_nr);
					tvNr.setText(versionInfo.optString("updatelog"));
					Button ok = (Button) window
							.findViewById(R.id.dlg_messagebox_sure);
					ok.setText("更新");
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (versionInfo.optString("downloadurl") != null
									&& !"null".equals(versionInfo
											.optString("downloadurl"))) {
								DownloadFile dwonFile = new DownloadFile();
								dwonFile.downFile(
										versionInfo.optString("downloadurl"),
										downloadHandler, mContext);
							} else {
								Toast.makeText(mContext, "URL地址错误，请联系管理员",
										Toast.LENGTH_SHORT).show();
							}
							// Choosing update closes the dialog and starts the download without
							// calling initView; only the cancel button continues to the login
							// view.
							dlg.cancel();
						}
					});
					Button cancel = (Button) window
							.findViewById(R.id.dlg_messagebox_cancel);
					cancel.setText("暂不更新");
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dlg.cancel();
							initView();
						}
					});

				} else {
					initView();
				}
			} else {
				getdata_err(className);
			}
			// Reached after each handled reply, including the error branches, but not when parsing
			// throws.
			myHandle.getdataok(MyHandle.GETDATA_OK);
		} catch (JSONException e) {
			getdata_err(className);
			e.printStackTrace();
		}
	}

	@Override
	public void getdata_err(String className) {
		// layout_load is assigned only in initView, so null here means the version check failed
		// before the login view was built.
		if (layout_load == null) {// 版本检测失败：照常进入登录
			initView();
		} else if (isautoLogin) {// 自动登录失败：显示登录表单
			isautoLogin = false;
			GlobalVar.isLoginOut = true;
			initView();
		}
		layout_load.setVisibility(View.GONE);
		layout_input.setVisibility(View.VISIBLE);

	}
}
