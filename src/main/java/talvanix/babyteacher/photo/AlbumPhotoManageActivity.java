/*
 * Lets the user pick several album photos in a grid and delete them, then reports back to the
 * album screen. It receives photo paths and ids as two parallel lists in the same order. A choose
 * list starting with the marker "-1" is shared with the grid adapter, and the entries after the
 * marker are read as positions into both lists. One delete request is sent per chosen photo, and
 * replies are counted down until the screen closes with isok 1.
 */
package talvanix.babyteacher.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.adapter.ChoosePhotoListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;

public class AlbumPhotoManageActivity extends AbstractTemplateActivity implements DataSources.GetDataListener {
	private Context mContext;
	private GridView gridView;
	private ChoosePhotoListAdapter adapter;
	private Button back, sure;
	private List<String> choose, listPaths, listIds;
	private int screen = 0;
	private IGetRequest iGetRequest;
	/**
	 * Set to the number of delete requests sent; each reply, success or error, lowers it by one.
	 */
	private int deleting = 0;//待回复的删除请求数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_photo_manage);
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);

		listPaths = new ArrayList<String>();
		listIds = new ArrayList<String>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These replace the empty lists made above with the lists from the album screen.
		listPaths = this.getIntent().getStringArrayListExtra("paths");
		listIds = this.getIntent().getStringArrayListExtra("ids");
		choose = new ArrayList<String>();
		// Index 0 holds the marker "-1", so a list whose last entry is still "-1" means nothing is
		// chosen.
		choose.add("-1");
		screen = dm.widthPixels;

		gridView = (GridView) findViewById(R.id.album_photo_manage_gridview);
		adapter = new ChoosePhotoListAdapter(mContext, listPaths, choose,
				screen, "0");
		gridView.setAdapter(adapter);

		back = (Button) findViewById(R.id.album_photo_manage_back);
		sure = (Button) findViewById(R.id.album_photo_manage_del);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isok", 0);
				setResult(RESULT_OK, intent);
				screenManger.popactivity(AlbumPhotoManageActivity.this);
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For example, choose ["-1", "0", "3"] ends with 3, so two ids are taken, from
				// positions 0 and 3, and two deletions are sent.
				if(Integer.parseInt(choose.get(choose.size() - 1)) != -1){
					String paths[] = new String[choose.size()-1];
					String ids[] = new String[choose.size()-1];
					for(int i = 1;i < choose.size();i++){
						paths[i-1] = listPaths.get(Integer.parseInt(choose.get(i)));
						ids[i-1] = listIds.get(Integer.parseInt(choose.get(i)));
					}
					deleting = ids.length;
					for (String id : ids) {
						iGetRequest.p_DeletePhoto(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), id);
					}
				}else{
					Toast.makeText(mContext, "请选择相片", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result for request code 2 passes its isok value on; any non-OK result closes this
		// screen with isok 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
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
			back(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getdata_start(String beanname) {
	}

	@Override
	public void getdata_complete(Object result, String beanname) {
		// Once every chosen photo has its reply, the album screen reloads the photos that remain.
		if (--deleting == 0) {
			back(1);
		}
	}

	@Override
	public void getdata_err(String beanname) {
		// An error counts as an answered request, so the screen still closes after the last reply.
		getdata_complete(null, beanname);
	}

	/**
	 * Always uses RESULT_OK; ok is passed on as isok, and the album screen reloads its photos only
	 * when isok is 1.
	 */
	public void back(int ok) {
		Intent intent = new Intent();
		intent.putExtra("isok", ok);
		setResult(RESULT_OK, intent);
		screenManger.popactivity(this);
	}
}
