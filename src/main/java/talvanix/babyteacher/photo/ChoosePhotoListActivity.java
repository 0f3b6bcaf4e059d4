/*
 * Shows the photo paths passed in the photolist extra as a grid and returns the user's pick to the
 * caller. ChoosePhotoListAdapter shares the choose list, which starts with a "-1" sentinel and
 * then holds chosen positions as strings. The confirm button turns those positions into paths and
 * finishes with isok 1, while the back button returns isok 0.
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

/**
 * 照片列表
 * 
 */
public class ChoosePhotoListActivity extends AbstractTemplateActivity {
	private Button back;
	private Button sure;
	private GridView gridView;
	// 列表显示信息
	List<String> images;
	// 被选择的
	private List<String> choose;
	private ChoosePhotoListAdapter adapter;
	private Context mContext;
	private int screen = 0;// 记录屏幕宽度
	private String isSelOne = "0";// 0所有图片 1只有一张图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosephoto_photolist);
		mContext = this;
		// 屏幕尺寸信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		isSelOne = getIntent().getStringExtra("isselone");
		if (isSelOne == null) {
			isSelOne = "0";
		}
		// 获得上一页图片路径
		images = getIntent().getStringArrayListExtra("photolist");
		choose = new ArrayList<String>();
		// The sentinel stays at index 0, so the list is never empty and entries from index 1 on
		// are selections.
		choose.add("-1");
		screen = dm.widthPixels;
		gridView = (GridView) findViewById(R.id.photoalbum_listphoto_gridview);
		adapter = new ChoosePhotoListAdapter(mContext, images, choose, screen,
				isSelOne);
		gridView.setAdapter(adapter);
		back = (Button) findViewById(R.id.photoalbum_listphoto_back);
		sure = (Button) findViewById(R.id.photoalbum_listphoto_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isok", 0);
				setResult(RESULT_OK, intent);
				screenManger.popactivity(ChoosePhotoListActivity.this);
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A last entry of -1 means only the sentinel is left, so nothing was chosen.
				// Otherwise, for example, choose ["-1", "3", "0"] yields paths [images[3],
				// images[0]] in selection order.
				if (Integer.parseInt(choose.get(choose.size() - 1)) != -1) {
					String[] paths = new String[choose.size() - 1];
					for (int i = 1; i < choose.size(); i++) {
						paths[i - 1] = images.get(Integer.parseInt(choose
								.get(i)));
					}
					// Single mode returns just the first chosen path as a String, which
					// ChoosePhotoActivity reads with getStringExtra; other modes return the whole
					// array.
					if (isSelOne.equals("1")) {
						Intent i = new Intent();
						i.putExtra("path", paths[0]);
						i.putExtra("isok", 1);
						setResult(RESULT_OK, i);
						screenManger.popactivity(ChoosePhotoListActivity.this);
					} else {

						Intent intent = new Intent();
						intent.putExtra("isok", 1);
						intent.putExtra("path", paths);
						setResult(RESULT_OK, intent);
						screenManger.popactivity(ChoosePhotoListActivity.this);
					}
				} else {
					Toast.makeText(mContext, "请选择相片", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 返回
	 */
	public void back(int ok) {
		Intent intent = new Intent();
		intent.putExtra("isok", ok);
		setResult(RESULT_OK, intent);
		screenManger.popactivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 2 the child's isok is mapped to back(1) or back(0); any result other
		// than RESULT_OK also closes this screen with back(0).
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
			}
		} else {
			back(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
