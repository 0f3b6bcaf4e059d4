/*
 * Shows the message history with one contact (xsid) and lets the logged-in user send it text,
 * voice and picture messages. History pages arrive through getdata_complete and are inserted at
 * the top of hdxxInfoDTOs, and pageNo advances so that the next pull at the top asks for the
 * following page. Each send builds an HdxxInfoDTO, queues it in hdxxSending and calls p_SendHdxx.
 * A successful BeanSendHdxx reply then moves the oldest queued message into the visible list
 * through runnableUi. Voice recording is driven by touch events on btnVoiceRcd, with start and
 * stop bracketing SoundMeter and the amplitude poll, and pictures come back through
 * onActivityResult from the camera or ChoosePhotoActivity.
 */
package talvanix.babyteacher.msg;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.HdxxListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.HdxxInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.SoundMeter;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.view.ListViewUpAutoLoad;

/**
 * The same instance receives both the request callbacks (DataSources.GetDataListener) and the
 * list's scroll events, so network results and paging are handled in one place.
 */
public class MsgLxrHdxxActivity extends AbstractTemplateActivity implements DataSources.GetDataListener,AbsListView.OnScrollListener {

	private TextView tvLxrxm;
	private Button btnBack,btnCall,btnAdd,btnClose,btnSend,btnVoice,btnKeybord,btnPhotoSelect,btnCameraFlash;
	private Button btnVoiceRcd;//语音录入按钮
	private ListViewUpAutoLoad lvHdxx;
	private EditText etContent;
	private View rcChat_popup;
	private LinearLayout linearPhoto,voice_rcd_hint_loading,voice_rcd_hint_rcding,voice_rcd_hint_tooshort,del_re;
	private RelativeLayout relativeVoice;
	
	private MyHandle myHandle;
	private IGetRequest iGetRequest;
	private Context mContext;
	/**
	 * Backing list of the adapter: older pages are inserted at index 0 and confirmed sends are
	 * appended at the end.
	 */
	private ArrayList<HdxxInfoDTO> hdxxInfoDTOs;
	private HdxxListAdapter adapterHdxxList;
	/**
	 * Keeps onScrollStateChanged from starting another page load, and is reset to false when a
	 * history reply or an error arrives.
	 */
	private boolean inLoadDates = false;
	/**
	 * Shared with HdxxListAdapter, and stopped by the back button before the activity is left.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Created while the activity is constructed, so it runs the hint delays and the amplitude poll
	 * on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	private ImageView iv_voiceRcd;	//录音图片
	/**
	 * True while the too-short hint is on screen. It stops the delayed switch to the recording
	 * hint and is cleared after 500 ms.
	 */
	private boolean isShort = false;
	private long startVoiceT, endVoiceT;	//开始录音时间，停止录音时间
	private String voicePath = null, username, userid,xsxplj,xsid,xsxm,xslx,xsdh,userpic,usertype;
	/**
	 * Incremented after each successful history page and passed to p_GetHdxx, so each request asks
	 * for the page after the last one loaded.
	 */
	private int pageNo = 0;	//默认加载第一页
	/**
	 * Request codes that let onActivityResult tell which of the two pickers has returned.
	 */
	private static final int CAMERA_WITH_DATA = 3023; //照相标识
	private static final int PHOTO_PICKED_WITH_DATA = 3021; // 相册标识
	private SoundMeter mSensor;
	/**
	 * Target file of the last camera capture, read back when CAMERA_WITH_DATA returns.
	 */
	private String picturePath = null;
	private Uri uri = null;
	/**
	 * Set once any send succeeds, and reported to the caller as the isok extra when leaving by the
	 * back button.
	 */
	private boolean isSend = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed layout inflation is only logged, yet every findViewById call that follows
		// depends on it.
		try {
			setContentView(R.layout.msg_lxr_hdxx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = this;
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(mContext);
		//声音接口
		mSensor = new SoundMeter();
		// The contact's fields come from the launching intent extras and are later used for the
		// title, for dialing and for the requests.
		xsid = getIntent().getStringExtra("id");
		xsxm = getIntent().getStringExtra("xm");
		xslx = getIntent().getStringExtra("lx");
		xsxplj = getIntent().getStringExtra("xplj");
		xsdh = getIntent().getStringExtra("dh");
		
		// The logged-in user's identity. When history loads, username also decides which messages
		// are the user's own.
		userid = getLoginInfoDTO().getUserid();
		username = getLoginInfoDTO().getUsername();
		usertype = getLoginInfoDTO().getUsertype();
		userpic = getLoginInfoDTO().getPicpath();
		
		//获取控件
		getView();
		//设置监听器
		setListener();
		//使列表上拉加载
		lvHdxx.onLoad();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next older page only when the list has come to rest with its first row visible
		// and no load is running, so each stop at the top asks for one page.
		int pos = view.getFirstVisiblePosition();
		//滚动状态变为停止滚动时，加载数据
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pos == 0 && inLoadDates!=true) {
			lvHdxx.onLoad();
		}
	}

	@Override
	public void getdata_start(String beanName) {
		// Reports the START state to MyHandle when a request begins.
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object obj, String beanName) {
		UtilPublic.LogInfo(mContext, "获取的数据->"+obj+"<-->"+beanName);
		JSONObject jsonObject;
		try {
			// The reply is parsed as JSON and dispatched by bean name, and any JSONException falls
			// through to getdata_err.
			jsonObject = new JSONObject(obj.toString());
			if (beanName.equals("talvanix.babyteacher.bean.BeanGetHdxx")) {
				inLoadDates = false;
				// State "1" in exeustate marks success, and any other state shows its msg as a
				// toast.
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					// The page advances only on success, so a failed page is asked for again on
					// the next pull.
					pageNo ++;
					JSONArray jsonArray = jsonObject.optJSONArray("hdxxlist");
					if (jsonArray != null && jsonArray.length() > 0) {
						// Each record is inserted at index 0, so a page appears at the top in
						// reverse array order: array [A, B, C] in front of list [X] gives [C, B,
						// A, X].
						for (int i = 0;i < jsonArray.length();i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							HdxxInfoDTO dto = new HdxxInfoDTO();
							dto.setNr(object.optString("nr"));
							dto.setNrcd(object.optString("nrcd"));
							dto.setFssj(object.optString("fssj"));
							dto.setFsr(object.optString("fsr"));
							dto.setJsr(object.optString("jsr"));
							dto.setXxlb(object.optString("xxlb"));
							dto.setSfdxxx(object.optString("sfdxxx"));
							// Messages whose sender equals the logged-in username get the user's
							// picture and type and sfbr "1". All others get the contact's picture
							// and type and sfbr "0".
							if(dto.getFsr().equals(username)){
								dto.setXplj(userpic);
								dto.setRylx(usertype);
								dto.setSfbr("1");
							}else{
								dto.setXplj(xsxplj);
								dto.setRylx(xslx);
								dto.setSfbr("0");
							}
							hdxxInfoDTOs.add(0,dto);
						}
					}
					//小于每页10条记录时，不再拉动加载
					if(jsonArray == null || jsonArray.length()!=PublicValue.OnePageNumber){
						lvHdxx.setHasmovedata(false);
					}else{
						lvHdxx.setHasmovedata(true);
					}
				}else{
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
				lvHdxx.onLoadComplete();
				adapterHdxxList.notifyDataSetChanged();
				// Selects row 9 after the page is prepended, so the list does not stay at row 0 of
				// the grown list.
				lvHdxx.setSelection(9);
			}else if(beanName.equals("talvanix.babyteacher.bean.BeanSendHdxx")){
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))){
					// Records a successful send for the back button's isok result.
					isSend = true;
					// Appends the oldest message still waiting for its reply to the end of the
					// list on the UI thread.
					runOnUiThread(runnableUi);
				}else{
					// A rejected send drops the oldest queued message, so the queue stays in step
					// with the replies still to come.
					if (!hdxxSending.isEmpty()) {
						hdxxSending.remove(0);
					}
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			// A parse failure takes the error path, and GETDATA_OK is still reported after it.
			getdata_err(beanName);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String beanName) {
		// Besides reporting ERROR, this ends the running load and turns off pull loading for the
		// list.
		myHandle.getdataok(MyHandle.ERROR);
		inLoadDates = false;
		// A failed request does not say which it was, so no sent message waits for a reply now.
		hdxxSending.clear();
		lvHdxx.setHasmovedata(false);
		lvHdxx.onLoadComplete();
	}

	/**
	 * Looks up all the widgets. It must run before setListener, which attaches listeners to them.
	 */
	private void getView() {
		tvLxrxm = (TextView) findViewById(R.id.msg_lxr_hdxx_lxrxm);
		tvLxrxm.setText(xsxm);
		btnBack = (Button) findViewById(R.id.msg_lxr_hdxx_back);
		btnCall = (Button) findViewById(R.id.msg_lxr_hdxx_call);
		//获取listview
		lvHdxx = (ListViewUpAutoLoad) findViewById(R.id.msg_lxr_hdxx_listview);
		etContent = (EditText) findViewById(R.id.msg_lxr_hdxx_content);
		btnAdd = (Button) findViewById(R.id.msg_lxr_hdxx_add_btn);
		btnClose = (Button) findViewById(R.id.msg_lxr_hdxx_close_btn);
		linearPhoto = (LinearLayout) findViewById(R.id.msg_lxr_hdxx_rl_bottom_photo);
		relativeVoice = (RelativeLayout) findViewById(R.id.msg_lxr_hdxx_rl_bottom_voice);
		btnSend = (Button) findViewById(R.id.msg_lxr_hdxx_send_btn);
		btnVoice = (Button) findViewById(R.id.msg_lxr_hdxx_voice_btn);
		btnKeybord = (Button) findViewById(R.id.msg_lxr_hdxx_keybord_btn);
		btnPhotoSelect = (Button) findViewById(R.id.msg_lxr_hdxx_photo);
		btnCameraFlash = (Button) findViewById(R.id.msg_lxr_hdxx_camera);
		btnVoiceRcd = (Button) findViewById(R.id.msg_lxr_hdxx_voice_start);
		rcChat_popup = (LinearLayout) findViewById(R.id.msg_lxr_hdxx_recpop_linear);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		iv_voiceRcd = (ImageView) findViewById(R.id.voice_rcd_window_hint_imageview);
		
	}
	
	/**
	 * Wires every button to buttonClick, builds the adapter over hdxxInfoDTOs and mMediaPlayer,
	 * and hooks the list's load callback to getdata_hdxxlist.
	 */
	private void setListener(){
		tvLxrxm.setText(xsxm);
		btnBack.setOnClickListener(buttonClick);
		btnCall.setOnClickListener(buttonClick);
		btnAdd.setOnClickListener(buttonClick);
		btnClose.setOnClickListener(buttonClick);
		etContent.addTextChangedListener(textWatcher);
		etContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field returns the bar to text mode: the attachment and voice
				// panels close and the voice button replaces the keyboard button. Returning false
				// lets the EditText still handle the touch.
				btnAdd.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				linearPhoto.setVisibility(View.GONE);
				relativeVoice.setVisibility(View.GONE);
				btnKeybord.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				return false;
			}
		});
		btnSend.setOnClickListener(buttonClick);
		btnVoice.setOnClickListener(buttonClick);
		btnKeybord.setOnClickListener(buttonClick);
		btnPhotoSelect.setOnClickListener(buttonClick);
		btnCameraFlash.setOnClickListener(buttonClick);
		// The list and adapter are created here, so hdxxInfoDTOs is non-null only once setListener
		// has run.
		hdxxInfoDTOs = new ArrayList<HdxxInfoDTO>();
		adapterHdxxList = new HdxxListAdapter(mContext, hdxxInfoDTOs,mMediaPlayer);;
		lvHdxx.setAdapter(adapterHdxxList);
		lvHdxx.setOnScrollListener(this);
		// Each load the list asks for fetches page pageNo through getdata_hdxxlist.
		lvHdxx.setonLoadListener(new ListViewUpAutoLoad.OnLoadListener() {
			@Override
			public void onLoad() {
				getdata_hdxxlist();
			}
		});
		btnVoiceRcd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A cancelled gesture stops recording without measuring or sending anything.
				if(event.getAction() == MotionEvent.ACTION_CANCEL){
					btnVoiceRcd.setBackgroundResource(R.drawable.voice_rcd_pressed);
					voice_rcd_hint_rcding.setVisibility(View.GONE);					//隐藏正常语音录制状态
					stop();
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnVoiceRcd.setBackgroundResource(R.drawable.voice_rcd_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the recording hint replaces the loading hint, unless the
					// too-short hint from an earlier press is still showing.
					mHandler.postDelayed(new Runnable() {			//先显示加载提示，0.3秒后显示录音状态
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					del_re.setVisibility(View.GONE);
					// elapsedRealtime is monotonic, so changes to the wall clock do not affect the
					// measured duration.
					startVoiceT = SystemClock.elapsedRealtime();
					String timeStr = UtilPublic.getTimeStr();
					// Each recording gets its own .amr file under external storage, named by the
					// current time string, and its parent directory is created if missing.
					voicePath = Environment.getExternalStorageDirectory().getPath() + "/talvanix/ralnonia/voice/" + timeStr + ".amr";
					File voiceDir = new File(voicePath).getParentFile();
					if (!voiceDir.exists())
						voiceDir.mkdirs();
					// start begins SoundMeter on this file and starts the amplitude poll.
					start(voicePath);
					System.out.println("start voicePath = " + voicePath);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnVoiceRcd.setBackgroundResource(R.drawable.voice_rcd_normal);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					relativeVoice.setVisibility(View.GONE);
					btnKeybord.setVisibility(View.GONE);
					btnSend.setVisibility(View.GONE);
					btnVoice.setVisibility(View.VISIBLE);
					// Recording is stopped before the duration is taken and the file is read.
					stop();
					endVoiceT = SystemClock.elapsedRealtime();
					// The duration is rounded to whole seconds: 1400 ms gives 1, 1500 ms gives 2,
					// and 400 ms gives 0, which counts as too short.
					int time = (int) Math.round((endVoiceT - startVoiceT) * 1.0 / 1000);
					System.out.println("startVoiceT = " + startVoiceT);
					System.out.println("endVoiceT = " + endVoiceT);
					String sMsg = null;
					try {
						// The file is turned into the string sent as content. A null result forces
						// time to 0, so the recording is treated as too short and is not sent.
						sMsg = UtilAndroid.armToString(voicePath);
						if (sMsg == null) {
							time = 0;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Too short: the too-short hint shows for 500 ms, then the popup closes and
					// isShort is cleared.
					if (time < 1) {
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShort = false;
							}
						}, 500);
					}
					if (time >= 1) {
						// For voice, the length field sent is the duration in seconds rather than
						// a byte count, and the file name goes as the last argument.
						String contentLength = String.valueOf(time);
						String fileName = UploadVideoTool.fileName(voicePath);
						// Voice messages use type "1", with the local file path as nr and the
						// seconds as nrcd.
						hdxxInfo_yy = new HdxxInfoDTO();
						hdxxInfo_yy.setFsr(username);
						hdxxInfo_yy.setFssj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm"));
						hdxxInfo_yy.setXxlb("1");
						hdxxInfo_yy.setNr(voicePath);
						hdxxInfo_yy.setNrcd(String.valueOf(time));
						hdxxInfo_yy.setXplj(userpic);
						hdxxInfo_yy.setSfbr("1");
						hdxxInfo_yy.setSfbj("1");
						hdxxSending.add(hdxxInfo_yy);
						//走接口发送到后台
						iGetRequest.p_SendHdxx(getSchoolinfoDTO().getDwid(), userid, userid, username, sMsg, contentLength, xsid, xsxm, hdxxInfo_yy.getXxlb(),"0",fileName);
					}
				}
				// Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this listener
				// after ACTION_DOWN.
				return true;
			}
		});
	}
	
	/**
	 * Asks for page pageNo of the history between userid and xsid, and the results arrive through
	 * getdata_complete.
	 */
	public void getdata_hdxxlist() {
		iGetRequest.p_GetHdxx(getSchoolinfoDTO().getDwid(),userid, xsid,pageNo);
	}
	
	/**
	 * Holds the message being composed. Every send overwrites it and adds it to hdxxSending.
	 */
	HdxxInfoDTO hdxxInfo_yy = null;
	/**
	 * Messages sent and not yet answered, oldest first: each reply to a send takes the oldest, and
	 * runnableUi appends it when the reply is a success. A failed request empties it.
	 */
	private ArrayList<HdxxInfoDTO> hdxxSending = new ArrayList<HdxxInfoDTO>();
	/**
	 * A single listener for all the bar and title buttons, dispatched by view id.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_lxr_hdxx_back:
				// Playback stops before leaving, and isok tells the caller whether any send
				// succeeded (1) or none did (0).
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				//返回是否发送了消息
				Intent i = new Intent();
				if(isSend){
					i.putExtra("isok", 1);
				}else{
					i.putExtra("isok", 0);
				}
				setResult(RESULT_OK, i);
				screenManger.popactivity(MsgLxrHdxxActivity.this);
				break;
			case R.id.msg_lxr_hdxx_call:
				//拨打电话
				final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
				dlg.show();
				Window window = dlg.getWindow();
				// setContentView is called after show, because showing the AlertDialog installs
				// its own content, which would replace a layout set earlier.
				window.setContentView(R.layout.dlg_messagebox);		
				TextView tvHint = (TextView) window.findViewById(R.id.dlg_messagebox_nr);
				tvHint.setText("您想与" + xsxm + "(" + xsdh + ")通话吗？");
				Button btnOk = (Button) window.findViewById(R.id.dlg_messagebox_sure);
				Button btnCancel = (Button) window.findViewById(R.id.dlg_messagebox_cancel);
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.cancel();
                        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + xsdh));  
                        //启动  
                        startActivity(phoneIntent);  
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				break;
			// Opens the photo and camera panel and swaps the add button for the close button.
			case R.id.msg_lxr_hdxx_add_btn:
					linearPhoto.setVisibility(View.VISIBLE);
					relativeVoice.setVisibility(View.GONE);
					btnAdd.setVisibility(View.GONE);
					btnClose.setVisibility(View.VISIBLE);
				break;
			case R.id.msg_lxr_hdxx_close_btn:
				linearPhoto.setVisibility(View.GONE);
				relativeVoice.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				btnKeybord.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				break;
			// Switches to voice mode: the record panel and the keyboard button appear, and the
			// soft keyboard is hidden.
			case R.id.msg_lxr_hdxx_voice_btn:
				relativeVoice.setVisibility(View.VISIBLE);
				btnKeybord.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.GONE);
				btnVoice.setVisibility(View.GONE);
				linearPhoto.setVisibility(View.GONE);
				btnAdd.setVisibility(View.GONE);
				btnClose.setVisibility(View.VISIBLE);
				//隐藏输入法
				ToolFunc.hideSoftKeybord(MsgLxrHdxxActivity.this, etContent);
				break;
			case R.id.msg_lxr_hdxx_send_btn:
				
				ToolFunc.hideSoftKeybord(MsgLxrHdxxActivity.this, etContent);
				// The text is trimmed before the empty check, so blank input is rejected, and len
				// is the character count of the trimmed text.
				String sMsg = etContent.getText().toString().trim();
				String len = String.valueOf(sMsg.length());
				if (sMsg == null||sMsg.equals("")||sMsg.equals(null)) {
					Toast.makeText(mContext, "输入的内容不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Text messages use type "0" and a timestamp with seconds. They are queued before
				// the request so that the reply can take them.
				hdxxInfo_yy = new HdxxInfoDTO();
				hdxxInfo_yy.setFsr(username);
				hdxxInfo_yy.setFssj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"));
				hdxxInfo_yy.setXxlb("0");
				hdxxInfo_yy.setNr(sMsg);
				hdxxInfo_yy.setXplj(userpic);
				hdxxInfo_yy.setSfbr("1");
				hdxxSending.add(hdxxInfo_yy);
				iGetRequest.p_SendHdxx(getSchoolinfoDTO().getDwid(), userid, userid, username, sMsg, len, xsid, xsxm, hdxxInfo_yy.getXxlb(),"0","");
				break;
			case R.id.msg_lxr_hdxx_keybord_btn:
				relativeVoice.setVisibility(View.GONE);
				btnKeybord.setVisibility(View.GONE);
				btnSend.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				break;
			case R.id.msg_lxr_hdxx_photo:
				getPicFromContent();
				break;
			case R.id.msg_lxr_hdxx_camera:
				getPicFromCapture();
				break;
			}
		}
	};
	/**
	 * Non-blank text shows the send button and hides the voice button and the panels, and blank
	 * text brings the voice button back.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = etContent.getText().toString();
			if (text.trim().length() > 0) {
				btnSend.setVisibility(View.VISIBLE);
				linearPhoto.setVisibility(View.GONE);
				relativeVoice.setVisibility(View.GONE);
				btnKeybord.setVisibility(View.GONE);
				btnSend.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
			}else{
				btnSend.setVisibility(View.GONE);
				btnKeybord.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Moves the oldest queued message to the end of the list, scrolls to it, clears the input and
	 * broadcasts HDXX_UPDATE. If the queue is empty, remove(0) throws, the exception is only
	 * logged and nothing is added.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			try {
				hdxxInfoDTOs.add(hdxxSending.remove(0));
				adapterHdxxList.notifyDataSetChanged();
				lvHdxx.setSelection(lvHdxx.getCount() - 1);
				etContent.setText("");
				Intent intent = new Intent();
				intent.setAction("HDXX_UPDATE");
				sendBroadcast(intent);
			} catch (Exception e) {
				Log.w("互动消息", e.getMessage().toString());
			}
		}
	};
	
	/**
	 * Reads the sound level, updates the level image and posts itself again with no delay, so it
	 * keeps running on mHandler until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
				double amp = mSensor.getAmplitude();
				updateDisplay(amp);
				mHandler.post(mPollTask);
			}
		};
		
		private Runnable mSleepTask = new Runnable() {
			public void run() {
				stop();
			}
		};
	
	/**
	 * Prepares a time-stamped file under GlobalVar.pathImage and asks the camera app to write the
	 * capture there. picturePath keeps that location for onActivityResult.
	 */
	private void getPicFromCapture() {
		try {
			String timeStr = ToolFunc.getTimeStr();
			picturePath = GlobalVar.pathImage + "img" + timeStr + ".jpg";
			File vFile = new File(picturePath);
			File vDirPath = vFile.getParentFile();
			if (!vDirPath.exists()) {
				vDirPath.mkdirs();
			}
			uri = Uri.fromFile(vFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPicFromContent() {
		/* 从相册中去获取 */
		try {
			// Asks ChoosePhotoActivity for a picture with extras isselone "1" and isupload "0",
			// and its result is read as isok and path in onActivityResult.
			Intent intent = new Intent(this,ChoosePhotoActivity.class);
			intent.putExtra("isselone", "1");
			intent.putExtra("isupload", "0");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled camera or picker sends nothing.
		if (resultCode == RESULT_OK) {
			String sendContent;
			String len, path;
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// The picker result is used only when its isok extra is non-zero.
				int ok = data.getIntExtra("isok", 0);
				if(ok!=0){
					path = data.getStringExtra("path");
					// resize_img_ex gives the content string to send. A null result is reported as
					// low memory and nothing is queued.
					sendContent = DrawableTool.resize_img_ex(path);
					if (sendContent == null) {
						Toast.makeText(mContext, "内存不足，请清理内存！", Toast.LENGTH_LONG).show();
						break;
					}
					File picFile = new File(path);
					// len is the size in bytes of the chosen file, not of the resized content.
					len = String.valueOf(picFile.length());
					hdxxInfo_yy = new HdxxInfoDTO();
					hdxxInfo_yy.setFsr(getLoginInfoDTO().getUsername());
					hdxxInfo_yy.setFssj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm"));
					hdxxInfo_yy.setXxlb("2");
					hdxxInfo_yy.setNr(path);
					hdxxInfo_yy.setXplj(userpic);
					hdxxInfo_yy.setSfbr("1");
					hdxxInfo_yy.setSfbj("1");
					hdxxSending.add(hdxxInfo_yy);
					//走接口发送到后台
					iGetRequest.p_SendHdxx(getSchoolinfoDTO().getDwid(), userid, userid, username, sendContent, len, xsid, xsxm, hdxxInfo_yy.getXxlb(),"0",picFile.getName());
				}
				break;
			case CAMERA_WITH_DATA:
				// Reads the file at the picturePath set in getPicFromCapture. This branch sends
				// that full path as the last argument, where the picker branch sends only the file
				// name.
				File picFile = new File(picturePath);
				len = String.valueOf(picFile.length());
				sendContent = DrawableTool.resize_img_ex(picturePath);
				if (sendContent == null) {
					Toast.makeText(mContext, "内存不足，请清理内存！", Toast.LENGTH_LONG).show();
					break;
				}
				hdxxInfo_yy = new HdxxInfoDTO();
				hdxxInfo_yy.setFsr(username);
				hdxxInfo_yy.setFssj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm"));
				hdxxInfo_yy.setXxlb("2");
				hdxxInfo_yy.setNr(picturePath);
				hdxxInfo_yy.setXplj(userpic);
				hdxxInfo_yy.setSfbr("1");
				hdxxInfo_yy.setSfbj("1");
				hdxxSending.add(hdxxInfo_yy);
				//走接口发送到后台
				iGetRequest.p_SendHdxx(getSchoolinfoDTO().getDwid(), userid, userid, username, sendContent, len, xsid, xsxm, hdxxInfo_yy.getXxlb(),"0",picturePath);
				break;
			}
		}
	}
	
	/**
	 * Finds the file path for a MediaStore URI by querying its DATA column and reading the first
	 * row, and managedQuery ties the cursor to the activity's lifecycle.
	 */
	public String getFilePathFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		return actualimagecursor.getString(actual_image_column_index);
	}
	
	/**
	 * Truncates the amplitude to an int and maps it to one of seven level images, two units per
	 * step: 3.7 gives 3 and amp2, and 12 or more gives amp7.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			iv_voiceRcd.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			iv_voiceRcd.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			iv_voiceRcd.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			iv_voiceRcd.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			iv_voiceRcd.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			iv_voiceRcd.setImageResource(R.drawable.amp6);
			break;
		default:
			iv_voiceRcd.setImageResource(R.drawable.amp7);
			break;
		}
	}
		
	/**
	 * Removes both pending tasks before stopping the sensor, so the poll cannot read a stopped
	 * meter, then resets the image.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		iv_voiceRcd.setImageResource(R.drawable.voice_rcd_hint);
	}
	
	/**
	 * Starts SoundMeter writing to the given file, then begins polling its amplitude.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.post(mPollTask);
	}
	
}
