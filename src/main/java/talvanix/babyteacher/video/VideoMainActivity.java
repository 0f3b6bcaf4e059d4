/*
 * Shows one class's videos as a single list: videos recorded on this device come first, read from
 * the class's record file, and pages of server videos follow. Requests go out through iGetRequest,
 * and their answers come back through the DataSources.GetDataListener callbacks, where the action
 * name picks the handling. pageNo is the state these paths share: any full refresh sets it to 0 so
 * the response rebuilds the local rows, and each successful page moves it forward. Recording, the
 * upload screen, long-press deletion and three broadcast actions all end by asking for the list
 * again.
 */
package talvanix.babyteacher.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.VideoListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.VideoInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.view.MyListView;

public class VideoMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener,
		AbsListView.OnScrollListener {

	/**
	 * Request codes that let onActivityResult tell a camera result apart from an upload-screen
	 * result.
	 */
	private static final int RECORD_VIDEO = 125;
	private static final int UPLOAD_VIDEO = 127;
	/**
	 * Broadcast actions for the receiver; any of these three makes it reload the list from page 0.
	 */
	private static final String COMPLETEACTION = "talvanix.babyvideo.uploadcomplete";
	private static final String DELSUCCESSACTION = "talvanix.babyvideo.delsuccess";
	private static final String EXITACTION = "talvanix.babyvideo.uploadexit";
	/**
	 * Backing list shared with adapterVideo; local rows are inserted first on a page-0 load and
	 * server rows are appended after them.
	 */
	private List<VideoInfoDTO> videoInfoList = new ArrayList<VideoInfoDTO>();
	private Context mContext;
	private MyListView lvVideo;
	private VideoListAdapter adapterVideo;
	/**
	 * Row last clicked or long-clicked; the delete responses remove this exact object, so it must
	 * still be the row the delete was confirmed for.
	 */
	private VideoInfoDTO videoInfo;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	private boolean inLoadDates = false;// 正在加载数据时为 true，防止重复加载
	/**
	 * Next page to request; getdata_complete rebuilds the local rows only when this is 0, and
	 * increments it after each successful list response.
	 */
	private int pageNo = 0;
	private Button btnChoose, btnRecord, btnBack;
	private RelativeLayout rlRecord;
	private String classId;
	private Uri uri = null;
	/**
	 * Output file handed to the camera; it is kept across recreation so onActivityResult can still
	 * record and thumbnail it.
	 */
	private String videoPath;
	/**
	 * Upload record id from a local video's preferences, as a string; "0" stands for no server
	 * record.
	 */
	private String jlbm = "0";
	/**
	 * Local video files read from the class's record file on each page-0 load.
	 */
	private SparseArray<File> VideoList;
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		mContext = this;
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(mContext);
		classId = getClassinfoDTO().getClassid();
		// A screen recreated while the camera records gets back the path the recording goes to.
		if (savedInstanceState != null) {
			videoPath = savedInstanceState.getString("videoPath");
		}

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(COMPLETEACTION);
		filter.addAction(DELSUCCESSACTION);
		filter.addAction(EXITACTION);
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the
		// activity's whole lifetime, also while the upload screen is in front.
		registerReceiver(receiver, filter);

		getView();
		setListener();

		UploadVideoTool.clearVideoPath(mContext, classId);
		// The first request uses page 0, so its response also builds the local rows.
		iGetRequest.p_GetVideolist(getSchoolinfoDTO().getDwid(), classId,
				pageNo);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoPath", videoPath);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void getView() {
		btnChoose = (Button) findViewById(R.id.video_main_choosevideo);
		btnRecord = (Button) findViewById(R.id.video_main_record_btn);
		btnBack = (Button) findViewById(R.id.video_main_back);
		lvVideo = (MyListView) findViewById(R.id.video_main_listview);
		rlRecord = (RelativeLayout) findViewById(R.id.video_main_record_rl);

		// User type "1" loses the record controls; choosing a video stays available.
		if (getLoginInfoDTO().getUsertype().equals("1")) {
			btnRecord.setVisibility(View.GONE);
			rlRecord.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		btnChoose.setOnClickListener(buttonClick);
		btnRecord.setOnClickListener(buttonClick);
		btnBack.setOnClickListener(buttonClick);

		adapterVideo = new VideoListAdapter(videoInfoList, this);
		lvVideo.setAdapter(adapterVideo);
		lvVideo.setOnScrollListener(this);
		lvVideo.setonLoadListener(new MyListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// pageNo already points past the last page received, so this asks for the
				// following page.
				iGetRequest
						.p_GetVideolist(getSchoolinfoDTO().getDwid(),
								getClassinfoDTO().getClassid(), pageNo);
			}
		});

		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Local rows open the upload screen; server rows play from a URL built from the
				// row's filepath.
				videoInfo = videoInfoList.get(position);
				if (videoInfo.isLocalsign()) {
					Intent i = new Intent(VideoMainActivity.this,
							VideoUploadActivity.class);
					i.putExtra("classId", classId);
					startActivityForResult(i, UPLOAD_VIDEO);
				} else {
					String remoteUrl = "http://www.videoserver.example/"
							+ videoInfo.getFilepath();
					Intent intent = new Intent(VideoMainActivity.this,
							BabyVideoPlay.class);
					intent.putExtra("videopath", remoteUrl);
					startActivity(intent);
				}
			}
		});

		lvVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				videoInfo = videoInfoList.get(position);
				// Rows owned by another user id only show a toast, and returning false leaves the
				// long press unconsumed.
				if (!videoInfo.getOwnerid().equals(
						GlobalVar.mloginInfoDTO.getUserid())) {
					Toast.makeText(mContext, "\u60a8\u4e0d\u80fd\u5220\u9664\u522b\u4eba\u4e0a\u4f20\u7684\u89c6\u9891\uff01",
							Toast.LENGTH_LONG).show();
					return false;
				} else {
					String title = videoInfo.getTitle();
					AlertDialog dlg = new AlertDialog.Builder(
							VideoMainActivity.this)
							.setCancelable(false)
							.setTitle("\u7cfb\u7edf\u63d0\u793a")
							.setMessage("\u662f\u5426\u786e\u5b9a\u8981\u5220\u9664\u3010" + title + "\u3011\u89c6\u9891\u5417\uff1f")
							.setPositiveButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (videoInfo.isLocalsign()) {
												// Each local video has its own preferences file
												// named after the video's file name. It holds the
												// upload record "id" (jlbm) and the upload "status".
												SharedPreferences mSharedPref = getApplication()
														.getSharedPreferences(
																new File(
																		videoInfo
																				.getFilepath())
																		.getName(),
																Context.MODE_PRIVATE);
												// getInt falls back to 0, so a video with no stored
												// id yields "0".
												jlbm = String.valueOf(mSharedPref.getInt(
														"id", 0));
												// Without a server record the row is dropped at
												// once, its preferences cleared, and the list
												// reloaded from page 0. For example, a recording
												// that was never uploaded has no "id", so jlbm is
												// "0" and this branch runs.
												if (jlbm.equals("0")
														|| jlbm.equals("")
														|| jlbm == null) {
													videoInfoList
															.remove(position);
													SharedPreferences.Editor mFileEditor = mSharedPref
															.edit();
													mFileEditor.clear();
													mFileEditor.commit();
													pageNo = 0;
													iGetRequest
															.p_GetVideolist(
																	getSchoolinfoDTO()
																			.getDwid(),
																	getClassinfoDTO()
																			.getClassid(),
																	pageNo);
												} else {
													// With a record id, the preferences are cleared and
													// the server is asked to delete it; the row
													// disappears only when BeanDeleteLocalVideo returns
													// state "1".
													SharedPreferences.Editor mFileEditor = mSharedPref
															.edit();
													mFileEditor.clear();
													mFileEditor.commit();
													iGetRequest.p_DeleteLocalVideo(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), jlbm);
												}
												// Runs for both local cases, after the preferences
												// are cleared, passing the file path and the class
												// id.
												try {
													UploadVideoTool
															.delSpecVideoName(
																	videoInfo
																			.getFilepath(),
																	classId);
												} catch (IOException e) {
													e.printStackTrace();
												}

											} else {
												// Server rows need a second match: the row's owner
												// name must equal the login user name.
												String lxid = videoInfo.getVid();
												String owner = videoInfo
														.getOwner();
												if (owner.equals(getLoginInfoDTO().getUsername())) {
													iGetRequest.p_DeleteVideo(
															getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), lxid);
												} else {
													Toast.makeText(mContext, "\u60a8\u4e0d\u80fd\u5220\u9664\u8be5\u89c6\u9891\uff01", Toast.LENGTH_LONG).show();
												}
											}
										}
									})
							.setNegativeButton("\u53d6\u6d88",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					dlg.show();// 显示删除确认对话框
				}
				// True consumes the long press for the delete dialog.
				return true;
			}

		});
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_main_back:
				screenManger.popactivity(VideoMainActivity.this);
				break;
			case R.id.video_main_record_btn:
				// Builds GlobalVar.pathVideo + classId + "/video" + time + ".mp4"; with time
				// string T and class id C this is pathVideo + "C/videoT.mp4". The parent folder is
				// created when the file does not exist so the camera has somewhere to write.
				videoPath = GlobalVar.pathVideo + classId + "/video" + ToolFunc.getTimeStr()
						+ ".mp4";
				File vFile = new File(videoPath);
				if (!vFile.exists()) {
					File vDirPath = vFile.getParentFile();
					vDirPath.mkdirs();
				}
				uri = Uri.fromFile(vFile);
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// MediaStore treats a quality of 1 as high quality.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, RECORD_VIDEO);
				break;
			case R.id.video_main_choosevideo:
				Intent i = new Intent(VideoMainActivity.this,
						VideoUploadActivity.class);
				i.putExtra("classId", classId);
				startActivityForResult(i, UPLOAD_VIDEO);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RECORD_VIDEO:
				try {
					// Appends the recorded path as a line to the class's record file; opening in
					// append mode keeps earlier entries, and page-0 loads read this file back
					// through loadUploadVideoFile.
					File file = new File(GlobalVar.pathVideo + classId + "/"
							+ GlobalVar.fileRecord);
					FileOutputStream videoRecordFile = new FileOutputStream(
							file, true);
					getApplication().getSharedPreferences(new File(videoPath).getName(),
							Context.MODE_PRIVATE);
					videoRecordFile.write((videoPath + "\n").getBytes());
					videoRecordFile.close();

					// 保存视频缩略图
					String filepath = videoPath.replace(".mp4", ".jpg");
					Bitmap miniThumb = ThumbnailUtils.createVideoThumbnail(
							videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
					DrawableTool.saveBitmap(miniThumb, filepath);

				} catch (IOException e) {
					e.printStackTrace();
				}
				// 去上传
				Intent intent = new Intent(
						VideoMainActivity.this,
						VideoUploadActivity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("ischange", true);
				startActivityForResult(intent, UPLOAD_VIDEO);
				break;
			case UPLOAD_VIDEO:
				// The list is reloaded from page 0 only when the upload screen reports a change.
				boolean ischange = data.getBooleanExtra("ischange", false);
				if (ischange) {
					pageNo = 0;
					iGetRequest.p_GetVideolist(getSchoolinfoDTO().getDwid(),
							classId, pageNo);
				}
				break;
			}
		}
	}

	@Override
	public void getdata_start(String action) {
		// Set before the request runs; onScrollStateChanged checks it so a second load is not
		// started.
		inLoadDates = true;
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object list, String action) {
		UtilPublic.LogInfo(mContext, "\u83b7\u53d6\u7684\u6570\u636e->" + list + "<-->" + action);
		try {
			inLoadDates = false;
			// Each action's response is parsed as a JSON object whose "exeustate" object carries
			// the state, where "1" means success, and a message otherwise.
			JSONObject jsonObject = new JSONObject(list.toString());
			if (action.equals("talvanix.babyteacher.bean.BeanGetVideolist")) {
				String state = jsonObject.optJSONObject("exeustate")
						.optString("state");
				if ("1".equals(state)) {
					try {
						// A page-0 response rebuilds the list: it is cleared, local rows are
						// added, and the server page is appended below.
						if (pageNo == 0) {
							videoInfoList.clear();
							VideoList = UploadVideoTool
									.loadUploadVideoFile(GlobalVar.pathVideo
											+ classId + "/"
											+ GlobalVar.fileRecord);
							if (VideoList.size() > 0) {
								System.out.println("localVideoList.size() = "
										+ VideoList.size());
								for (int i = 0; i < VideoList.size(); i++) {
									VideoInfoDTO babyVideoInfo = new VideoInfoDTO();
									// Local entries take the user's id as ownerid and the user's name
									// as owner, with the current time as upload time.
									babyVideoInfo.setOwnerid(getLoginInfoDTO()
											.getUserid());
									babyVideoInfo
											.setTitle(VideoList.valueAt(i)
													.getName());
									// Upload status comes from the video's own preferences file,
									// with the upload-wait action as the default when none is
									// stored.
									babyVideoInfo
											.setDealVideoSign(getApplication()
													.getSharedPreferences(
															VideoList.valueAt(i)
																	.getName(),
															Context.MODE_PRIVATE)
													.getString(
															"status",
															"talvanix.babyvideo.uploadwait"));
									babyVideoInfo
											.setOwner(getLoginInfoDTO()
													.getUsername());
									String path = VideoList.valueAt(i)
											.getAbsolutePath();
									// Cover path derived the same way onActivityResult saves the
									// thumbnail.
									String jpg = path.replace(".mp4", ".jpg");
									babyVideoInfo.setCover(jpg);
									babyVideoInfo.setFilepath(path);
									babyVideoInfo.setFilename(VideoList
											.valueAt(i).getName());
									babyVideoInfo
											.setUptime(ToolFunc.getTimeStr());
									babyVideoInfo.setLocalsign(true);
									videoInfoList.add(babyVideoInfo);
								}
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					// On later pages server rows are only appended to what is already shown.
					JSONArray jsonArray = jsonObject
							.optJSONArray("videolist");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							VideoInfoDTO dto = new VideoInfoDTO();
							dto.setVid(object.optString("vid"));
							dto.setTitle(object.optString("title"));
							dto.setCover(object.optString("cover"));
							dto.setOwner(object.optString("owner"));
							dto.setOwnerid(object.optString("ownerid"));
							dto.setFilepath(object
									.optString("filepath"));
							dto.setUptime(object
									.optString("uptime"));
							dto.setIfview(object
									.optString("ifview"));
							dto.setIfgood(object
									.optString("ifgood"));
							videoInfoList.add(dto);
						}
					}
					// The server pages in tens. A full page of 10 leaves "more data" on; any
					// shorter page, an empty or absent videolist too, turns it off.
					if (jsonArray == null || jsonArray.length() != 10) {
						lvVideo.setHasmovedata(false);
					} else {
						lvVideo.setHasmovedata(true);
					}
					// Called after the has-more flag is set, so the list footer reflects the new
					// state.
					lvVideo.onLoadComplete();
					adapterVideo.notifyDataSetChanged();
					// Only reached on state "1", so a failed page is asked for again with the same
					// number.
					pageNo++;
				} else {
					Toast.makeText(
							mContext,
							jsonObject.optJSONObject("exeustate")
									.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("talvanix.babyteacher.bean.BeanDeleteVideo")) {
				String state = jsonObject.optJSONObject("exeustate")
						.optString("state");
				if ("1".equals(state)) {
					// Removes the row saved in videoInfo when the delete was confirmed, then
					// redraws.
					videoInfoList.remove(videoInfo);
					adapterVideo.notifyDataSetChanged();
					Toast.makeText(mContext, "\u5220\u9664\u670d\u52a1\u5668\u89c6\u9891\u6210\u529f\uff01", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(
							mContext,
							jsonObject.optJSONObject("exeustate")
									.optString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} else if (action.equals("talvanix.babyteacher.bean.BeanDeleteLocalVideo")) {
				String state = jsonObject.optJSONObject("exeustate")
						.optString("state");
				if ("1".equals(state)) {
					// Same removal for a local video whose server record was deleted.
					videoInfoList.remove(videoInfo);
					adapterVideo.notifyDataSetChanged();
					Toast.makeText(mContext, "\u5220\u9664\u672c\u5730\u89c6\u9891\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							mContext,
							jsonObject.optJSONObject("exeustate")
									.optString("msg"),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			// A parse failure reports an error, and getdataok(MyHandle.GETDATA_OK) below still runs afterwards.
			getdata_err(action);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String action) {
		// Clears the loading flag so the next scroll to the bottom can request again.
		inLoadDates = false;
		myHandle.getdataok(MyHandle.ERROR);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row visible and no load in flight, onLoad runs the
		// OnLoadListener set in setListener.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!inLoadDates) {
					lvVideo.onLoad();
				}
			}
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(COMPLETEACTION)
					|| intent.getAction().equals(DELSUCCESSACTION)
					|| intent.getAction().equals(EXITACTION)) {
				// Going back to page 0 makes the response rebuild the local rows as well, picking
				// up upload or delete changes.
				pageNo = 0;
				iGetRequest.p_GetVideolist(getSchoolinfoDTO().getDwid(),
						getClassinfoDTO().getClassid(), pageNo);
			}
		}

	}

}
