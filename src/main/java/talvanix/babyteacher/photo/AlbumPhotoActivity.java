/*
 * Shows one album's photos in a grid, with its comments and like count, and lets the user like it,
 * comment on it, delete their own photos or open a manage screen. The album arrives as an intent
 * extra. On first opening, a view is recorded with p_AddViewGood and flag "0", and that reply then
 * loads the first page of photos; otherwise photos load at once. Every server reply comes back
 * through getdata_complete, which tells replies apart by bean class name and uses the flags isLl,
 * isgood and isChanged to decide what to update. Leaving returns the edited album and its list
 * position only when isChanged is set.
 */
package talvanix.babyteacher.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.PhotoListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.dto.PhotoInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

public class AlbumPhotoActivity extends AbstractTemplateActivity implements
		View.OnClickListener, DataSources.GetDataListener {
	private Context mContext;
	private Intent mIntent;
	private AlbumInfoDTO mAlbumInfo;// 相册信息
	
	private GridView gvPhoto;// 照片列表
	private PhotoListAdapter adapterPhotoList;
	private List<PhotoInfoDTO> mPhotoList;
	
	private TextView functionFeedBack;// 评论
	private TextView tvGood;// 赞
	private LinearLayout commentLayoutText;// 评论内容
	private LinearLayout commentLayoutTitle;// 评论标题
	
	/**
	 * Sent back unchanged with the album in the back result, so the caller can replace the right
	 * list entry.
	 */
	private int mPos;						//此相册在相册list中的位置
	
	private Button btnBack;
	private Button btnManage;
	private TextView tvTitle;
	private TextView goodNumber;
	private TextView more;//浏览更多

	/**
	 * Request code for the manage screen, matched in onActivityResult to reload the photos.
	 */
	private final int PHOTO_MANAGE = 101;// 管理相册
	private static final int PL_ALBUM = 102;
	private int screen = 0;// 屏幕宽度	
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	
	private String menuid = "c_001";//栏目 
	/**
	 * Starts at 0 and rises by one after each successful page, so tapping "more" asks for the next
	 * page; a failed request leaves it unchanged, so the same page is asked for again.
	 */
	private int pageNo = 0;//获取图片页码
	private InputMethodManager imm;
	private String photoId;//待删除相片id
	private int photoIndex;//待删除相片位置
	/**
	 * Cleared at the top of every getdata_complete; while true, a like tap only shows a toast
	 * instead of sending a request.
	 */
	private boolean inLoadDate = false;		//连续操作锁
	private boolean showDailog = true;		//显示加载会话
	private boolean isLl = false;				//是否已经浏览
	private boolean isgood = false;			//是否已经赞
	private boolean isChanged = false;		//是否有数据改变
	/**
	 * Replaced by each submitted comment and put at the head of the album's comment list only when
	 * the BeanIssueFeed reply succeeds.
	 */
	private PlInfoDTO plInfo_tmp = new PlInfoDTO();	//新评论相册时保存评论信息
	
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_photo);
		mContext = this;
		mIntent = getIntent();
		iGetRequest = new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mPhotoList = new ArrayList<PhotoInfoDTO>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen = dm.widthPixels;
		// The album extra must be present, since getIfview and getIfgood below are called on it
		// without a null check.
		mAlbumInfo = (AlbumInfoDTO) mIntent.getSerializableExtra("album");
		mPos = mIntent.getIntExtra("pos", 0);
		// initView must run first, because initPlist writes into the comment layouts that initView
		// looks up.
		initView();
		initPlist();
		// The server marks "already viewed" and "already liked" with the string "1"; any other
		// value counts as false.
		if(mAlbumInfo.getIfview().equals("1")){
			isLl = true;
		}else{
			isLl = false;
		}
		if(mAlbumInfo.getIfgood().equals("1")){
			isgood = true;
		}else{
			isgood = false;
		}
		
		if(isgood){
			tvGood.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.zang_press, 0, 0, 0);
			tvGood.setEnabled(false);
		}
		
		//如果没有浏览则 先进行浏览操作 否则 请求数据
		if(!isLl){
			iGetRequest.p_AddViewGood(
					getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), 
					mAlbumInfo.getAid(),mAlbumInfo.getCuserid(),"0");
		}else{
			//加载图片
			getPhotolist();
		}
	}

	private void initView() {
		gvPhoto = (GridView) findViewById(R.id.album_photo_gridview);
		
		btnBack = (Button) findViewById(R.id.album_photo_back);
		btnBack.setOnClickListener(this);
		btnManage = (Button) findViewById(R.id.album_photo_manage);
		// Only user type "1" sees the manage button; the listener is still attached but cannot be
		// reached while the button is gone.
		if(!getLoginInfoDTO().getUsertype().equals("1")){
			btnManage.setVisibility(View.GONE);
		}
		btnManage.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.album_photo_title_text);
		functionFeedBack = (TextView) findViewById(R.id.album_photo_function_comment);
		functionFeedBack.setOnClickListener(this);
		tvGood = (TextView) findViewById(R.id.album_photo_function_good);
		tvGood.setOnClickListener(this);
		goodNumber = (TextView)findViewById(R.id.album_photo_goodnumber);
		// The adapter is built on mPhotoList itself, so later code changes that list in place and
		// calls notifyDataSetChanged instead of making a new adapter.
		adapterPhotoList = new PhotoListAdapter(mContext, mPhotoList, screen);
		gvPhoto.setAdapter(adapterPhotoList);
		
		more = (TextView)findViewById(R.id.album_photo_textmore);
		more.setOnClickListener(this);
		
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// Builds the full URL for every photo in grid order and passes the tapped
					// position, so the browser opens on the tapped photo and can page through the
					// rest.
					ArrayList<String> list = new ArrayList<String>();
					for(int i = 0;i < mPhotoList.size();i++){
						list.add("http://www.photo-server.example/" + mPhotoList.get(i).getPicpath());
					}
					Intent intentBrowse = new Intent(mContext, ImageListBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intentBrowse.putExtras(bundle);
					intentBrowse.putExtra("position", position);
					mContext.startActivity(intentBrowse);
			}
		});
		
		gvPhoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String ownerid = mPhotoList.get(position).getOwnerid(); 
				if(ownerid.equals(GlobalVar.mloginInfoDTO.getUserid())){
					AlertDialog dlg = new AlertDialog.Builder(AlbumPhotoActivity.this)
					.setTitle("系统提示")
					.setMessage("确认要删除该相片吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try{
								// The BeanDeletePhoto reply removes the item at photoIndex, so
								// these fields hold the most recently requested deletion.
								photoId = mPhotoList.get(position).getPid();
								photoIndex = position;
								iGetRequest.p_DeletePhoto(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), photoId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("取消",null)
					.create();
					dlg.show();
				}
				return true;
			}
			
		});
		commentLayoutText = (LinearLayout)findViewById(R.id.album_photo_commentlayout);
		commentLayoutTitle = (LinearLayout)findViewById(R.id.album_photo_pltitle);
		
	}
	//加载照片
	private void getPhotolist(){
		iGetRequest.p_GetPhotolist(
				getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), mAlbumInfo.getAid(),pageNo);
	}
	
	//初始化评论内容
	private void initPlist(){
		// Rebuilds the comment views from scratch, iterating from the last comment to the first.
		// For a list [A, B, C] the views appear as C, B, A, so a new comment put at index 0 shows
		// at the bottom.
		if (mAlbumInfo.getPllist().size() > 0) {
			commentLayoutText.setVisibility(View.VISIBLE);
			commentLayoutTitle.setVisibility(View.VISIBLE);
			commentLayoutText.removeAllViews();
			for (int j = mAlbumInfo.getPllist().size() - 1; j >= 0; j--) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.jydt_detail_pl_list_adapter, null);
				ImageView ivRyxp = (ImageView) view
						.findViewById(R.id.jydt_detail_pl_ryxp);
				TextView tvRyxm = (TextView) view.findViewById(R.id.jydt_detail_pl_ryxm);
				TextView tvRylx = (TextView) view.findViewById(R.id.jydt_detail_pl_rylx);
				TextView tvTime = (TextView) view
						.findViewById(R.id.jydt_detail_pl_time);
				TextView tvContent = (TextView) view
						.findViewById(R.id.jydt_detail_pl_content);
				
				PlInfoDTO plInfo = mAlbumInfo.getPllist().get(j);
				tvRyxm.setText(plInfo.getPlr());
				tvRylx.setText(plInfo.getPlrlx());
				// Server times come as "yyyy-MM-dd HH:mm:ss" and are trimmed, then shortened to
				// month, day, hour and minute for display.
				tvTime.setText(UtilPublic.dateFormayChange(mAlbumInfo.getPllist().get(j).getPlsj().trim(),
						"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
				tvContent.setText(plInfo.getPlnr());
				String urlPhoto = "http://www.photo-server.example/" + plInfo.getXplj();
				imageLoader.displayImage(urlPhoto, ivRyxp, PublicValue.options1, null);

				commentLayoutText.addView(view);
			}
		} else {
			commentLayoutText.setVisibility(View.GONE);
			// With no comments, the body is hidden but the comment title stays visible.
			commentLayoutTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_photo_back:
			Intent intent = new Intent();
			// The caller gets isok 1 plus the album and its position only after a view, like,
			// comment or delete succeeded here; otherwise it gets isok 0. Both cases use
			// RESULT_OK.
			if(isChanged){
				//需要返回 通知
				intent.putExtra("isok", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("album",mAlbumInfo);
				bundle.putInt("pos", mPos);
				intent.putExtras(bundle);
			}else{
				intent.putExtra("isok", 0);
			}
			setResult(RESULT_OK, intent);
			screenManger.popactivity(this);
			break;
		case R.id.album_photo_manage:
			// Paths and ids are built in the same order, so index i in either list refers to the
			// same photo on the manage screen.
			List<String> listPaths = new ArrayList<String>();
			List<String> listIds = new ArrayList<String>();
			for(int i = 0;i < mPhotoList.size();i++){
				listPaths.add(mPhotoList.get(i).getPicpath());
				listIds.add(mPhotoList.get(i).getPid());
			}
			
			intent = new Intent(this,
					AlbumPhotoManageActivity.class);
			intent.putStringArrayListExtra("paths", (ArrayList<String>) listPaths);
			intent.putStringArrayListExtra("ids", (ArrayList<String>)listIds);
			startActivityForResult(intent, PHOTO_MANAGE);
			break;
		case R.id.album_photo_textmore:
			getPhotolist();
			break;
		case R.id.album_photo_function_good:
			// A like is sent at most once: isgood blocks repeats here, and the button is also
			// disabled once the like succeeds.
			if(!isgood){
				if(!inLoadDate){
					//可以进行操作 更新服务器
					showDailog = false;
					// Flag "1" marks a like, while onCreate sends "0" for a view. Both replies
					// arrive as BeanAddViewGood, and isLl decides which one this is.
					iGetRequest.p_AddViewGood(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), 
												mAlbumInfo.getAid(), mAlbumInfo.getCuserid(), "1");
				}else{
					//不能够操作
					Toast.makeText(mContext, "您当前网络较慢，请重新提交", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, "已赞。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.album_photo_function_comment:
			setPl_Album();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through the same result-building path as the back button; only the
		// first key event counts, so a held key does not pop twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onClick(btnBack);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void getdata_start(String bean) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object bean, String beancn) {
		// Any reply releases the like lock, whichever request it answers.
		inLoadDate = false;
		UtilPublic.LogInfo(mContext, "获取的数据->" + bean + "<-->" + beancn);
		try {
			JSONObject jsonObject = new JSONObject(bean.toString());
			// A reply succeeds only when exeustate.state is "1"; anything else reports an error
			// and shows the server's msg text.
			if ("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
				if(beancn.equals("talvanix.babyteacher.bean.BeanAddViewGood")){
					if(!isLl){
						// For example, a view count of 5 becomes 6 here, and the same increment
						// applies to the like count below.
						mAlbumInfo.setView(mAlbumInfo.getView() + 1);
						mAlbumInfo.setIfview("1");
						isChanged = true;
						getPhotolist();
						isLl = true;
					}else{
						isgood = true;
						myHandle.getdataok(MyHandle.GETDATA_OK);
						mAlbumInfo.setGood(mAlbumInfo.getGood() + 1);
						mAlbumInfo.setIfgood("1");
						goodNumber.setText(mAlbumInfo.getGood() + "人觉得很赞");
						Toast.makeText(mContext, "赞成功。", Toast.LENGTH_SHORT).show();
						isChanged = true;
						tvGood.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.zang_press, 0, 0, 0);
						tvGood.setEnabled(false);
					}
		}else if(beancn.equals("talvanix.babyteacher.bean.BeanIssueFeed")){
					mAlbumInfo.getPllist().add(0, plInfo_tmp);
					// initPlist redraws the whole list, which now includes the new comment at
					// index 0.
					initPlist();
					myHandle.getdataok(MyHandle.GETDATA_OK);
					isChanged = true;
			}else if(beancn.equals("talvanix.babyteacher.bean.BeanGetPhotolist")){
					pageNo++;
					// Photos are parsed into the list the adapter shares before it is told to
					// refresh.
					AlbumParseData.parseAlbumPhoto(jsonObject,mPhotoList);
					tvTitle.setText(mAlbumInfo.getTitle());
					goodNumber.setText(mAlbumInfo.getGood() + "人觉得很赞");
					adapterPhotoList.notifyDataSetChanged();
					myHandle.getdataok(MyHandle.GETDATA_OK);
					showDailog = false;
					myHandle.getdataok(MyHandle.GETDATA_OK);
			}else if(beancn.equals("talvanix.babyteacher.bean.BeanDeletePhoto")){
					Toast.makeText(mContext, "删除相片成功！", Toast.LENGTH_SHORT).show();
					// Removes the grid item by the position stored when the delete was confirmed.
					mPhotoList.remove(photoIndex);
					adapterPhotoList.notifyDataSetChanged();
					myHandle.getdataok(MyHandle.GETDATA_OK);
					//修改数量
					String title = mAlbumInfo.getTitle();//获得当前标题
					// The title is expected as name plus a full-width count, e.g. "春游（12张）": count
					// "12" becomes 11 and the title is rebuilt as "春游（11张）". A title without such a
					// count, or with a non-numeric one, is left unchanged.
					try{
					int openIndex = title.indexOf("（");
					int closeIndex = title.indexOf("张）");
					String count = title.substring(openIndex + 1,closeIndex);
					int countinteger = Integer.parseInt(count);
					countinteger--;
					String titlenew = title.substring(0,openIndex);
					mAlbumInfo.setTitle(titlenew + "（" + String.valueOf(countinteger) + "张）");
					tvTitle.setText(mAlbumInfo.getTitle());
					}catch(Exception e){
							
					}
					isChanged = true;
				}
			} else {
				getdata_err(beancn);
				Toast.makeText(mContext, jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e){	
			// Unparseable replies take the error path without a toast.
			getdata_err(beancn);
		}
	}

	@Override
	public void getdata_err(String bean) {
		myHandle.getdataok(MyHandle.ERROR);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the manage screen reports isok 1. The page counter and list are reset
		// so the reload starts from page 0 without keeping stale entries.
		if (requestCode == PHOTO_MANAGE && data != null && data.getIntExtra("isok", 0) == 1) {
			pageNo = 0;
			mPhotoList.clear();
			getPhotolist();
		}
	}
	
	
	
	public void setPl_Album() {
		//进行上传相册评论
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dlg_comment);
		final EditText etComment = (EditText) window.findViewById(R.id.dlg_comment_nr);
		Button ok = (Button) window.findViewById(R.id.dlg_comment_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String comment = etComment.getText().toString();
				// An empty comment is rejected, but whitespace-only text passes and is sent.
				if(comment.equals("") || comment == null){
					Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					dlg.cancel();
					//上传评论并更新列表
					String albumId = mAlbumInfo.getAid();
					String dwid = getSchoolinfoDTO().getDwid();
					String userid = getLoginInfoDTO().getUserid();
					
					// A fresh copy of the comment is built locally from login and class data, so
					// it can be shown without refetching once the server confirms it.
					plInfo_tmp = new PlInfoDTO();
					plInfo_tmp.setPlid("1");//评论id 
					plInfo_tmp.setPlnr(comment);//评论内容
					plInfo_tmp.setPlr(getLoginInfoDTO().getUsername());//评论人
					plInfo_tmp.setPlrlx(GlobalVar.mclassinfoDTO.getClassname());//评论人类型 
					plInfo_tmp.setPlrid(getLoginInfoDTO().getUserid());//评论人id
					plInfo_tmp.setPlsj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"));//评论时间
					plInfo_tmp.setXplj(getLoginInfoDTO().getPicpath());//评论人照片路径
					
					// Sent under column id "c_001"; the reply is handled as BeanIssueFeed in
					// getdata_complete.
					iGetRequest.p_IssueFeed(menuid, dwid, userid, albumId, "0", comment);
				}
			}
		});

		Button cancel = (Button) window.findViewById(R.id.dlg_comment_cancel);
		cancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
			}
		});
		// An AlertDialog blocks the soft keyboard by default through FLAG_ALT_FOCUSABLE_IM;
		// clearing it lets the comment box bring up the keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
