/*
 * Composes and sends a message with optional photo and voice attachments, then uploads the
 * attachments one by one. Users whose type is "1" address classes plus staff or parent groups and
 * send through p_SendGroupMsg; other users address students and send through p_SendMsg. For those
 * other users, onCreate reads the student list from a cached JSON preference on a worker thread,
 * or asks the server for it, and the handler puts the names in the recipient field. When the
 * server confirms the send, getdata_complete stores the returned message id, and each
 * BeanSendMsgAttach completion calls SendMsgAttac for the next entry of msgFiles until the list is
 * done. The activity then closes.
 */
package talvanix.babyteacher.msg;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JydtAddFilesAdpater;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgAction;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.SoundMeter;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

/**
 * Receives request callbacks through DataSources.GetDataListener, so every server reply, whether a
 * student list, a send confirmation or an attachment upload, comes back through getdata_complete
 * and is told apart by bean name.
 */
public class MsgAddActivity extends AbstractTemplateActivity implements
		DataSources.GetDataListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct from the others.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 获取图片
	private static final int CAMERA_WITH_DATA = 3023;// 开启相机
	private static final int DLG_ACTION = 3024;// 选择动作
	private static final int STUDENT_SELECT = 3025;
	private static final int CLASS_SELECT = 3027;
	private Button btnBack;
	private Button btnSend;
	private Button btnSelectPerson;
	private EditText etNames;
	private EditText etBt;// 标题
	private CheckBox cbSjdx;
	private TextView tvSjdx;
	private EditText etContent;
	private GridView gv_msgFiles;
	/**
	 * Always ends with the "add_file" sentinel that draws the add button: new files are inserted
	 * at index 0 and the long-click handler refuses to delete the last entry.
	 */
	private List<String> msgFiles = new ArrayList<String>();// 附件（照片、语音）
	/**
	 * Runs parallel to msgFiles, index for index, so every insert or remove must hit both lists.
	 * It holds "-1" for the sentinel, "0" for gallery photos, the byte size for camera photos and
	 * whole seconds for voice clips.
	 */
	private List<String> fileLength = new ArrayList<String>();
	private RelativeLayout rlVoice;
	private View rcChat_popup; // 语音聊天的弹出框
	private LinearLayout voice_rcd_hint_rcding; // 录音中的音量显示
	private LinearLayout voice_rcd_hint_loading; // 录音时的loading图标
	private LinearLayout voice_rcd_hint_tooshort; // 录音时间太短的图标
	private LinearLayout del_re; // 松开取消录音
	private ImageView iv_voiceRcd; // 录音时时时更新音量大小的一个图片
	private boolean showDailog = false;
	private MyHandle myHandle;
	private IGetRequest iGetRequest;

	private Handler mHandler = new Handler();

	private MediaPlayer mMediaPlayer;
	private SoundMeter mSensor; // 音频工具类
	private long startVoiceT, endVoiceT; // 开始录音时间，结束录音时间
	/**
	 * Shared by the two delayed runnables in the voice touch handler: set when a recording is
	 * rejected as too short so the 300 ms task does not bring back the volume view, and cleared
	 * 500 ms later.
	 */
	private boolean isShort = false ;	// 录音时间是否过短
	private String voicePath = null ;	// 声音地址

	/**
	 * One-based cursor into msgFiles for the attachment upload chain: SendMsgAttac sends entry
	 * indexFiles - 1, and the chain ends once indexFiles reaches msgFiles.size(), which leaves
	 * only the sentinel unsent.
	 */
	private int indexFiles = 1;
	/**
	 * Message id taken from exeustate.msg of the send reply and passed with every attachment
	 * upload.
	 */
	private String xxid = null;

	/**
	 * Comma-joined ids and names of the chosen students; a null stuids makes the send button show
	 * the empty-recipient dialog.
	 */
	String stuids = null;// 学生id
	String stunames = null;// 学生名
	String classids = null;// 班级id
	String classnames = null;// 班级名称
	/**
	 * "1" or "0" flags read in the type "1" send path to build rschool; they are only assigned on
	 * that path.
	 */
	String parent;// 是否发给家长
	String teacher;// 是否发给老师

	private String picturePath = null;
	private Uri uri = null;
	/**
	 * Filled from the cached preference or the server reply and handed to the student selector so
	 * it needs no second request.
	 */
	private List<StudentInfoDTO> stuList=new ArrayList<StudentInfoDTO>();
	
	private String studentsPref="";


	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread even
	 * though the runnable posts from a worker. arg1 0 means the cache held students; any other
	 * value means a server request is needed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				try {
					etNames.setText(stunames);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{//从服务端获取
				iGetRequest.p_GetStudent(mschoolinfoDTO.getDwid(),mclassinfoDTO.getClassid());
			}
		}
	};

	/**
	 * Runs on a background thread so the preference read and JSON parse stay off the UI thread;
	 * the result is passed back through handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			myHandle.getdataok(MyHandle.START);
			Message msg = new Message();
			msg.arg1 = getStudentsByPref();
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.msg_add);
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(this);
		mSensor = new SoundMeter();
		mMediaPlayer = new MediaPlayer();
		getView();
		setListener();
		// Type "1" users start with every class plus both staff and parents selected. Example:
		// classes with ids 7 and 9 named X and Y give classids "7,9" and classnames "家长,教工,X,Y".
		if (getLoginInfoDTO().getUsertype().equals("1")) {
			classids = "";
			classnames = "家长,教工";
			parent = "1";
			teacher = "1";
			for(int i=0;i<classInfoList.size();i++){
				if(i==0){
					classids = classInfoList.get(i).getClassid();
					classnames = classnames+","+classInfoList.get(i).getClassname();
				}else{
					classids = classids+","+classInfoList.get(i).getClassid();
					classnames = classnames+","+classInfoList.get(i).getClassname();
				}
			}

			etNames.setText(classnames);
		} else {
			// Other users need the student list first; the runnable loads it and the handler fills
			// the recipient field.
			new Thread(runnable).start();
		}
	}

	private void getView() {
		btnBack = (Button) findViewById(R.id.msg_add_back);
		btnSend = (Button) findViewById(R.id.msg_add_send);
		btnSelectPerson = (Button) findViewById(R.id.msg_add_jsr_select_btn);
		etNames = (EditText) findViewById(R.id.msg_add_jsr_et);
		etBt = (EditText) findViewById(R.id.msg_add_bt_et);
		cbSjdx = (CheckBox) findViewById(R.id.msg_add_sjdx);
		tvSjdx = (TextView) findViewById(R.id.msg_add_sjdx_text);
		etContent = (EditText) findViewById(R.id.msg_add_content);
		gv_msgFiles = (GridView) findViewById(R.id.msg_add_files);
		rlVoice = (RelativeLayout) findViewById(R.id.msg_add_voice_rl);
		rcChat_popup = (LinearLayout) findViewById(R.id.msg_add_recpop_linear);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		iv_voiceRcd = (ImageView) findViewById(R.id.voice_rcd_window_hint_imageview);
		btnVoice = (Button) findViewById(R.id.msg_add_voice_btn);
	}

	private void setListener() {
		btnBack.setOnClickListener(buttonClick);
		btnSend.setOnClickListener(buttonClick);
		etNames.setOnClickListener(buttonClick);
		btnSelectPerson.setOnClickListener(buttonClick);
		tvSjdx.setOnClickListener(buttonClick);
		// When SMS is checked the attachment grid is hidden.
		cbSjdx
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							gv_msgFiles.setVisibility(View.GONE);
						} else {
							gv_msgFiles.setVisibility(View.VISIBLE);
						}
					}
				});

		// Seeds the sentinel and its matching "-1" length before the first adapter is built, so
		// the grid opens with only the add button.
		msgFiles.add("add_file");
		fileLength.add("-1");
		JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(this,
				msgFiles);
		gv_msgFiles.setAdapter(jydtAddFilesAdpater);
		gv_msgFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String fileName = msgFiles.get(position);
				// The sentinel opens the action picker; its result arrives as DLG_ACTION.
				if (fileName.equals("add_file")) {// 添加附件
					// getPhotoCount excludes the sentinel and voice clips. The picker is blocked
					// only once the count is above the limit, for example at six photos.
					if (getPhotoCount() > 5) {
						Toast.makeText(MsgAddActivity.this, "一次最多只能上传5个相片",
								Toast.LENGTH_LONG).show();
					} else if (getVoiceCount() > 3) {
						Toast.makeText(MsgAddActivity.this, "一次最多只能上传3个语音",
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(MsgAddActivity.this,
								DlgAction.class);
						startActivityForResult(i, DLG_ACTION);
					}
				} else {
					// Voice entries are told apart from photos only by ".amr" in the path.
					if (fileName.contains(".amr")) {// 播放音频
						playMusic(msgFiles.get(position));
					} else {
						int pos = 0;
						ArrayList<String> piclist = new ArrayList<String>();
						for (int i = 0; i < msgFiles.size() - 1; i++) {
							String item = msgFiles.get(i);
							if (!item.contains(".amr")) {
								piclist.add("file://" + item);
								if (item.equals(fileName)) {
									pos = piclist.size() - 1;
								}
							}
						}
						Intent intentBrowse = new Intent(MsgAddActivity.this,
								ImageListBrowseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", piclist);
						intentBrowse.putExtras(bundle);
						intentBrowse.putExtra("position", pos);
						startActivity(intentBrowse);
					}
				}
			}
		});

		gv_msgFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parentView, View view,
										   final int pos, long id) {
				// The sentinel at the last index cannot be deleted; returning false for it lets
				// the normal click run instead.
				if (pos != msgFiles.size() - 1) {
					String sHint=msgFiles.get(pos).contains(".amr")?"确认要删除声音文件吗？":"确认要删除该相片吗？";
					AlertDialog dlg = new AlertDialog.Builder(MsgAddActivity.this)
							.setTitle("系统提示").setMessage(
									sHint).setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												// Removes from both parallel lists at the same
												// index, then sets a fresh adapter so the grid shows
												// the shortened list.
												msgFiles.remove(pos);
												fileLength.remove(pos);
												JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
														MsgAddActivity.this,
														msgFiles);
												gv_msgFiles
														.setAdapter(jydtAddFilesAdpater);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消",
									null).create();
					dlg.show();
					return true;
				}
				return false;
			}
		});

		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A cancelled gesture stops recording without adding the clip to the list.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_hint);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					rlVoice.setVisibility(View.GONE);
					stop();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the view switches to the volume display, unless the isShort
					// flag says a too-short notice is already showing.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShort) {
								// 隐藏loading图标，显示录音音量图标
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					del_re.setVisibility(View.GONE);
					// 开始录音
					// 获取开始时间
					startVoiceT = SystemClock.elapsedRealtime();
					String timeStr = UtilPublic.getTimeStr() ;
					// Each recording gets a time-based .amr file under the app's folder on
					// external storage; the folder is created first so the recorder can write
					// there.
					voicePath = Environment.getExternalStorageDirectory().getPath()+"/talvanix/babyteacher/voice/"+timeStr+".amr";
					File voiceFile = new File(voicePath);
					File voiceDir = voiceFile.getParentFile();
					if (!voiceDir.exists()) {
						voiceDir.mkdirs();
					}
					// start also begins the volume polling loop.
					start(voicePath);
					System.out.println("start voicePath = "+voicePath);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_hint);
					rlVoice.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					// 获取结束时间
					endVoiceT = SystemClock.elapsedRealtime();
					// Duration is rounded to whole seconds. Example: 1400 ms gives 1.4 and rounds
					// to 1, so it is kept; 400 ms rounds to 0 and is rejected; 500 ms rounds up to
					// 1.
					int time = (int) Math
							.round(((endVoiceT - startVoiceT) * 1.0) / 1000);
					System.out.println("startVoiceT = "+startVoiceT+"");
					System.out.println("endVoiceT = "+endVoiceT+"");

					// A recording under one second shows the too-short notice for 500 ms. The file
					// is never added to the list.
					if(time<1){
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShort = false;
							}
						}, 500);
					}

					if (time >= 1) {
						// Kept clips go to the front with their seconds in the parallel list;
						// SendMsgAttac later sends those seconds as the clip length.
						msgFiles.add(0, voicePath);
						fileLength.add(0, String.valueOf(time));
						JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
								MsgAddActivity.this, msgFiles);
						gv_msgFiles.setAdapter(jydtAddFilesAdpater);
					}

				}
				// Consuming every event, ACTION_DOWN included, is what makes the button receive
				// the later ACTION_UP or ACTION_CANCEL.
				return true;
			}
		});
	}

	// 拍照附件
	private void getPicFromCapture() {
		try{
			String timeStr = ToolFunc.getTimeStr();
			// The path is kept in a field because onActivityResult reads it when the camera
			// returns; the parent folder is created so the camera app can write there.
			picturePath = GlobalVar.pathImage+"img"+timeStr+".jpg";
			File picFile = new File(picturePath);
			File picDir = picFile.getParentFile();
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			uri = Uri.fromFile(picFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT tells the camera to write the full image to this file rather than
			// return a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities are ignored, so the lists and recipients stay as
		// they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// The photo chooser reports success with isok 1 and the chosen paths in "path".
				// Each path is inserted at index 0, so the order is reversed: [a, b] becomes [b,
				// a, ..., add_file].
				int isOK = data.getIntExtra("isok", 0);
				if (isOK == 1) {
					Bundle b = data.getExtras();
					String[] paths = b.getStringArray("path");
					for (int i = 0; i < paths.length; i++) {
						msgFiles.add(0, paths[i]);
						fileLength.add(0, "0");
					}
					JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
							MsgAddActivity.this, msgFiles);
					gv_msgFiles.setAdapter(jydtAddFilesAdpater);
				}
				break;
			case CAMERA_WITH_DATA:
				File file = new File(picturePath);
				// A zero-length file means the camera wrote no image, so nothing is added.
				if(file.length()>0){
					String  path = file.getAbsolutePath();
					msgFiles.add(0, path);
					fileLength.add(0, String.valueOf(file.length()));
					JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
							MsgAddActivity.this, msgFiles);
					gv_msgFiles.setAdapter(jydtAddFilesAdpater);
				}
				break;
			case DLG_ACTION:

				// The action picker returns 1 for camera, 2 for gallery and 3 for the voice panel;
				// other values do nothing.
				int ok_act = data.getIntExtra("isok", 0);
				switch (ok_act) {
				case 1:
					// 获取拍照图片
					getPicFromCapture();
					break;
				case 2:
					// 获取相册图片
					getPicFromContent();
					break;
				case 3:
					// 获取语音
					getVoice();
					break;
				}

				break;
			case STUDENT_SELECT:
				// Recipients are replaced, not merged. If the returned list is empty both fields
				// stay null and sending shows the empty-recipient dialog.
				stuids = null;
				stunames = null;
				ArrayList<StudentInfoDTO> list = (ArrayList<StudentInfoDTO>) data
						.getSerializableExtra("list");
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						stuids = list.get(i).getStuid();
						stunames = list.get(i).getStuname();
					} else {
						stuids = stuids + "," + list.get(i).getStuid();
						stunames = stunames + "," + list.get(i).getStuname();
					}
				}
				etNames.setText(stunames);
				break;
			case CLASS_SELECT:
				// Rebuilds the class recipients from the selector, then prefixes the group labels,
				// staff first and parents last. Example: classes A and B with both flags "1" give
				// "家长,教工,A,B", while classids holds only the class ids.
				classids = "";
				classnames = null;
				parent = "0";
				teacher = "0";
				parent = data.getStringExtra("parent");
				teacher = data.getStringExtra("teacher");
				ArrayList<ClassInfoDTO> classlist = (ArrayList<ClassInfoDTO>) data.getSerializableExtra("list");
				for(int i = 0;i<classlist.size();i++){
					if(i==0){
						classids = classlist.get(i).getClassid();
						classnames = classlist.get(i).getClassname();
					}else{
						classids = classids+","+classlist.get(i).getClassid();
						classnames = classnames+","+classlist.get(i).getClassname();
					}
				}
				
				if(teacher.equals("1")){
					if(classnames==null){
						classnames = "教工";
					}else{
						classnames = "教工,"+classnames;
					}
				}
				if(parent.equals("1")){
					if(classnames==null){
						classnames = "家长";
					}else{
						classnames = "家长,"+classnames;
					}
				}
				etNames.setText(classnames);
				break;
			}

		}
	}

	// 调用相册
	private void getPicFromContent() {
		try {
			Intent intent = new Intent(MsgAddActivity.this,
					ChoosePhotoActivity.class);
			intent.putExtra("isselone", "0");
			intent.putExtra("isupload", "0");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {

		}
	}

	private void getVoice() {
		// Recording is not started here; it only reveals the panel whose button drives recording
		// through its touch listener.
		rlVoice.setVisibility(View.VISIBLE);
	}

	private void start(String name) {
		mSensor.start(name);
		// The poll task reposts itself, so the volume image updates until stop removes it.
		mHandler.post(mPollTask);
	}

	private void stop() {
		// Removing the callbacks before stopping the meter ends the self-reposting poll loop, so
		// no poll runs after recording stops.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		btnVoice.setBackgroundResource(R.drawable.voice_rcd_hint);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	// 录音时不断读取音量并刷新显示
	private Runnable mPollTask = new Runnable() {
		// Reads the current amplitude, updates the image and queues itself again on the same
		// handler.
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.post(mPollTask);
		}
	};

	private Button btnVoice;


	private void updateDisplay(double signalEMA) {
		// 录制声音时可以更改状态图片，根据音量大小设置显示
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

	// 播放音乐
	private void playMusic(String name) {

		try {
			// 重置音乐播放器
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_add_back:
				screenManger.popactivity(MsgAddActivity.this);
				break;
			case R.id.msg_add_send:
				// Type "1" users must have group recipients; other users must have students.
				if (getLoginInfoDTO().getUsertype().equals("1")) {
					if (classnames == null) {
						AlertDialog dlg = new AlertDialog.Builder(
								MsgAddActivity.this)
								.setCancelable(false)
								.setTitle("系统提示")
								.setMessage("发送对象不能为空，请选择发送对象！")
								.setPositiveButton("确定", null)
								.create();
						dlg.show();
					} else {
						String bt = etBt.getText().toString().trim();
						if (bt.equals("") || bt == null) {
							AlertDialog dlg = new AlertDialog.Builder(
									MsgAddActivity.this).setCancelable(false)
									.setTitle("系统提示")
									.setMessage("请输入标题！").setPositiveButton(
											"确定", null).create();
							dlg.show();
						} else {
							String comment = etContent.getText().toString()
									.trim();
							if (comment.equals("") || comment == null) {
								AlertDialog dlg = new AlertDialog.Builder(
										MsgAddActivity.this).setCancelable(
										false).setTitle("系统提示")
										.setMessage("请输入内容！").setPositiveButton(
												"确定", null)
										.create();
								dlg.show();
							} else {
								String sjdx;// 是否手机短信
								if (cbSjdx.isChecked()) {
									sjdx = "1";
								} else {
									sjdx = "0";
								}
								ToolFunc.hideSoftKeybord(MsgAddActivity.this,
										etContent);
								// Encodes the groups for the server: parents only gives "0", staff
								// only gives "1", both give "0,1", neither gives "".
								String rschool = "";
								if (parent.equals("1")) {
									rschool = "0";
								}
								if (teacher.equals("1")) {
									if (parent.equals("0")) {
										rschool = "1";
									} else {
										rschool = "0,1";
									}
								}
								if (sjdx.equals("1")) {
									// With SMS on, content over 125 characters is refused before
									// any request is made.
									if(comment.length()>125){
										AlertDialog dlg = new AlertDialog.Builder(
												MsgAddActivity.this).setCancelable(
												false).setTitle("系统提示")
												.setMessage("信息内容不能超过125个字符！").setPositiveButton(
														"确定", null)
												.create();
										dlg.show();
									}else{
										iGetRequest.p_SendGroupMsg(getSchoolinfoDTO()
												.getDwid(), getLoginInfoDTO()
												.getUserid(), etBt.getText().toString(), etContent
												.getText().toString(), rschool, classids, sjdx);
									}
								}else{
									iGetRequest.p_SendGroupMsg(getSchoolinfoDTO()
											.getDwid(), getLoginInfoDTO()
											.getUserid(), etBt.getText().toString(), etContent
											.getText().toString(), rschool, classids, sjdx);
								}
							}
						}
					}
				} else {
					// The same checks as the group path, ending in p_SendMsg with the student ids.
					if (stuids == null) {
						AlertDialog dlg = new AlertDialog.Builder(
								MsgAddActivity.this)
								.setCancelable(false)
								.setTitle("系统提示")
								.setMessage("发送对象不能为空，请选择发送对象！")
								.setPositiveButton("确定", null)
								.create();
						dlg.show();
					} else {
						String bt = etBt.getText().toString();
						if (bt.equals("") || bt == null) {
							AlertDialog dlg = new AlertDialog.Builder(
									MsgAddActivity.this).setCancelable(false)
									.setTitle("系统提示")
									.setMessage("请输入标题！").setPositiveButton(
											"确定", null).create();
							dlg.show();
						} else {
							String comment = etContent.getText().toString();
							if (comment.equals("") || comment == null) {
								AlertDialog dlg = new AlertDialog.Builder(
										MsgAddActivity.this).setCancelable(
										false).setTitle("系统提示")
										.setMessage("请输入内容！").setPositiveButton(
												"确定", null)
										.create();
								dlg.show();
							} else {
								String sjdx;// 是否手机短信
								if (cbSjdx.isChecked()) {
									sjdx = "1";
								} else {
									sjdx = "0";
								}
								ToolFunc.hideSoftKeybord(MsgAddActivity.this,
										etContent);
								if (sjdx.equals("1")) {
									if(comment.length()>125){
										AlertDialog dlg = new AlertDialog.Builder(
												MsgAddActivity.this).setCancelable(
												false).setTitle("系统提示")
												.setMessage("信息内容不能超过125个字符！").setPositiveButton(
														"确定", null)
												.create();
										dlg.show();
									}else{
										iGetRequest
										.p_SendMsg(getSchoolinfoDTO()
												.getDwid(), getLoginInfoDTO()
												.getUserid(), etBt.getText().toString(), etContent
												.getText().toString(), stuids, sjdx);
									}
								}else{
									iGetRequest
									.p_SendMsg(getSchoolinfoDTO()
											.getDwid(), getLoginInfoDTO()
											.getUserid(), etBt.getText().toString(), etContent
											.getText().toString(), stuids, sjdx);
								}
							}
						}
					}
				}

				break;
			// Tapping the recipient field or the select button opens the selector that fits the
			// user type; its result is handled under CLASS_SELECT or STUDENT_SELECT.
			case R.id.msg_add_jsr_et:
			case R.id.msg_add_jsr_select_btn:
				if (getLoginInfoDTO().getUsertype().equals("1")) {
					Intent i = new Intent(MsgAddActivity.this,
							MsgAddSelectClassActivity.class);
					startActivityForResult(i, CLASS_SELECT);
				} else {
					Intent i = new Intent(MsgAddActivity.this,
							MsgAddSelectPersonActivity.class);
					// The loaded students and current selection are passed so the selector can
					// show the present state.
					i.putExtra("stulist", (Serializable) stuList);
					i.putExtra("stuids", stuids);
					startActivityForResult(i, STUDENT_SELECT);
				}
				break;
			// Lets the label toggle the checkbox, which in turn shows or hides the grid through
			// its listener.
			case R.id.msg_add_sjdx_text:
				if (cbSjdx.isChecked()) {
					cbSjdx.setChecked(false);
				} else {
					cbSjdx.setChecked(true);
				}
				break;
			}
		}
	};

	@Override
	public void getdata_start(String beanName) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(this, "获取的数据->" + result + "<----->" + beanName);
		try {
			// Every reply carries exeustate; state "1" means success, and any other value shows
			// exeustate.msg as a toast.
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONObject exeustate = jsonObject.getJSONObject("exeustate");
			if (exeustate.optString("state").equals("1")) {
				if (beanName.equals("talvanix.babyteacher.bean.BeanGetStudent")) {
					JSONArray array = jsonObject.optJSONArray("stulist");
					// The raw reply is saved under the class id, so the next open reads it through
					// getStudentsByPref without a request.
					UtilAndroid.savedatePref(this,"students",result.toString(),mclassinfoDTO.getClassid());
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							StudentInfoDTO dto=new StudentInfoDTO();
							dto.setStuid(array.getJSONObject(i).optString("stuid"));
							dto.setStuname(array.getJSONObject(i).optString("stuname"));
							dto.setStupic(array.getJSONObject(i).optString("stupic"));
							dto.setSex(array.getJSONObject(i).optString("sex"));
							dto.setPhone(array.getJSONObject(i).optString("phone"));
							dto.setBirth(array.getJSONObject(i).optString("birth"));
							dto.setFbirth(array.getJSONObject(i).optString("fbirth"));
							dto.setMbirth(array.getJSONObject(i).optString("mbirth"));
							dto.setLasttime(array.getJSONObject(i).optString("lasttime"));
							dto.setLastinfo(array.getJSONObject(i).optString("lastinfo"));
							dto.setBirthdaysign(array.getJSONObject(i).optString("birthdaysign"));
							dto.setRateinfosign(array.getJSONObject(i).optString("rateinfosign"));
							dto.setLogincount(array.getJSONObject(i).optInt("logincount"));
							dto.setLastlogintime(array.getJSONObject(i).optString("lastlogintime"));
							dto.setAttencecount(array.getJSONObject(i).optInt("attencecount"));
							dto.setPiccount(array.getJSONObject(i).optInt("piccount"));
							dto.setVideocount(array.getJSONObject(i).optInt("videocount"));
							dto.setNotecount(array.getJSONObject(i).optInt("notecount"));
							dto.setSel(false);
							stuList.add(dto);
						}
		
					}
					// Joins all loaded students into the ids and names, so by default the message
					// goes to the whole list.
					if (stuList.size() > 0) {
						stuids = null;
						stunames = null;
						for (int i = 0; i < stuList.size(); i++) {
							if (i == 0) {
								stuids = stuList.get(i).getStuid();
								stunames = stuList.get(i).getStuname();
							} else {
								stuids = stuids + "," + stuList.get(i).getStuid();
								stunames = stunames + ","
										+ stuList.get(i).getStuname();
							}
						}
						try {
							etNames.setText(stunames);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else if (beanName.equals("talvanix.babyteacher.bean.BeanSendMsg")
						|| beanName
						.equals("talvanix.babyteacher.bean.BeanSendGroupMsg")) {
					Toast.makeText(MsgAddActivity.this, "短消息发送成功！", Toast.LENGTH_SHORT).show();
					// The send reply's msg field is the new message id that the attachment uploads
					// refer to.
					xxid = exeustate.optString("msg");

					// A size above 1 means at least one real entry besides the sentinel, so the
					// upload chain starts; otherwise the activity closes with RESULT_OK.
					if (msgFiles.size() > indexFiles) {
						SendMsgAttac();
					} else {
						Intent i = new Intent();
						MsgAddActivity.this.setResult(RESULT_OK, i);
						Bundle bundle = new Bundle();
						bundle.putString("isok", "1");
						i.putExtras(bundle);
						screenManger.popactivity(MsgAddActivity.this);
					}
				}

				else if (beanName
						.equals("talvanix.babyteacher.bean.BeanSendMsgAttach")) {
					// Each confirmed upload moves the cursor on. Example: two attachments give
					// size 3, so indexes 1 and 2 send entries 0 and 1, and at 3 the activity
					// closes.
					indexFiles = indexFiles + 1;
					if (msgFiles.size() > indexFiles) {
						SendMsgAttac();
					} else {
						Intent i = new Intent();
						MsgAddActivity.this.setResult(RESULT_OK, i);
						screenManger.popactivity(MsgAddActivity.this);
					}
				}

			} else {
				Toast
						.makeText(MsgAddActivity.this,
								exeustate.optString("msg"),
								Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			// A reply that fails to parse reports ERROR; GETDATA_OK is still sent after the catch.
			getdata_err(beanName);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String beanName) {
		myHandle.getdataok(MyHandle.ERROR);
	}

	// 上传附件

	private void SendMsgAttac() {
		// The cursor is one-based, so the first call sends entry 0, the most recently added file.
		String attachMsgPath = msgFiles.get(indexFiles - 1);
		String fileType;
		String attachContent = null ;
		String nrcd;
		// Voice clips are sent as type "1" with their stored seconds, and photos as type "2" with
		// a length computed from the file path.
		if (attachMsgPath.contains(".amr")) {
			fileType = "1";
			try {
				attachContent = ToolFunc.armToString(attachMsgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			nrcd=fileLength.get(indexFiles - 1);
		} else {
			fileType = "2";
			attachContent = DrawableTool.resize_img_ex(attachMsgPath);
			nrcd=String.valueOf(UploadVideoTool.fileLength(attachMsgPath));
		}
		// If no content could be produced, only a toast is shown and no request is made, so no
		// further upload follows.
		if (attachContent == null) {
			Toast.makeText(MsgAddActivity.this, "内存不足，请清理内存！", Toast.LENGTH_LONG)
					.show();
		} else {
			iGetRequest.p_SendMsgAttach(getSchoolinfoDTO().getDwid(),
					getLoginInfoDTO().getUserid(), xxid, attachContent,
					fileType, nrcd,UploadVideoTool.fileName(attachMsgPath));
		}
	}
	
	/**
	 * Returns 0 when the cached preference holds data and was parsed, and 1 when it is empty and
	 * the server must be asked.
	 */
	private int getStudentsByPref(){
		int val=1;
		myHandle.getdataok(MyHandle.START);
		studentsPref=UtilAndroid.loaddatePref(this, "students",mclassinfoDTO.getClassid());
		if(!studentsPref.equals("")) {
			getStulistByPref(studentsPref);
			val=0;
		}
		return val;
	}
	
	/**
	 * Parses the cached reply the same way getdata_complete parses a fresh one, without saving it
	 * again, and fills stuList, stuids and stunames for the handler to show.
	 */
	private void getStulistByPref(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject exeustate = jsonObject.getJSONObject("exeustate");
			if (exeustate.optString("state").equals("1")) {
				JSONArray array = jsonObject.optJSONArray("stulist");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						StudentInfoDTO dto=new StudentInfoDTO();
						dto.setStuid(array.getJSONObject(i).optString("stuid"));
						dto.setStuname(array.getJSONObject(i).optString("stuname"));
						dto.setStupic(array.getJSONObject(i).optString("stupic"));
						dto.setSex(array.getJSONObject(i).optString("sex"));
						dto.setPhone(array.getJSONObject(i).optString("phone"));
						dto.setBirth(array.getJSONObject(i).optString("birth"));
						dto.setFbirth(array.getJSONObject(i).optString("fbirth"));
						dto.setMbirth(array.getJSONObject(i).optString("mbirth"));
						dto.setLasttime(array.getJSONObject(i).optString("lasttime"));
						dto.setLastinfo(array.getJSONObject(i).optString("lastinfo"));
						dto.setBirthdaysign(array.getJSONObject(i).optString("birthdaysign"));
						dto.setRateinfosign(array.getJSONObject(i).optString("rateinfosign"));
						dto.setLogincount(array.getJSONObject(i).optInt("logincount"));
						dto.setLastlogintime(array.getJSONObject(i).optString("lastlogintime"));
						dto.setAttencecount(array.getJSONObject(i).optInt("attencecount"));
						dto.setPiccount(array.getJSONObject(i).optInt("piccount"));
						dto.setVideocount(array.getJSONObject(i).optInt("videocount"));
						dto.setNotecount(array.getJSONObject(i).optInt("notecount"));
						dto.setSel(false);
						stuList.add(dto);
					}
	
				}
				if (stuList.size() > 0) {
					stuids = null;
					stunames = null;
					for (int i = 0; i < stuList.size(); i++) {
						if (i == 0) {
							stuids = stuList.get(i).getStuid();
							stunames = stuList.get(i).getStuname();
						} else {
							stuids = stuids + "," + stuList.get(i).getStuid();
							stunames = stunames + ","
									+ stuList.get(i).getStuname();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}
	
	/**
	 * Counts entries whose path contains ".amr"; the sentinel never matches.
	 */
	private int getVoiceCount(){
		int count = 0;
		for(int i = 0;i<msgFiles.size();i++){
			if(msgFiles.get(i).contains(".amr")){
				count = count +1;
			}
		}
		return count;
	}
	
	/**
	 * Example: [v.amr, p.jpg, add_file] gives 3 - 1 - 1 = 1 photo, the final 1 being the sentinel.
	 */
	private int getPhotoCount(){
		return msgFiles.size()-getVoiceCount()-1;
	}
}
