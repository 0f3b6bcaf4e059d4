/*
 * Loads an address book of classes and their members and shows it as an expandable list with every
 * class opened. onCreate registers a receiver for "bbzl_updated" broadcasts and requests the data
 * with p_GetTxl; onResume requests again while childrens is still empty. getdata_complete parses
 * the BeanGetTxl response into groups, one ClassInfoDTO per class, and childrens, the member list
 * at the same index, then builds a new ExpandAdapter over them. MyReceiver rewrites matching
 * members from stored preferences and notifies the adapter. Request progress is reported to
 * MyHandle at start, completion and error.
 */
package talvanix.babyteacher.txl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.ExpandAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.TxlInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.view.CustomListView;

public class TxlMainActivity extends AbstractTemplateActivity implements
		DataSources.GetDataListener, AbsListView.OnScrollListener,
		CustomListView.OnLoadListener, CustomListView.OnRefreshListener {
	private IGetRequest iGetRequest;
	private Context mContext;
	private MyHandle myHandle;
	private ExpandableListView lvTxl;
	/**
	 * groups and childrens are parallel lists: childrens.get(i) holds the members of
	 * groups.get(i), and both are cleared and refilled together.
	 */
	List<ClassInfoDTO> groups = new ArrayList<ClassInfoDTO>();
	List<List<TxlInfoDTO>> childrens = new ArrayList<List<TxlInfoDTO>>();
	/**
	 * Assigned only after a successful parse that yields at least one class; null until then.
	 */
	ExpandAdapter adapterTxl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		setContentView(R.layout.txl_main);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbzl_updated");
		// Registered here and unregistered in onDestroy, where the field is set to null so a later
		// call does not unregister it twice.
		registerReceiver(receiver, filter);
		initView();
		iGetRequest.p_GetTxl(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// childrens gets one entry per class even when a class has no members, so this refetches
		// only when no class has loaded yet, for example after a failed request.
		if(childrens.size()<=0)
		{
			iGetRequest.p_GetTxl(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void initView() {
		lvTxl = (ExpandableListView) findViewById(R.id.txl_main_listview);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void getdata_start(String type) {
		// getdataok codes used here: START on start, GETDATA_OK on completion, ERROR on error.
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object data, String type) {
		UtilPublic.LogInfo(mContext, "获取的数据->" + data + "<----->" + type);
		try {
			if ("talvanix.babyteacher.bean.BeanGetTxl".equals(type)) {
				// Clearing happens before the state check, so any BeanGetTxl response empties both
				// lists, even one whose state is not "1".
				groups.clear();
				childrens.clear();
				JSONObject json = new JSONObject(data.toString());
				// getJSONObject throws when "exeustate" is absent; the catch below absorbs it.
				if (json.getJSONObject("exeustate").optString("state").equals("1")) {
					JSONArray array = json.optJSONArray("classinfo");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							ClassInfoDTO info = new ClassInfoDTO();
							info.setClassid(array.getJSONObject(i).optString(
									"classid"));
							info.setClassname(array.getJSONObject(i)
									.optString("classname"));
							info.setClasstype(array.getJSONObject(i)
									.optString("classtype"));
							// A missing or empty txllist still adds an empty member list, which
							// keeps childrens aligned index for index with groups.
							List<TxlInfoDTO> children = new ArrayList<TxlInfoDTO>();
							JSONArray txlarray = array.getJSONObject(i)
									.optJSONArray("txllist");
							if (txlarray != null && txlarray.length() > 0) {
								for (int j = 0; j < txlarray.length(); j++) {
									TxlInfoDTO txlinfo = new TxlInfoDTO();
									txlinfo.setYhid(txlarray.getJSONObject(j)
											.optString("yhid"));
									txlinfo.setYhxm(txlarray.getJSONObject(j)
											.optString("yhxm"));
									txlinfo.setYhtx(txlarray.getJSONObject(j)
											.optString("yhtx"));
									txlinfo.setXb(txlarray.getJSONObject(j)
											.optString("xb"));
									txlinfo.setYhlx(txlarray.getJSONObject(j)
											.optString("yhlx"));
									txlinfo.setBjid(txlarray.getJSONObject(j)
											.optString("bjid"));
									txlinfo.setDxsj(txlarray.getJSONObject(j)
											.optString("dxsj"));
									children.add(txlinfo);
								}
							}
							groups.add(info);
							childrens.add(children);
						}
						adapterTxl = new ExpandAdapter(TxlMainActivity.this,groups, childrens);
						lvTxl.setAdapter(adapterTxl);
						// Expanding each group shows all members without the user opening classes
						// one by one.
						for (int i = 0; i < adapterTxl.getGroupCount(); i++) {
							lvTxl.expandGroup(i);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached whether parsing succeeded or threw, since the catch above swallows every
		// exception.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String type) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	/**
	 * Assigned in onCreate and cleared in onDestroy.
	 */
	private MyReceiver receiver = null;

	/** Refreshes a student's entry from the stored profile when it has been updated. */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("bbzl_updated")) {
				boolean find = false;
				// A missing "stuid" extra is null, which equals never matches, so no entry is
				// changed.
				String stuid = intent.getStringExtra("stuid");
				for (int i = 0; i < childrens.size(); i++) {
					List<TxlInfoDTO>children=childrens.get(i);
					for (int j = 0; j < children.size(); j++) {
						TxlInfoDTO info=children.get(j);
						if(info.getYhid().equals(stuid))
						{
							// Reads the JSON saved under this student id in the "bbzl"
							// preferences; an empty string means nothing is stored and the entry
							// is left as is.
							String json=UtilAndroid.loaddatePref(context, "bbzl", stuid);
							if(json.equals(""))
							{
								continue;
							}
							try {
								JSONObject jsonobj=new JSONObject(json);
								// Stored fields map onto the entry as phone to dxsj, sex to xb,
								// stuname to yhxm and stupic to yhtx.
								info.setDxsj(jsonobj.optString("phone"));
								info.setXb(jsonobj.optString("sex"));
								info.setYhxm(jsonobj.optString("stuname"));
								info.setYhtx(jsonobj.optString("stupic"));
								adapterTxl.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Stops scanning this class's members after the first id match; the
							// outer loop still goes on to later classes, so a member listed under
							// several classes is updated in each.
							break;
						}
					}
					if(find)
					{
						break;
					}
				}
			}
		}
	}
}
