/*
 * Shows a paged list of JydtInfoDTO items in a CustomListView and lets the user like, comment on
 * and change sfpb on an item. Requests go out through IGetRequest, and each reply arrives in
 * getdata_complete, which branches on the action name. Like, comment and sfpb replies act on the
 * item at chooseindex, so setGood, setPl_jydt and setForbidJydt store that index first.
 * pageNo_jydt, userid_jydt and sfgr are the shared query state: fresh queries reset the page to 0,
 * and only non-empty replies advance it. A BroadcastReceiver refreshes avatars or reloads the list
 * on update events.
 */
package talvanix.babyteacher.jydt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JydtListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.view.CustomListView;

public class JydtMainActivity extends AbstractTemplateActivity implements
		DataSources.GetDataListener, AbsListView.OnScrollListener,
		CustomListView.OnLoadListener, CustomListView.OnRefreshListener {
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed to the adapter in initView; it is changed in place, and every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<JydtInfoDTO> jydtInfoList = new ArrayList<JydtInfoDTO>();
	private JydtListAdapter jydtListAdapter;
	private CustomListView lvJydt;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	/**
	 * Zero-based page sent with each list request; at 0 the next reply replaces the list, and each
	 * non-empty reply adds one.
	 */
	private int pageNo_jydt = 0;
	private Button btnBack;
	private Button btnAdd;
	// 查询参数
	private String userid_jydt;
	/**
	 * Never changed in this class; it is sent unchanged with every list request.
	 */
	private String dtlx = "0";
	/**
	 * Set to "1" by the avatar click and getJydtData, and back to "0" by the back button.
	 */
	private String sfgr = "0"; // 0不是个人 1是个人

	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int JYDT_ADD = 100;
	private static final int JYDT_DETAIL = 102;
	private TextView tvDtlx;
	/**
	 * Position targeted by the last like, comment or sfpb request; the matching reply is applied
	 * to whatever position this holds when it arrives.
	 */
	private int chooseindex = 0;
	private ImageView ivUserPic;
	/**
	 * Shared with the adapter and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Overlay shown only while the animation after a successful like runs.
	 */
	private RelativeLayout rlZangHint;
	// 待提交的评论，评论成功后插入列表
	PlInfoDTO plInfo_tmp = new PlInfoDTO();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		setContentView(R.layout.jydt_main);
		// Stores "0" under "logout" with an empty user key.
		UtilAndroid.savedatePref(mContext, "logout", "0", "");

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ryinfo_updated");
		filter.addAction("photo_updated");
		registerReceiver(receiver, filter);

		rlZangHint = (RelativeLayout) findViewById(R.id.jydt_main_zang_hint_rl);
		rlZangHint.setVisibility(View.GONE);

		// The comment dialog reads these globals to build the commenter's class name and user type
		// label.
		GlobalVar.mloginInfoDTO = getLoginInfoDTO();
		GlobalVar.mschoolinfoDTO = getSchoolinfoDTO();
		GlobalVar.mclassinfoDTO = getClassinfoDTO();
		userid_jydt = getLoginInfoDTO().getUserid();

		initView();
		// First load uses page 0 with sfgr "0", so the reply fills the list from empty.
		iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt,
				dtlx, sfgr, pageNo_jydt);
	}

	private void initView() {
		ivUserPic = (ImageView) findViewById(R.id.jydt_main_ryphoto);
		try {
			// The avatar path is "picpath" inside the "userprofile" object of the JSON saved under
			// "logindate", appended to a fixed host; a malformed string is logged and setup
			// continues.
			String infodate = UtilAndroid.loaddatePref(this, "logindate", "");
			JSONObject logininfo = new JSONObject(infodate);
			JSONObject userprofile = logininfo.optJSONObject("userprofile");
			String rypic_path = userprofile.optString("picpath");
			imageLoader.displayImage("http://www.kidsfeed.example/" + rypic_path,
					ivUserPic, PublicValue.options1, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ivUserPic.setOnClickListener(buttonClick);
		ivUserPic.setVisibility(View.VISIBLE);
		tvDtlx = (TextView) findViewById(R.id.jydt_main_dtlx);
		btnBack = (Button) findViewById(R.id.jydt_main_back);
		btnBack.setOnClickListener(buttonClick);
		// Hidden at start because the first query covers all items rather than one user's.
		btnBack.setVisibility(View.GONE);
		lvJydt = (CustomListView) findViewById(R.id.jydt_main_listview);
		btnAdd = (Button) findViewById(R.id.jydt_main_addinfo);
		btnAdd.setOnClickListener(buttonClick);

		jydtListAdapter = new JydtListAdapter(jydtInfoList, mContext, this,
				mMediaPlayer);
		lvJydt.setAdapter(jydtListAdapter, getLoginInfoDTO().getUserid());
		lvJydt.setonLoadListener(this);
		lvJydt.setonRefreshListener(this);
		lvJydt.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards to the list view's own scroll handling, which would otherwise be lost because
		// the activity is the listener.
		lvJydt.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page when scrolling stops on the last row, only with more than 10
		// rows; for example, with 11 rows the last visible position 10 equals 11 - 1, so onLoad
		// runs.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lvJydt.getLastVisiblePosition() == (lvJydt.getCount() - 1)) {
			if (lvJydt.getCount() > 10)
				lvJydt.onLoad();
		}
	}

	@Override
	public void getdata_start(String actionname) {
		// No START is sent to the handler during first login.
		if (!GlobalVar.firstLogin)
			myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object out, String actionname) {
		myHandle.getdataok(MyHandle.GETDATA_OK);
		boolean isDataUpdate = false;
		UtilPublic.LogInfo(mContext, "获取的数据->" + out + "<----->" + actionname);
		try {
			// The action name is the bean class name of the request that produced this reply.
			if ("talvanix.babyteacher.bean.BeanGetJydt".equals(actionname)) {
				// On first login, the first list reply is announced with a "login_finised"
				// broadcast.
				if (GlobalVar.firstLogin) {
					Intent intent = new Intent();
					intent.setAction("login_finised");
					sendBroadcast(intent);
				}
				JSONObject jsonObject = new JSONObject(out.toString());
				JSONObject exeustate = jsonObject.getJSONObject("exeustate");
				// State "1" means success; any other state goes to the error path and shows the
				// server's "msg".
				if (exeustate.optString("state").equals("1")) {
					JSONArray infolist = jsonObject.optJSONArray("infolist");
					if (infolist != null && infolist.length() > 0) {
						// A page-0 reply replaces the list and counts as a refresh; later pages
						// are appended.
						if (pageNo_jydt == 0) {
							jydtInfoList.clear();
							isDataUpdate = true;
						}
						// Advanced before parsing; after a refresh reply the page becomes 1, so
						// the next onLoad asks for page 1.
						pageNo_jydt = pageNo_jydt + 1;
						for (int x = 0; x < infolist.length(); x++) {
							JSONObject infoJson = infolist.getJSONObject(x);
							JydtInfoDTO jydtInfoDTO = JydtDataUtil
									.getListDateFormJson(infoJson.toString());
							jydtInfoList.add(jydtInfoDTO);
						}
						jydtListAdapter.notifyDataSetChanged();
						// A refresh ends the pull-to-refresh state and saves the time under the
						// user's key; an appended page ends the loading footer instead.
						if (isDataUpdate) {
							lvJydt.onRefreshComplete();
							UtilAndroid.savedatePref(mContext, "lastendtime",
									UtilPublic.getNowTime("yyyy-MM-dd HH:mm",
											1), getLoginInfoDTO().getUserid());
						} else {
							lvJydt.onLoadComplete();
						}
						UtilAndroid.savedatePref(mContext, "page", pageNo_jydt,
								getLoginInfoDTO().getUserid());
					} else {
						// Empty reply: on a later page loading just stops; on page 0 the list is
						// cleared so no old rows remain.
						if (pageNo_jydt > 0) {
							lvJydt.onLoadFinished();
						} else {
							jydtInfoList.clear();
							jydtListAdapter.notifyDataSetChanged();
							lvJydt.onLoadFinished();
						}
					}
					// A page with fewer items than PublicValue.OnePageNumber is taken as the last,
					// so loading stops.
					if (infolist.length() < PublicValue.OnePageNumber) {
						lvJydt.onLoadFinished();
					}
				} else {
					getdata_err(actionname);
					Toast.makeText(mContext, exeustate.optString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} else if ("talvanix.babyteacher.bean.BeanAddViewGood"
					.equals(actionname)) {
				// The like count goes up by one and sfzang becomes "1", which makes setGood refuse
				// another like for this item.
				jydtInfoList.get(chooseindex).setZcs(
						jydtInfoList.get(chooseindex).getZcs() + 1);
				jydtInfoList.get(chooseindex).setSfzang("1");
				jydtListAdapter.notifyDataSetChanged();
				rlZangHint.setVisibility(View.VISIBLE);
				AnimationSet animationSet = (AnimationSet) AnimationUtils
						.loadAnimation(this, R.anim.flashwindow_out);
				rlZangHint.setAnimation(animationSet);
				// The overlay is hidden again when the animation ends.
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rlZangHint.setVisibility(View.GONE);
					}
				});
				animationSet.start();
			} else if ("talvanix.babyteacher.bean.BeanCommentJydt"
					.equals(actionname)) {
				// The comment count goes up and plInfo_tmp is put at index 0 of pllist, so it
				// shows first without a reload.
				jydtInfoList.get(chooseindex).setPlcs(
						jydtInfoList.get(chooseindex).getPlcs() + 1);
				jydtInfoList.get(chooseindex).getPllist().add(0, plInfo_tmp);
				jydtListAdapter.notifyDataSetChanged();
			} else if ("talvanix.babyteacher.bean.BeanForbidJydt"
					.equals(actionname)) {
				// Flips the local value: "1" becomes "0", and any other value becomes "1".
				String sfpb = "";
				if (jydtInfoList.get(chooseindex).getSfpb().equals("1")) {
					sfpb = "0";
				} else {
					sfpb = "1";
				}
				jydtInfoList.get(chooseindex).setSfpb(sfpb);
				jydtListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any parse or list error is only logged, and the handler still receives GETDATA_OK
			// afterwards.
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String actionname) {
		myHandle.getdataok(MyHandle.ERROR);
	}

	/**
	 * Switches the list to the given user's items: page 0, sfgr "1", the name as title, and the
	 * back button in place of the avatar.
	 */
	public void getJydtData(String userid, String username) {
		userid_jydt = userid;
		pageNo_jydt = 0;
		sfgr = "1";
		tvDtlx.setText(username);

		lvJydt.hasmovedata = true;
		ivUserPic.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt,
				dtlx, sfgr, pageNo_jydt);
	}

	public void setGood(int index) {
		chooseindex = index;
		// A local sfzang of "1" stops a second like request from being sent.
		if (jydtInfoList.get(index).getSfzang().equals("1")) {
			Toast.makeText(mContext, "已赞过了！", Toast.LENGTH_LONG).show();
		} else {
			iGetRequest.p_AddViewGood(getSchoolinfoDTO().getDwid(),
					getLoginInfoDTO().getUserid(),
					jydtInfoList.get(index).getXxid(), jydtInfoList.get(index)
							.getFsrid(), "1");
		}
	}

	public void setPl_jydt(final int index) {
		chooseindex = index;
		// The custom layout is set on the dialog window after show(), because the dialog installs
		// its own content when first shown.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dlg_comment);

		final EditText etComment = (EditText) window
				.findViewById(R.id.dlg_comment_nr);
		Button ok = (Button) window.findViewById(R.id.dlg_comment_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = etComment.getText().toString();
				if (!comment.equals("") && comment != null) {
					dlg.cancel();
					// Built from login info and the current time, but it enters the list only when
					// the comment reply arrives.
					plInfo_tmp = new PlInfoDTO();
					plInfo_tmp.setPlid("1");
					plInfo_tmp.setPlnr(comment);
					plInfo_tmp.setPlr(getLoginInfoDTO().getUsername());
					String rylx = GlobalVar.mclassinfoDTO.getClassname() + " "
							+ GlobalVar.mloginInfoDTO.getUsertypeName();
					plInfo_tmp.setPlrlx(rylx);
					plInfo_tmp.setPlrid(getLoginInfoDTO().getUserid());
					plInfo_tmp.setPlsj(UtilPublic
							.getNowTime("yyyy-MM-dd HH:mm:ss"));
					plInfo_tmp.setXplj(getLoginInfoDTO().getPicpath());

					// The item id is read through chooseindex, so it targets the item this dialog
					// was opened for unless another action changed the index.
					iGetRequest.p_CommentJydt(getSchoolinfoDTO().getDwid(),
							getLoginInfoDTO().getUserid(), comment,
							jydtInfoList.get(chooseindex).getXxid());
				} else {
					Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dlg_comment_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		// 允许对话框中的输入框弹出软键盘
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void setForbidJydt(int index) {
		chooseindex = index;
		// Sends "1" when the item's sfpb is "1" and "0" otherwise; the reply handler then flips
		// the local value.
		String sfpb = "1";
		if (jydtInfoList.get(index).getSfpb().equals("1")) {
			sfpb = "1";
		} else {
			sfpb = "0";
		}
		iGetRequest.p_ForbidJydt(getSchoolinfoDTO().getDwid(),
				getLoginInfoDTO().getUserid(), jydtInfoList.get(index).getXxid(), sfpb);
	}

	@Override
	public void onLoad() {
		// Requests pageNo_jydt, which the last non-empty reply already advanced past the pages
		// shown.
		iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt,
				dtlx, sfgr, pageNo_jydt);
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes the reply replace the list instead of appending.
		pageNo_jydt = 0;
		iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt,
				dtlx, sfgr, pageNo_jydt);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results change the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case JYDT_ADD:
				// A new item was added, so the whole list is reloaded from page 0.
				onRefresh();
				break;
			case JYDT_DETAIL:
				boolean ischange = data
						.getBooleanExtra("ischange", false);
				// "isdel" removes the row at "pos"; otherwise "ischange" swaps in the serialized
				// "info" at the same index, keeping the order. "pos" defaults to 0.
				if (data.getBooleanExtra("isdel", false)) {
					jydtInfoList.remove(data.getIntExtra("pos", 0));
					jydtListAdapter.notifyDataSetChanged();
				} else if (ischange) {
					int pos = data.getIntExtra("pos", 0);
					JydtInfoDTO infoDTO = (JydtInfoDTO) data
							.getSerializableExtra("info");
					jydtInfoList.remove(pos);
					jydtInfoList.add(pos, infoDTO);
					jydtListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity tears down.
		mMediaPlayer.release();
		super.onDestroy();
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Shows the logged-in user's own items with sfgr "1" and swaps the avatar for the back
			// button.
			case R.id.jydt_main_ryphoto:
				pageNo_jydt = 0;
				userid_jydt = getLoginInfoDTO().getUserid();
				sfgr = "1";
				tvDtlx.setText("我的动态");
				lvJydt.hasmovedata = true;
				v.setVisibility(View.GONE);
				btnBack.setVisibility(View.VISIBLE);
				iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
						userid_jydt, dtlx, sfgr, pageNo_jydt);
				break;
			case R.id.jydt_main_back:
				// Returns to all items with sfgr "0"; userid_jydt is the logged-in user in both
				// views, so sfgr alone tells them apart.
				pageNo_jydt = 0;
				userid_jydt = getLoginInfoDTO().getUserid();
				sfgr = "0";
				tvDtlx.setText("全部");
				lvJydt.hasmovedata = true;
				btnBack.setVisibility(View.GONE);
				ivUserPic.setVisibility(View.VISIBLE);
				iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
						userid_jydt, dtlx, sfgr, pageNo_jydt);
				break;
			case R.id.jydt_main_addinfo:
				Intent addintent = new Intent(JydtMainActivity.this,
						JydtAddActivity.class);
				// The JYDT_ADD result triggers a refresh in onActivityResult.
				JydtMainActivity.this.startActivityForResult(addintent,
						JYDT_ADD);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Assigned and registered in onCreate.
	 */
	private MyReceiver receiver = null;

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "ryinfo_updated" carries "ryid" and "path"; the avatar reloads only for the
			// logged-in user, and each item whose fsrid matches gets the new xplj. An empty path
			// changes nothing.
			if (intent.getAction().equals("ryinfo_updated")) {
				String ryid = intent.getStringExtra("ryid");
				String picpath = intent.getStringExtra("path");
				if (ryid.equals(getLoginInfoDTO().getUserid())) {
					if (!picpath.equals("")) {
						imageLoader.displayImage("http://www.kidsfeed.example/"
								+ picpath, ivUserPic, PublicValue.options1,
								null);
					}
				}
				for (int x = 0; x < jydtInfoList.size(); x++) {
					String userid = jydtInfoList.get(x).getFsrid();
					if (userid.equals(ryid)) {
						if (!picpath.equals("")) {
							jydtInfoList.get(x).setXplj(picpath);
						}
					}
				}
				jydtListAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("photo_updated")) {
				// "photo_updated" reloads page 0 with the current user id and sfgr.
				pageNo_jydt = 0;
				iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
						userid_jydt, dtlx, sfgr, pageNo_jydt);
			}
		}
	}
}
