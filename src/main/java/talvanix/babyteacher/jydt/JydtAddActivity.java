/*
 * Lets the user compose a post of text, photos and voice clips, then uploads it in two stages.
 * jydtFiles and fileLength are parallel lists whose last entry is the "add_file" sentinel; new
 * files are inserted at index 0, so the sentinel stays last. Tapping the sentinel opens DlgAction,
 * whose result starts camera capture, the multi-photo picker or the voice panel; a voice clip is
 * recorded while its button is held. Save sends the text with p_SendJydt. On success the returned
 * msg becomes xxid, each attachment is then uploaded in turn as replies arrive, and the activity
 * closes with RESULT_OK.
 */
package talvanix.babyteacher.jydt;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JydtAddFilesAdpater;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgAction;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.SoundMeter;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

/**
 * 发布动态信息 Activity
 */
public class JydtAddActivity extends AbstractTemplateActivity implements DataSources.GetDataListener {
	/**
	 * Request codes for the camera, the photo picker and DlgAction; they are distinct so that
	 * onActivityResult can route each result.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int DLG_ACTION = 3024;

	private CheckBox cbSfyndt;
	private TextView tvSfyndt;
	private Button btnBack;
	private Button btnSave;
	private EditText etContent;
	private Button btnVoice;
	private RelativeLayout rlMain;

	private GridView gv_jydtFiles;// 文件展示列表
	/**
	 * Entries ending in ".amr" are voice clips and all others are photo paths, except the trailing
	 * sentinel.
	 */
	private List<String> jydtFiles = new ArrayList<String>(); // 文件列表
	/**
	 * Holds one entry per jydtFiles item at the same index: "-1" for the sentinel, "0" for photos
	 * and whole seconds for voice clips. Every insert and removal touches both lists so they stay
	 * aligned.
	 */
	private List<String> fileLength = new ArrayList<String>();
	private boolean showDailog = false;

	private MyHandle myHandle;
	private IGetRequest iGetRequest;

	private SoundMeter mSensor;
	private MediaPlayer mMediaPlayer;
	private RelativeLayout rlVoice;
	private Handler mHandler = new Handler();
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
			voice_rcd_hint_tooshort;
	private ImageView iv_voiceRcd;
	private LinearLayout del_re;
	/**
	 * Set when a recording lasts under one second, so the delayed 300 ms task does not replace the
	 * too-short hint with the recording hint; cleared after 500 ms.
	 */
	private boolean isShort = false;
	private String voicePath = null;
	private long startVoiceT, endVoiceT;

	/**
	 * One-based position of the next attachment; SendDynamicMsgAttac reads entry indexFiles-1, and
	 * uploading continues while size() > indexFiles because the sentinel is last.
	 */
	private int indexFiles = 1;// 发送文件索引
	/**
	 * Id returned in the msg of a successful text post; every attachment request carries it.
	 */
	private String xxid = null;
	/**
	 * Set before the camera is launched and read back when CAMERA_WITH_DATA returns.
	 */
	private String picturePath = null;
	private Uri uri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.jydt_add);
		myHandle = new MyHandle(this);
		iGetRequest=new GetRequestImp(this);

		// The recorder and player are created once and reused for every clip.
		mSensor = new SoundMeter();
		mMediaPlayer = new MediaPlayer();
		initView();
	}

	// 获取控件
	private void initView() {
		cbSfyndt = (CheckBox) findViewById(R.id.jydt_add_sfyndt);
		tvSfyndt = (TextView) findViewById(R.id.jydt_add_sfyndt_text);
		tvSfyndt.setOnClickListener(buttonClick);
		
		// 取消按钮
		btnBack = (Button) findViewById(R.id.jydt_add_back);
		btnBack.setOnClickListener(buttonClick);
		// 保存按钮
		btnSave = (Button) findViewById(R.id.jydt_add_save);
		btnSave.setOnClickListener(buttonClick);
		// 内容
		etContent = (EditText) findViewById(R.id.jydt_add_content);

		// 文件添加列表
		gv_jydtFiles = (GridView) findViewById(R.id.jydt_add_files);
		// The sentinel entry drawn as the add tile; it must stay last for the counts and the
		// upload loop to work.
		jydtFiles.add("add_file");
		fileLength.add("-1");
		JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
				this, jydtFiles);
		gv_jydtFiles.setAdapter(jydtAddFilesAdpater);
		// 文件item点击事件
		gv_jydtFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tapped = jydtFiles.get(position);
				if (tapped.equals("add_file")) {
					// getPhotoCount excludes voice clips and the sentinel, so with five photos
					// already listed the add dialog still opens; the limits are enforced again on
					// save.
					if(getPhotoCount()>5)
					{
						Toast.makeText(JydtAddActivity.this, "一次最多只能上传5个相片", 
								Toast.LENGTH_LONG).show();
					}
					else if(getVoiceCount()>3)
					{
						Toast.makeText(JydtAddActivity.this, "一次最多只能上传3个语音",
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent i = new Intent(JydtAddActivity.this,
								DlgAction.class);
						startActivityForResult(i, DLG_ACTION);
					}
				} else if (tapped.contains(".amr")) {
					playMusic(jydtFiles.get(position));
				} else { 
					int pos = 0;
					ArrayList<String> piclist = new ArrayList<String>();
					// Stops before size()-1 to skip the sentinel, and skips voice clips, so only
					// photo paths reach the browser.
					for(int i=0;i<jydtFiles.size()-1;i++){
						String listed = jydtFiles.get(i);
						if(!listed.contains(".amr")){
							piclist.add("file://"+listed);
							if(listed.equals(tapped)){
								pos=i;
							}
						}
					}
					Intent intentBrowse = new Intent(JydtAddActivity.this,
							ImageListBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", piclist);
					intentBrowse.putExtras(bundle);
					intentBrowse.putExtra("position", pos);
					startActivity(intentBrowse);
				}
			}
		});
		// 文件列表长按删除
		gv_jydtFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean consumed = false;
				// The sentinel cannot be deleted; for it the handler returns false and leaves the
				// long press unconsumed.
				if (position != jydtFiles.size() - 1) {
					String sHint = "";
					if (jydtFiles.get(position).contains(".amr"))
						sHint = "确认要删除声音文件吗？";
					else
						sHint = "确认要删除该相片吗？";
					AlertDialog dlg = new AlertDialog.Builder(JydtAddActivity.this)
							.setTitle("系统提示")
							.setMessage(sHint)
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											try {
												// Removes the same index from both parallel lists,
												// then rebuilds the adapter so the grid reflects the
												// change.
												jydtFiles.remove(position);
												fileLength.remove(position);
												JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
														JydtAddActivity.this,
														jydtFiles);
												gv_jydtFiles.setAdapter(jydtAddFilesAdpater);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消", null)
							.create();
					dlg.show();
					consumed = true;
				}
				return  consumed;
			}
		});

		rlMain = (RelativeLayout) findViewById(R.id.jydt_add_main);
		rlMain.setOnClickListener(buttonClick);

		// 自定义录音界面
		rlVoice = (RelativeLayout) findViewById(R.id.jydt_add_voice_rl);
 		rlVoice.setVisibility(View.GONE);

		rcChat_popup = (LinearLayout) findViewById(R.id.jydt_add_recpop_linear);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		iv_voiceRcd = (ImageView) findViewById(R.id.voice_rcd_window_hint_imageview);
		

		// 语音
		btnVoice = (Button) findViewById(R.id.jydt_add_voice_btn);
		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A cancelled gesture stops the recorder but adds no file.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					/**
					 * 手势取消时结束录制
					 */
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_normal);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					rlVoice.setVisibility(View.GONE);
					stop();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					/**
					 * 按下手势时执行录制
					 */
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint switches to the recording hint, unless the
					// clip has already been flagged as too short.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					del_re.setVisibility(View.GONE);

					startVoiceT = SystemClock.elapsedRealtime();

					// Each clip gets a timestamped name under external storage; the ".amr" suffix
					// is what the rest of this class uses to recognise voice clips.
					voicePath = Environment.getExternalStorageDirectory()
							.getPath() + "/talvanix/babyteacher/voice/" + UtilPublic.getTimeStr()
							+ ".amr";
					File voiceFile = new File(voicePath); 
					File vDirPath = voiceFile.getParentFile(); 
					// Parent directories are created first so the recorder has a folder to write
					// into.
					if (!vDirPath.exists())
						vDirPath.mkdirs();
					start(voicePath);
					System.out.println("start voicePath = " + voicePath);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					/**
					 * 松开手势时执行录制完成	/结束
					 */
					btnVoice.setBackgroundResource(R.drawable.voice_rcd_normal);
					rlVoice.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = SystemClock.elapsedRealtime();
					// Duration is rounded to the nearest second; for example 1499 ms gives 1 and
					// is kept, while 400 ms gives 0 and is rejected as too short.
					int	time = (int) Math.round((endVoiceT - startVoiceT) * 1.0 / 1000);
					System.out.println("startVoiceT = " + startVoiceT);
					System.out.println("endVoiceT = " + endVoiceT);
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

						// The clip goes to the front with its duration in seconds, which is later
						// sent as nrcd.
						jydtFiles.add(0, voicePath);
						fileLength.add(0, String.valueOf(time));
						JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
								JydtAddActivity.this, jydtFiles);
						gv_jydtFiles.setAdapter(jydtAddFilesAdpater);

					}
				}
				// Returning true consumes every touch so the button keeps receiving the up and
				// cancel events.
				return true;
			}
		});
	}

	private void getPicFromCapture(){
		try{
			picturePath = GlobalVar.pathImage+ "img"+ToolFunc.getTimeStr()+".jpg";
			//定义 file 
			File vFile = new File(picturePath);
			File vDirPath = vFile.getParentFile();
			if (!vDirPath.exists())
				vDirPath.mkdirs();
			// Passing this URI as EXTRA_OUTPUT makes the camera write the full image to
			// picturePath.
			uri = Uri.fromFile(vFile);
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);// 照相
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: // 选择相片返回的
			
			int isok = data.getIntExtra("isok", 0);
			if (isok == 1) {
				// Each path is inserted at index 0, so the picked photos end up in reverse array
				// order ahead of existing entries.
				String[] paths = data.getExtras().getStringArray("path");
				for (int i = 0; i < paths.length; i++) {
					jydtFiles.add(0, paths[i]);
					fileLength.add(0, "0");
				}
				JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
						this, jydtFiles);
				gv_jydtFiles.setAdapter(jydtAddFilesAdpater);
			}

			break;
		case CAMERA_WITH_DATA: // 照相机程序返回的 写到文件夹

			File file = new File(picturePath);
			// The photo is added only if the camera actually wrote a non-empty file.
			if(file.length()>0) {
				jydtFiles.add(0, file.getAbsolutePath());
				fileLength.add(0, "0");
				JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
						this, jydtFiles);
				gv_jydtFiles.setAdapter(jydtAddFilesAdpater);
			}
			break;
		case DLG_ACTION: {
			// DlgAction reports the chosen action in "isok": 1 camera, 2 picker, 3 voice; any
			// other value does nothing.
			int ok_act = data.getIntExtra("isok", 0);
			switch (ok_act) {
			case 1:// 拍照
				getPicFromCapture();
				break;
			case 2:// 内容
				getPicFromContent();
				break;
			case 3:// 语音
				getVoice();
				break;
			}
			break;
		}
		}
	}
	
	// 从内容中获取图片 选择多张图片
	private void getPicFromContent() {
		try {
			Intent intentBrowse = new Intent(this, ChoosePhotoActivity.class);
			intentBrowse.putExtra("isselone", "0");// 0 多选
			intentBrowse.putExtra("isupload", "0");
			// The picker replies with PHOTO_PICKED_WITH_DATA carrying an "isok" flag and a "path"
			// string array.
			startActivityForResult(intentBrowse, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	// 获取语音
	private void getVoice() {
		// Only shows the recording panel; recording itself starts when the voice button is
		// pressed.
		rlVoice.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts recording to the given file and kicks off the amplitude polling loop.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.post(mPollTask);
	}

	private void stop() {

		// Both callbacks are removed before the sensor stops, so no poll runs against a stopped
		// recorder.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();

		btnVoice.setBackgroundResource(R.drawable.voice_rcd_normal);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);

			// Reposts itself with no delay, so it runs repeatedly on the main thread until stop
			// removes it.
			mHandler.post(mPollTask);
		}
	};

	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int and bucketed in pairs; for example 4.8 becomes 4 and
		// shows amp3, while 12 or more, or a negative value, falls to amp7.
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

	// 播放
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to its idle state so a new data source can be set after any
			// earlier clip; prepare loads synchronously.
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

	
	/**
	 * Counts entries containing ".amr"; the sentinel never matches.
	 */
	private int getVoiceCount(){
		int count = 0;
		for(int i=0;i<jydtFiles.size();i++){
			if(jydtFiles.get(i).contains(".amr"))
				count++;
		}
		return count;
	}
	private int getPhotoCount(){
		// Total entries minus voice clips minus the one sentinel.
		return jydtFiles.size()-getVoiceCount()-1;
	}
	/**
	 * 每个按钮的点击事件处理
	 */
	public View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping outside the controls hides the voice panel.
			case R.id.jydt_add_main:
				rlVoice.setVisibility(View.GONE);
				break;
			case R.id.jydt_add_back:// 取消
				screenManger.popactivity(JydtAddActivity.this);
				break;
			case R.id.jydt_add_save:// 发送
				boolean issend = true;
				String comment = etContent.getText().toString();
				// Empty text is allowed only when at least one file besides the sentinel is
				// listed.
				if (comment.trim().equals("") || comment == null) {
					comment = "";
					if (jydtFiles.size() <= 1)
						issend = false;
				}
				
				if(!issend){
					AlertDialog dlg = new AlertDialog.Builder(JydtAddActivity.this)
					.setCancelable(false)
					.setTitle("系统提示")
					.setMessage("请输入内容！")
					.setPositiveButton("确定",null)
					.create();
					dlg.show();	
				}else {
					// Limits are checked again here because the picker can add several photos at
					// once.
					if(getPhotoCount()>5){
						Toast.makeText(JydtAddActivity.this, "一次最多只能上传5个相片", 
								Toast.LENGTH_LONG).show();
					}else if(getVoiceCount()>3){
						Toast.makeText(JydtAddActivity.this, "一次最多只能上传3个语音",
								Toast.LENGTH_LONG).show();
					}else{ 
						String dtlx="0";
						// "1" when the checkbox is ticked, otherwise "0"; dtlx is always "0".
						String sfyndt=cbSfyndt.isChecked()?"1":"0";
						ToolFunc.hideSoftKeybord(JydtAddActivity.this, etContent);
						// Only the text is posted here; attachments follow one by one from
						// getdata_complete once this reply succeeds.
						iGetRequest.p_SendJydt(
								getSchoolinfoDTO().getDwid(),
								getLoginInfoDTO().getUserid(),
								comment,
								dtlx, sfyndt);
					}
					
				}
				
				break;
			// Tapping the label toggles the checkbox as well.
			case R.id.jydt_add_sfyndt_text:
				if(cbSfyndt.isChecked()){
					cbSfyndt.setChecked(false);
				}else{
					cbSfyndt.setChecked(true);
				}
				break;
			}
		}
	};

	@Override
	public void getdata_start(String protocl_name) {
		// Forwards the request start to MyHandle.
		myHandle.getdataok(MyHandle.START);

	}

	@Override
	public void getdata_complete(Object dto, String protocl_name) {
		
		UtilPublic.LogInfo(this, "获取的数据->"+dto+"<----->"+protocl_name);
		try {
			// The response must contain an "exeustate" object. A parse failure is reported through
			// getdata_err, and getdataok(MyHandle.GETDATA_OK) still runs after it.
			JSONObject exeustate = new JSONObject(dto.toString())
					.getJSONObject("exeustate");
			// A state of "1" means success; any other state shows the server msg and stops the
			// sequence.
			if (exeustate.optString("state").equals("1")) {
				if (protocl_name.equals("talvanix.babyteacher.bean.BeanSendJydt")) {
					Toast.makeText(JydtAddActivity.this, "想法保存成功！", Toast.LENGTH_SHORT).show();
					xxid = exeustate.optString("msg");
					// indexFiles starts at 1, so any file besides the sentinel begins the
					// attachment chain; otherwise the activity finishes immediately.
					if (jydtFiles.size() > indexFiles) {
						SendDynamicMsgAttac();
					} else {
						Intent i = new Intent();
						this.setResult(RESULT_OK, i);
						screenManger.popactivity(JydtAddActivity.this);
					}
				} else if (protocl_name
						.equals("talvanix.babyteacher.bean.BeanSendDynamicMsgAttach")) {
					// Each attachment reply advances to the next entry; for example with two files
					// and the sentinel (size 3), entry 0 and then entry 1 are sent, and at
					// indexFiles 3 the activity finishes.
					indexFiles++;
					if (jydtFiles.size() > indexFiles) {
						SendDynamicMsgAttac();
					} else {
						Intent i = new Intent();
						this.setResult(RESULT_OK, i);
						screenManger.popactivity(JydtAddActivity.this);
					}

				}
			} else {
				Toast.makeText(JydtAddActivity.this,
						exeustate.optString("msg"), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			this.getdata_err(protocl_name);
			e.printStackTrace();
		}
		// Runs on every path, including after getdata_err and after a non-success state.
		myHandle.getdataok(MyHandle.GETDATA_OK);

	}

	@Override
	public void getdata_err(String protocl_name) {
		// Reports the failure to MyHandle; no further attachments are sent.
		myHandle.getdataok(MyHandle.ERROR);

	}

	// 发布动态信息附件
	private void SendDynamicMsgAttac() {
		String attachContent = null;
		String fileType = "";
		String nrcd = "";

		// Reads the entry for the current one-based indexFiles.
		String attachMsgPath = jydtFiles.get(indexFiles - 1);
		if (attachMsgPath.contains(".amr")) {
			// Voice clips use type "1" and their recorded seconds as nrcd; photos use type "2" and
			// the size from UploadVideoTool.fileLength.
			fileType = "1";
			try {
				attachContent = ToolFunc.armToString(attachMsgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			nrcd = fileLength.get(indexFiles - 1);
		} else {
			fileType = "2";
			attachContent = DrawableTool.resize_img_ex(attachMsgPath);
			nrcd = String.valueOf(UploadVideoTool.fileLength(attachMsgPath));
		}
		// A null attachmentContent (a read IOException or a null resize result) shows a toast and
		// sends nothing, so the chain stops and the activity stays open.
		if (attachContent == null) {
			Toast.makeText(JydtAddActivity.this, "内存不足，请清理内存！",
					Toast.LENGTH_LONG).show();
		} else {
			iGetRequest.p_SendDynamicMsgAttach(
					getSchoolinfoDTO().getDwid(),
					getLoginInfoDTO().getUserid(),
					xxid,
					attachContent, fileType,
					nrcd, UploadVideoTool.fileName(attachMsgPath));
		}

	}
}
