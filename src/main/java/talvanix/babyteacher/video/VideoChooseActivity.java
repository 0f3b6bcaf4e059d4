/*
 * Lets the user pick local .mp4 videos from a grid and returns their paths to the calling
 * activity. onCreate prepares the selection list and starts a worker thread that scans the app's
 * video folder and then the camera folder, writing a JPEG thumbnail beside each video found. When
 * the scan ends, a Handler message runs dealVideoListInfo on the main thread, which builds the
 * grid adapter. Selections are kept in choose, which is passed to the adapter, and the OK button
 * turns them into file paths from allVideoList.
 */
package talvanix.babyteacher.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.adapter.VideoChooseListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.VideoInfoDTO;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.value.GlobalVar;

public class VideoChooseActivity extends AbstractTemplateActivity {
	private Context mContext;
	private GridView gridView;
	private Button btnBack;
	private Button btnSure;
	private MyHandle myHandle;
	private VideoChooseListAdapter adapter;
	private String userid;

	private List<String> choose;

	/**
	 * Static and replaced in each onCreate; the indexes held in choose are positions in this list.
	 */
	public static List<VideoInfoDTO> allVideoList = null;

	private int screen = 0;

	// 扫描完成后刷新列表
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dealVideoListInfo();
		}
	};

	// 在子线程中扫描视频文件
	Runnable runnable = new Runnable() {
		public void run() {
			getVideoListInfo();
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_choose_main);
		mContext = this;
		myHandle = new MyHandle(this);
		userid = this.getLoginInfoDTO().getUserid();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen = dm.widthPixels;

		choose = new ArrayList<String>();
		// "-1" is a marker at position 0 and real picks follow it; the OK button reads only
		// entries after it.
		choose.add("-1");

		allVideoList = new ArrayList<VideoInfoDTO>();
		initView();
		new Thread(runnable).start();

	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.video_choose_main_gridview);
		btnBack = (Button) findViewById(R.id.video_choose_main_back);
		btnSure = (Button) findViewById(R.id.video_choose_main_ok);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A cancel also returns RESULT_OK; the caller tells it apart by isok being 0.
				intent.putExtra("isok", 0);
				setResult(RESULT_OK, intent);
				screenManger.popactivity(VideoChooseActivity.this);
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: choose ["-1","0","3"] returns the paths of videos 0 and 3, while ["-1"]
				// alone shows a toast.
				if (Integer.parseInt(choose.get(choose.size() - 1)) != -1) {
					String[] paths = new String[choose.size() - 1];

					for (int i = 1; i < choose.size(); i++) {
						paths[i - 1] = allVideoList
								.get(Integer.parseInt(choose.get(i)))
								.getFilepath();
					}
					Intent intent = new Intent();
					intent.putExtra("isok", 1);
					intent.putExtra("paths", paths);
					setResult(RESULT_OK, intent);
					screenManger.popactivity(VideoChooseActivity.this);
				} else {
					Toast.makeText(mContext, "请选择视频", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void getVideoFile(final List<VideoInfoDTO> list, File file) {
		file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				String name = file.getName();
				// The extension is everything after the first dot, so "clip.v2.mp4" gives
				// ".v2.mp4" and is skipped; only names with no dot are checked as folders and
				// scanned recursively.
				int i = name.indexOf('.');
				if (i != -1) {
					if (name.substring(i).equalsIgnoreCase(".mp4")) {
						VideoInfoDTO vi = new VideoInfoDTO();
						vi.setFilename(file.getName());
						vi.setFilepath(file.getAbsolutePath());
						String filename = UploadVideoTool
								.getFileNameNoEx(file.getName());
						Bitmap miniThumb = ThumbnailUtils
								.createVideoThumbnail(
										file.getAbsolutePath(),
										Thumbnails.MICRO_KIND);
						// The thumbnail path is the video's folder plus the name from
						// UploadVideoTool.getFileNameNoEx and ".jpg".
						String path = file.getParentFile().getAbsolutePath()
								+ "/" + filename + ".jpg";
						try {
							saveBitmap(miniThumb, path);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The cover is set to the thumbnail path even when saveBitmap wrote no
						// file.
						vi.setCover("file://" + path);
						list.add(vi);
						// The results are gathered through the list; the array listFiles builds
						// from these return values is not used.
						return true;
					}
				} else {
					if (file.isDirectory()) {
						getVideoFile(list, file);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 保存位图到本地
	 * 
	 * @param bitmap
	 * @param path
	 *            本地路径
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// An existing file is kept as is, so each thumbnail is written once. A video no frame can be
		// read from has no thumbnail (null) and gets no file.
		if (bitmap != null && !file.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 100; the stream is flushed and closed only when compress returns
				// true.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 子线程操作
	 */
	private void getVideoListInfo() {
		// 发送成功与否的请求
		myHandle.getdataok(MyHandle.START);
		File f = new File(GlobalVar.pathVideo);
		try {
			this.getVideoFile(allVideoList, f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each folder is scanned in its own try block, so an error in the first scan does not stop
		// the second.
		File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/");
		try {
			this.getVideoFile(allVideoList, PHOTO_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载视频列表信息到GridView中
	 */
	private void dealVideoListInfo() {
		// 发送成功与否的请求
		myHandle.getdataok(MyHandle.GETDATA_OK);

		// The adapter is given the same choose list that the OK button reads, along with the
		// screen width measured in onCreate.
		adapter = new VideoChooseListAdapter(mContext, allVideoList, choose,
				screen);
		gridView.setAdapter(adapter);
	}
}
