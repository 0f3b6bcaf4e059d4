/*
 * Lets the user choose classes, and whether parents and teachers receive a message, then hands the
 * choice back to the screen that opened it. The class grid is built from the inherited
 * classInfoList, and its adapter is handed classListSel to hold the chosen classes. The parent and
 * teacher labels keep their on/off state in their hint text ("1" for on); taps toggle it and OK
 * reads it again. On OK, the selected classes go under "list" in the result Intent, and the two
 * flags go under "parent" and "teacher" as "1" or "0". The data callbacks forward start, done and
 * error states to MyHandle.
 */
package talvanix.babyteacher.msg;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.MsgSelectClassListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;

/* 短信发送班级--人员选择 */
public class MsgAddSelectClassActivity extends AbstractTemplateActivity
		implements DataSources.GetDataListener {
	private Button btnBack; //返回
	private Button btnOk;  //确认
	private GridView gvClass; //班级列表
	private TextView tvParent; //家长
	private TextView tvTeacher; //老师
	private MsgSelectClassListAdapter adapterCalss;
	/**
	 * The same list instance goes to the adapter and is returned as is under "list" when OK is
	 * pressed.
	 */
	private ArrayList<ClassInfoDTO> classListSel = new ArrayList<ClassInfoDTO>();
	private MyHandle myHandle;

	
	private IGetRequest iGetRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.msg_add_selectclass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myHandle = new MyHandle(MsgAddSelectClassActivity.this);
		iGetRequest = new GetRequestImp(MsgAddSelectClassActivity.this);
		// getView must run before setListener, which attaches listeners to the views getView looks
		// up.
		getView();
		setListener();
	}

	private void getView() {
		btnBack = (Button) findViewById(R.id.msg_add_selectclass_back);
		btnOk = (Button) findViewById(R.id.msg_add_selectclass_ok);
		gvClass = (GridView) findViewById(R.id.msg_add_selectclass_gridview);
		tvParent = (TextView) findViewById(R.id.msg_add_selectclass_parent);
		tvTeacher = (TextView) findViewById(R.id.msg_add_selectclass_teacher);
	}

	private void setListener() {
		btnBack.setOnClickListener(buttonClick);
		btnOk.setOnClickListener(buttonClick);
		tvParent.setOnClickListener(buttonClick);
		tvTeacher.setOnClickListener(buttonClick);
		// The adapter gets the inherited classInfoList to display, plus classListSel, the list
		// later returned on OK.
		adapterCalss = new MsgSelectClassListAdapter(
				MsgAddSelectClassActivity.this, classInfoList, classListSel);
		gvClass.setAdapter(adapterCalss);
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i;
			Bundle bundle;
			Drawable drawableLeft;
			switch (v.getId()) {
			/* 返回 */
			case R.id.msg_add_selectclass_back:
				// Back sets no result here, unlike OK.
				screenManger.popactivity(MsgAddSelectClassActivity.this);
				break;
			/* 确定 */
			case R.id.msg_add_selectclass_ok:
				try {
					i = new Intent();
					// setResult keeps this Intent, so the bundle attached below is still part of
					// the result when the screen is popped.
					MsgAddSelectClassActivity.this.setResult(RESULT_OK, i);
					bundle = new Bundle();
					bundle.putSerializable("list", classListSel);
					// Any hint other than "1", including the layout's initial hint, is sent as
					// "0".
					if (tvParent.getHint().toString().equals("1")) {
						bundle.putString("parent", "1");
					} else {
						bundle.putString("parent", "0");
					}
					if (tvTeacher.getHint().toString().equals("1")) {
						bundle.putString("teacher", "1");
					} else {
						bundle.putString("teacher", "0");
					}
					i.putExtras(bundle);
					screenManger.popactivity(MsgAddSelectClassActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.msg_add_selectclass_parent:
				// Example: hint "1" becomes "0" with the class_unselect icon, and any other hint
				// becomes "1" with class_selected. The hint is the toggle state; the icon only
				// mirrors it.
				if (tvParent.getHint().toString().equals("1")) {
					tvParent.setHint("0");
					drawableLeft = getResources().getDrawable(
							R.drawable.class_unselect);
				} else {
					tvParent.setHint("1");
					drawableLeft = getResources().getDrawable(
							R.drawable.class_selected);
				}
				tvParent.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
						null, null, null);
				break;
			case R.id.msg_add_selectclass_teacher:
				// Same toggle as the parent label, kept separately in the teacher label's hint.
				if (tvTeacher.getHint().toString().equals("1")) {
					tvTeacher.setHint("0");
					drawableLeft = getResources().getDrawable(
							R.drawable.class_unselect);
				} else {
					tvTeacher.setHint("1");
					drawableLeft = getResources().getDrawable(
							R.drawable.class_selected);
				}
				tvTeacher.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
						null, null, null);
				break;
			}
		}

	};

	@Override
	public void getdata_start(String className) {
		// START is sent when a request begins. getdata_complete later sends GETDATA_OK, and
		// getdata_err sends ERROR.
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object obj, String className) {
		UtilPublic.LogInfo(this, "获取的数据->" + obj + "<----->" + className);
		JSONObject jobTemp;
		JSONArray jarrayTemp;
		StudentInfoDTO student;
		try {
			jobTemp = new JSONObject(obj.toString());

			// Only a reply whose exeustate.state is "1" is parsed. A missing exeustate throws and
			// goes to the catch.
			if (jobTemp.getJSONObject("exeustate").optString("state")
					.equals("1")) {

				// Each stulist entry is mapped key by key into a new StudentInfoDTO, which starts
				// unselected. Through optString and optInt, missing text keys become empty strings
				// and missing counts become 0.
				if (className.equals("talvanix.babyteacher.bean.BeanGetStudent")) {
					jarrayTemp = jobTemp.optJSONArray("stulist");
					if (jarrayTemp != null && jarrayTemp.length() > 0) {
						for (int i = 0; i < jarrayTemp.length(); i++) {
							student = new StudentInfoDTO();
							student.setStuid(jarrayTemp.getJSONObject(i)
									.optString("stuid"));
							student.setStuname(jarrayTemp.getJSONObject(i)
									.optString("stuname"));
							student.setStupic(jarrayTemp.getJSONObject(i)
									.optString("stupic"));
							student.setSex(jarrayTemp.getJSONObject(i)
									.optString("sex"));
							student.setPhone(jarrayTemp.getJSONObject(i)
									.optString("phone"));
							student.setBirth(jarrayTemp.getJSONObject(i)
									.optString("birth"));
							student.setFbirth(jarrayTemp.getJSONObject(i)
									.optString("fbirth"));
							student.setMbirth(jarrayTemp.getJSONObject(i)
									.optString("mbirth"));
							student.setLasttime(jarrayTemp.getJSONObject(i)
									.optString("lasttime")); // 最后一条宝贝对话时间
							student.setLastinfo(jarrayTemp.getJSONObject(i)
									.optString("lastinfo")); // 最后一条宝贝对话内容
							student.setBirthdaysign(jarrayTemp.getJSONObject(i)
									.optString("birthdaysign"));
							student.setRateinfosign(jarrayTemp.getJSONObject(i)
									.optString("rateinfosign"));
							student.setLogincount(jarrayTemp.getJSONObject(i)
									.optInt("logincount"));
							student.setLastlogintime(jarrayTemp
									.getJSONObject(i)
									.optString("lastlogintime"));
							student.setAttencecount(jarrayTemp.getJSONObject(i)
									.optInt("attencecount"));
							student.setPiccount(jarrayTemp.getJSONObject(i)
									.optInt("piccount"));
							student.setVideocount(jarrayTemp.getJSONObject(i)
									.optInt("videocount"));
							student.setNotecount(jarrayTemp.getJSONObject(i)
									.optInt("notecount"));
							student.setSel(false);

						}
					}

				} else if (className.equals(
						"talvanix.babyteacher.bean.BeanSendDynamicMsgAttach")) {

				}

			}
		} catch (JSONException e) {
			// On a parse failure ERROR is sent first, and GETDATA_OK still follows below, so the
			// handler receives both.
			getdata_err(className);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);

	}

	@Override
	public void getdata_err(String className) {
		myHandle.getdataok(MyHandle.ERROR);

	}

}
