/*
 * Shows the videos queued for upload for one class and lets the user add more by picking files or
 * recording with the camera. The queue is the record file at GlobalVar.pathVideo + classId + "/" +
 * GlobalVar.fileRecord: each added path is appended to it, then initVideoList reloads it into the
 * adapter. While the screen is started, a receiver forwards upload-state broadcasts to the
 * adapter. Any added video or broadcast sets ischange, which goes back to the caller when the back
 * button is pressed. videoPath and ischange are kept in the saved state so a recreated screen can
 * still handle a camera result.
 */
package talvanix.babyteacher.video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import talvanix.babyteacher.adapter.VideoUploadListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.FileUpload;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.value.GlobalVar;

public class VideoUploadActivity extends AbstractTemplateActivity {

	// 启动录制的视频
	private static final int RECORD_VIDEO = 125;
	// 启动文件夹
	private static final int CHOOSE_VIDEO = 126;

	private Button btnBack, btnFolder;
	private ImageView ivRecord, ivChoose;
	// 视频监听
	private MyReceiver receiver = null;
	// 视频地址
	@SuppressWarnings("unused")
	private Uri uri = null;
	/**
	 * Target of the last camera recording, or the first chosen path; the RECORD_VIDEO result
	 * appends this value to the record file.
	 */
	private String videoPath;
	/**
	 * Keyed by the index UploadVideoTool assigns. The same key is saved as "index" in each file's
	 * preferences and is passed to the adapter as _index.
	 */
	private SparseArray<File> babyLocVideoList;
	private VideoUploadListAdapter mbabyVideoUploadAdaper;
	private String classId;
	private LinearLayout listLinear;
	private RelativeLayout emptyRelative;
	private ListView muploadVideoList;
	/**
	 * Starts from the caller's extra and only ever becomes true here, so a change made before
	 * recreation is still reported on back.
	 */
	private boolean ischange = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_upload);

		Intent in = getIntent();
		classId = in.getStringExtra("classId");
		ischange=in.getBooleanExtra("ischange", false);
		// A recreated screen gets back the path a recording goes to, and whether the list changed.
		if (savedInstanceState != null) {
			videoPath = savedInstanceState.getString("videoPath");
			ischange = savedInstanceState.getBoolean("ischange");
		}
		babyLocVideoList = new SparseArray<File>();

		initView();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may run long enough for this screen to be recreated; without the saved
		// path the RECORD_VIDEO branch would have nothing to append.
		outState.putString("videoPath", videoPath);
		outState.putBoolean("ischange", ischange);
	}

	/**
	 * 监听函数
	 */
	private OnClickListener buttonClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_upload_back:
				Intent iBack=new Intent();
				iBack.putExtra("ischange", ischange);
				setResult(RESULT_OK,iBack);
				// The caller receives RESULT_OK with the ischange flag before screenManger removes
				// this screen.
				screenManger.popactivity(VideoUploadActivity.this);
				break;
			case R.id.video_upload_folder:
			// The folder button and the choose icon on the empty layout both open the chooser.
			case R.id.video_upload_empty_select: {
				Intent i = new Intent(VideoUploadActivity.this,
						VideoChooseActivity.class);
				startActivityForResult(i, CHOOSE_VIDEO);
			}
				break;
			
			case R.id.video_upload_empty_record: {

				// 录制视频存储的路径
				// Uses the same classId folder as the record file. The time string keeps each
				// recording's name distinct.
				videoPath = GlobalVar.pathVideo + classId + "/video" + ToolFunc.getTimeStr()
						+ ".mp4";
				// Missing parent folders are created so the camera app can write to videoPath.
				File vFile = new File(videoPath);
				if (!vFile.exists()) {
					File vDirPath = vFile.getParentFile();
					vDirPath.mkdirs();
				}
				// The file URI goes in EXTRA_OUTPUT, so the recording is written to videoPath.
				uri = Uri.fromFile(vFile);
				// 实例化手机摄像头
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// 指定文件路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						uri);
				// 设置视频质量
				intent.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// In MediaStore, an EXTRA_VIDEO_QUALITY of 1 asks for high quality (0 is low).
				startActivityForResult(intent, RECORD_VIDEO);
			}
				break;
			default:
				break;
			}
		}
	};

	// 获得链接控件
	private void initView() {
		// Must run after setContentView; it binds the views, gives all four clickable views the
		// same listener, and then loads the list.
		muploadVideoList = (ListView) this
				.findViewById(R.id.video_upload_listview);
		btnBack = (Button) this.findViewById(R.id.video_upload_back);
		btnFolder = (Button) this.findViewById(R.id.video_upload_folder);
		listLinear = (LinearLayout) this
				.findViewById(R.id.video_upload_listview_linear);
		emptyRelative = (RelativeLayout) this
				.findViewById(R.id.video_upload_empty_linear);
		ivRecord = (ImageView) this.findViewById(R.id.video_upload_empty_record);
		ivChoose = (ImageView) this.findViewById(R.id.video_upload_empty_select);

		btnBack.setOnClickListener(buttonClick);
		btnFolder.setOnClickListener(buttonClick);
		ivRecord.setOnClickListener(buttonClick);
		ivChoose.setOnClickListener(buttonClick);
		initVideoList();
	}

	/**
	 * 初始化上传视频列表
	 */
	private void initVideoList() {
		// 加载要上传视频的数据
		try {
			// Replaces the whole list each time, so a video added by either result handler appears
			// after this call.
			babyLocVideoList = UploadVideoTool
					.loadUploadVideoFile(GlobalVar.pathVideo + classId
							+ "/" + GlobalVar.fileRecord);

			for (int i = 0; i < babyLocVideoList.size(); i++) {
				String filename = babyLocVideoList.valueAt(i).getName();
				Long filesize = babyLocVideoList.valueAt(i).length();
				String filepath = babyLocVideoList.valueAt(i)
						.getAbsolutePath();
				// Each video gets a preferences file named after its file name, holding size, path
				// and key; onRestart reads these back. Two videos with the same name but different
				// folders share one file, and the later one's values win.
				SharedPreferences mFileSharedPref = getSharedPreferences(
						filename, MODE_PRIVATE);
				SharedPreferences.Editor editor = mFileSharedPref.edit();
				editor.putLong("filesize", filesize);
				editor.putString("filename", filename);
				editor.putString("filepath", filepath);
				editor.putInt("index", babyLocVideoList.keyAt(i));
				editor.commit();
			}

			mbabyVideoUploadAdaper = new VideoUploadListAdapter(this,
					babyLocVideoList, muploadVideoList, classId);
			muploadVideoList
					.setAdapter(mbabyVideoUploadAdaper);
			// With an empty list only the empty layout shows, offering the record and choose
			// icons; otherwise only the list shows.
			if (babyLocVideoList.size() == 0) {
				listLinear.setVisibility(View.GONE);
				emptyRelative.setVisibility(View.VISIBLE);
			} else {
				listLinear.setVisibility(View.VISIBLE);
				emptyRelative.setVisibility(View.GONE);
			}
		} catch (IOException e) {
			// On a read failure the old adapter and visibility stay as they were.
			e.printStackTrace();
		}
	}

	// 监听上传状态广播
	@Override
	protected void onStart() {
		// The receiver lives between onStart and onStop, so progress reaches the adapter only
		// while the screen is visible.
		super.onStart();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("talvanix.babyvideo.uploadcomplete");
		filter.addAction("talvanix.babyvideo.uploadfail");
		filter.addAction("talvanix.babyvideo.uploadwait");
		filter.addAction("talvanix.babyvideo.uploading");
		filter.addAction("talvanix.babyvideo.normal");
		filter.addAction("talvanix.babyvideo.delete");
		registerReceiver(receiver, filter);
	}
 
	@Override
	protected void onRestart() {
		// Runs before onStart on a return to this screen, so the adapter is rebuilt before the
		// receiver is registered again.
		super.onRestart();
		try {
			babyLocVideoList = UploadVideoTool
					.loadUploadVideoFile(GlobalVar.pathVideo + classId
							+ "/" + GlobalVar.fileRecord);

			mbabyVideoUploadAdaper = new VideoUploadListAdapter(this,
					babyLocVideoList, muploadVideoList, classId);
			muploadVideoList
					.setAdapter(mbabyVideoUploadAdaper);
			for (int i = 0; i < babyLocVideoList.size(); i++) {
				String filename = babyLocVideoList.valueAt(i).getName();
				Long filesize = babyLocVideoList.valueAt(i).length();
				String filepath = babyLocVideoList.valueAt(i)
						.getAbsolutePath();
				SharedPreferences mFileSharedPref = getSharedPreferences(
						filename, MODE_PRIVATE);
				if (mFileSharedPref != null) {
					FileUpload fileinfo = new FileUpload();
					// The stored progress key is spelled "postion"; missing values fall back to 0,
					// and the state falls back to the normal action.
					fileinfo._processSize = mFileSharedPref.getLong("postion", 0);
					fileinfo._fileSize = mFileSharedPref.getLong("filesize", 0);
					fileinfo._id = mFileSharedPref.getInt("id", 0);				
					fileinfo._index = babyLocVideoList.keyAt(i);
					fileinfo._fileName = filename;
					fileinfo._filePath = filepath;
					fileinfo.classId = classId;
					fileinfo._uploadState = mFileSharedPref.getString("status",
							"talvanix.babyvideo.normal");
					try {
						// Each item has its own try, so one failed update does not stop the rest.
						mbabyVideoUploadAdaper.updateView(fileinfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * 接受广播
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast action itself is the upload state; a missing index gives -1 and
			// missing progress gives 0.
			FileUpload fileinfo = new FileUpload();
			fileinfo._uploadState = intent.getAction();
			fileinfo._processSize = intent.getLongExtra("processSize", 0);
			fileinfo._index = intent.getIntExtra("index", -1);

			mbabyVideoUploadAdaper.updateView(fileinfo);
			ischange=true;
		}

	}

	/**
	 * 目标控件返回
	 */
	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or recording changes nothing, not even ischange.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_VIDEO: { // 找到视频文件
				// The chooser sets isok to 1 when it returns paths; without it, the list is still
				// reloaded.
				if (data.getIntExtra("isok", 0) == 1) {
					String recordPath = GlobalVar.pathVideo + classId
							+ "/" + GlobalVar.fileRecord;
					File vFile = new File(recordPath);
					if (!vFile.exists()) {
						File vDirPath = vFile.getParentFile();
						vDirPath.mkdirs();
					}
					File file = new File(recordPath);
					FileOutputStream videoRecordFile;
					try {
						// Append mode keeps the existing queue; each chosen path goes on its own
						// line ending in "\r\n".
						videoRecordFile = new FileOutputStream(file, true);
						String paths[] = data.getStringArrayExtra("paths");
						videoPath = paths[0];
						for (int i = 0; i < paths.length; i++) {
							videoRecordFile.write((paths[i] + "\r\n")
									.getBytes());
						}
						videoRecordFile.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ischange=true;
				initVideoList(); 
			}
				break;
			case RECORD_VIDEO: { // 录制视频文件

				try {
					File file = new File(GlobalVar.pathVideo + classId
							+ "/" + GlobalVar.fileRecord);

					// The recording's path is appended to the same record file that initVideoList
					// reads.
					FileOutputStream videoRecordFile = new FileOutputStream(file,
							true);
					videoRecordFile.write((videoPath + "\n").getBytes());
					videoRecordFile.close();

					// For example, ".../video123.mp4" gives the thumbnail path ".../video123.jpg".
					// A micro-size frame from the video is saved there.
					String filepath = videoPath.replace(".mp4", ".jpg");
					Bitmap miniThumb = ThumbnailUtils.createVideoThumbnail(
							videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
					DrawableTool.saveBitmap(miniThumb, filepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ischange=true;
				initVideoList();
			}
				break;
			default:
				break;

			}
		}
	}

}
