/*
 * Lets a user write a cookbook entry, attach photos from the camera or a picker screen, and save
 * it. photoFiles backs the photo grid and ends with an "add_file" placeholder, because new paths
 * are inserted at index 0 and the last cell cannot be long-pressed for removal. Saving sends the
 * text first. Each successful reply arrives in getdata_complete, which uses indexFiles to step
 * through the photos one at a time and then returns RESULT_OK and closes the screen. MyHandle is
 * told when each request starts, completes or fails.
 */
package talvanix.babyteacher.weekfood;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JydtAddFilesAdpater;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.PictureActivityUtil;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilPublic;

public class WeekFoodAddActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Handler mHandler = new Handler();
	private IGetRequest iGetRequest;
	private boolean showDailog = false;

	private Button btnBack;
	private Button btnSave;
	private EditText etContent;
	private GridView gv_photoFiles;
	/**
	 * Photo paths for the grid, newest first, followed by the "add_file" placeholder that opens
	 * the add dialog; its size is compared with indexFiles to decide whether photos remain.
	 */
	private List<String> photoFiles = new ArrayList<String>();

	/**
	 * Request codes that let onActivityResult tell a picker result from a camera result.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	private MyHandle myHandle;

	/**
	 * One-based position of the photo being handled after saving: photoFiles.get(indexFiles - 1)
	 * is decoded, and photos remain while photoFiles.size() > indexFiles, which leaves out the
	 * trailing placeholder.
	 */
	private int indexFiles = 1;

	/**
	 * Set from the msg field of a successful cookbook-save reply.
	 */
	private String xxid = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekfood_add);
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(this);

		btnBack = (Button)findViewById(R.id.weekfood_add_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				screenManger.popactivity(WeekFoodAddActivity.this);
			}
		});
		btnSave = (Button)findViewById(R.id.weekfood_add_save);		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a blocking dialog and nothing is sent; otherwise the keyboard
				// is hidden and the entry goes out with the school id, the user id and today's
				// date formatted yyyy-MM-dd.
				String comment = etContent.getText().toString();
				if (!comment.equals("") && comment != null) {
					ToolFunc.hideSoftKeybord(WeekFoodAddActivity.this, etContent);
					iGetRequest.p_AddCookBook(
							getSchoolinfoDTO().getDwid(), 
							getLoginInfoDTO().getUserid(), 
							UtilPublic.getNowTime("yyyy-MM-dd"), 
							comment);
				}else {
					AlertDialog dlg = new AlertDialog.Builder(WeekFoodAddActivity.this)
					.setCancelable(false)
					.setTitle("系统提示")
					.setMessage("请输入内容！")
					.setPositiveButton("确定", null).create();
					dlg.show();
				}
			}
		});
		
		// etContent is assigned after the save listener is created; the listener reads it only
		// when clicked, so the order is safe.
		etContent = (EditText)findViewById(R.id.weekfood_add_content);
		// 查找附件图片
		gv_photoFiles = (GridView) findViewById(R.id.weekfood_add_files);

		// 图片地址预览处理 start
		photoFiles.add("add_file"); // 默认判断
		// The adapter is built over the photoFiles list, and every handler that changes the list
		// sets a new adapter over it afterwards.
		JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(this,
				photoFiles);
		gv_photoFiles.setAdapter(jydtAddFilesAdpater);
		gv_photoFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				String clicked = photoFiles.get(positions);
				if (!clicked.equals("add_file")) {
					/**
					 * 查看图片列表
					 */

					int pos = 0;
					ArrayList<String> piclist = new ArrayList<String>();
					for (int i = 0; i < photoFiles.size() - 1; i++) {
						String path = photoFiles.get(i);
						piclist.add("file://" + path);
						if (path.equals(clicked)) {
							pos = i;
						}
					}
					Intent intentBrowse = new Intent(WeekFoodAddActivity.this,
							ImageListBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", piclist);
					intentBrowse.putExtras(bundle);
					intentBrowse.putExtra("position", pos);
					startActivity(intentBrowse);

				} else {
					// 点击加号，选择添加图片的方式
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WeekFoodAddActivity.this).setTitle("选择操作");
					String[] items = new String[] { "拍一张新相片", "从相册中选取" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 1 is the album choice; item 0, and any other index, opens the
							// camera.
							switch (which) {
							case 1:
								getPicFromContent();
								break;
							default:
								getPicFromCapture();
								break;
							}
						}

					}).setNegativeButton("取消", null).show();
				}
			}
		});
		
		//长按删除图片
		gv_photoFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position,long arg3) {
				// The last cell is the placeholder; returning false shows no delete dialog for it.
				if(position == photoFiles.size() -1){
					return false;
				}
				AlertDialog dlg=new AlertDialog.Builder(WeekFoodAddActivity.this).
						setTitle("系统提示").setMessage("确认要删除该相片吗？").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									try{
										// position was captured at the long-press; removing it
										// shifts later entries down, and the grid gets a fresh
										// adapter.
										photoFiles.remove(position);
										JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(WeekFoodAddActivity.this,photoFiles);
										gv_photoFiles.setAdapter(jydtAddFilesAdpater);
									}catch (Exception e) {
										e.printStackTrace();
									}
							}
						}).setNegativeButton("取消", null).create();
				dlg.show();
				return true;
			}

		});
	}
	
	/**
	 * 从相机拍照
	 * 
	 * */
	private void getPicFromCapture() {
		try {
			// Uses the system image-capture action; the result comes back under CAMERA_WITH_DATA.
			Intent cameraIntent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			cameraIntent
					.setAction("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, and the grid stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// The picker reports success by setting the isok extra to 1.
				if (data.getIntExtra("isok", 0) == 1) {
					
					String[] paths = data.getExtras().getStringArray("path");
					// Each path is inserted at index 0, so the picked order is reversed and the
					// placeholder stays last: paths [a, b] added to [add_file] give [b, a,
					// add_file].
					for (int i = 0; i < paths.length; i++) {
						photoFiles.add(0, paths[i]);// 将图片提供的预览列表
					}
					JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
							WeekFoodAddActivity.this, photoFiles); // 预览图片
					gv_photoFiles.setAdapter(jydtAddFilesAdpater);
					
				}
				break;
			// 拍摄的照片，加入预览列表
			case CAMERA_WITH_DATA:
				File file = PictureActivityUtil.getCameraPath(data);
				// A zero-length file means no photo was written, so nothing is added.
				if (file.length() > 0) {
					String path = file.getAbsolutePath();
					photoFiles.add(0, path);	
					// 将图片提供的预览列表
					JydtAddFilesAdpater jydtAddFilesAdpater = new JydtAddFilesAdpater(
							WeekFoodAddActivity.this, photoFiles); // 预览图片
					gv_photoFiles.setAdapter(jydtAddFilesAdpater);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 从系统相册获取
	 * 
	 */
	private void getPicFromContent() {
		try {
			Intent intent = new Intent(WeekFoodAddActivity.this,ChoosePhotoActivity.class);
			intent.putExtra("isselone", "0");
			intent.putExtra("isupload", "0");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	@Override
	public void getdata_start(String beanName) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(this, "获取的数据->" + result + "<----->" + beanName);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONObject exeustate = jsonObject.getJSONObject("exeustate");
			// Any state other than 1 only shows the server's msg; the screen stays open and
			// indexFiles is unchanged.
			if (exeustate.optString("state").equals("1")) {
				if (beanName.equals("talvanix.babyteacher.bean.BeanAddCookBook")) {
					Toast.makeText(this, "食谱保存成功！", Toast.LENGTH_SHORT).show();
					xxid = exeustate.optString("msg").toString();
					// If only the placeholder is left (size 1), the screen closes at once. With
					// two photos the size is 3: the save reply handles photo 0, the first
					// attachment reply raises indexFiles to 2 and handles photo 1, and the second
					// raises it to 3 and closes.
					if (photoFiles.size() > indexFiles) {
						SendDynamicMsgAttac();
					} else {
						setResult(RESULT_OK, new Intent());
						screenManger.popactivity(WeekFoodAddActivity.this);
					}

				} else if (beanName
						.equals("talvanix.babyteacher.bean.BeanSendDynamicMsgAttach")) {
					indexFiles++;
					if (photoFiles.size() > indexFiles) {
						SendDynamicMsgAttac();
					} else {
						setResult(RESULT_OK, new Intent());
						screenManger.popactivity(WeekFoodAddActivity.this);
					}
				}
			} else {
				Toast.makeText(this, exeustate.optString("msg").toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Malformed JSON is reported as an error, and getdataok(MyHandle.GETDATA_OK) below still runs.
			getdata_err(beanName);
			e.printStackTrace();
		}
		// This is also sent after a reply whose state is not 1.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String beanName) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	
	private void SendDynamicMsgAttac() {
		// Decodes the photo at indexFiles - 1, sampled for a 768 by 1024 target, and converts the
		// bitmap to a string.
		Bitmap bitmap = DrawableTool.decodeSampledBitmapFromFile(
				photoFiles.get(indexFiles - 1), 768, 1024);
		DrawableTool.bitmapToString(bitmap);
	}
}
