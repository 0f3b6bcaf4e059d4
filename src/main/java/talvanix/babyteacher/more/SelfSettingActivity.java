/*
 * Lets the signed-in user view and edit their own profile (name, sex, birthday, phone and head
 * icon) and also opens password change, a support call, the website and a version check. Edits
 * first land in the TextViews through dialogs and child activities, whose replies come back in
 * onActivityResult, and nothing is sent until Save. Save compares the views with getLoginInfoDTO()
 * in checkUp and sends a profile update through iGetRequest. Only after the server reports success
 * are the values copied back into the login info, and a newly chosen picture is uploaded. Every
 * server reply is handled in getdata_complete by its dataType, and myHandle is told when each
 * request starts, finishes or fails.
 */
package talvanix.babyteacher.more;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import talvanix.babyteacher.base.DownloadHandler;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ItemInfo;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DownloadFile;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

/**
 * 个人设置
 */
public class SelfSettingActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	/**
	 * Request codes for the system camera and for ChoosePhotoActivity. onActivityResult tells
	 * results apart only by these codes, so they must differ from each other and from PIC_SELECT,
	 * NAME_SET and PHONE_SET.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private RelativeLayout rlHeadIcon,rlName,rlSex,rlBirthday,rlPhone,rlPassword;
	private Button btnBack,btnSave;
	private ImageView ivHeadIcon,ivSvrPhone,ivWeb,ivUpdate;
	private TextView tvName,tvSex,tvBirthday,tvPhone;
	private PopupWindow popupWindow;
	/**
	 * Choices for the sex popup, filled in initView with code "1" for 男 and "0" for 女, the same
	 * codes that are sent to the server. The list order is the row order in the popup.
	 */
	private List<ItemInfo> sexList = new ArrayList<ItemInfo>();
	// 选择图片界面
	private static final int PIC_SELECT = 101;
	
	// 设置设置名称
	private static final int NAME_SET = 102;
		
	// 设置设置手机
	private static final int PHONE_SET = 103;
	
	// 图片储存路径地址
	private  String picturePath;
	/**
	 * Set when a new picture is previewed in ivHeadIcon but not yet uploaded. It is cleared just
	 * before updateHeadIcon, so each picture is sent once per save.
	 */
	private boolean bChangeHeadIcon = false;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	private Context mContext;
	private DownloadHandler downloadHandler;
	/**
	 * One shared ImageLoader singleton, used both for the server icon and for local file previews.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_setting);
		mContext = this;
		// The helpers are created before initView so that every listener it registers finds them
		// already set.
		myHandle = new MyHandle(this);
		downloadHandler = new DownloadHandler(this);
		iGetRequest = new GetRequestImp(this);
		initView();
		if (savedInstanceState != null) {//相机打开期间界面被重建时，取回照片路径
			picturePath = savedInstanceState.getString("picturePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation. The camera result carries no path, so
		// the CAMERA_WITH_DATA branch depends on this restored value.
		outState.putString("picturePath", picturePath);
	}
	
	/**提交数据*/
	private void submitData(){
		// Profile changes come first. The picture upload is put off until the update succeeds in
		// getdata_complete, so a bad phone number blocks both. When only the picture changed, it
		// is uploaded at once; with no change at all, Save does nothing.
		if(checkUp()){//检测到资料变化
			if(ToolFunc.checkPhone(tvPhone.getText().toString())){//手机号码验证
				// Sex goes out as "0" for 女 and "1" for any other text, the reverse of the mapping
				// used to fill tvSex.
				iGetRequest.p_UpdateUserinfo(getSchoolinfoDTO().getDwid(),
						getLoginInfoDTO().getUserid(),
						tvSex.getText().toString().equals("女")?"0":"1",
						tvName.getText().toString().trim(),
						tvBirthday.getText().toString().trim(),
						tvPhone.getText().toString().trim());
			}else{
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(bChangeHeadIcon){//检测到头像变化
				bChangeHeadIcon = false;
				updateHeadIcon();
			}
		}
	}
	
	
	/**View的初始化*/
	private void initView(){
		btnSave = (Button) findViewById(R.id.self_setting_save);
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				submitData();
			}
		});
		btnBack = (Button) findViewById(R.id.self_setting_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				screenManger.popactivity(SelfSettingActivity.this);
			}
		});
		tvName = (TextView) findViewById(R.id.self_setting_name_tv);
		tvName.setText(getLoginInfoDTO().getUsername());
		tvSex = (TextView) findViewById(R.id.self_setting_sex_tv);
		// Stored code "0" shows as 女; every other code, "1" included, shows as 男.
		tvSex.setText(getLoginInfoDTO().getSex().equals("0")?"女":"男");
		tvBirthday = (TextView) findViewById(R.id.self_setting_birthday_tv);
		tvBirthday.setText(getLoginInfoDTO().getBirthday());
		tvPhone = (TextView) findViewById(R.id.self_setting_phone_tv);
		tvPhone.setText(getLoginInfoDTO().getPhone());
		ivHeadIcon = (ImageView) findViewById(R.id.self_setting_headicon);
		// Shows the current head icon from the server, using a fixed base address plus the stored
		// picpath.
		imageLoader.displayImage("http://www.school-portal.example/" + getLoginInfoDTO().getPicpath(), ivHeadIcon,PublicValue.options1,null);
		rlHeadIcon = (RelativeLayout) findViewById(R.id.self_setting_headicon_rl);
		rlName = (RelativeLayout) findViewById(R.id.self_setting_xm_rl);
		rlSex = (RelativeLayout) findViewById(R.id.self_setting_sex_rl);
		rlBirthday = (RelativeLayout) findViewById(R.id.self_setting_birthday_rl);
		rlPhone = (RelativeLayout) findViewById(R.id.self_setting_phone_rl);
		rlPassword = (RelativeLayout) findViewById(R.id.self_setting_password_rl);
		rlHeadIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//修改头像
				Intent intent = new Intent(SelfSettingActivity.this,DlgActionPic.class);
				intent.putExtra("title", "修改头像");
				startActivityForResult(intent, PIC_SELECT);
			}
		});
		rlName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setName();
			}
		});		
		// initView runs once per onCreate, so sexList holds exactly these two entries.
		sexList.add(new ItemInfo("1","男"));
		sexList.add(new ItemInfo("0","女"));
		rlSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(tvSex);
			}
		});
		rlBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty birthday falls back to today's date, so the picker always gets a
				// yyyy-MM-dd string to split.
				String stime = tvBirthday.getText().toString();
				if(stime.equals("")){
					stime = UtilPublic.getNowTime("yyyy-MM-dd");//当出生日期为空时，获取当前时间
				}
				String[] dateParts = stime.toString().split("-");
				int[] ymd = new int[3];
				// Each part is parsed as an int, and an empty part becomes 0. For "2015-3-7" this
				// gives {2015, 3, 7}.
				ymd[0] = (dateParts[0]==null||dateParts[0].equals(""))?0:Integer.parseInt(dateParts[0]);
				ymd[1] = (dateParts[1]==null||dateParts[1].equals(""))?0:Integer.parseInt(dateParts[1]);
				ymd[2] = (dateParts[2]==null||dateParts[2].equals(""))?0:Integer.parseInt(dateParts[2]);
				
				// DatePickerDialog months run 0 to 11, so the stored month is lowered by one here
				// and raised by one in onDateSet. Picking 7 March 2015 writes "2015-3-7", with no
				// zero padding.
				DatePickerDialog datePickerDialog = new DatePickerDialog(SelfSettingActivity.this,
					    new DatePickerDialog.OnDateSetListener() {
					        public void onDateSet(DatePicker view, int year,
					                int monthOfYear, int dayOfMonth) {
					        	// Writes the picked date back as text only; it reaches the server
					        	// on the next Save through checkUp.
					        	tvBirthday.setText(new StringBuilder()
				            	.append(year).append("-")
					            .append((monthOfYear + 1)).append("-")
					            .append(dayOfMonth));
						  }
					 }
					, ymd[0],ymd[1]-1,ymd[2]);
				datePickerDialog.show();
			}
		});
		rlPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhone();
			}
		});
		rlPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPassword();
			}
		});
		ivSvrPhone = (ImageView) findViewById(R.id.self_setting_kfdh);
		ivWeb = (ImageView) findViewById(R.id.self_setting_mhwz);
		ivUpdate = (ImageView) findViewById(R.id.self_setting_wjgx);
		// All three icons share buttonClick, which switches on the view id.
		ivSvrPhone.setOnClickListener(buttonClick);
		ivWeb.setOnClickListener(buttonClick);
		ivUpdate.setOnClickListener(buttonClick);
	}
	/**检测页面是否有更改设置*/
	private boolean checkUp(){
		// Returns true at the first field whose trimmed text differs from the login info. Sex is
		// compared through the same "0"→女 mapping as initView. An empty birthday never counts as a
		// change, so clearing it alone does not trigger an update.
		boolean flag = false;
		if(!tvName.getText().toString().trim().equals(getLoginInfoDTO().getUsername())){
			flag = true;
		}else if(!tvSex.getText().toString().trim().equals(getLoginInfoDTO().getSex().equals("0")?"女":"男")){
			flag = true;
		}else if(!tvBirthday.getText().toString().trim().equals(getLoginInfoDTO().getBirthday())
				&& !tvBirthday.getText().toString().trim().equals("")){
			flag = true;
		}else if(!tvPhone.getText().toString().trim().equals(getLoginInfoDTO().getPhone())){
			flag = true;
		}
		return flag;
	}
	
	/** 子页面返回结果处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Canceled children are ignored, so the views and picturePath keep their earlier values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 修改相片
			case PIC_SELECT:
				// A missing isok defaults to 0, which matches no case and does nothing.
				int isok = data.getIntExtra("isok", 0);
				switch (isok) {
				case 1:// 拍照
					getPicFromCapture();
					break;
				case 2: // 相册
					getPicFromContent();
					break;
				}
				break;
			
			// 设置名称
			case NAME_SET:
				int nameok = data.getIntExtra("isok", 0);
				if (nameok == 1) {
					String name = data.getStringExtra("name");
					tvName.setText(name);
				}
				break;
			// 设置手机号码
			case PHONE_SET:
				int phoneok = data.getIntExtra("isok", 0);
				if (phoneok == 1) {
					// DlgInputText also returns the phone text under "name", the same key setPhone
					// used to pass in the current number.
					String name = data.getStringExtra("name");
					tvPhone.setText(name);

				}
				break;
			
		
			case PHOTO_PICKED_WITH_DATA:
				// 拍照.相册程序返回的图片的路径
				boolean bok = data.getIntExtra("isok",0)==0?false:true;
				if(bok){
					picturePath = data.getStringExtra("path");
					imageLoader.displayImage(
							"file://" + picturePath, ivHeadIcon);
					bChangeHeadIcon = true;
				}
				
				break;
			case CAMERA_WITH_DATA:
				// 主动调用相机拍照的图片的路径
				bChangeHeadIcon = true;
				imageLoader.displayImage(
						"file://" + picturePath, ivHeadIcon);
				break;
	
			}
		}
	}

	// 开始获取数据
	@Override
	public void getdata_start(String dataType) {
		// Each request reports START here and later GETDATA_OK or ERROR, which lets myHandle
		// follow the request's state.
		myHandle.getdataok(MyHandle.START);
	}

	// 获取数据成功后
	@Override
	public void getdata_complete(Object result, String dataType) {
		UtilPublic.LogInfo(this, "获取的数据->"+result+"<-->"+dataType);
		JSONObject jsonObject = null;
		try {
			// Every reply is parsed as a JSON object, and any JSONException is passed on to
			// getdata_err.
			jsonObject = new JSONObject(result.toString());
			if(dataType.equals("talvanix.babyteacher.bean.BeanUpdateUserinfo")){//修改用户资料
				// The login info is updated only after the server confirms with state "1", using
				// the current view text. A failed save leaves the stored profile as it was, so
				// checkUp still sees the edits as pending.
				if("1".equals(jsonObject.getJSONObject("exeustate").optString("state"))){//修改成功
					getLoginInfoDTO().setUsername(tvName.getText().toString().trim());
					getLoginInfoDTO().setSex(tvSex.getText().toString().equals("女")?"0":"1");
					getLoginInfoDTO().setPhone(tvPhone.getText().toString().trim());
					getLoginInfoDTO().setBirthday(tvBirthday.getText().toString().trim());
					// UtilPublic.dates gets the same four values, in the order name, phone,
					// birthday, sex.
					UtilPublic.dates(SelfSettingActivity.this, tvName.getText().toString().trim(), 
							tvPhone.getText().toString().trim(), 
							tvBirthday.getText().toString().trim(), 
							tvSex.getText().toString().equals("女")?"0":"1");
					// Without a new picture, the broadcast goes out now with an empty path. With
					// one, the broadcast waits for the upload reply, which carries the new path.
					if(!bChangeHeadIcon){//发送广播
				    	Intent intent = new Intent();  
					    intent.setAction("ryinfo_updated");  
					    intent.putExtra("ryid", getLoginInfoDTO().getUserid());
					    intent.putExtra("path", "");
					    sendBroadcast(intent);  
				    }   
					// Chained upload: bChangeHeadIcon is cleared first, so a later Save does not
					// send the same picture again. The success toast then comes from the upload
					// reply.
					if(bChangeHeadIcon){//上传头像照片
						bChangeHeadIcon = false;
						updateHeadIcon();
					}else{
						Toast.makeText(SelfSettingActivity.this, "保存成功", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(SelfSettingActivity.this, 
							jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}else if(dataType.equals("talvanix.babyteacher.bean.BeanUploadImg")){
				// On success, the server's msg field holds the new picture path, which is
				// broadcast with the user id and saved through dates_picpath.
				if("1".equals(jsonObject.getJSONObject("exeustate").optString("state"))){//上传头像成功
					Intent intent = new Intent();  
				    intent.setAction("ryinfo_updated");  
				    intent.putExtra("ryid", getLoginInfoDTO().getUserid());
				    intent.putExtra("path", jsonObject.optJSONObject("exeustate").optString("msg"));
				    sendBroadcast(intent);  
					UtilPublic.dates_picpath(SelfSettingActivity.this, 
							jsonObject.optJSONObject("exeustate").optString("msg"));
					Toast.makeText(SelfSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SelfSettingActivity.this, 
							jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}else if(dataType.equals("talvanix.babyteacher.bean.BeanVersioncheck")){//检查版本更新
				final JSONObject versionInfo = jsonObject.getJSONObject("versioninfo");
				// update "1" means a newer version exists. The dialog shows updatelog and, on the
				// confirm button, hands downloadurl to DownloadFile.
				if(versionInfo.optString("update").equals("1")){
					UtilAndroid.dialogs(mContext, "检测到新版本", versionInfo.optString("updatelog")
							,"暂不更新","更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A downloadurl holding the text "null" is refused with a toast; any
							// other value is passed to DownloadFile together with downloadHandler.
							if(versionInfo.optString("downloadurl")==null||"null".equals(versionInfo.optString("downloadurl"))){
								Toast.makeText(mContext, "URL地址错误，请联系管理员", Toast.LENGTH_SHORT).show();
							}else{
								DownloadFile dwonFile = new DownloadFile();
								dwonFile.downFile(versionInfo.optString("downloadurl"),downloadHandler,mContext);
							}
							dialog.dismiss();
						}
					});
				}else{
					Toast.makeText(mContext, "已是最新版本！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// After the error state is posted, control still falls through to the GETDATA_OK call
			// below.
			getdata_err(dataType);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	// 获取数据失败后
	@Override
	public void getdata_err(String dataType) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	/**
	 * 设置电话号码
	 */
	public void setPhone() {
		Intent intent = new Intent(SelfSettingActivity.this,
				DlgInputText.class);
		intent.putExtra("title", "手机号");
		intent.putExtra("name", tvPhone.getText().toString());
		// isnumber 1 is passed only for the phone field, and the edited number returns under
		// PHONE_SET.
		intent.putExtra("isnumber", 1);
		startActivityForResult(intent, PHONE_SET);
	}

	/**
	 * 设置昵称
	 */
	public void setName() {
		Intent intent = new Intent(SelfSettingActivity.this,
				DlgInputText.class);
		intent.putExtra("title", "姓名");
		intent.putExtra("name", tvName.getText().toString());
		// The current name is passed in as the starting text, and the edited value returns under
		// NAME_SET.
		startActivityForResult(intent, NAME_SET);
	}
	
	private void setPassword(){
		Intent intent = new Intent(SelfSettingActivity.this,PasswordUpdateActivity.class);
		// Password change runs in its own screen with no result, so it leaves this page's pending
		// edits alone.
		startActivity(intent);
	}
	
	/**
	 * 显示
	 * 
	 * @param tvDtlx
	 */
	public void showWindow(TextView tvDtlx) {
		LinearLayout layout = (LinearLayout) LayoutInflater
				.from(SelfSettingActivity.this).inflate(
						R.layout.spinner_dropdown_self, null);

		ListView lvTemp = (ListView) layout
				.findViewById(R.id.lvDropdown_self);
		final ItemInfoSpinnerAdapter adapterItemInfo = new ItemInfoSpinnerAdapter(
				SelfSettingActivity.this, sexList);
		lvTemp.setAdapter(adapterItemInfo);
		// A new popup is built on each call and anchored to tvDtlx, and its width follows the
		// anchor's current width.
		popupWindow = new PopupWindow(tvDtlx);
		popupWindow.setWidth(tvDtlx.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside or Back close the popup without a choice.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(tvDtlx, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		lvTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// pos indexes sexList directly, so row 0 sets 男 and row 1 sets 女. The change stays
				// local until Save.
				tvSex.setText(sexList.get(pos).getMc());
				popupWindow.dismiss();
				popupWindow = null;
				
			}
		});
	}
	/**
	 * 从用户上传的图片对象中获取路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getFilePathFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the media store for the DATA column of uri and reads the first row. A uri
		// without that column throws from getColumnIndexOrThrow.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}
	private View.OnClickListener buttonClick=new View.OnClickListener() {//按钮的动作:版本更新、电话、网址
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.self_setting_kfdh://客服电话
				final AlertDialog phoneDlg = new AlertDialog.Builder(mContext).create();
				// setContentView is called on the window after show(), which replaces the default
				// dialog body with dlg_messagebox; its buttons are looked up after that.
				phoneDlg.show();
				Window phoneWindow = phoneDlg.getWindow();
				phoneWindow.setContentView(R.layout.dlg_messagebox);
				TextView phoneText = (TextView)phoneWindow.findViewById(R.id.dlg_messagebox_nr);
				phoneText.setText("是否确定拨打客服电话？");
				Button btnPhoneOk = (Button) phoneWindow.findViewById(R.id.dlg_messagebox_sure);
				Button btnPhoneCancel = (Button) phoneWindow.findViewById(R.id.dlg_messagebox_cancel);
				btnPhoneOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDlg.cancel();
						String phone="000-55501234";											//拨打客服电话
						// ACTION_CALL dials directly instead of opening the dialer, and it runs
						// only after the user confirms in the dialog.
						Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phone));
						startActivity(phoneIntent);
					}
				});
				btnPhoneCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDlg.cancel();
					}
				});
				break;
			case R.id.self_setting_mhwz://官网网址
				final AlertDialog webDlg = new AlertDialog.Builder(mContext).create();
				// Built the same way as the phone dialog; the confirm button opens the site in a
				// viewer through ACTION_VIEW.
				webDlg.show();
				Window webWindow = webDlg.getWindow();
				webWindow.setContentView(R.layout.dlg_messagebox);
				TextView webText = (TextView)webWindow.findViewById(R.id.dlg_messagebox_nr);
				webText.setText("是否确定访问该网站？");
				Button btnWebOk = (Button) webWindow.findViewById(R.id.dlg_messagebox_sure);
				Button btnWebCancel = (Button) webWindow.findViewById(R.id.dlg_messagebox_cancel);
				btnWebOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webDlg.cancel();
						Uri uri = Uri.parse("http://www.school-portal.example");				//打开官网
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
				btnWebCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webDlg.cancel();
					}
				});
				break;
			case R.id.self_setting_wjgx://版本更新
				// Sends the current version name. The reply is handled in the BeanVersioncheck
				// branch of getdata_complete.
				iGetRequest.p_Versioncheck("1",ToolFunc.getVerName(mContext)+"");
				break;
			default:break;
			}
		}
	};
	/**更新头像*/
	private void updateHeadIcon(){
		File picFile = new File(picturePath);
		try{
			// The picture is decoded through decodeSampledBitmapFromFile with 100 by 100 and
			// turned into a string for the request, and the file's own name is sent with it. Any
			// failure, such as an unreadable path, is only logged, so no upload and no toast
			// follow.
			Bitmap bmp = DrawableTool.decodeSampledBitmapFromFile(picturePath, 100, 100);
			String sendContent = DrawableTool.bitmapToString(bmp);
			iGetRequest.p_UploadImg(sendContent,"c_010",getSchoolinfoDTO().getDwid(),
					getLoginInfoDTO().getUserid(),"","",picFile.getName(),"1");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// 从拍照中获取图片
	private void getPicFromCapture() {

		// 系统常量， 启动相机的关键
		try {
			String timeStr = ToolFunc.getTimeStr();
			// A timestamp gives each capture a new file under GlobalVar.pathImage. Missing parent
			// folders are created first so the camera can write there.
			picturePath = GlobalVar.pathImage
					+ "img" + timeStr + ".jpg";
			File vFile = new File(picturePath);
			File vDirPath = vFile.getParentFile();
			if (!vDirPath.exists()) {
				vDirPath.mkdirs();
			}
			// 把文件地址转换成Uri格式
			uri = Uri.fromFile(vFile);

			// 设置系统相机拍摄照片完成后图片文件的存放地址
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image at picturePath, which is why the
			// CAMERA_WITH_DATA branch reads no extras.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Uri of the latest camera target file, set in getPicFromCapture.
	 */
	private Uri uri;

	private void getPicFromContent() {
		try {

			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			// The extras isselone "1" and isupload "0" set up ChoosePhotoActivity. Its reply
			// carries isok and path, which are read under PHOTO_PICKED_WITH_DATA.
			intent.putExtra("isselone","1");
			intent.putExtra("isupload","0");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			

		} catch (ActivityNotFoundException e) {

		}
	}
}
