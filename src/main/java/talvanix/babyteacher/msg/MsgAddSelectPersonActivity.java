/*
 * Shows a class's students in a grid so the user can pick message recipients, then returns the
 * picks. The opener passes the students to show, plus a comma-separated string of the IDs already
 * chosen. Matching students are marked and put in stuListSel, which the adapter shares. Select-all
 * and unselect-all change each student's flag and stuListSel together, then redraw the grid. When
 * the passed list is empty, the class's students are fetched and getdata_complete appends them to
 * stuList. OK returns stuListSel under "list" in the result Intent.
 */
package talvanix.babyteacher.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.MsgSelectPersonListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;

/**
 * 短信 -- 人员选择界面
 */
public class MsgAddSelectPersonActivity extends AbstractTemplateActivity
		implements DataSources.GetDataListener {
	private Button btnBack; // 返回
	private GridView gvStudent; // 学生列表
	private Button btnOk; // 确定
	private List<StudentInfoDTO> stuList; // 学生列表
	/**
	 * Comma-separated student IDs from the opener, used only to preselect students in onCreate.
	 */
	private String stuids; // 选中的学生列表ID
	private MsgSelectPersonListAdapter adapterStu;
	private Button btnSelAll;
	private Button btnUnselAll;

	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	/**
	 * Holds the same StudentInfoDTO objects as stuList, not copies, so a student's sel flag and
	 * its presence here are changed together.
	 */
	private ArrayList<StudentInfoDTO> stuListSel = new ArrayList<StudentInfoDTO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.msg_add_selectperson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		myHandle = new MyHandle(MsgAddSelectPersonActivity.this);
		iGetRequest = new GetRequestImp(MsgAddSelectPersonActivity.this);

		// "stulist" is read without a null check, so callers must pass it, even when it is empty.
		// A null "stuids" (nobody chosen) preselects no one.
		stuList = (List<StudentInfoDTO>) getIntent().getSerializableExtra(
				"stulist"); // 用于显示的列表
		stuids = getIntent().getStringExtra("stuids"); // 用于被选择的列表

		// A student starts selected when its ID is one of the comma-separated stuids. The same
		// object goes into stuListSel, so the list and the adapter share one selection state.
		for (int i = 0; i < stuList.size(); i++) {
			StudentInfoDTO stu = stuList.get(i);
			String id = stu.getStuid();
			// Wrapping both sides in commas forces whole-ID matches. With stuids "12,35", ID "35"
			// matches ",12,35,", but ID "3" does not, even though "3" occurs inside "35".
			if (("," + stuids + ",").contains("," + id + ",")) {
				stu.setSel(true);
				stuListSel.add(stu);
			}
		}

		btnBack = (Button) findViewById(R.id.msg_add_selectperson_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the screen without calling setResult, unlike OK.
				MsgAddSelectPersonActivity.screenManger
						.popactivity(MsgAddSelectPersonActivity.this);
			}
		});
		btnOk = (Button) findViewById(R.id.msg_add_selectperson_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// setResult keeps this Intent, so the bundle attached after it is still delivered
				// with the result.
				MsgAddSelectPersonActivity.this
						.setResult(RESULT_OK, i);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", stuListSel);
				i.putExtras(bundle);

				screenManger.popactivity(MsgAddSelectPersonActivity.this);

			}
		});
		btnSelAll = (Button) findViewById(R.id.msg_add_selectperson_select_btn);
		btnSelAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int i = 0; i < stuList.size(); i++) {
					StudentInfoDTO stu = stuList.get(i);
					// The contains check keeps stuListSel free of duplicates when some students
					// were already selected.
					stu.setSel(true);
					if (!stuListSel.contains(stu))
						stuListSel.add(stu);
				}
				// Redraws the grid so each student shows its new flag.
				adapterStu.notifyDataSetChanged();
			}
		});
		btnUnselAll = (Button) findViewById(R.id.msg_add_selectperson_unselect_btn);
		btnUnselAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears each student's flag and drops that student from stuListSel, leaving the
				// selection empty.
				for (int i = 0; i < stuList.size(); i++) {
					StudentInfoDTO stu = stuList.get(i);
					stu.setSel(false);
					if (stuListSel.contains(stu))
						stuListSel.remove(stu);
				}
				adapterStu.notifyDataSetChanged();
			}
		});
		gvStudent = (GridView) findViewById(R.id.msg_add_selectperson_gridview);
		// The adapter is given stuList and stuListSel themselves, so the appends in
		// getdata_complete and the bulk changes above reach it through notifyDataSetChanged.
		adapterStu = new MsgSelectPersonListAdapter(
				MsgAddSelectPersonActivity.this, stuList, stuListSel);
		gvStudent.setAdapter(adapterStu);

		// Only an empty passed list triggers a fetch, for the class named by the inherited school
		// and class info.
		if (stuList == null || stuList.size() == 0)
			iGetRequest.p_GetStudent(getSchoolinfoDTO().getDwid(),
					getClassinfoDTO().getClassid());
	}

	@Override
	public void getdata_start(String className) {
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

			if (jobTemp.getJSONObject("exeustate").optString("state")
					.equals("1")) {
				// Each entry becomes a new, unselected StudentInfoDTO appended to the list the
				// adapter shows. Missing keys become empty strings or 0.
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
							stuList.add(student);
						}
						// Runs only when at least one student was added.
						adapterStu.notifyDataSetChanged();
					}

				}

			}
		} catch (JSONException e) {
			// On a parse failure ERROR is sent first, and GETDATA_OK still follows below.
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
