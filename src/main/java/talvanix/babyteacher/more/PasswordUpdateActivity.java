/*
 * Lets the user change their password. The form checks its three fields locally, and if they pass,
 * it sends the old and new passwords through IGetRequest along with the school's dwid and the user
 * id. The request object reports back through the DataSources.GetDataListener callbacks, which
 * pass START, GETDATA_OK or ERROR to MyHandle and show the server's reply. The screen stays open
 * after a successful save; only the back button pops it.
 */
package talvanix.babyteacher.more;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

//修改密码
public class PasswordUpdateActivity extends AbstractTemplateActivity
		implements DataSources.GetDataListener {
	private Context mContext;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;

	private Button btnBack;
	private Button btnSave;
	private EditText etOldpwd;
	private EditText etNewpwd;
	private EditText etNewpwdAgain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_update_dlg);

		mContext = this;
		myHandle = new MyHandle(this);
		// GetRequestImp is given this activity, which is the listener that receives its getdata_*
		// callbacks.
		iGetRequest = new GetRequestImp(this);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.password_update_dlg_back);
		btnSave = (Button) findViewById(R.id.password_update_dlg_save);
		etOldpwd = (EditText) findViewById(R.id.password_update_dlg_oldpwd);
		etNewpwd = (EditText) findViewById(R.id.password_update_dlg_newpwd);
		etNewpwdAgain = (EditText) findViewById(R.id.password_update_dlg_newpwd1);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManger.popactivity(PasswordUpdateActivity.this);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpwd = etOldpwd.getText().toString();
				String newpwd = etNewpwd.getText().toString();
				String newpwdAgain = etNewpwdAgain.getText().toString();

				// Checks run in order and stop at the first failure: empty old password, empty new
				// password, then new passwords that differ. A blank field reads as an empty
				// string, so the equals("") test is what catches it.
				if (oldpwd.equals("") || oldpwd == null) {
					new AlertDialog.Builder(
							PasswordUpdateActivity.this)
							.setCancelable(false).setTitle("系统提示")
							.setMessage("请输入原密码！")
							.setPositiveButton("确定", null).show();
				} else if (newpwd.equals("") || newpwd == null) {
					new AlertDialog.Builder(
							PasswordUpdateActivity.this)
							.setCancelable(false).setTitle("系统提示")
							.setMessage("新密码不能为空！")
							.setPositiveButton("确定", null).show();
				} else if (!newpwd.equals(newpwdAgain)) {
					AlertDialog dlg = new AlertDialog.Builder(
							PasswordUpdateActivity.this)
							.setTitle("系统提示")
							.setCancelable(false)
							.setMessage("两个新密码不一致！")
							.setPositiveButton("确定", null).create();
					dlg.show();
				} else {
					// Reached only when all three checks pass; the server's reply arrives later in
					// getdata_complete.
					iGetRequest.p_UpdatePassword(getSchoolinfoDTO()
							.getDwid(), getLoginInfoDTO().getUserid(),
							oldpwd, newpwd);
				}
			}
		});
	}

	@Override
	public void getdata_start(String beanName) {
		// Called by the request object when the request begins; MyHandle is told START.
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(mContext, "获取的数据->" + result + "<-->" + beanName);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			// Replies for any other bean name are parsed but otherwise ignored, and they still end
			// with GETDATA_OK.
			if (beanName.equals("talvanix.babyteacher.bean.BeanUpdatePassword")) {
				// State "1" means success. Any other state, including a missing one, shows the
				// server's msg. A reply without "exeustate" throws and ends in the catch below.
				if ("1".equals(jsonObject.getJSONObject("exeustate").optString(
						"state"))) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();

				} else {
					String msg = jsonObject.optJSONObject("exeustate")
							.optString("msg");
					// A server message containing 原密码错误 is replaced with a fixed hint to check the
					// old password; any other message is shown as sent.
					if (msg.contains("原密码错误")) {
						msg = "修改失败，请您检查原密码是否正确！";
					}

					AlertDialog dlg = new AlertDialog.Builder(this)
							.setTitle("系统提示").setCancelable(false)
							.setMessage(msg).setPositiveButton("确定", null)
							.create();
					dlg.show();
				}

			}

		} catch (JSONException e) {
			// A parse failure sends ERROR, and the GETDATA_OK below then still runs.
			getdata_err(beanName);
			e.printStackTrace();
		}
		// Runs after the success path, the failure dialog, and also after the ERROR sent for a
		// parse failure.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String beanName) {
		// Only forwards ERROR to MyHandle; no dialog is shown here.
		myHandle.getdataok(MyHandle.ERROR);
	}
}
