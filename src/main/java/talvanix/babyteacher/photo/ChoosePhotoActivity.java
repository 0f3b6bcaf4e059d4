/*
 * Lists the albums of photos found under the DCIM folders of the primary and secondary external
 * storage, and lets the user open one to pick photos from it. initView puts an empty recent-photos
 * entry at index 0 of phoneImageDirList, adds images lying directly in DCIM on the main thread,
 * and hands each DCIM subfolder to a shared four-thread pool. getFileList scans each subfolder and
 * posts a finished album to handler, which appends it, merges its photos into the recent entry and
 * refreshes the adapter. Picking an album starts ChoosePhotoListActivity, and its result is
 * relayed to this screen's caller through onActivityResult and back.
 */
package talvanix.babyteacher.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.PhoneImageDir;
import talvanix.babyteacher.dto.PhoneImageInfo;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.SdCardUtils;
import talvanix.babyteacher.value.PublicValue;

/**
 * 选择的图片
 */
public class ChoosePhotoActivity extends AbstractTemplateActivity {
	private Context mContext;
	private Button back;
	private ListView listView;
	/**
	 * Reads phoneImageDirList itself rather than a copy, so albums appended later appear after
	 * notifyDataSetChanged.
	 */
	private choosephotoAdapter adapter;
	private MyHandle myHandle;
	/**
	 * Request code used for ChoosePhotoListActivity; onActivityResult handles only this code.
	 */
	private final int CHOOSE_PHOTO = 101;
	private String isSelOne = "0";// 0所有图片 1只有一张图片
	/**
	 * Passed on unchanged to ChoosePhotoListActivity; onCreate overwrites this default with the
	 * extra, which is null when the caller sent none.
	 */
	private String isUpload="0";
	/**
	 * Paths returned by ChoosePhotoListActivity in multi-select mode, sent on by back(1).
	 */
	private String[] paths;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosephoto_main);
		mContext = this;
		myHandle = new MyHandle(ChoosePhotoActivity.this);
		
		// Any value other than "1" behaves as multi-select, because onActivityResult only tests
		// for "1".
		isSelOne = getIntent().getStringExtra("isselone");
		if (isSelOne == null) {
			isSelOne = "0";
		}
		isUpload=getIntent().getStringExtra("isupload");
		initView();
	}

	private void initView() {
		back = (Button) findViewById(R.id.choosephoto_main_title_back);
	
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 back(0);
			}
		});

		listView = (ListView) findViewById(R.id.choosephoto_main_listview);
		adapter = new choosephotoAdapter(mContext, phoneImageDirList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies just the paths of the tapped album; for index 0 this is the merged recent
				// list of at most 50 entries.
				List<PhoneImageInfo> imageList = phoneImageDirList
						.get(position).getPhotos();
				List<String> images = new ArrayList<String>();
				for (int i = 0; i < imageList.size(); i++) {
					images.add(imageList.get(i).getPhotoPath());
				}
				Intent intent = new Intent(ChoosePhotoActivity.this,
						ChoosePhotoListActivity.class);
				intent.putExtra("isselone", isSelOne);
				intent.putExtra("isupload", isUpload);
				intent.putExtra("name", phoneImageDirList.get(position)
						.getNameDir());
				intent.putStringArrayListExtra("photolist",
						(ArrayList<String>) images);
				startActivityForResult(intent, CHOOSE_PHOTO);
			}
		});
		listView.setAdapter(adapter);
		// The "最近图片" entry is added before any scan task starts, of either card, so it sits at
		// index 0, where the handler expects it.
		createRecentDir_Ex();
		// Without a mounted card the user is told so and back(0) is called; the secondary card
		// below is still checked.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(FileUtils.mSdRootPath + "/DCIM");
			File[] files = file.listFiles();
			if (files != null) {
				// 记录最后一个子目录的位置
				int indexs = 0;
				// Only subfolders get a scan task, and the one at the highest index is flagged as
				// last so that its task reports completion through myHandle.
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isFile()) {
						indexs = i;
					}
				}
				// 第一次遍历文件夹
				for (int i = 0; i < files.length; i++) {
					// Copied into final locals because the anonymous Runnable can only capture
					// final values.
					final int tempindex = i;
					if (!files[i].isFile()) {
						final int indexs2 = indexs;
						getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								getFileList(files[tempindex], indexs2 == tempindex ? true : false);

							}
						});
					} else if (isImage(files[i]) && files[i].length() > 10000) {
						// Image files over 10000 bytes lying directly in DCIM go into an album
						// keyed by the DCIM path, which is created on the first hit. This runs on
						// the main thread, as handler does, and applies no 10 MB limit, unlike
						// getFileList.
						int dirIndex = containsFile(file.getPath());
						if (dirIndex != -1) {
							List<PhoneImageInfo> list = phoneImageDirList.get(dirIndex).getPhotos();
							addFile(list, files[i]);
							phoneImageDirList.get(dirIndex).setPhotos(list);
						} else {
							List<PhoneImageInfo> list = new ArrayList<PhoneImageInfo>();
							addFile(list, files[i]);
							PhoneImageDir dir = new PhoneImageDir();
							dir.setPath(file.getPath());
							dir.setNameDir(file.getName());
							dir.setMinipic(files[i].getPath());
							dir.setPhotos(list);
							phoneImageDirList.add(dir);
						}
					}
				}
			}
		} else {
			Toast.makeText(mContext, "没有储存卡，请插入存储卡后使用该功能", Toast.LENGTH_LONG).show();
			back(0);
		}

		// The second card's DCIM is scanned the same way; its root images get their own album
		// because containsFile matches on the full path.
		String sd2 = SdCardUtils.getSecondExterPath();
		if (sd2 != null) {
			File file = new File(sd2 + "/DCIM");
			File[] files = file.listFiles();
			if (files != null) {
				// 记录最后一个子目录的位置
				int indexs = 0;
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isFile()) {
						indexs = i;
					}
				}
				// 第一次遍历文件夹
				for (int i = 0; i < files.length; i++) {
					final int tempindex = i;
					if (!files[i].isFile()) {
						final int indexs2 = indexs;
						getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								getFileList(files[tempindex], indexs2 == tempindex ? true : false);

							}
						});
					} else if (files[i].length() > 10000 && isImage(files[i])) {
						int dirIndex = containsFile(file.getPath());
						if (dirIndex != -1) {
							List<PhoneImageInfo> list = phoneImageDirList.get(dirIndex).getPhotos();
							addFile(list, files[i]);
							phoneImageDirList.get(dirIndex).setPhotos(list);
						} else {
							List<PhoneImageInfo> list = new ArrayList<PhoneImageInfo>();
							addFile(list, files[i]);
							PhoneImageDir dir = new PhoneImageDir();
							dir.setPath(file.getPath());
							dir.setNameDir(file.getName());
							dir.setMinipic(files[i].getPath());
							dir.setPhotos(list);
							phoneImageDirList.add(dir);
						}
					}
				}
			}
		}
	}

	/**
	 * 物理按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key (repeat count 0) leaves through back(0) and returns
		// false; held repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back(0);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 返回
	 */
	public void back(int ok) {
		// Always reports RESULT_OK, so callers must read isok: 1 means photos were chosen, and
		// only then is the path array attached.
		Intent intent = new Intent();
		intent.putExtra("isok", ok);
		if(ok==1){
			intent.putExtra("path", paths);
		}
		setResult(RESULT_OK, intent);
		screenManger.popactivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result whose isok is not 1 leaves this screen open, so another album can be
		// opened.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PHOTO:
				// In single mode the one path String is passed straight through; in multi mode the
				// array is stored in paths and sent by back(1).
				if(isSelOne.equals("1")){
					int ok = data.getIntExtra("isok", 0);
					if (ok == 1) {
						String path = data.getStringExtra("path");
						Intent intent = new Intent();
						intent.putExtra("isok", ok);
						intent.putExtra("path", path);
						setResult(RESULT_OK, intent);
						screenManger.popactivity(this);
					}
				}else{
					int ok = data.getIntExtra("isok", 0);
					if (ok == 1) {
						paths = data.getExtras().getStringArray("path");
						back(ok);
					}
				}
				
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Working lists of the whole-card scan run by runnable_getPhoto: pathDirList holds folders
	 * with at least one image, images the raw paths, and images_sort the same paths newest first.
	 */
	private List<String> pathDirList = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	private List<String> images_sort = new ArrayList<String>();
	/**
	 * Album entries shown by the adapter; index 0 is the recent-photos entry.
	 */
	private List<PhoneImageDir> phoneImageDirList = new ArrayList<PhoneImageDir>();

	/**
	 * Walks filePath recursively, collecting files ending in .jpg, .gif, .bmp or .png
	 * (case-sensitive) and recording each folder that directly holds one. Hidden folders are
	 * skipped, and an exception ends only the folder level where it occurs, after printing the
	 * trace.
	 */
	public void getFileDir(String filePath) {
		try {
			File f = new File(filePath);
			File[] files = f.listFiles();// 列出所有文件
			if (files != null) {
				int count = files.length;// 文件个数
				for (int i = 0; i < count; i++) {
					File file = files[i];
					String childPath = file.getAbsolutePath();
					if (file.isFile()) {
						if (!childPath.endsWith(".jpg")&&!childPath.endsWith(".gif")&&!childPath.endsWith(".bmp")&&!childPath.endsWith(".png")) {
							continue;
						}
						images.add(childPath);
						if (!pathDirList.contains(filePath)) {
							pathDirList.add(filePath);
						}
					} else {
						boolean directory = file.isDirectory();
						if (!file.isHidden() & directory) {
							getFileDir(childPath);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Insertion sort by lastModified, newest first: for times 5, 9, 7, images_sort becomes [5],
	 * then [9, 5], then [9, 7, 5]. Equal times keep scan order, and each comparison reads the
	 * file's time again.
	 */
	private void sortImages() {
		for (int i = 0; i < images.size(); i++) {
			String path = images.get(i);
			File f = new File(path);
			long l = f.lastModified();
			int j;
			for (j = 0; j < images_sort.size(); j++) {
				String path1 = images_sort.get(j);
				File f1 = new File(path1);
				long l1 = f1.lastModified();
				if (l > l1) {
					images_sort.add(j, path);
					break;
				}
			}
			if (j >= images_sort.size()) {
				images_sort.add(path);
			}
		}
	}

	/**
	 * Builds the recent-photos album from images_sort; the check after each add stops at index
	 * 199, so it keeps at most the 200 newest photos, with the first one as the thumbnail.
	 */
	private void createRecentDir() {
		PhoneImageDir dir = new PhoneImageDir();
		dir.setPath("");
		dir.setNameDir("最近图片");
		for (int j = 0; j < images_sort.size(); j++) {
			String filePath = images_sort.get(j);
			if (dir.getPhotos().size() == 0) {
				dir.setMinipic(filePath);
			}
			PhoneImageInfo image = new PhoneImageInfo();
			image.setPhotoPath(filePath);
			image.setSelected(false);
			dir.getPhotos().add(image);
			if (j >= 199) {
				break;
			}
		}
		dir.setPhotoCount(dir.getPhotos().size());
		phoneImageDirList.add(dir);
	}

	/**
	 * Creates one album per folder in pathDirList, named after the text following its last "/".
	 */
	private void createImageDir() {
		for (int i = 0; i < pathDirList.size(); i++) {
			PhoneImageDir dir = new PhoneImageDir();
			String path = pathDirList.get(i);
			dir.setPath(path);
			int pos = path.lastIndexOf("/");
			String name = path.substring(pos + 1);
			dir.setNameDir(name);
			for (int j = 0; j < images_sort.size(); j++) {
				String filePath = images_sort.get(j);
				int pos1 = filePath.lastIndexOf("/");
				String fileName = filePath.substring(pos1 + 1);
				// Rebuilding folder + "/" + file name matches only files directly in this folder,
				// so /a/b/x.jpg lands in /a/b and not in /a.
				String s = path.concat("/" + fileName);
				if (s.equals(filePath)) {
					if (dir.getPhotos().size() == 0) {
						dir.setMinipic(filePath);
					}
					PhoneImageInfo image = new PhoneImageInfo();
					image.setPhotoPath(filePath);
					image.setSelected(false);
					dir.getPhotos().add(image);
				}
			}
			dir.setPhotoCount(dir.getPhotos().size());
			phoneImageDirList.add(dir);
		}
	}

	/**
	 * Row adapter for the album list, showing each album's thumbnail and its name with the photo
	 * count.
	 */
	class choosephotoAdapter extends BaseAdapter {
		public ImageLoader imageLoader = ImageLoader.getInstance();
		private Context mContext;
		private LayoutInflater mInflater;
		private List<PhoneImageDir> mAlbumListInfoDTO;

		public choosephotoAdapter(Context context,
				List<PhoneImageDir> albumListInfoDTOs) {
			mContext = context;
			mAlbumListInfoDTO = albumListInfoDTOs;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return mAlbumListInfoDTO.size();
		}

		public Object getItem(int position) {
			return mAlbumListInfoDTO.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when none is recycled and caches its two views in a ViewHold
			// tag, so reused rows skip findViewById.
			if(convertView == null){
				ViewHold viewHold=new ViewHold();
				convertView = mInflater.inflate(R.layout.choosephoto_list_adapter, null);
				viewHold.image=(ImageView) convertView.findViewById(R.id.choosephoto_adapter_image);
				viewHold.name=(TextView) convertView.findViewById(R.id.choosephoto_adapter_name);
				convertView.setTag(viewHold);
			}
			ViewHold viewHold=(ViewHold) convertView.getTag();
			// The count comes from getPhotos().size() rather than photoCount, so it tracks photos
			// merged in later.
			viewHold.name.setText(mAlbumListInfoDTO.get(position).getNameDir() + "("
					+ mAlbumListInfoDTO.get(position).getPhotos().size() + ")");
			imageLoader.displayImage("file://"
					+ mAlbumListInfoDTO.get(position).getMinipic(),
					viewHold.image, PublicValue.options, null);			
			return convertView;
		}
	}

	class ViewHold{
		private ImageView image;
		private TextView name;
	}
	/** Handler. */
	Handler handler = new Handler() {
		// Runs on the thread that created the activity, so scan results from pool threads reach
		// phoneImageDirList only here. Messages without an album are ignored.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// Relies on createRecentDir_Ex having put the recent entry at index 0.
				PhoneImageDir dir0 = phoneImageDirList.get(0);
				PhoneImageDir dir = (PhoneImageDir) msg.obj;
				phoneImageDirList.add(dir);
				for (int i = 0; i < dir.getPhotos().size(); i++) {
					PhoneImageInfo info = dir.getPhotos().get(i);
					File f = new File(info.getPhotoPath());
					long l = f.lastModified();
					int j;
					// Finds the first recent photo older than the new one and inserts before it,
					// which keeps the list newest first.
					for (j = 0; j < dir0.getPhotos().size(); j++) {
						PhoneImageInfo info0 = dir0.getPhotos().get(j);
						// A path already present is skipped over rather than compared.
						if (info0.getPhotoPath().equals(info.getPhotoPath())) continue;
						File f0 = new File(info0.getPhotoPath());
						long l0 = f0.lastModified();
						if (l > l0) {
							dir0.getPhotos().add(j, info);
							// The list holds at most 50 photos, so an insert into a full list
							// drops the oldest. For example, with 50 entries and a new photo newer
							// than entry 10, it goes to index 10, the size becomes 51, and the
							// last entry is removed.
							if (dir0.getPhotos().size() > 50) {
								try {
									dir0.getPhotos().remove(dir0.getPhotos().size() - 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}
					// A photo older than every entry is appended only while fewer than 50 are
					// kept; in a full list it is dropped.
					if (j >= dir0.getPhotos().size() && (dir0.getPhotos().size() < 50)) {
						dir0.getPhotos().add(info);
					}
				}
				// The newest merged photo becomes the recent album's thumbnail.
				if (dir0.getPhotos().size() > 0) {
					dir0.setMinipic(dir0.getPhotos().get(0).getPhotoPath());
				}
				adapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Completion step of runnable_getPhoto: reattaches the adapter and signals myHandle that the
	 * data is ready.
	 */
	Handler handler_getPhoto = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.setAdapter(adapter);
			myHandle.getdataok(MyHandle.GETDATA_OK);
		}
	};
	/**
	 * Whole-card scan from the storage root: it collects image paths, sorts them newest first,
	 * adds the recent album (up to 200 photos) and one album per folder, then notifies
	 * handler_getPhoto.
	 */
	Runnable runnable_getPhoto = new Runnable() {
		@Override
		public void run() {
			getFileDir(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			sortImages();
			createRecentDir();
			createImageDir();
			Message msg = new Message();
			handler_getPhoto.sendMessage(msg);
		}
	};

	/**
	 * Tests the text after the last dot, case-sensitively, against jpg, png and jpge, so IMG.JPG
	 * is rejected and a name without a dot is compared whole. The length check guards names made
	 * only of dots, which split into no parts.
	 */
	private boolean isImage(File file) {
		if (file.getName().split("\\.").length > 0) {
			String[] parts = file.getName().split("\\.");
			if (parts[parts.length - 1].equals("jpg")
					|| parts[parts.length - 1].equals("png")
					|| parts[parts.length - 1].equals("jpge")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search for the album whose path equals name; returns -1 when there is none.
	 */
	private int containsFile(String name) {
		int i;
		for (i = 0; i < phoneImageDirList.size(); i++) {
			if (name.equals(phoneImageDirList.get(i).getPath())) {
				return i;
			}
		}
		return -1;
	}
	private static ExecutorService mImageThreadPool = null;
	/**
	 * Lazily creates one four-thread pool shared by all instances, with a second null check inside
	 * the lock so that concurrent first calls still create only one pool.
	 */
	public static ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(4);
				}
			}
		}
		return mImageThreadPool;
	}

	/**
	 * Runs on a pool thread. Folders whose name contains a dot are not listed. Otherwise images
	 * over 10000 bytes and under 10 MB are collected newest first, and each subfolder is scanned
	 * by a recursive call with the same isLastDir flag, so nested folders become separate albums
	 * rather than adding to this one.
	 */
	private void getFileList(File file, Boolean isLastDir) {
		int in = 0;
		List<PhoneImageInfo> list = new ArrayList<PhoneImageInfo>();
		if (file.getName().indexOf('.') == -1) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isFile()) {
						in++;
						getFileList(files[i], isLastDir);
					} else if (isImage(files[i]) && files[i].length() > 10000
							&& files[i].length() < 10 * 1024 * 1024) {
						// 10M以上图片不加载
						addFile(list, files[i]);
					}
				}
			}
		}
		if (list.size() > 0) {
			// The local list is handed over through the message, so this thread never writes
			// phoneImageDirList.
			Message msg = handler.obtainMessage();
			PhoneImageDir dir = new PhoneImageDir();
			dir.setPath(file.getPath());
			dir.setMinipic(list.get(0).getPhotoPath());
			dir.setPhotos(list);
			dir.setNameDir(file.getName());
			msg.obj = dir;
			handler.sendMessage(msg);
		}

		// Nested calls inherit the flag, so under the last DCIM subfolder getdataok can run once
		// for each folder visited.
		if (isLastDir) {
			myHandle.getdataok(MyHandle.GETDATA_OK);
		}
	}

	/**
	 * Inserts f before the first entry with an older lastModified, so the list stays newest first
	 * and equal times go after existing ones. For example, times [9, 5] with 7 give [9, 7, 5].
	 */
	private void addFile(List<PhoneImageInfo> list, File f) {
		PhoneImageInfo info = new PhoneImageInfo();
		info.setPhotoPath(f.getPath());
		int i;
		long l = f.lastModified();
		for (i = 0; i < list.size(); i++) {
			File f1 = new File(list.get(i).getPhotoPath());
			long l1 = f1.lastModified();
			if (l > l1) {
				list.add(i, info);
				break;
			}
		}
		if (i >= list.size()) {
			list.add(info);
		}
	}

	/**
	 * Adds the recent-photos entry with an empty, mutable photo list that handler later fills and
	 * trims.
	 */
	private void createRecentDir_Ex() {
		List<PhoneImageInfo> list = new ArrayList<PhoneImageInfo>();
		PhoneImageDir dir = new PhoneImageDir();
		dir.setPath("");
		dir.setNameDir("最近图片");
		dir.setPhotos(list);
		phoneImageDirList.add(dir);
	}
}
