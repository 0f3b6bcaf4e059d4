/*
 * Lists the current class's students for multi-selection. onCreate wires the back and confirm
 * buttons, binds the adapter to stuList and to the shared selection list, and requests the
 * students. The listener callbacks report start, result and error through MyHandle.
 * getdata_complete parses the reply into stuList and refreshes the adapter. Confirm returns
 * whatever stuListSel holds at that moment.
 */
package talvanix.babyteacher.txl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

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

/**
 * 送祝福 -- 选择当前班级的学生，确定时以 "list" 返回选中的学生
 */
public class SendZfSelectStudentActivity extends AbstractTemplateActivity
		implements DataSources.GetDataListener {
	private List<StudentInfoDTO> stuList = new ArrayList<StudentInfoDTO>(); // 学生列表
	/**
	 * Declared as ArrayList because putSerializable needs a Serializable type; the same instance
	 * is handed to the adapter, and confirm sends whatever it holds.
	 */
	private ArrayList<StudentInfoDTO> stuListSel = new ArrayList<StudentInfoDTO>(); // 选中的学生
	private MsgSelectPersonListAdapter adapterStu;
	private MyHandle myHandle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_zf_select_student);
		myHandle = new MyHandle(this);
		findViewById(R.id.send_zf_select_student_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves without setResult, so the caller gets RESULT_CANCELED and no list.
				screenManger.popactivity(SendZfSelectStudentActivity.this);
			}
		});
		findViewById(R.id.send_zf_select_student_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", stuListSel);
				i.putExtras(bundle);
				setResult(RESULT_OK, i);
				screenManger.popactivity(SendZfSelectStudentActivity.this);
			}
		});
		AbsListView lvStudents = (AbsListView) findViewById(R.id.send_zf_select_student_students);
		adapterStu = new MsgSelectPersonListAdapter(this, stuList, stuListSel);
		lvStudents.setAdapter(adapterStu);

		IGetRequest iGetRequest = new GetRequestImp(this);
		// Scope is the current school's dwid and class id from the base activity.
		iGetRequest.p_GetStudent(getSchoolinfoDTO().getDwid(), getClassinfoDTO().getClassid());
	}

	@Override
	public void getdata_start(String className) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object obj, String className) {
		try {
			JSONObject jobTemp = new JSONObject(obj.toString());
			// Only state "1" adds rows. A missing exeustate object throws into the catch, and any
			// other state adds nothing but still falls through to GETDATA_OK.
			if (jobTemp.getJSONObject("exeustate").optString("state").equals("1")) {
				JSONArray jarrayTemp = jobTemp.optJSONArray("stulist");
				if (jarrayTemp != null) {
					for (int i = 0; i < jarrayTemp.length(); i++) {
						JSONObject item = jarrayTemp.getJSONObject(i);
						StudentInfoDTO student = new StudentInfoDTO();
						student.setStuid(item.optString("stuid"));
						student.setStuname(item.optString("stuname"));
						student.setStupic(item.optString("stupic"));
						student.setSex(item.optString("sex"));
						// stuList is never cleared here, so each successful reply appends to what
						// is already listed.
						student.setSel(false);
						stuList.add(student);
					}
					adapterStu.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			// A parse error sends ERROR first, and GETDATA_OK is still sent after the catch, so
			// the handler receives both.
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
