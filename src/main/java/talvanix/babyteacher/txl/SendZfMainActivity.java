/*
 * Composes a greeting message for selected students and sends it through IGetRequest. The select
 * button opens SendZfSelectStudentActivity for a result, and onActivityResult turns the returned
 * student list into a comma-joined id string in stuids and shows the names in the recipient field.
 * Send checks that stuids is set and the content is non-empty, showing a dialog otherwise, then
 * calls p_SendMsg with the school id, user id and content. getdata_complete reads the response's
 * exeustate object and closes the screen when its state is "1", otherwise toasting its msg.
 */
package talvanix.babyteacher.txl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;

public class SendZfMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	/**
	 * Request code matched in onActivityResult to recognise the student picker's result.
	 */
	private static final int STUDENT_SELECT = 1;
	private Button btnBack,btnSend,btnSelectStu;
	private EditText etNames,etContent;
	private String stuids;//选中学生的id，逗号分隔
	private IGetRequest iGetRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_zf_main);
		iGetRequest = new GetRequestImp(this);
		initView();
	}

	private void initView() {
		btnBack=(Button) findViewById(R.id.send_zf_main_back);
		btnBack.setOnClickListener(buttonClick);
		btnSend=(Button) findViewById(R.id.send_zf_main_send);
		btnSend.setOnClickListener(buttonClick);
		btnSelectStu=(Button) findViewById(R.id.send_zf_main_jsr_select_btn);
		btnSelectStu.setOnClickListener(buttonClick);
		etNames=(EditText) findViewById(R.id.send_zf_main_jsr_et);
		etContent=(EditText) findViewById(R.id.send_zf_main_bt_et);
	}



	private View.OnClickListener buttonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.send_zf_main_back:
				screenManger.popactivity(SendZfMainActivity.this);
				break;
			case R.id.send_zf_main_send:
				String content = etContent.getText().toString();
				// stuids is null both before any selection and after an empty one; the dialog
				// reports a missing recipient first and asks for content only once recipients
				// exist.
				if (stuids == null || content.equals("")) {
					AlertDialog dlg = new AlertDialog.Builder(SendZfMainActivity.this)
							.setCancelable(false)
							.setTitle("系统提示")
							.setMessage(stuids == null ? "发送对象不能为空，请选择发送对象！" : "请输入内容！")
							.setPositiveButton("确定", null)
							.create();
					dlg.show();
				} else {
					// The ids sent come from stuids, not from the text in etNames, which only
					// displays names; the title and the trailing "0" are passed as fixed values.
					iGetRequest.p_SendMsg(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), "送祝福", content, stuids, "0");
				}
				break;
			case R.id.send_zf_main_jsr_select_btn:
				i=new Intent(SendZfMainActivity.this,SendZfSelectStudentActivity.class);
				startActivityForResult(i, STUDENT_SELECT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves the earlier stuids and names untouched.
		if (requestCode == STUDENT_SELECT && resultCode == RESULT_OK) {
			List<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
			for (StudentInfoDTO student : (ArrayList<StudentInfoDTO>) data.getSerializableExtra("list")) {
				ids.add(student.getStuid());
				names.add(student.getStuname());
			}
			// Example: students with ids 5 and 8 give "5,8"; an empty returned list sets stuids to
			// null, so sending is blocked again.
			stuids = ids.isEmpty() ? null : TextUtils.join(",", ids);
			etNames.setText(TextUtils.join(",", names));
		}
	}
	
	@Override
	public void getdata_start(String type) {
		
	}
	@Override
	public void getdata_complete(Object data, String type) {
		try {
			// A body that is not valid JSON throws JSONException and is routed to getdata_err.
			JSONObject exeustate = new JSONObject(data.toString()).optJSONObject("exeustate");
			if ("1".equals(exeustate.optString("state"))) {
				Toast.makeText(this, "短消息发送成功！", Toast.LENGTH_SHORT).show();
				// The screen closes only on success, so on failure the text stays for another
				// attempt.
				screenManger.popactivity(this);
			} else {
				Toast.makeText(this, exeustate.optString("msg"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			getdata_err(type);
		}
	}
	@Override
	public void getdata_err(String type) {
		
	}
}
