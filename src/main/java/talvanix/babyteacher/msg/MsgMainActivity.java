/*
 * Shows two switchable lists, recent contacts and messages, and fills them from network requests
 * made through IGetRequest. Replies come back through the DataSources.GetDataListener callbacks,
 * where getdata_complete picks a parser by bean name and updates the shared lists behind the two
 * adapters. The first successful contact load starts the first message page, and message paging is
 * tracked by pageNo_msg. The isLoading flag is shared by the refresh, load and scroll callbacks,
 * so only one request is started from them at a time. A broadcast receiver re-fetches contacts
 * when a push update arrives.
 */
package talvanix.babyteacher.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.LxrListAdapter;
import talvanix.babyteacher.adapter.MsgListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.JsrInfoDTO;
import talvanix.babyteacher.dto.LxrInfoDTO;
import talvanix.babyteacher.dto.MsgInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.view.CustomListView;

/**
 * 消息列表
 * 
 */
public class MsgMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener,
		AbsListView.OnScrollListener, CustomListView.OnLoadListener, CustomListView.OnRefreshListener{

	private Context mContext;
	private MyHandle myHandle;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Starts true and is cleared by the first successful contacts reply, which then requests
	 * message page 0; later contact replies leave the message list alone.
	 */
	private boolean fristLoad = true;
	/**
	 * Next message page to request: refreshes reset it to 0, and it is incremented only when a
	 * reply brings at least one row.
	 */
	private int pageNo_msg = 0;

	// rquest
	private IGetRequest iGetRequest;

	// 联系人
	private CustomListView lvLxr;
	private LxrListAdapter lxrListAdapter;

	// 消息
	private CustomListView lvMsg;
	private MsgListAdapter msgListAdapter;
	
	/**
	 * Set after a message is sent so that the next message reply also re-fetches contacts.
	 */
	private boolean isChangeMsg = false;

	private List<LxrInfoDTO> lxrInfoList = new ArrayList<LxrInfoDTO>();
	/**
	 * Position of the contact whose delete was confirmed; the BeanDelLxr reply removes this index
	 * from lxrInfoList.
	 */
	private int indexLxrList = 0;

	private List<MsgInfoDTO> msgInfoList = new ArrayList<MsgInfoDTO>();

	// 按钮
	private Button btnZjlxr, btnMsg;
	/**
	 * 0 while the contacts list is shown, 1 while the messages list is shown; it decides what
	 * refresh fetches and whether scroll events are forwarded.
	 */
	private int indexTab = 0;

	/**
	 * Request code for MsgAddActivity, matched in onActivityResult.
	 */
	private static final int SEND_MSG = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		setContentView(R.layout.msg_main);
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HDXX_UPDATE");
		filter.addAction("NEW_MSG");
		registerReceiver(receiver, filter);
		
		initView();
		// onResume runs right after onCreate and issues the same request, so a fresh launch asks
		// for contacts twice.
		iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO()
				.getUserid());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 进入最近联系人和消息列表界面时，自动刷新最近联系人界面
		iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO()
				.getUserid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {
		// 最近列表
		lvLxr = (CustomListView) findViewById(R.id.msg_main_lxr_listview);
		// The adapter posts delete-button clicks to handlerItem with the row position in arg1.
		lxrListAdapter = new LxrListAdapter(this, lxrInfoList, handlerItem);
		lvLxr.setAdapter(lxrListAdapter);
		lvLxr.setonRefreshListener(this);
		
		
		// 消息列表
		lvMsg = (CustomListView) findViewById(R.id.msg_main_msg_listview);
		// The MediaPlayer is shared with the message adapter, which uses it for voice attachments.
		msgListAdapter = new MsgListAdapter(this, msgInfoList, mMediaPlayer);
		lvMsg.setAdapter(msgListAdapter);
		lvMsg.setonLoadListener(this);
		lvMsg.setonRefreshListener(this);
		lvMsg.setOnScrollListener(this);

		btnZjlxr = (Button) findViewById(R.id.msg_main_zjlxr_btn);
		btnMsg = (Button) findViewById(R.id.msg_main_msg_btn);
		btnZjlxr.setOnClickListener(buttonClick);
		btnMsg.setOnClickListener(buttonClick);

		// 发送消息
		Button btnAddMsg = (Button) findViewById(R.id.msg_main_write);
		btnAddMsg.setVisibility(View.GONE);
		btnAddMsg.setOnClickListener(buttonClick);

	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh during a pending request is ignored; otherwise the visible tab decides
		// the fetch, and the messages tab restarts at page 0 so the reply replaces the list.
		if (!isLoading) {
			if(indexTab == 0){
				iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid().trim(),
						getLoginInfoDTO().getUserid().trim());
			} else {
				pageNo_msg = 0;
				iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
						getLoginInfoDTO().getUserid().trim(),
						getClassinfoDTO().getClassid().trim(), pageNo_msg);
			}
		}
	}

	@Override
	public void onLoad() {
		// Loading more suppresses the START indicator; the next message reply sets showStart back
		// to true.
		showStart = false;
		if (!isLoading) {
			iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
					getLoginInfoDTO().getUserid().trim(), getClassinfoDTO()
							.getClassid().trim(), pageNo_msg);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll events reach lvMsg only while the messages tab is shown.
		if (indexTab == 1) {
			lvMsg.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (indexTab == 1) {
			// Auto-load fires when scrolling stops with the last row visible: with 20 rows,
			// getLastVisiblePosition() must be 19. It also needs no request pending and
			// hasmovedata still true.
			if (scrollState == SCROLL_STATE_IDLE
					&& lvMsg.getLastVisiblePosition() == lvMsg.getCount() - 1 && !isLoading
					&& lvMsg.hasmovedata) {
				lvMsg.onLoad();
			}
		}
	}
	
	/**
	 * Receives row actions from LxrListAdapter; only the delete button is handled.
	 */
	Handler handlerItem = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case R.id.lxrlist_adapter_delbtn:// 联系人删除按钮

				int pos = msg.arg1;
				LxrInfoDTO dto = lxrInfoList.get(pos);
				// Recorded before the dialog so the delete reply knows which row to drop.
				indexLxrList = pos;
				new AlertDialog.Builder(MsgMainActivity.this).setCancelable(false)
						.setTitle("系统提示").setMessage("确认要删除该联系人吗？")// 提示信息
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								iGetRequest.p_DelLxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), lxrInfoList.get(pos).getLxrid());
							}
						}).setNegativeButton("取消", null).show();// 显示警告框

				break;
			}

		}

	};
	
	/**
	 * Tab buttons only swap visibility, backgrounds and indexTab; switching tabs fetches nothing.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_main_zjlxr_btn:// 最近联系人
				btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_press);
				btnMsg.setBackgroundResource(R.drawable.msg_tab_right_normal);
				
				lvLxr.setVisibility(View.VISIBLE);
				lvMsg.setVisibility(View.GONE);
				
				indexTab = 0;
				break;
			case R.id.msg_main_msg_btn:// 消息
				btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_norma1);
				btnMsg.setBackgroundResource(R.drawable.msg_tab_right_press);
				
				lvLxr.setVisibility(View.GONE);
				lvMsg.setVisibility(View.VISIBLE);
				
				indexTab = 1;
				break;
			case R.id.msg_main_write:// 发送消息
				Intent i = new Intent(MsgMainActivity.this, MsgAddActivity.class);
				startActivityForResult(i, SEND_MSG);
				break;
			
			}
		}
	};
	
	/**
	 * Controls whether getdata_start shows the START indicator; onLoad clears it so paging loads
	 * stay silent.
	 */
	private boolean showStart = true;// 是否显示加载提示
	/**
	 * Set in getdata_start and cleared after every complete or error reply; refresh, load and
	 * auto-load skip requests while it is true.
	 */
	private boolean isLoading = false;

	@Override
	public void getdata_start(String beanName) {
		if (showStart) {
			myHandle.getdataok(MyHandle.START);
		}
		isLoading = true;
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		boolean isRefresh = false;// 是否刷新
		UtilPublic.LogInfo(mContext, "获取的数据->" + result + "<----->" + beanName);
		try {
			if ("talvanix.babyteacher.bean.BeanGetZjlxr".equals(beanName)) {
				JSONObject jsonObject = new JSONObject(result.toString());
				JSONObject exeustate = jsonObject.getJSONObject("exeustate");

				if (exeustate.optString("state").equals("1")) {
					JSONArray array = jsonObject.optJSONArray("zjlxrlist");

					// Cleared before the array check, so a successful reply with no contacts
					// empties the list.
					lxrInfoList.clear();
					
					// Recomputed on every reply: it ends true if any contact has sfwd equal to
					// "1".
					GlobalVar.hasNewMsg = false;

					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); ++i) {
							LxrInfoDTO dto = new LxrInfoDTO();
							dto.setLxrid(array.getJSONObject(i).optString(
									"lxrid"));
							dto.setDxsj(array.getJSONObject(i).optString("dxsj"));
							dto.setLxrxm(array.getJSONObject(i).optString(
									"lxrxm"));
							dto.setLxrlx(array.getJSONObject(i).optString(
									"lxrlx"));
							dto.setLxrtx(array.getJSONObject(i).optString(
									"lxrtx"));
							dto.setZhlxsj(array.getJSONObject(i).optString(
									"zhlxsj"));
							dto.setZhytnr(array.getJSONObject(i).optString(
									"zhytnr"));
							dto.setSfwd(array.getJSONObject(i).optString(
									"sfwd"));
							
							if(dto.getSfwd().equals("1")){
								GlobalVar.hasNewMsg = true;
							}

							lxrInfoList.add(dto);
						}
						// Sent only when at least one contact came back.
						Intent intent = new Intent();
						intent.setAction("new_msg");
						sendBroadcast(intent);
						
					}
					
					lxrListAdapter.notifyDataSetChanged();
					
					// The contacts list has no paging, so loading more is turned off after each
					// reply.
					lvLxr.hasmovedata = false;
					lvLxr.onRefreshComplete();
					lvLxr.onLoadFinished();
					UtilAndroid.savedatePref(mContext, "lastendtime", UtilPublic.getNowTime("yyyy-MM-dd HH:mm", 1), getLoginInfoDTO().getUserid());
					
					if(fristLoad){
						fristLoad = false;
						pageNo_msg = 0;
						iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
								getLoginInfoDTO().getUserid().trim(),
								getClassinfoDTO().getClassid().trim(), pageNo_msg);
					}
				} else {
					// A refresh answered with a failure state still closes its header.
					lvLxr.onRefreshComplete();
					lvLxr.onLoadFinished();
				}

			} else if ("talvanix.babyteacher.bean.BeanGetMsg".equals(beanName)) {
				// Restores the indicator that onLoad switched off.
				showStart = true;

				JSONObject jsonObject = new JSONObject(result.toString());
				JSONObject exeustate = jsonObject.getJSONObject("exeustate");

				if (exeustate.optString("state").equals("1")) {
					JSONArray array = jsonObject.optJSONArray("infolist");

					if (array != null && array.length() > 0) {
						// Page 0 means refresh, so old rows are dropped. For example, 20 rows on
						// page 0 clear the list, set isRefresh and move pageNo_msg to 1. The next
						// load then appends page 1.
						if (pageNo_msg == 0) {
							msgInfoList.clear();
							isRefresh = true;
						}

						pageNo_msg++;

						for (int i = 0; i < array.length(); ++i) {
							MsgInfoDTO dto = new MsgInfoDTO();
							dto.setCjsj(array.getJSONObject(i).optString(
									"cjsj"));
							dto.setFsr(array.getJSONObject(i)
									.optString("fsr"));
							dto.setFsrid(array.getJSONObject(i).optString(
									"fsrid"));
							dto.setFsrlx(array.getJSONObject(i).optString(
									"fsrlx"));
							dto.setFssj(array.getJSONObject(i).optString(
									"fssj"));
							dto.setNr(array.getJSONObject(i).optString(
									"nr"));
							dto.setSendtype(array.getJSONObject(i).optString(
									"sendtype"));
							dto.setXxbt(array.getJSONObject(i).optString(
									"xxbt"));
							dto.setXxid(array.getJSONObject(i).optString(
									"xxid"));
							dto.setXxlx(array.getJSONObject(i).optString(
									"xxlx"));
							dto.setXplj(array.getJSONObject(i).optString("xplj"));

							// 附件分为图片和语音
							List<FjInfoDTO> voicelist = new ArrayList<FjInfoDTO>();
							List<FjInfoDTO> piclist = new ArrayList<FjInfoDTO>();
							
							if (array.getJSONObject(i)
									.optJSONArray("attachlist") != null
									&& array.getJSONObject(i)
											.optJSONArray("attachlist")
											.length() > 0) {

								JSONArray fjArray = array.getJSONObject(i)
										.optJSONArray("attachlist");
								for (int j = 0; j < fjArray.length(); j++) {
									JSONObject objFj = fjArray.getJSONObject(j);
									FjInfoDTO fjInfo = new FjInfoDTO();
									fjInfo.setFjlx(objFj.optString("fjlx"));
									fjInfo.setFjnr(objFj.optString("fjnr"));
									fjInfo.setNrcd(objFj.optString("nrcd"));
									
									if(fjInfo.getFjlx().equals("2")){
										piclist.add(fjInfo);
									} else {
										voicelist.add(fjInfo);
									}
								}
							}
							dto.setVoicelist(voicelist);
							dto.setPiclist(piclist);
							
							List<JsrInfoDTO> jsrlist = new ArrayList<JsrInfoDTO>();
							if (array.getJSONObject(i)
									.optJSONArray("reciverlist") != null
									&& array.getJSONObject(i)
											.optJSONArray("reciverlist")
											.length() > 0) {

								JSONArray jsrArray = array.getJSONObject(i)
										.optJSONArray("reciverlist");
								for (int j = 0; j < jsrArray.length(); j++) {
									JSONObject objJsr = jsrArray.getJSONObject(j);
									JsrInfoDTO jsrInfo = new JsrInfoDTO();
									jsrInfo.setJsr(objJsr.optString("jsr"));
									jsrInfo.setJsrid(objJsr.optString("jsrid"));
									jsrlist.add(jsrInfo);
								}
							}
							dto.setJsrlist(jsrlist);

							// 显示数据
							msgInfoList.add(dto);
						}

					}

					msgListAdapter.notifyDataSetChanged();
					
					// An empty page 0 ends a refresh too, though it leaves the old rows.
					if(isRefresh || pageNo_msg == 0){
						lvMsg.onRefreshComplete();
						lvMsg.onLoadComplete();
						UtilAndroid.savedatePref(mContext, "lastendtime", UtilPublic.getNowTime("yyyy-MM-dd HH:mm", 1), getLoginInfoDTO().getUserid());
					} else {
						lvMsg.onLoadComplete();
					}

					// A page shorter than PublicValue.OnePageNumber is taken as the last page and
					// stops further loads; a full page keeps auto-load enabled.
					if (array.length() < PublicValue.OnePageNumber) {
						lvMsg.setHasmovedata(false);
						lvMsg.onLoadFinished();
					} else {
						lvMsg.setHasmovedata(true);
					}
				} else if (pageNo_msg == 0) {
					// A refresh answered with a failure state still closes its header.
					lvMsg.onRefreshComplete();
				}
				
				// Sending a message sets this flag, so the contacts are re-fetched after the first
				// message page arrives.
				if (isChangeMsg) {
					isChangeMsg = false;
					iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
				}

			} else if ("talvanix.babyteacher.bean.BeanDelLxr".equals(beanName)) {

				JSONObject jsonObject = new JSONObject(result.toString());
				JSONObject exeustate = jsonObject.getJSONObject("exeustate");
				if (exeustate.optString("state").equals("1")) {
					Toast.makeText(mContext, "删除成功！", Toast.LENGTH_LONG).show();

					// Removes the row by the index saved when the delete was confirmed.
					lxrInfoList.remove(indexLxrList);
					lxrListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, exeustate.optString("msg"), Toast.LENGTH_LONG).show();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after both the success and the exception paths.
		myHandle.getdataok(MyHandle.GETDATA_OK);
		isLoading = false;
	}

	@Override
	public void getdata_err(String beanName) {
		// The error path does not close the refresh header or the load footer; it only hides the
		// indicator and allows new requests.
		myHandle.getdataok(MyHandle.ERROR);
		isLoading = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a message is sent, shows the messages tab and reloads page 0. isChangeMsg makes
		// that reply refresh the contacts as well.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SEND_MSG:
				btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_norma1);
				btnMsg.setBackgroundResource(R.drawable.msg_tab_right_press);
				
				lvLxr.setVisibility(View.GONE);
				lvMsg.setVisibility(View.VISIBLE);
				
				indexTab = 1;
				
				pageNo_msg = 0;
				isChangeMsg = true;
				iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
						getLoginInfoDTO().getUserid().trim(),
						getClassinfoDTO().getClassid().trim(), pageNo_msg);
				break;
			}
		}
	}
	
	private MyReceiver receiver = null;
	
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only HDXX_UPDATE is acted on; the list is emptied first and then refilled by the
			// contacts reply.
			if (intent.getAction().equals("HDXX_UPDATE")) {
				// 推送消息，自动更新最近联系人界面
				lxrInfoList.clear();
				iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO()
						.getUserid());

			}
		}
	}

}
