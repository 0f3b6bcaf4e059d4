/*
 * A chooser screen that either takes a new photo with the camera or opens ChoosePhotoActivity to
 * pick existing ones, then reports back to its caller through the "isok" result extra. A camera
 * shot is written to a time-named file in the photo storage directory and, when isupload is "1",
 * handed to LoadPhotoAvtivity for upload. Results from the picker and from the uploader both
 * arrive under request code 2 and are passed on as 1 or 0. A result other than RESULT_OK closes
 * the screen with 0.
 */
package talvanix.babyteacher.photo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.util.Date;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.util.FileUtils;

/**
 * 上传相片到相册对话框
 * 
 * @param isselone
 *            是否选择单张照片
 * @param isupload
 *            是否上传到相册
 */
public class LoadPhotoDialog extends AbstractTemplateActivity {
	private Context mContext;
	private String menuid = "c_001";
	private String isSelOne = "0";// 是否选择一张照片
	private String isUpload = "0";// 是否需要上传至相册
	/**
	 * Name of the camera's output file, set before the camera starts and restored from saved
	 * state, because onActivityResult builds the upload path from it.
	 */
	private String photoname="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosephoto);
		mContext = this;
		isSelOne=getIntent().getStringExtra("isselone");
		isUpload=getIntent().getStringExtra("isupload");
		menuid = getIntent().getStringExtra("menuid");
		if (savedInstanceState != null) {
			photoname = savedInstanceState.getString("photoname");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlast this screen; the name of its output file is needed on return.
		outState.putString("photoname", photoname);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the dialog content, close it
		// with result 0.
		back(0);
		return true;
	}

	public void photobutton1(View v) {
		// The camera output goes to external storage, so without mounted storage only a message is
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(FileUtils.getphotoStorageDirectory());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The current time in milliseconds plus ".jpg" names the file.
				photoname=(new Date().getTime()) + ".jpg";
				File f = new File(dir,photoname);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, "没有储存卡，请插入存储卡后使用该功能", Toast.LENGTH_LONG)
					.show();
		}

	}

	public void photobutton2(View v) {
		Intent intent = new Intent(this,
				ChoosePhotoActivity.class);
		intent.putExtra("isselone",isSelOne);
		intent.putExtra("isupload",isUpload);
		startActivityForResult(intent, 2);
	}

	public void photobutton0(View v) {
		back(0);
	}

	private void back(int ok) {
		Intent intent = new Intent();
		intent.putExtra("isok", ok);
		this.setResult(RESULT_OK, intent);
		screenManger.popactivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// When isupload is not "1", the camera result is ignored and the dialog stays
				// open.
				if(isUpload.equals("1")){
					Intent intent=new Intent(mContext, LoadPhotoAvtivity.class);
					// The directory string and the name are joined directly, so this path matches
					// the file the camera wrote only when that string ends with a separator.
					intent.putExtra("path", FileUtils.getphotoStorageDirectory()+photoname);
					intent.putExtra("name", photoname);
					intent.putExtra("menuid", menuid);
					// Request code 2 is reused, so the uploader's isok result goes through the
					// same branch as the picker's.
					startActivityForResult(intent, 2);
				}
				break;
			case 2:
				int ok = data.getIntExtra("isok", 0);
				if (ok == 1) {
					back(1);
				} else {
					back(0);
				}
				break;
			default:
				break;
			}
		} else {
			// A cancelled camera, picker or upload closes this screen with result 0.
			back(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
