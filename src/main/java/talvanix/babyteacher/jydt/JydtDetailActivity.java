/*
 * Shows one school feed item received through the intent under "info": its text, a picture grid,
 * up to three voice clips, its comments and a header line with time, sender and counts. Views,
 * likes, comments and deletion are sent through IGetRequest, and each reply returns to
 * getdata_complete, which tells the request kinds apart by tag, edits the shared jydtInfo in place
 * and redraws the affected views. The isLoading flag makes like and comment presses do nothing
 * while a request is running, and isChange records whether the item was altered. Leaving goes
 * through back, which hands the item, its list position and the change and delete flags to the
 * caller as the activity result.
 */
package talvanix.babyteacher.jydt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.PicAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

public class JydtDetailActivity extends AbstractTemplateActivity implements
		DataSources.GetDataListener {
	/** 删除、赞、评论、返回按钮 */
	private Button btnDel, btnZang, btnPl, btnBack;
	/** 评论内容 */
	private EditText etComment;
	/** 评论布局内容、标题 */
	private LinearLayout commentLayoutText, commentLayoutTitle;

	/**
	 * Toggled by each getdata_start: the first call only sets it, the second clears it and sends
	 * START to myHandle, and so on alternately.
	 */
	private boolean showDailog = false;
	private MyHandle myHandle;
	private Context mContext;
	/**
	 * One player is shared by every voice clip; playMusic resets it for each clip and onDestroy
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * isChange is reported to the caller by back. sfll decides how getdata_complete reads an
	 * AddViewGood reply: while false the reply is taken as the view record, afterwards as a like.
	 * isLoading is set in getdata_start and cleared when a reply or error arrives.
	 */
	private boolean isChange = false, sfll = false, isLoading = false;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tvDate;
	private IGetRequest iGetRequest;
	/**
	 * Read from "pos" with 0 as default and returned unchanged in back.
	 */
	private int position;
	/**
	 * The item shown here; replies edit this object directly, and back returns it.
	 */
	private JydtInfoDTO jydtInfo;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jydt_detail_info);
		myHandle = new MyHandle(this);
		iGetRequest = new GetRequestImp(this);
		mContext = this;
		// initView and showJydtInfo both read jydtInfo, so it has to be loaded from the intent
		// before they run.
		jydtInfo = (JydtInfoDTO)getIntent().getSerializableExtra("info");
		position = getIntent().getIntExtra("pos",0);
		initView();
		showJydtInfo();
		// An sfll of "1" skips the view request; any other value sends AddViewGood with "0" as the
		// last argument.
		if(jydtInfo.getSfll().equals("1")){
			sfll = true;
		}
		if(!sfll){
			iGetRequest.p_AddViewGood(getSchoolinfoDTO().getDwid(),getLoginInfoDTO().getUserid(),  jydtInfo.getXxid(),jydtInfo.getFsrid(), "0");
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		btnBack = (Button)findViewById(R.id.jydt_detail_back);
		btnDel = (Button)findViewById(R.id.jydt_detail_del);
		// The delete button is hidden only when the user is not the sender and dtlx is "2"; in
		// every other case it stays visible.
		if(!getLoginInfoDTO().getUserid().equals(jydtInfo.getFsrid())&&jydtInfo.getDtlx().equals("2"))
		{
			btnDel.setVisibility(View.GONE);
		}
		btnZang = (Button)findViewById(R.id.jydt_detail_zang);
		// An item already liked starts with a gray, disabled like button.
		if(jydtInfo.getSfzang().equals("1")){
			btnZang.setBackgroundResource(R.drawable.zang_gray_normal);
			btnZang.setEnabled(false);
		}
		btnPl = (Button)findViewById(R.id.jydt_detail_pl);
		etComment = (EditText)findViewById(R.id.jydt_detail_comment);
		
		btnZang.setOnClickListener(buttonClick);
		btnPl.setOnClickListener(buttonClick);
		btnBack.setOnClickListener(buttonClick);
		btnDel.setOnClickListener(buttonClick);
		
		commentLayoutText = (LinearLayout)findViewById(R.id.jydt_detail_commentlayout);
		commentLayoutTitle = (LinearLayout)findViewById(R.id.jydt_detail_info_pltitle);
		// The like hint overlay stays hidden until a like succeeds.
		rlZangHint = (RelativeLayout)findViewById(R.id.jydt_detail_hint_rl);
		rlZangHint.setVisibility(View.GONE);
		
	}
	private void initPlist(){
		// The comment rows are rebuilt from scratch on each call, which is why the layout is
		// emptied first.
		if(jydtInfo.getPllist().size()>0){
			commentLayoutTitle.setVisibility(View.VISIBLE);
			commentLayoutText.setVisibility(View.VISIBLE);
			commentLayoutText.removeAllViews();
			// Walking from the last index to the first puts the last list element at the top; a
			// new comment inserted at index 0 therefore ends up at the bottom.
			for(int j=jydtInfo.getPllist().size()-1;j>=0;j--){
				View view = LayoutInflater.from(mContext).inflate(R.layout.jydt_detail_pl_list_adapter, null);
				ImageView ivRyxp = (ImageView)view.findViewById(R.id.jydt_detail_pl_ryxp);
				TextView tvRyxm = (TextView)view.findViewById(R.id.jydt_detail_pl_ryxm);
				TextView tvRylx = (TextView)view.findViewById(R.id.jydt_detail_pl_rylx);
				TextView tvTime = (TextView)view.findViewById(R.id.jydt_detail_pl_time);
				TextView tvContent = (TextView)view.findViewById(R.id.jydt_detail_pl_content);
				PlInfoDTO plInfo = jydtInfo.getPllist().get(j);
				tvRyxm.setText(plInfo.getPlr());
				tvRylx.setText(plInfo.getPlrlx());
				// Comment times are read as "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd HH:mm".
				tvTime.setText(UtilPublic.dateFormayChange(jydtInfo.getPllist().get(j).getPlsj().trim(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
				tvContent.setText(plInfo.getPlnr());
				// The avatar URL is a fixed server prefix followed by the comment's relative path
				// xplj.
				String urlPhoto = "http://www.school-app.example/"+plInfo.getXplj();
				imageLoader.displayImage(urlPhoto, ivRyxp,PublicValue.options1,null);
				commentLayoutText.addView(view);
			}
		} else {
			commentLayoutTitle.setVisibility(View.GONE);
			commentLayoutText.setVisibility(View.GONE);
		}
	}
	/**
	 * 点击按钮实现监听
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jydt_detail_back:
				back(isChange,false);
				screenManger.popactivity(JydtDetailActivity.this);
				break;
			case R.id.jydt_detail_del:
				// Deletion first asks for confirmation in a custom dialog; only its OK button
				// sends p_DelJydt, and the screen closes when the BeanDelJydt reply succeeds.
				final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dlg_messagebox);
				((TextView)window.findViewById(R.id.dlg_messagebox_nr)).setText("您确认要删除该家园动态吗？");
				Button btnOk = (Button)window.findViewById(R.id.dlg_messagebox_sure);
				Button btnCancel = (Button)window.findViewById(R.id.dlg_messagebox_cancel);
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.cancel();
						iGetRequest.p_DelJydt(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), jydtInfo.getXxid());
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				break;
			case R.id.jydt_detail_zang:
				// Presses are ignored while a request runs, and an item already liked only gets a
				// toast.
				if(!isLoading){
				if(jydtInfo.getSfzang().equals("1")){
					Toast.makeText(JydtDetailActivity.this, "已赞过了！", Toast.LENGTH_LONG).show();
				} else {
					// The trailing "1" goes with the request, but getdata_complete decides whether
					// a reply is a like by sfll.
					iGetRequest.p_AddViewGood(getSchoolinfoDTO().getDwid(),getLoginInfoDTO().getUserid(),  jydtInfo.getXxid(),jydtInfo.getFsrid(), "1");
				}
				}
				break;
			case R.id.jydt_detail_pl:
				setPl();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * 返回
	 * @param isChange   修改了数据
	 * @param isDel  	删除了数据
	 */
	public void back(boolean isChange, boolean isDel){
			// The result carries the edited item with its original pos plus both flags, under the
			// keys "info", "pos", "ischange" and "isdel".
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", jydtInfo);
			bundle.putInt("pos", position);
			bundle.putBoolean("ischange", isChange);
			bundle.putBoolean("isdel", isDel);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			screenManger.popactivity(this);
	}
	/**
	 * 显示数据
	 */
	private void showJydtInfo(){
		//time
		tvDate = (TextView)findViewById(R.id.jydt_detail_info_date);
		// tvDate has to be found before showZangInfo writes the header into it.
		showZangInfo();
		TextView tvContent = (TextView)findViewById(R.id.jydt_detail_info_content);
		tvContent.setText(jydtInfo.getNr());
		GridView gvPic = (GridView)findViewById(R.id.jydt_detail_gridview_pic);
		int iSize = jydtInfo.getPiclist().size();
		gvPic.setVisibility(View.GONE);
		if(iSize>0){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The usable width is the screen width less 20 px, and PicAdapter and the grid height
			// are both based on it.
			int screen=dm.widthPixels-20;
			// Full URLs are built for every picture; tapping a cell opens ImageListBrowseActivity
			// with the whole list and the tapped index.
			final ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<jydtInfo.getPiclist().size();i++){
				list.add("http://www.school-app.example/"+jydtInfo.getPiclist().get(i).getFjnr());
			}
			PicAdapter adapter = new PicAdapter(JydtDetailActivity.this, list,screen);
			gvPic.setAdapter(adapter);
			ViewGroup.LayoutParams lp = gvPic.getLayoutParams();
			// The grid gets one row of screen/3 height for every three pictures. With a 720 px
			// wide screen, screen is 700, so the height is 233 px, 466 px for four to six
			// pictures and 699 px for seven to nine.
			lp.height = screen/3;
			if(iSize>3){
				// (iSize+2)/3 is the row count rounded up; five pictures give (5+2)/3 = 2 rows.
				lp.height = lp.height*((iSize+2)/3);
			}
			gvPic.setLayoutParams(lp);
			gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intentBrowse = new Intent(JydtDetailActivity.this,ImageListBrowseActivity.class);
		            Bundle bundle=new Bundle();
		            bundle.putSerializable("list", list);
		            intentBrowse.putExtras(bundle);
		            intentBrowse.putExtra("position", position);
		            startActivity(intentBrowse);		
				}
			});
			gvPic.setVisibility(View.VISIBLE);
		}
		TextView tvVoice0 = (TextView)findViewById(R.id.jydt_detail_voice0);
		TextView tvVoice1 = (TextView)findViewById(R.id.jydt_detail_voice1);
		TextView tvVoice2 = (TextView)findViewById(R.id.jydt_detail_voice2);
		LinearLayout voiceLinear = (LinearLayout)findViewById(R.id.jydt_detail_voicelinear);
		// At most three clips are shown and any further ones are ignored; views 1 and 2 are hidden
		// first and shown again by showVoice only when their clip exists.
		if(jydtInfo.getVoicelist().size()>0){
			voiceLinear.setVisibility(View.VISIBLE);
			tvVoice1.setVisibility(View.GONE);
			tvVoice2.setVisibility(View.GONE);
			showVoice(tvVoice0,jydtInfo.getVoicelist().get(0));
			if(jydtInfo.getVoicelist().size()>1){
				showVoice(tvVoice1,jydtInfo.getVoicelist().get(1));
			}
			if(jydtInfo.getVoicelist().size()>2){
				showVoice(tvVoice2,jydtInfo.getVoicelist().get(2));
			}
	
		} else {
			voiceLinear.setVisibility(View.GONE);
		}
		initPlist();
		
	}
	/**
	 * 显示语音
	 * @param voice 语音显示控件
	 * @param fjInfo 语音信息
	 */
	private void showVoice(TextView voice,final FjInfoDTO fjInfo) {
		voice.setVisibility(View.VISIBLE);
		voice.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.chatto_voice_playingleft, 0);
		StringBuffer sb = new StringBuffer();
		int time = 0;
		try {
			// nrcd must be an integer string; values above 1000 are divided by 1000 and the result
			// is capped at 30, so "4500" gives 4 and "45" gives 30, while a value that will not
			// parse gives 0.
			time = Integer.parseInt(fjInfo.getNrcd());
			if (time > 1000) {
				time = time / 1000;
			}
			if (time > 30) {
				time = 30;
			}
		} catch (Exception ex) {
			time = 0;
		}
		// One space per second pads the label, so longer clips get wider bubbles; a time of 4
		// gives four spaces followed by 4".
		for (int i = 0; i < time; i++) {
			sb.append(" ");
		}
		voice.setText(sb.toString() + String.valueOf(time) + "\"");
		// The clip path is captured here so the click listener can play it later.
		final String fjnr = fjInfo.getFjnr();
		voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playMusic("http://www.school-app.example/"+fjnr);
			}
		});
		
	}
	/**
	 * 显示图片
	 * @param pic 图片显示控件
	 * @param fjInfo 图片文件信息
	 * @param listPic 图片所有列表信息
	 * @param posPic 图片位置
	 */
	private void showPic(ImageView pic,FjInfoDTO fjInfo, final ArrayList<String> listPic, final int posPic){
		// Loads the picture with PublicValue.options and, on click, opens the browser with listPic
		// at posPic.
		pic.setVisibility(View.VISIBLE);
		imageLoader.displayImage("http://www.school-app.example/"+fjInfo.getFjnr(), pic,PublicValue.options,null);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentBrowse = new Intent(JydtDetailActivity.this,ImageListBrowseActivity.class);
	            Bundle bundle=new Bundle();
	            bundle.putSerializable("list", listPic);
	            intentBrowse.putExtras(bundle);
	            intentBrowse.putExtra("position", posPic);
	            startActivity(intentBrowse);
			}
		};
		pic.setOnClickListener(clickListener);
	}
	@Override
	public void getdata_start(String tag) {
		isLoading = true;
		if (showDailog) {
			showDailog = false;
			myHandle.getdataok(MyHandle.START);
		} else {
			showDailog = true;
		}
	}

	@Override
	public void getdata_complete(Object result, String tag) {
		UtilPublic.LogInfo(this, "获取的数据->" + result + "<----->" + tag);
		try {
			// The reply must be JSON with an "exeustate" object whose "state" is "1" for success;
			// otherwise its "msg" is shown as a toast. A JSONException is passed on to
			// getdata_err.
			JSONObject jsonObject = new JSONObject(result.toString());
			if (jsonObject.getJSONObject("exeustate").optString("state")
					.equals("1")) {
				if (tag.equals("talvanix.babyteacher.bean.BeanAddViewGood")) {
					if(!sfll){
						// The view count goes up only once, and only when the item was not already
						// marked as viewed; sfll is set either way, so the next AddViewGood reply
						// counts as a like.
						if(!jydtInfo.getSfll().equals("1")){
							jydtInfo.setLlcs(jydtInfo.getLlcs()+1);
							jydtInfo.setSfll("1");
							showZangInfo();
							isChange = true;
						}
						sfll = true;
					} else {
						// A successful like raises the count, marks the item as liked, disables
						// the button and shows the hint overlay while it animates.
						jydtInfo.setZcs(jydtInfo.getZcs() + 1);
						jydtInfo.setSfzang("1");
						btnZang.setBackgroundResource(R.drawable.zang_gray_normal);
						btnZang.setEnabled(false);
						showZangInfo();
						isChange = true;
						rlZangHint.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(JydtDetailActivity.this, R.anim.flashwindow_out);
			            rlZangHint.setAnimation(animation);
			            animation.setAnimationListener(new Animation.AnimationListener() {  

			                @Override  
			                public void onAnimationStart(Animation animation) {  
			                }  

			                @Override  
			                public void onAnimationRepeat(Animation animation) {  
			                }  
			  
			                // The overlay is hidden again when the flashwindow_out animation ends.
			                @Override  
			                public void onAnimationEnd(Animation animation) {  
			                	rlZangHint.setVisibility(View.GONE);
			                }  
			            });  
			            animation.start();
					}
				} else if (tag.equals("talvanix.babyteacher.bean.BeanCommentJydt")) {
					// The new comment is built locally from the login info instead of being read
					// from the reply.
					PlInfoDTO pl = new PlInfoDTO();
					// The new comment's text is read from the input box, not from the request, and
					// trimmed as setPl sent it. The box must therefore keep the sent text until this
					// reply arrives, and it is cleared only after this line.
					pl.setPlnr(etComment.getText().toString().trim());
					pl.setPlsj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"));
					pl.setPlrid(getLoginInfoDTO().getUserid());
					pl.setPlr(getLoginInfoDTO().getUsername());
					// The role label joins the class name and the user type name from GlobalVar
					// with a space.
					String rylx = GlobalVar.mclassinfoDTO.getClassname()+" "+GlobalVar.mloginInfoDTO.getUsertypeName();
					pl.setPlrlx(rylx);
					pl.setXplj(getLoginInfoDTO().getPicpath());
					jydtInfo.getPllist().add(0, pl);
					// The comment count is set to the list size instead of being incremented, so
					// it matches the rows that initPlist draws.
					jydtInfo.setPlcs(jydtInfo.getPllist().size());
					etComment.setText("");
					showZangInfo();
					initPlist();
					Toast.makeText(this, "评论成功！", Toast.LENGTH_SHORT).show();
					isChange = true;
				} else if(tag.equals("talvanix.babyteacher.bean.BeanDelJydt")){
					// A successful delete closes the screen with isdel set, keeping any earlier
					// isChange.
					back(isChange, true);
				}
			} else {
				Toast.makeText(this,
						jsonObject.optJSONObject("exeustate").optString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			getdata_err(tag);
			e.printStackTrace();
		}
		// These two lines run after every reply, whether it parsed or not, so the loading state
		// always ends here.
		myHandle.getdataok(MyHandle.GETDATA_OK);
		isLoading = false;
	}

	@Override
	public void getdata_err(String tag) {
		// The ERROR message goes to myHandle and the loading flag is cleared, so the buttons work
		// again.
		myHandle.getdataok(MyHandle.ERROR);
		isLoading = false;
	}

	/**
	 * 评论
	 */
	public void setPl() {
		// The comment is ignored while a request runs, and an empty trimmed text shows a blocking
		// alert instead of being sent.
		if (!isLoading) {
			String comment = etComment.getText().toString().trim();
			if (comment.equals("") || comment == null) {
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setCancelable(false).setTitle("系统提示")
						.setMessage("请输入评论内容！").setPositiveButton("确定", null)
						.create();
				dlg.show();
			} else {
				// The keyboard is hidden before sending; the text box keeps its content until the
				// reply arrives.
				ToolFunc.hideSoftKeybord(this, etComment);
				iGetRequest.p_CommentJydt(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), comment, jydtInfo.getXxid());
			}
		}
	}

	/**
	 * 播放语音
	 */
	private void playMusic(final String name) {
		try {
			// A clip that is playing is stopped and the player is reset, so one shared player can
			// take a new source and only one clip plays at a time. A failure here, such as a bad
			// URL, is only logged.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(name);
			// The remote clip is prepared in the background, and playback starts once it is ready.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.prepareAsync();

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// The player is released when the screen goes away and cannot be used after this.
		mMediaPlayer.release();
		super.onDestroy();
	}
	/**
	 * Overlay shown briefly after a like succeeds.
	 */
	private RelativeLayout rlZangHint;
	/**
	 * 点赞、评论信息
	 */
	private void showZangInfo(){
		StringBuilder sb = new StringBuilder();
		// fssj is read as "yyyy-MM-dd HH:mm:ss" and shown as "MM月dd日 HH:mm"; the whole line is
		// rebuilt from the current counts, so it is redrawn after each count change.
		sb.append(UtilPublic.dateFormayChange(jydtInfo.getFssj().trim(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
		sb.append("  来源:").append(jydtInfo.getFsr()).append("  赞:").append(jydtInfo.getZcs()).
		append("  评论:").append(jydtInfo.getPlcs()).append("  浏览:").append(jydtInfo.getLlcs());
		tvDate.setText(sb.toString());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with a repeat count of 0, returns the result through back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back(isChange,false);
		}
		return false;
	}
}
