/*
 * Shows a paged list of photo albums, switching between all albums and the user's own, and starts
 * album creation and deletion, camera capture and photo upload. Requests go out through
 * iGetRequest. Replies come back to getdata_start, getdata_complete and getdata_err, and
 * getdata_complete dispatches on the reply's bean name. getData and the callbacks share pageNo,
 * showStart and inLoadDates: getData sends nothing while inLoadDates is set, and each successful
 * list reply advances pageNo. Camera and chooser results are handed to the LoadPhotoAvtivity or
 * LoadMorePhotoAvtivity screens, and an ok result there reloads page 0.
 */
package talvanix.babyteacher.photo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.HappyPhotoGalleryListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.view.MyListView;
import talvanix.babyteacher.view.MyListView.OnLoadListener;

public class HappyPhotoMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener, OnScrollListener{
	private Context mContext;
	private MyHandle myHandle;
	private IGetRequest iGetRequest;
	
	private Button btnBack;
	private Button btnMyAlbum;
	private LinearLayout linearBtn;
	
	private Button btnNewGallery; 
	private Button btnCamera; 
	private Button btnUploadPhoto; 
	
	private MyListView lvAlbum;
	private HappyPhotoGalleryListAdapter adapterAlbum;
	
	/**
	 * Request codes for startActivityForResult; they are distinct so that onActivityResult can
	 * tell which screen is answering.
	 */
	private final int CAMERA_PHOTO = 101;//相机拍摄的照片
	private final int UPLOAD_PHOTO = 102;//上传照片
	private final int CHOOSE_PHOTO = 105;//选择照片
	private final int ALBUM_BROWSE = 104;
	/**
	 * Paths of the images chosen for upload; index_paths indexes into it while successive
	 * BeanUploadImg replies chain the next upload.
	 */
	String[] paths_selpic;
	/**
	 * The page to request next. At 0, the next successful list reply replaces albumInfoList
	 * instead of appending to it.
	 */
	private int pageNo = 0;
	/**
	 * True from getdata_start until getdata_complete or getdata_err; while true, getData and the
	 * scroll trigger do nothing.
	 */
	private boolean inLoadDates = false;
	private List<AlbumInfoDTO> albumInfoList = new ArrayList<AlbumInfoDTO>();
	/**
	 * File name the camera writes to. It is kept in the instance state so it survives if the
	 * activity is recreated.
	 */
	private String photoname = null;
	
	/**
	 * Passed unchanged as the student argument of p_UploadImg.
	 */
	String stuids = null;
	String stunames = null;
	
	/**
	 * Whether getdata_start shows the START indicator. getData clears it for pages after the
	 * first, and each completed reply sets it again.
	 */
	boolean showStart = true;
	private boolean isMyAlbum = false;
	private int index;//待删除的相册位置
	private int index_paths;//待发送的图片
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happyphoto_main);
		mContext = this;
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(mContext);
		// A camera result can reach a recreated instance, so the saved file name is restored
		// before any result arrives.
		if (savedInstanceState != null) {
			photoname = savedInstanceState.getString("photoname");
		}
		
		getView();
		setListener();
		
		// For login user type "1" the linearBtn button row is hidden.
		if(getLoginInfoDTO().getUsertype().equals("1")) {
			linearBtn.setVisibility(View.GONE);
		}
		// The first request is in all-albums mode at page 0, with the indicator shown because
		// showStart starts true.
		getData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlast this screen; the name of its output file is needed on return.
		outState.putString("photoname", photoname);
	}
	
	private void getView() {
		btnBack = (Button) findViewById(R.id.happyphoto_main_back);
		btnMyAlbum = (Button) findViewById(R.id.happyphoto_main_myalbum);

		btnNewGallery = (Button) findViewById(R.id.happyphoto_main_newgallery_btn);
		btnCamera = (Button) findViewById(R.id.happyphoto_main_camera_btn);
		btnUploadPhoto = (Button) findViewById(R.id.happyphoto_main_upload_photo_btn);
		
		lvAlbum = (MyListView)findViewById(R.id.happyphoto_main_gallery_listview);
		linearBtn = (LinearLayout)findViewById(R.id.happyphoto_main_btn_linear);
	}

	private void setListener() {
		btnBack.setOnClickListener(buttonClick);
		btnMyAlbum.setOnClickListener(buttonClick);

		btnNewGallery.setOnClickListener(buttonClick);
		btnCamera.setOnClickListener(buttonClick);
		btnUploadPhoto.setOnClickListener(buttonClick);
		
		// The adapter is given albumInfoList itself, so clearing, appending or removing entries
		// shows after notifyDataSetChanged.
		adapterAlbum = new HappyPhotoGalleryListAdapter(albumInfoList,mContext,this);
		lvAlbum.setAdapter(adapterAlbum);
		lvAlbum.setOnScrollListener(this);
		lvAlbum.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// The position is sent with the album and comes back in the ALBUM_BROWSE result,
				// which updates the same entry in place.
				AlbumInfoDTO albumInfo = albumInfoList.get(pos);
				
				Intent intent = new Intent(mContext,AlbumPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pos", pos);
				bundle.putSerializable("album", albumInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent,ALBUM_BROWSE);
			}
			
		});
		
		lvAlbum.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Deleting is offered only in my-album mode, where the long press is consumed so the
				// item click does not also open the album.
				if(isMyAlbum){
					index = pos;
					// The album id is captured now, so confirming the dialog deletes the album
					// that was pressed.
					final String xcid = albumInfoList.get(pos).getAid();
					final AlertDialog dlg = new AlertDialog.Builder(mContext)
							.create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.dlg_messagebox);
					TextView nr = (TextView) window
							.findViewById(R.id.dlg_messagebox_nr);
					Button ok = (Button) window
							.findViewById(R.id.dlg_messagebox_sure);
					Button cancel = (Button) window
							.findViewById(R.id.dlg_messagebox_cancel);
					nr.setText("确认要删除该相册吗？");
					ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
							// The list entry is removed only when the BeanDelXc reply reports
							// success, at the position saved in index.
							iGetRequest.p_DelXc(getSchoolinfoDTO().getDwid(),
									getLoginInfoDTO().getUserid(), xcid);
						}
					});
					cancel.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
				}
				return isMyAlbum;
			}
		});
		
		lvAlbum.setonLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				// pageNo was already advanced by the last successful reply, so this requests the
				// following page.
				getData();
			}
		});
	}
	
	private OnClickListener buttonClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.happyphoto_main_back :
				screenManger.popactivity(HappyPhotoMainActivity.this);
				break;
			case R.id.happyphoto_main_myalbum :
				// The button text names the other mode, the one the next tap switches to. Paging
				// resets so the list is replaced from page 0 with the indicator shown. The reload
				// is skipped if a request is already running; that request's reply, of the mode
				// left, then asks for the new mode's list instead.
				isMyAlbum = !isMyAlbum;
				if(isMyAlbum) {
					btnMyAlbum.setText("全部相册");
				} else {
					btnMyAlbum.setText("我的相册");
				}
				pageNo = 0;
				showStart = true;
				getData();
				break;
			case R.id.happyphoto_main_newgallery_btn :
				final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.newalbumdialog);
				Button ok = (Button)window.findViewById(R.id.new_album_sure);
				final EditText etName = (EditText)window.findViewById(R.id.new_album_name);
				final EditText etDesc = (EditText)window.findViewById(R.id.new_album_desc);
				ok.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String title=etName.getText().toString();
						if(title.equals("")||title==null){
							Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
						}else{
							dlg.cancel();
							// A successful BeanAddAlbum reply reloads the list from page 0.
							iGetRequest.p_AddAlbum(getSchoolinfoDTO().getDwid(),
									getLoginInfoDTO().getUserid(), getClassinfoDTO().getClassid(), 
									etName.getText().toString().trim(), etDesc.getText().toString().trim());				
						}
					}			
				});	
				Button cancel = (Button)window.findViewById(R.id.new_album_cancel);
				cancel.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}			
				});	
				
				// An AlertDialog window sets FLAG_ALT_FOCUSABLE_IM by default, which keeps the
				// soft keyboard from appearing; clearing it lets the two EditTexts get typed
				// input.
				dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				break;
			case R.id.happyphoto_main_camera_btn :
				// Capture runs only when external storage is mounted, because the photo is written
				// to a file under that directory.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// 生成路径
						File dir = new File(FileUtils.getphotoStorageDirectory());
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 给资源命名
						photoname = (new Date().getTime()) + ".jpg";
						File file = new File(dir, photoname);
						Uri imageUri = Uri.fromFile(file);
						// 通知相机把新拍的照片放在这个路径里
						captureIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(captureIntent, CAMERA_PHOTO);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "没有找到储存目录", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(mContext, "没有储存卡，请插入存储卡后使用该功能",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.happyphoto_main_upload_photo_btn :
				Intent intent = new Intent(mContext, ChoosePhotoActivity.class);
				intent.putExtra("isselone", "0");
				intent.putExtra("isupload","0");
				startActivityForResult(intent, CHOOSE_PHOTO);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled; any other result goes straight to the superclass
		// call.
		if (resultCode == RESULT_OK) {
			Intent intent = null;
			switch (requestCode) {
			case ALBUM_BROWSE: {
				// With isok 1, the browsed album's like state, like count, comments, view count
				// and title are copied into the existing entry, so its place in the list stays the
				// same.
				int ok = data.getIntExtra("isok", 0);
				if(ok==1) {
					AlbumInfoDTO albumResult = (AlbumInfoDTO) data.getSerializableExtra("album");
					int pos = data.getIntExtra("pos", 0);
					AlbumInfoDTO target = albumInfoList.get(pos);
					target.setIfgood(albumResult.getIfgood());
					target.setGood(albumResult.getGood());
					target.setPllist(albumResult.getPllist());
					target.setView(albumResult.getView());
					target.setTitle(albumResult.getTitle());
					adapterAlbum.notifyDataSetChanged();
				}
				break;
			}
			case CAMERA_PHOTO: {
				paths_selpic = new String[1];
				// The path is rebuilt from the storage directory and photoname, the file the
				// camera was told to write.
				paths_selpic[0] = FileUtils.getphotoStorageDirectory()
						+ photoname;
				intent = new Intent(mContext, LoadPhotoAvtivity.class);
				intent.putExtra("path", paths_selpic[0]);
				intent.putExtra("name", photoname);
				// "c_001" is the same menu id that getdata_complete passes to p_UploadImg when it
				// chains the next image.
				intent.putExtra("menuid", "c_001");
				startActivityForResult(intent, UPLOAD_PHOTO);
				break;
			}
			case CHOOSE_PHOTO: {
				int ok = data.getIntExtra("isok", 0);
				if(ok==1){
					paths_selpic = data.getStringArrayExtra("path");
					// The upload counter restarts. One selected path goes to LoadPhotoAvtivity and
					// several go to LoadMorePhotoAvtivity.
					index_paths = 0;
					if (paths_selpic.length == 1) {
						intent = new Intent(mContext, LoadPhotoAvtivity.class);
						intent.putExtra("path", paths_selpic[0]);
						intent.putExtra("name", photoname);
						intent.putExtra("menuid", "c_001");
						startActivityForResult(intent, UPLOAD_PHOTO);
					} else {
						intent = new Intent(mContext,LoadMorePhotoAvtivity.class);
						intent.putExtra("path", paths_selpic);
						intent.putExtra("menuid", "c_001");
						startActivityForResult(intent, UPLOAD_PHOTO);
					}
				}
				break;
			}
			case UPLOAD_PHOTO: {
				// An upload screen that reports isok 1 causes a reload from page 0, so new photos
				// appear in the list.
				int ok = data.getIntExtra("isok", 0);
				if (ok == 1) {
					pageNo = 0;
					getData();
				}
				break;
			}
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
}
	
	/**
	 * Requests page pageNo of the current mode, but only if no request is in flight. For example,
	 * after the first page loads, pageNo is 1; a scroll to the end calls this with showStart
	 * cleared, so no START indicator appears; the reply appends the page and pageNo becomes 2.
	 */
	public void getData(){
		if(!inLoadDates){
			if(pageNo>0)
				showStart = false;
			if(isMyAlbum)
				iGetRequest.p_GetMyAlbumListEx(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), pageNo);
			else
				iGetRequest.p_GetAlbumlist(getSchoolinfoDTO().getDwid(), 
												   getLoginInfoDTO().getUserid(),
												   getClassinfoDTO().getClassid(),
												   pageNo);
		}
	}
	
	@Override
	public void getdata_start(String name) {
		if(showStart)
			myHandle.getdataok(MyHandle.START);
		// The flag is set when the request starts and cleared only by getdata_complete or
		// getdata_err.
		inLoadDates = true;
	}

	@Override
	public void getdata_complete(Object result, String name) {
		
		UtilPublic.LogInfo(mContext, "获取的数据->"+result+"<-->"+name);
		inLoadDates = false;
		// showStart is restored so that the next page-0 request shows the indicator again.
		showStart = true;
		try {
			JSONObject jsonObject = new JSONObject(result.toString());			
			// A list reply is used only if its bean name matches the current mode. For example,
			// with isMyAlbum true, a BeanGetAlbumlist reply goes to the next branch instead.
			if (name.equals(isMyAlbum ? "talvanix.babyteacher.bean.BeanGetMyAlbumListEx" : "talvanix.babyteacher.bean.BeanGetAlbumlist")) {
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					// pageNo is advanced only on success, so after a failed page the next load
					// asks for the same page again.
					if(pageNo == 0) {
						albumInfoList.clear();
					}
					pageNo++;
					AlbumParseData.parseAlbum(jsonObject, albumInfoList);
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
				
				// If "albumlist" is missing, getJSONArray throws and the catch below reports an
				// error. An empty page turns off further loading.
				JSONArray albumlist = jsonObject.getJSONArray("albumlist");
				if (albumlist.length() <= 0) {
					lvAlbum.setHasmovedata(false);
				} else {
					lvAlbum.setHasmovedata(true);
				}
				lvAlbum.onLoadComplete();
				adapterAlbum.notifyDataSetChanged();
			} else if (name.equals("talvanix.babyteacher.bean.BeanGetAlbumlist") || name.equals("talvanix.babyteacher.bean.BeanGetMyAlbumListEx")) {
				// A reply for the mode the user has just left: the current mode's list is loaded.
				getData();
			} else if (name.equals("talvanix.babyteacher.bean.BeanUploadImg")) {
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					// Each successful BeanUploadImg reply moves to the next path and uploads it
					// resized. For example, with 3 paths, the replies send paths 1 and 2, and the
					// third reply makes index_paths 3, which goes to the else branch.
					index_paths++;
					if(index_paths < paths_selpic.length){
						String path = paths_selpic[index_paths];
						try{
							String sendContent = DrawableTool.resize_img_ex(path);
							// If resize_img_ex returns null, no upload is sent, so the chain stops
							// at this image.
							if(sendContent==null){
								Toast.makeText(mContext, "内存不足，请清理内存", Toast.LENGTH_LONG).show();
							} else {
								iGetRequest.p_UploadImg(sendContent, "c_001", getSchoolinfoDTO().getDwid(),
								   		        getLoginInfoDTO().getUserid(), getClassinfoDTO().getClassid(), stuids,
								   		        UploadVideoTool.getExtensionName(path), "1");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						// After the last image, other screens are notified through the
						// "photo_updated" broadcast. Page 0 of the list of the current mode is
						// then requested through getData.
						Intent intent = new Intent();  
						intent.setAction("photo_updated");  
						mContext.sendBroadcast(intent);
						Toast.makeText(mContext, "发送成功！", Toast.LENGTH_SHORT).show();
						pageNo = 0;
						getData();
					}
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			} else if (name.equals("talvanix.babyteacher.bean.BeanAddAlbum")) {
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext, "新建成功", Toast.LENGTH_SHORT).show();
					pageNo = 0;
					getData();
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			} else if (name.equals("talvanix.babyteacher.bean.BeanDelXc")) {
				if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext, "删除相册成功！", Toast.LENGTH_SHORT).show();
					// The entry is removed at the position saved when the album was long-pressed.
					albumInfoList.remove(index);
					adapterAlbum.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {		
			// A reply that cannot be parsed is handled as a failed request: the loading flag is
			// cleared and loading more is turned off.
			getdata_err(name);
			e.printStackTrace();
		}
		
		// GETDATA_OK is sent after every reply, including those that took the error path above.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String name) {
		myHandle.getdataok(MyHandle.ERROR);
		inLoadDates = false;
		// After an error, loading more stays off until a later list reply turns it back on.
		lvAlbum.setHasmovedata(false);
		lvAlbum.onLoadComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row visible and no request pending, lvAlbum.onLoad is
		// called to fetch the next page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (!inLoadDates) {
					lvAlbum.onLoad();
				} 
			}
		}
	}
	
}
