/*
 * Shows one student's profile (picture, name, sex, birthday, phone and activity counts) for the id
 * passed as the "xsid" extra, and lets the user edit and save it. On creation a background
 * Runnable reads the JSON cached for that id, and the Handler then either renders it or asks the
 * server through iGetRequest. Server replies return through getdata_complete, which picks a branch
 * by the action string. Field edits only change the text views, through dialog activities started
 * for result. Saving compares the views with stuInfo, sends an update if any field differs, and
 * uploads a newly chosen picture after the update succeeds.
 */
package talvanix.babyteacher.txl;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.ItemInfoSpinnerAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgActionPic;
import talvanix.babyteacher.base.DlgInputText;
import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ItemInfo;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.msg.MsgLxrHdxxActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

/**
 * 宝宝资料
 * */
public class BbzlMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Context mContext;
	private MyHandle myHandle;
	/**
	 * Static, so every instance shares one loader; it loads both the server picture in showStuInfo
	 * and local file previews after a picture is picked.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private IGetRequest iGetRequest;

	/**
	 * All seven buttons share the buttonClick listener, which tells them apart by view id.
	 */
	private Button btnBack,btnSave,btnCall,btnResetPwd;
	private ImageView ivHeadIcon;//头像
	private TextView tvName, tvSex, tvBirthday,tvPhone,//姓名,性别,出生年月,手机号
	            tvLlcs,tvJcsp,tvKlzp,tvBbrz//浏览次数，精彩视频，快乐照片，宝宝日志
			;
	private RelativeLayout rlHeadIcon,rlName,rlSex,rlBirthday,rlAccount;//修改头像,修改姓名,性别,出生年月,手机号
	/**
	 * Request codes let onActivityResult tell apart the picture dialog, album chooser, camera,
	 * name, phone, reset-password and message screens.
	 */
	private static final int PIC_SELECT = 101;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册拖拽到这个界面
	private static final int CAMERA_WITH_DATA = 3023;// 从相机拖拽回这个界面
	private static final int NAME_SET = 102;
	private static final int PHONE_SET = 103;
	private static final int RESET_PASSWORD = 104;
	private static final int HDXX_CHANGED=107;
	/**
	 * Set when a new picture is picked or captured, and cleared just before updateHeadIcon runs,
	 * so each save uploads the picture at most once.
	 */
	private boolean bChangeHeadIcon = false;
	/**
	 * For the camera this path is chosen before the capture starts, so the CAMERA_WITH_DATA result
	 * can preview the file without reading the returned Intent.
	 */
	private String pathHeadIcon;
	private PopupWindow popupWindow;
	/**
	 * Filled in setListener; list position 0 is "男" with code "1" and position 1 is "女" with code
	 * "0", matching the sex codes kept in stuInfo.
	 */
	private List<ItemInfo> sexList=new ArrayList<ItemInfo>();
	private Button btnJysc,btnSendZf,btnSendMsg; //教育视窗, 发送总复
	/**
	 * Stays null until the cache or a server reply fills it; click handlers and checkUp read it
	 * directly.
	 */
	private StudentInfoDTO stuInfo; // 宝宝资料  
	/**
	 * Key for both the local cache and the server request, and returned to the caller on back.
	 */
	private String xsid=null;
	/**
	 * Reported to the caller on back; a successful save or upload sets it to 1, and the name,
	 * phone and reset dialogs overwrite it with their own result flag.
	 */
	private int isok=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.bbzl_main);									
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext=this;
		iGetRequest =new GetRequestImp(mContext);
		myHandle=new MyHandle(this);
		// Read before the load thread starts, because getBbzlByPref looks up the cache under this
		// id.
		xsid=getIntent().getStringExtra("xsid");
		getView();
		setListener();
		
		// Loads off the UI thread; rendering happens later, in handler.
		new Thread(runnable).start();
	}
	private void getView(){
				
		btnBack=(Button) findViewById(R.id.bbzl_info_back);
		btnSave=(Button) findViewById(R.id.bbzl_info_save);
		btnCall=(Button) findViewById(R.id.bbzl_info_call);
		btnResetPwd=(Button) findViewById(R.id.bbzl_info_resetpwd);
		ivHeadIcon=(ImageView) findViewById(R.id.bbzl_info_headicon);
		tvName=(TextView) findViewById(R.id.bbzl_info_name_tv);
		tvSex=(TextView) findViewById(R.id.bbzl_info_sex_tv);
		tvBirthday=(TextView) findViewById(R.id.bbzl_info_birthday_tv);
		tvPhone=(TextView) findViewById(R.id.bbzl_info_account_tv);
		tvLlcs=(TextView) findViewById(R.id.bbzl_info_stat_detail_llcs);
		tvJcsp=(TextView) findViewById(R.id.bbzl_info_stat_detail_jcsp);
		tvKlzp=(TextView) findViewById(R.id.bbzl_info_stat_detail_klzp);
		tvBbrz=(TextView) findViewById(R.id.bbzl_info_stat_detail_bbrz);
		rlHeadIcon=(RelativeLayout) findViewById(R.id.bbzl_info_headicon_rl);
		rlName=(RelativeLayout) findViewById(R.id.bbzl_info_name_rl);
		rlSex=(RelativeLayout) findViewById(R.id.bbzl_info_sex_rl);
		rlBirthday=(RelativeLayout) findViewById(R.id.bbzl_info_birthday_rl);
		rlAccount=(RelativeLayout) findViewById(R.id.bbzl_info_account_rl);
		btnJysc=(Button) findViewById(R.id.bbzl_main_jysc_btn);
		btnSendZf=(Button) findViewById(R.id.bbzl_main_szf_btn);
		btnSendMsg=(Button) findViewById(R.id.bbzl_main_sendmsg);
	}
	private void showStuInfo(){
		// The picture URL is a fixed server base plus stupic; a sex code of "0" shows "女" and any
		// other code shows "男".
		imageLoader.displayImage("http://www.kindergarten.example/" + stuInfo.getStupic(), ivHeadIcon, PublicValue.options1, null);
		tvName.setText(stuInfo.getStuname());
		tvSex.setText(stuInfo.getSex().equals("0")?"女":"男");
		tvBirthday.setText(stuInfo.getBirth());
		tvPhone.setText(stuInfo.getPhone());
		// Counts get a label prefix, so these views are display-only and never compared in
		// checkUp.
		tvLlcs.setText("浏览次数:"+stuInfo.getLogincount());
		tvJcsp.setText("精彩视频:"+stuInfo.getVideocount());
		tvKlzp.setText("快乐照片:"+stuInfo.getPiccount());
		tvBbrz.setText("宝宝日志:"+stuInfo.getNotecount());
	}
	private void setListener(){
		btnBack.setOnClickListener(buttonClick);
		btnSave.setOnClickListener(buttonClick);
		btnCall.setOnClickListener(buttonClick);
		btnResetPwd.setOnClickListener(buttonClick);
		btnJysc.setOnClickListener(buttonClick);
		btnSendZf.setOnClickListener(buttonClick);
		btnSendMsg.setOnClickListener(buttonClick);
		rlHeadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(BbzlMainActivity.this,DlgActionPic.class);
				i.putExtra("title", "修改头像");
				startActivityForResult(i, PIC_SELECT);
			}
		});
		rlName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setName();
			}
		});
		// Added on every setListener call, which happens once per onCreate, so the popup lists
		// exactly two rows.
		sexList.add(new ItemInfo("1", "男"));
		sexList.add(new ItemInfo("0", "女"));
		rlSex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWindow(tvSex);
			}
		});
		rlBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Splits today's "yyyy-MM-dd" string so the picker opens on today; an empty part
				// falls back to 0.
				String stime = UtilPublic.getNowTime("yyyy-MM-dd");
				String[] parts = stime.split("-");
				int[] today = new int[3];
				today[0] = parts[0] != null && !parts[0].equals("") ? Integer.parseInt(parts[0]) : 0;
				today[1] = parts[1] != null && !parts[1].equals("") ? Integer.parseInt(parts[1]) : 0;
				today[2] = parts[2] != null && !parts[2].equals("") ? Integer.parseInt(parts[2]) : 0;
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, so 1 is added back here (month index 2
						// is written as 3); parts are not zero-padded, so checkUp sees a change
						// whenever the stored birth text is formatted differently.
						tvBirthday.setText(String.valueOf(year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, today[0], today[1] - 1, today[2]);
				datePickerDialog.show();
			}
		});
		rlAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAccount();
			}
		});
	}
	private View.OnClickListener buttonClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bbzl_info_back:
				// The result carries isok and xsid so the caller can tell whether this student was
				// saved, then the screen is closed through screenManger.
				Intent iBack = new Intent();
				iBack.putExtra("isok", isok);
				iBack.putExtra("xsid", xsid);
				setResult(RESULT_OK, iBack);
				screenManger.popactivity(BbzlMainActivity.this);
				break;
			case R.id.bbzl_info_save:			
				submitData();
				break;
			case R.id.bbzl_info_call:
				// Places the call directly with the CALL action, using the phone number stored in
				// stuInfo rather than the edited text.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + stuInfo.getPhone()));
		        startActivity(phoneIntent);
				break;
			case R.id.bbzl_info_resetpwd:
				resetPassword();
				break;
			case R.id.bbzl_main_jysc_btn:
				Intent i = new Intent(BbzlMainActivity.this, JyscMainActivity.class);
				Bundle b = new Bundle();
				// Passes the whole stuInfo object as a Serializable extra under "info".
				b.putSerializable("info", stuInfo);
				i.putExtras(b);
				startActivity(i);				
				break;
			case R.id.bbzl_main_szf_btn:
				Intent iZf=new Intent(BbzlMainActivity.this, SendZfMainActivity.class);
				startActivity(iZf);
				break;
			case R.id.bbzl_main_sendmsg://发送短信
				// Opens the messaging screen with the student's id, name, type "0", picture path
				// and phone, all taken from stuInfo.
				Intent intent=new Intent(mContext,MsgLxrHdxxActivity.class);
				intent.putExtra("id", stuInfo.getStuid());
				intent.putExtra("xm", stuInfo.getStuname());
				intent.putExtra("lx", "0");
				intent.putExtra("xplj", stuInfo.getStupic());
				intent.putExtra("dh", stuInfo.getPhone());
				startActivityForResult(intent, HDXX_CHANGED);
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		// Results other than RESULT_OK, such as a cancelled dialog, are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case PIC_SELECT:
				// The picture dialog answers 1 for camera and 2 for album; any other value does
				// nothing.
				int ok_act=data.getIntExtra("isok", 0);
				switch(ok_act){
					case 1://相机
						getPicFromCapture();
						break;
					case 2://相册
						getPicFromContent();
						break;
					default:
						;
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				int ok = data.getIntExtra("isok", 0);
				// The album chooser returns a nonzero isok and the chosen file's path; the picture
				// is only previewed here and is uploaded on save.
				if (ok != 0) {
					pathHeadIcon = data.getStringExtra("path");
					imageLoader.displayImage("file://" + pathHeadIcon, ivHeadIcon);
					bChangeHeadIcon = true;
				}
				break;
			case CAMERA_WITH_DATA:
				// The camera wrote its image to the pathHeadIcon chosen in getPicFromCapture.
				bChangeHeadIcon = true;
				imageLoader.displayImage("file://" + pathHeadIcon, ivHeadIcon);
				break;
			case NAME_SET:   
				// Only the text view changes; the server sees the new name when save is pressed.
				isok=data.getIntExtra("isok", 0);
				if(isok==1){
					String name = data.getStringExtra("name");
					tvName.setText(name);
				}
				break;
			case PHONE_SET:
				isok=data.getIntExtra("isok", 0);
				if(isok==1){
					// The input dialog returns its text under "name" for the phone field too.
					String name = data.getStringExtra("name");
					tvPhone.setText(name);
				}
				break;
			case RESET_PASSWORD:
				isok=data.getIntExtra("isok", 0);
				if(isok==1){
					// The request goes out only after the user confirms; its reply is handled in
					// the BeanResetPassword branch.
					iGetRequest.p_ResetPassword(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), stuInfo.getStuid());
				}
				break;
			}
		}
	}
	
	/**
	 * arg1 comes from getBbzlByPref: 0 means the cache filled stuInfo, so it is rendered; any
	 * other value requests the details from the server.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==0){
				try {
					showStuInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandle.getdataok(MyHandle.GETDATA_OK);
			}else{
				iGetRequest.p_GetXsxxxx(getSchoolinfoDTO().getDwid(), xsid);
			}
		}
	};
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Shows the progress state before the cache is read; the result goes back to the UI
			// thread through handler.
			myHandle.getdataok(MyHandle.START);//显示刷新
			Message msg=new Message();
			msg.arg1=getBbzlByPref();
			handler.sendMessage(msg);
			
		}
	};
	
	private void getPicFromCapture() {
		try {
			String timeStr = ToolFunc.getTimeStr();
			// The timestamp gives a new file name under GlobalVar.pathImage for each capture;
			// missing parent folders are created first.
			pathHeadIcon = GlobalVar.pathImage+"img"+timeStr+".jpg";
			File vFile = new File(pathHeadIcon);
			File vDirPath = vFile.getParentFile();
			if (!vDirPath.exists()) {
				vDirPath.mkdirs();
			}
			Uri uri = Uri.fromFile(vFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app save the full image to this file instead of
			// returning it in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getPicFromContent() {
		try {
			Intent intent = new Intent(BbzlMainActivity.this, ChoosePhotoActivity.class);
			// Asks the chooser for a single picture ("isselone" "1") and no upload ("isupload"
			// "0"); a missing chooser activity is swallowed.
			intent.putExtra("isselone", "1");
			intent.putExtra("isupload", "0");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}
	private void submitData(){
		// A text field change sends the full update and defers the picture upload to its reply;
		// with only a picture change, the picture is uploaded at once.
		if(checkUp()){
			// The sex text is mapped back to a code ("女" to "0", anything else "1"), and the
			// parent phone and birth fields are resent unchanged from stuInfo.
			iGetRequest.p_UpdateStudentInfo(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), stuInfo.getStuid(), 
					tvName.getText().toString().trim(), (tvSex.getText().toString().trim().equals("女"))?"0":"1", 
							tvBirthday.getText().toString().trim(), tvPhone.getText().toString().trim(), 
							stuInfo.getFphone(), stuInfo.getMphone(), stuInfo.getFbirth(), stuInfo.getMbirth(), 
							"0", "1");
		}else{
			if (bChangeHeadIcon) {
				bChangeHeadIcon = false;
				updateHeadIcon();
			}
		}
	}
	/**
	 * Returns true at the first field whose text differs from stuInfo.
	 */
	private boolean checkUp(){
		if(!tvName.getText().toString().trim().equals(stuInfo.getStuname()))
			return true;
		if(!tvSex.getText().toString().trim().equals(stuInfo.getSex().equals("0")?"女":"男"))
			return true;
		// A blank birthday never counts as a change, and the phone is compared only when the
		// birthday text matches the stored one.
		if(!tvBirthday.getText().toString().trim().equals(stuInfo.getBirth())){
			if(!tvBirthday.getText().toString().trim().equals(""))
				return true;
		}else if(!tvPhone.getText().toString().trim().equals(stuInfo.getPhone()))
			return true;		
		return false;
	}
	@Override
	public void getdata_start(String action) {
		// Called when a request starts; only switches the progress state.
		myHandle.getdataok(MyHandle.START);
	}
	@Override
	public void getdata_complete(Object result, String action) {
		UtilPublic.LogInfo(mContext, "获取的数据->" + result + "<-->" + action);
		try {
			// Every reply is expected to hold "exeustate", whose "state" of "1" means success and
			// whose "msg" otherwise holds the text shown to the user.
			JSONObject jsonObject = new JSONObject(result.toString());
			if (action.equals("talvanix.babyteacher.bean.BeanGetXsxxxx")) {
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {					

					JSONObject obj = jsonObject.optJSONObject("stuinfo");
					if (obj == null) {
						Toast.makeText(mContext, "返回数据错误！", Toast.LENGTH_LONG).show();
						return;
					}
					// The raw stuinfo JSON is cached under "bbzl" for this xsid, so getBbzlByPref
					// can render from it next time.
					UtilAndroid.savedatePref(this, "bbzl", obj.toString(), xsid);
					// A new object replaces stuInfo, so edits not yet saved in the views are
					// overwritten when showStuInfo runs.
					stuInfo=new StudentInfoDTO();
					stuInfo.setStuid(obj.optString("stuid"));
					stuInfo.setStuname(obj.optString("stuname"));
					stuInfo.setStupic(obj.optString("stupic"));
					stuInfo.setSex(obj.optString("sex"));
					stuInfo.setBirth(obj.optString("birth"));
					stuInfo.setPhone(obj.optString("phone"));
					stuInfo.setMbirth(obj.optString("mbirth"));
					stuInfo.setFphone(obj.optString("fphone"));
					stuInfo.setMphone(obj.optString("mphone"));
					stuInfo.setLasttime(obj.optString("lasttime"));
					stuInfo.setLastinfo(obj.optString("lastinfo"));
					stuInfo.setBirthdaysign(obj.optString("birthdaysign"));
					stuInfo.setRateinfosign(obj.optString("rateinfosign"));
					stuInfo.setLogincount(obj.optInt("logincount"));
					stuInfo.setLastlogintime(obj.optString("lastlogintime"));
					stuInfo.setAttencecount(obj.optInt("attencecount"));
					stuInfo.setPiccount(obj.optInt("piccount"));
					stuInfo.setVideocount(obj.optInt("videocount"));
					stuInfo.setNotecount(obj.optInt("notecount"));
					
					showStuInfo();				
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}else if(action.equals("talvanix.babyteacher.bean.BeanUpdateStudentInfo")){
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
					isok=1;
					// Copying the view values into stuInfo makes a later checkUp compare against
					// what was just saved.
					stuInfo.setStuname(tvName.getText().toString());
					stuInfo.setSex(tvSex.getText().toString().equals("女")?"0":"1");
					stuInfo.setBirth(tvBirthday.getText().toString());
					stuInfo.setPhone(tvPhone.getText().toString());
					//用于本地化的数据缓存
					UtilPublic.dates_bbzl(this, stuInfo.getStuname().trim(),tvPhone.getText().toString().trim() , tvBirthday.getText().toString().trim(),
							tvSex.getText().toString().equals("女")?"0":"1", stuInfo.getStuid());
					
					// With a pending picture, the update broadcast is sent from the upload's reply
					// instead of here.
					if(bChangeHeadIcon){
						bChangeHeadIcon=false;
						updateHeadIcon();
					}else{
						Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.putExtra("stuid",stuInfo.getStuid());
						// BBZLUPDATED carries the stuid so receivers can tell which student
						// changed.
						intent.setAction(PublicValue.BBZLUPDATED);
						sendBroadcast(intent);
					}
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}else if(action.equals("talvanix.babyteacher.bean.BeanUploadImg")){
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					//用于本地化的数据缓存
					UtilPublic.dates_picpath_bbzl(this, jsonObject.optJSONObject("exeustate").optString("msg"), stuInfo.getStuid());
					
					
					isok=1;
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.putExtra("stuid",stuInfo.getStuid());
					intent.setAction(PublicValue.BBZLUPDATED);
					sendBroadcast(intent);
				}
			}else if(action.equals("talvanix.babyteacher.bean.BeanResetPassword")){
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext, "重置密码成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// A parse error sends ERROR, and the line after the catch then sends GETDATA_OK as
			// well.
			getdata_err(action);
			e.printStackTrace();
		}
		// Reached after every branch, including replies with an unknown action.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}
	@Override
	public void getdata_err(String action) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	public void resetPassword(){
		// The confirmation dialog's result arrives as RESET_PASSWORD; the reset request is sent
		// only on confirmation.
		Intent i = new Intent(this, DlgMessageBox.class);
		i.putExtra("title", "系统提示");
		i.putExtra("hint", "确认重置密码吗？");
		startActivityForResult(i, RESET_PASSWORD);
	}
	public void setAccount(){
		Intent i = new Intent(this, DlgInputText.class);
		i.putExtra("title", "手机号");
		i.putExtra("name", tvPhone.getText().toString());
		// "isnumber" 1 is passed along for the phone field; the current text is prefilled.
		i.putExtra("isnumber", 1);
		startActivityForResult(i, PHONE_SET);
	}
	public void setName(){
		Intent i = new Intent(this, DlgInputText.class);
		i.putExtra("title", "姓名");
		i.putExtra("name", tvName.getText().toString());
		startActivityForResult(i, NAME_SET);
	}
	/**
	 * Builds a fresh popup each time, anchored under the given view and as wide as it, listing
	 * sexList; a chosen row writes its label into tvSex and closes the popup.
	 */
	public void showWindow(TextView tvDtlx) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.spinner_dropdown_self, null);
		final ListView lvTemp = (ListView) layout.findViewById(R.id.lvDropdown_self);
		ItemInfoSpinnerAdapter adapterItemInfo = new ItemInfoSpinnerAdapter(this, sexList);
		lvTemp.setAdapter(adapterItemInfo);
		popupWindow = new PopupWindow(tvDtlx);
		popupWindow.setWidth(tvDtlx.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// With an outside touch allowed and focus taken, tapping elsewhere dismisses the popup
		// without changing the sex.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(tvDtlx, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		lvTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				tvSex.setText(sexList.get(pos).getMc());
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	
	
	/**
	 * 通过uri获取文件的绝对路径
	 */
	public String getFilePathFromUri(Uri uri) {
		// Looks up the media store DATA column for the uri and returns the first row's value;
		// getColumnIndexOrThrow throws if that column is absent.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		return actualimagecursor.getString(actual_image_column_index);
	}
	private void updateHeadIcon() {
		File picFile=new File(pathHeadIcon);
		Bitmap bmp;
		try {
			// Decodes the file downsampled toward 100 by 100, then sends the text form from
			// bitmapToString with type "c_010" and the file's name; any failure is only printed.
			bmp = DrawableTool.decodeSampledBitmapFromFile(pathHeadIcon, 100, 100);
			String sendContent=DrawableTool.bitmapToString(bmp);
			iGetRequest.p_UploadImg(sendContent, "c_010",getSchoolinfoDTO().getDwid(), stuInfo.getStuid(), "", "", picFile.getName(), "1");
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when a cached string exists for xsid, which also fills stuInfo, and 1 when nothing
	 * is cached, which makes handler fetch from the server.
	 */
	private int getBbzlByPref(){
		int i=1;
		myHandle.getdataok(MyHandle.START);
		String bbzlPref=UtilAndroid.loaddatePref(this, "bbzl", xsid);
		if (!bbzlPref.equals("")) {
			JSONObject obj;
			try {
				obj = new JSONObject(bbzlPref);
				stuInfo=new StudentInfoDTO();
				stuInfo.setStuid(obj.optString("stuid"));
				stuInfo.setStuname(obj.optString("stuname"));
				stuInfo.setStupic(obj.optString("stupic"));
				stuInfo.setSex(obj.optString("sex"));
				stuInfo.setBirth(obj.optString("birth"));
				stuInfo.setPhone(obj.optString("phone"));
				stuInfo.setMbirth(obj.optString("mbirth"));
				stuInfo.setFphone(obj.optString("fphone"));
				stuInfo.setMphone(obj.optString("mphone"));
				stuInfo.setLasttime(obj.optString("lasttime"));
				stuInfo.setLastinfo(obj.optString("lastinfo"));
				stuInfo.setBirthdaysign(obj.optString("birthdaysign"));
				stuInfo.setRateinfosign(obj.optString("rateinfosign"));
				stuInfo.setLogincount(obj.optInt("logincount"));
				stuInfo.setLastlogintime(obj.optString("lastlogintime"));
				stuInfo.setAttencecount(obj.optInt("attencecount"));
				stuInfo.setPiccount(obj.optInt("piccount"));
				stuInfo.setVideocount(obj.optInt("videocount"));
				stuInfo.setNotecount(obj.optInt("notecount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i=0;
		}
		return i;
	}
	
}
