/*
 * Lets the user pick one of their albums and then uploads a batch of photo files into it, one
 * after another. onCreate asks for the album list, and getdata_complete turns the reply into the
 * list rows. After each successful photo upload, getdata_complete starts a loaddate worker for the
 * next path; once all are sent it broadcasts "photo_updated" and closes with result 1. The click
 * handler, the adapter and the confirm button share mlist, whose last entry is the selected row or
 * -1 for none. The field index is the position in paths of the photo being uploaded and only ever
 * moves forward.
 */
package talvanix.babyteacher.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;

public class LoadMorePhotoAvtivity extends AbstractTemplateActivity implements
		View.OnClickListener, DataSources.GetDataListener {
	private Context mContext;
	private ListView mListView;
	private Button titleBack, titleSure;
	private List<AlbumInfoDTO> myAlbumListInfoDTOs;
	/**
	 * Selection history rather than a set: each tap appends and only the last entry counts, either
	 * a row position or -1 for none. It starts empty and gets 0 once albums arrive, so the first
	 * album is preselected.
	 */
	private List<Integer> mlist;
	private LoadPhotoAdapter adapter;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	/**
	 * Full file paths from the "path" string-array extra, uploaded in array order; the chain reads
	 * paths[0] first, so it needs at least one entry.
	 */
	private String[] paths;
	private String menuid = "c_001";
	/**
	 * Position in paths of the photo now being uploaded; advanced in getdata_complete after each
	 * success and never reset.
	 */
	private int index = 0;
	private int albumIndex;//上传开始时选中的相册位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadphoto_main);
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		paths = this.getIntent().getStringArrayExtra("path");
		// Replaces the "c_001" default with the extra; menuid goes unchanged into every p_AddPhoto
		// call.
		menuid = this.getIntent().getStringExtra("menuid");
		myAlbumListInfoDTOs = new ArrayList<AlbumInfoDTO>();
		mlist = new ArrayList<Integer>();
		initView();
		// The reply arrives in getdata_complete under the BeanGetMyAlbumList bean name, and that
		// is where the adapter is created.
		iGetRequest.p_GetMyAlbumList(getSchoolinfoDTO().getDwid(),
				getLoginInfoDTO().getUserid());
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.happyphoto_now_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.lodphoto_adapter_checkbox);
				// The row's checkbox shows whether it is the current selection. Tapping an
				// unselected row selects it, and tapping the selected one appends -1 to clear it.
				// Example: from [0], tapping row 2 gives [0, 2], and tapping row 2 again gives [0,
				// 2, -1], so nothing is selected.
				if (imageView.getVisibility() == View.INVISIBLE) {
					mlist.add(position);
				} else {
					mlist.add(-1);
				}
				// Rebinds every row so the checkbox moves to the row named by the new last entry.
				adapter.notifyDataSetChanged();
			}
		});
		titleBack = (Button) findViewById(R.id.loadphoto_main_title_back);
		titleSure = (Button) findViewById(R.id.loadphoto_main_title_button);
		titleBack.setOnClickListener(this);
		titleSure.setOnClickListener(this);
	}

	@Override
	public void getdata_start(String beanName) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(mContext, "获取的数据->" + result + "<----->" + beanName);
		try {
			JSONObject object = new JSONObject(result.toString());
			JSONObject exeustate = object.getJSONObject("exeustate");
			// Only state "1" counts as success. Any other state shows the server's msg and changes
			// neither the list nor the upload chain.
			if (exeustate.optString("state").equals("1")) {
				if ("talvanix.babyteacher.bean.BeanGetMyAlbumList".equals(beanName)) {
					JSONArray albumlist = object.getJSONArray("albumlist");
					for (int i = 0; i < albumlist.length(); i++) {
						JSONObject album = albumlist.getJSONObject(i);
						AlbumInfoDTO dto = new AlbumInfoDTO();
						dto.setAid(album.optString("aid"));
						dto.setTitle(album.optString("title"));
						dto.setCtime(album.optString("ctime"));
						dto.setCover(album.optString("cover"));
						dto.setAtype(album.optString("atype"));
						myAlbumListInfoDTOs.add(dto);
					}
					// Preselects the first album so the user can confirm without tapping; an empty
					// list leaves mlist empty, and confirm then asks for a selection.
					if (myAlbumListInfoDTOs.size() > 0) {
						mlist.add(0);
					}
					// The adapter keeps references to these same lists, so later appends to mlist
					// show after notifyDataSetChanged.
					adapter = new LoadPhotoAdapter(mContext,
							myAlbumListInfoDTOs, mlist);
					mListView.setAdapter(adapter);
					myHandle.getdataok(MyHandle.GETDATA_OK);
				} else if ("talvanix.babyteacher.bean.BeanAddPhoto".equals(beanName)) {
					// More paths remain, so move to the next one and upload it on a new worker
					// thread. Example with 3 paths: the first success moves index to 1 and shows
					// (2/3), the second moves it to 2 and shows (3/3), and the third reaches the
					// else branch.
					if (index < paths.length - 1) {
						index++;
						myHandle.getdataok(MyHandle.UPDATEMSG, "正在上传(" + (index + 1) + "/"
								+ paths.length + "),请等待");
						Thread thread = new Thread(new loaddate());
						thread.start();
					} else {
						// Last photo done: the "photo_updated" broadcast tells receivers the album
						// content changed, then the screen closes with result 1.
						Intent intent = new Intent();
						intent.setAction("photo_updated");
						sendBroadcast(intent);
						myHandle.getdataok(MyHandle.GETDATA_OK);
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
						back(1);
					}
				}
			} else {
				Toast.makeText(mContext, exeustate.optString("msg"), Toast.LENGTH_SHORT).show();
				myHandle.getdataok(MyHandle.GETDATA_OK);
			}
		} catch (JSONException e) {
			// A reply that is not the expected JSON is reported the same way as a request error.
			getdata_err(beanName);
		}
	}

	/**
	 * Always sets RESULT_OK; the caller tells outcomes apart by the "isok" extra, 1 after a
	 * finished batch and 0 from the back button.
	 */
	public void back(int key) {
		Intent intent = new Intent();
		intent.putExtra("isok", key);
		this.setResult(RESULT_OK, intent);
		screenManger.popactivity(this);
	}

	@Override
	public void getdata_err(String beanName) {
		myHandle.getdataok(MyHandle.ERROR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadphoto_main_title_back:
			back(0);
			break;
		case R.id.loadphoto_main_title_button:
			// Confirm needs a current selection; its position is copied into albumIndex, which
			// every loaddate run of this batch reads.
			if (mlist.size() > 0 && mlist.get(mlist.size() - 1) != -1) {
				albumIndex = mlist.get(mlist.size() - 1);
				Thread thread = new Thread(new loaddate());
				thread.start();
			} else {
				Toast.makeText(mContext, "请选择一个相册", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private String ImageString(String path, String filename) {
		String uploadBuffer = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(path + filename);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			uploadBuffer = new String(Base64.encode(baos.toByteArray())); // 进行转换
			baos.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uploadBuffer;
	}

	/**
	 * Rows come from the shared album list, and the checked row is read from the shared mlist on
	 * every bind.
	 */
	class LoadPhotoAdapter extends BaseAdapter {
		private Context mContext;
		private List<AlbumInfoDTO> mAlbumListInfoDTO;
		private LayoutInflater mInflater;
		private List<Integer> mList;

		public LoadPhotoAdapter(Context context,
				List<AlbumInfoDTO> albumListInfoDTOs, List<Integer> list) {
			mContext = context;
			mAlbumListInfoDTO = albumListInfoDTOs;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
		}

		@Override
		public int getCount() {
			return mAlbumListInfoDTO.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbumListInfoDTO.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHold viewHold = new ViewHold();
				convertView = mInflater.inflate(R.layout.loadphoto_list_adapter,
						null);
				viewHold.image = (ImageView) convertView
						.findViewById(R.id.lodphoto_adapter_image);
				viewHold.box = (ImageView) convertView
						.findViewById(R.id.lodphoto_adapter_checkbox);
				viewHold.name = (TextView) convertView
						.findViewById(R.id.lodphoto_adapter_name);
				viewHold.bar = (ProgressBar) convertView
						.findViewById(R.id.imahe_parogressbar);
				convertView.setTag(viewHold);
			}
			ViewHold viewHold = (ViewHold) convertView.getTag();
			// Both branches set visibility because a recycled row keeps the value from the album
			// it showed before.
			if (mList.size() > 0 && mList.get(mList.size() - 1) == position) {
				viewHold.box.setVisibility(View.VISIBLE);
			} else {
				viewHold.box.setVisibility(View.INVISIBLE);
			}
			viewHold.name.setText(mAlbumListInfoDTO.get(position).getTitle());
			UtilAndroid.loadToImages(mContext,mAlbumListInfoDTO.get(position).getCover(), viewHold.image, -1, true,viewHold.bar);
			return convertView;
		}

	}

	/**
	 * Row views looked up once when a row is inflated and kept in its tag, so rebinding a recycled
	 * row skips findViewById.
	 */
	class ViewHold {
		private ImageView image;
		private ImageView box;
		private TextView name;
		private ProgressBar bar;
	}

	/**
	 * Uploads paths[index] to the album at albumIndex. It is started once per photo, first by
	 * confirm and then by getdata_complete after each success.
	 */
	class loaddate implements Runnable {
		@Override
		public void run() {
			// Every photo goes to the album that was chosen when the upload began, whatever is
			// tapped while it runs.
			AlbumInfoDTO dto = myAlbumListInfoDTOs.get(albumIndex);
			myHandle.getdataok(MyHandle.START);
			// The name is the last segment after splitting on the platform separator, e.g.
			// "dir/sub/a.jpg" gives "a.jpg".
			String filename = paths[index].split(File.separator)[paths[index].split(File.separator).length - 1];
			// A null result means the image could not be prepared. Nothing is sent, the chain
			// stops with index still on that photo, and pressing confirm again retries from it.
			String sendContent = DrawableTool.resize_img_ex(paths[index]);
			if (sendContent != null) {
				iGetRequest.p_AddPhoto(sendContent, menuid, getSchoolinfoDTO()
						.getDwid(), getLoginInfoDTO().getUserid(), dto
						.getAtype(), dto.getAid(),filename, "1");
			} else {
				myHandle.getdataok(MyHandle.GETDATA_OK);
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "相片解析失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
