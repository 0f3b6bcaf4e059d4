/*
 * Runs the main screen as a four-page pager (jydt list, lxr and msg lists, txl groups, more page),
 * with bottom buttons, list callbacks and activity results all sending requests through
 * iGetRequest. Each server reply comes back through getdata_complete, which checks
 * exeustate.state, branches on the bean class name and updates the matching list and adapter.
 * Startup is a chain. After a 2000 ms welcome delay, changeView asks for the jydt list. While
 * fristLoad is true, each reply requests the next set (Zjlxr, Msg, Txl, NewMsg), and BeanGetNewMsg
 * starts the message service and hides the welcome layout. Page counters, chooseindex and
 * indexLxrList are shared state that a later reply reads to know which rows to replace or change.
 */
package talvanix.babyteacher.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.ExpandAdapter;
import talvanix.babyteacher.adapter.ItemInfoSpinnerAdapter;
import talvanix.babyteacher.adapter.JydtListAdapter;
import talvanix.babyteacher.adapter.LxrListAdapter;
import talvanix.babyteacher.adapter.MsgListAdapter;
import talvanix.babyteacher.adapter.MyViewPagerAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.CustomViewPager;
import talvanix.babyteacher.base.DlgComment;
import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.ItemInfo;
import talvanix.babyteacher.dto.JsrInfoDTO;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.LxrInfoDTO;
import talvanix.babyteacher.dto.MsgInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.dto.TxlInfoDTO;
import talvanix.babyteacher.jydt.JydtAddActivity;
import talvanix.babyteacher.jydt.JydtDataUtil;
import talvanix.babyteacher.more.SelfSettingActivity;
import talvanix.babyteacher.msg.MsgAddActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.HappyPhotoMainActivity;
import talvanix.babyteacher.play.Player;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.video.VideoMainActivity;
import talvanix.babyteacher.view.CustomListView;
import talvanix.babyteacher.weekfood.WeekFoodActivity;

public class HomeActivity extends AbstractTemplateActivity implements HomeClassValue,DataSources.GetDataListener,CustomListView.OnRefreshListener,CustomListView.OnLoadListener,AbsListView.OnScrollListener,Player.SetPlayover{
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them, so each
	 * one, BBZL_UPDATE below included, must stay distinct.
	 */
	private static final int HDXX_CHANGED = 107;

	private static final int LOGOUT_QUERY = 105;

	private static final int EXIT_QUERY = 104;

	private static final int PL_JYDT = 103;

	private static final int JYDT_DETAIL = 102;

	private static final int SEND_MSG = 101;

	private static final int JYDT_ADD = 100;

	private final int BBZL_UPDATE = 301;

	private Context mContext;
	//---receiver
	private MyReceiver receiver=null;  
	//---handler
	private MyHandle myHandle;
	//---resquet
	private IGetRequest iGetRequest;
	//---layoutinflater
	private LayoutInflater mInflater;
	//---viewpage
	private CustomViewPager mPager;
    private List<View> mViewList;
    
    //---教育点滴
	private JydtListAdapter jydtListAdapter;
	/**
	 * Position in jydtInfoList of the post last liked, commented or blocked. The matching success
	 * branch in getdata_complete changes the row at this index when the reply arrives, whatever
	 * the index is by then.
	 */
	private int chooseindex=0;
	private List<Integer> res_plays=new ArrayList<Integer>();
	/**
	 * Handed to MsgListAdapter; on a confirmed exit it is stopped and set to null.
	 */
	private MediaPlayer mMediaPlayer=new MediaPlayer();
	private boolean showDailog = false;
	/**
	 * Rows behind the jydt list: a page-0 reply replaces them and later pages append to them.
	 */
	private List<JydtInfoDTO> jydtInfoList=new ArrayList<JydtInfoDTO>();
	/**
	 * Filters sent with p_GetJydtList: sfgr_jydt "0" with the own user id is what the back button
	 * restores, while "1" with a user id is one person's posts, set by the avatar click and
	 * getJydtData.
	 */
	private String userid_jydt;
	private String sfgr_jydt="0";
	private CustomListView lvJydt;
	private Button btnAddJydt;
	private String lasttime="";
	private InputMethodManager imm;
    //-------联系人
	private List<LxrInfoDTO> lxrInfoList=new ArrayList<LxrInfoDTO>(); 
	/**
	 * Row picked for deletion; the BeanDelLxr success branch removes this index from lxrInfoList.
	 */
	private int indexLxrList=0;
	//---校讯通
	private Button btnZjlxr;
	private Button btnMsg;
	private CustomListView lvMsg;
	private List<MsgInfoDTO> msgInfoList=new ArrayList<MsgInfoDTO>();
	/**
	 * Next page to request for each list. At 0 the next non-empty reply replaces the list, and
	 * every non-empty reply increments it. Example: refresh sets 0, a reply of 10 posts clears the
	 * list, adds 10 and leaves 1, so the next load asks for page 1 and appends.
	 */
	private int pageNo_jydt=0;
	private int pageNo_msg=0;
	/**
	 * True until the BeanGetNewMsg reply; while set, each startup reply requests the next data
	 * set.
	 */
	private boolean fristLoad=true;
	private MsgListAdapter msgListAdapter;
	//---通讯录
	private ExpandableListView lvTxl;
	//---设置
	private TextView tvDtlx;
	/**
	 * 0 when the lxr list is showing, 1 for the msg list; scroll, refresh and load act on the msg
	 * page only when it is 1.
	 */
	private int msgTabIndex=0;
	/**
	 * Page last selected through bottomMuenChange; scroll, refresh and load callbacks use it to
	 * pick which list to work on.
	 */
	private int viewPageIndex=0;
	private PopupWindow popupWindow;
	/**
	 * Id of the chosen dtlxInfos entry, sent as the type filter; "0" matches the first entry added
	 * in init_view_jydt.
	 */
	private String idDtlx="0";
	private List<ItemInfo> dtlxInfos=new ArrayList<ItemInfo>();
	private ImageView userpic_jydt;
	private ImageLoader imageLoader=ImageLoader.getInstance(); 
	private RelativeLayout welcomeiamge;
	private LxrListAdapter lxrListAdapter;
	private ListView lvLxr;
	/**
	 * Parallel lists behind the txl adapter: childrens.get(i) holds the rows of groups.get(i).
	 * BeanGetTxl appends to both and BeanGetXsxxxx edits rows in place.
	 */
	List<ClassInfoDTO> groups=new ArrayList<ClassInfoDTO>();
	List<List<TxlInfoDTO>> childrens=new ArrayList<List<TxlInfoDTO>>();
	ExpandAdapter adapterTxl;
	private String[] oldList;
	private boolean isChangeMsg=false;
	/**
	 * Local copy of the comment just sent; it is put at the head of the post's pllist only after
	 * BeanCommentJydt succeeds.
	 */
	PlInfoDTO plInfo_tmp=new PlInfoDTO();
	private Button btnBack_jydt;
	/**
	 * When "1", bottomMuenChange draws the second bottom button from the _new image arrays.
	 */
	String zjlxr_new="0";//最新的寻亲信息0，1
	private SeekBar seekBar;
	private Player player;
	/**
	 * Receives row button events from LxrListAdapter: msg.what is the delete button's view id and
	 * msg.arg1 the row position.
	 */
	Handler handlerItem=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch(msg.what){
			//--移除联系人
			case R.id.lxrlist_adapter_delbtn:
				final int pos=msg.arg1;
				LxrInfoDTO lxrInfo=lxrInfoList.get(pos);
				// Stored before the dialog so that the BeanDelLxr reply removes the same row the
				// confirmed request named.
				indexLxrList=pos;
				new AlertDialog.Builder(HomeActivity.this).setCancelable(false)
				.setTitle("系统提示")
				.setMessage("确认要删除该联系人吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						   iGetRequest.p_DelLxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), lxrInfoList.get(pos).getLxrid());
					}
				}).setNegativeButton("取消", null).show();
			
			   break;
			}
		}
	};

	/**
	 * Registers the broadcast receiver, sets up the shared helpers and defers building the pages
	 * until the welcome layout has been shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		//注册广播，接收消息
		//---注册广播
		 receiver = new MyReceiver();  
         IntentFilter filter = new IntentFilter();  
         filter.addAction("RYINFO_UPDATE");  
         filter.addAction("HDXX_UPDATE");
         // Only broadcasts from senders holding PublicValue.BROADCASTPERMISSION reach the
         // receiver; it is unregistered when exit is confirmed.
         registerReceiver(receiver, filter, PublicValue.BROADCASTPERMISSION, null);
		// Publishes the login and school DTOs into the static GlobalVar fields.
		GlobalVar.mloginInfoDTO=getLoginInfoDTO();
		GlobalVar.mschoolinfoDTO=getSchoolinfoDTO();
		mContext=this;
		iGetRequest=new GetRequestImp(mContext);
		mInflater=LayoutInflater.from(mContext);
		myHandle=new MyHandle(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		welcomeiamge=(RelativeLayout) findViewById(R.id.home_welcome);
		// The welcome layout stays up until the startup chain ends or a reply fails; changeView
		// reads its visibility as a guard.
		welcomeiamge.setVisibility(View.VISIBLE);
		pageNo_jydt=0;
		//教育点滴
		userid_jydt=getLoginInfoDTO().getUserid();
		sfgr_jydt="0";
		// Pages are built 2000 ms later through myHandle, so until then only the welcome layout is
		// on screen.
		myHandle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				changeView();
			}
		}, 2000);
	}

	/**
	 * Builds the pager and bottom menu and asks for the first jydt page, but only while the
	 * welcome layout is not GONE; once showWelcomeAnima has hidden it, a call does nothing.
	 */
	private void changeView() {
		if(welcomeiamge.getVisibility()!=View.GONE){
			// 设置ViewPage数据
	        initViewPager();
			initBottomMenu();
			iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
					userid_jydt, idDtlx,
					sfgr_jydt, pageNo_jydt);
	
		}
	}
	
	/**
	 * Plays popupwindow_out on the welcome layout and hides it; it ends the startup chain and is
	 * also called on the failure paths of getdata_complete.
	 */
	private void showWelcomeAnima() {
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.popupwindow_out);
    	welcomeiamge.setAnimation(animation);	
    	animation.start();
    	welcomeiamge.setVisibility(View.GONE);
	}

	/**
	 * RYINFO_UPDATE carries ryid and path: it reloads the own avatar when ryid is the user,
	 * rewrites xplj on every post whose fsrid equals ryid, and returns. HDXX_UPDATE empties the
	 * lxr list before refetching, because the BeanGetZjlxr branch appends rather than replaces.
	 */
	class MyReceiver extends BroadcastReceiver{   
        @Override   
        public void onReceive(Context context, Intent intent) {   
             if(intent.getAction().equals("RYINFO_UPDATE")){
           	  //个人头像更新
           	  String ryid=intent.getStringExtra("ryid");
           	  String picpath=intent.getStringExtra("path");
           	  if(ryid.equals(getLoginInfoDTO().getUserid())){
           		  imageLoader.displayImage("http://www.kindergarten-app.example/"+picpath, userpic_jydt, PublicValue.options1, null);
           	  }
           	  //动态
           	  for(int i=0;i<jydtInfoList.size();i++){
           		  if(jydtInfoList.get(i).getFsrid().equals(ryid)){
           		   jydtInfoList.get(i).setXplj(picpath);
           		  }
           	  }
           	 jydtListAdapter.notifyDataSetChanged();
           	 return;
             }
             //更新验证信息
             if(intent.getAction().equals("HDXX_UPDATE")){
            	 lxrInfoList.clear();
            	 lxrListAdapter.notifyDataSetChanged();
            	 iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
            	 
             }
        }   
  }   
	
	/**
	 * The page order here (jydt, msg, txl, more) must match the indexes used by the bottom
	 * buttons, bottomMuenChange and getShow, which treat 0 as jydt and 1 as msg.
	 */
	private void initViewPager() {
		mPager = (CustomViewPager) findViewById(R.id.home_viewpager);
		// 数据源
		mViewList = new ArrayList<View>();
		mViewList.add(init_view_jydt());
		mViewList.add(init_view_msg());	
		mViewList.add(init_view_txl());
		mViewList.add(init_view_more());		
		// Adapter
		mPager.setAdapter(new MyViewPagerAdapter(mViewList));	
		// An isnew extra of 1 opens on page 1; a missing extra or any other value opens page 0.
		if(getIntent()!=null&&getIntent().getIntExtra("isnew", 0)==1){
			mPager.setCurrentItem(1);
			bottomMuenChange(1);
		}else{
			mPager.setCurrentItem(0);
			bottomMuenChange(0);
		}
	
		// Returning false leaves every touch to the pager's own handling.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

		/**
		 * onPageSelected records the page and redraws the bottom menu; the other two callbacks do
		 * nothing.
		 */
		class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			
			@Override
			public void onPageSelected(int position) {
				viewPageIndex=position;
				bottomMuenChange(position);
				
			}

		}
		
	
		/**
		 * Button i selects page i and redraws the menu; i is copied into a final local so each
		 * listener keeps its own index.
		 */
		private void initBottomMenu(){
			for (int i = 0; i < BottomMuenIds.length; i++) {
		       final	int index=i;		     
		        Button button=(Button)findViewById(BottomMuenIds[i]);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						mPager.setCurrentItem(index);
						bottomMuenChange(index);
					}});
			}
		}

		
		/**
		 * Runs once while fristLoad is true. It restores the saved jydt page from the "page" pref
		 * unless getQuots of the saved lasttime is above 24, in which case lasttime is cleared and
		 * paging starts at 0. oldList is loaded only when lasttime is non-empty.
		 */
		private void dymFrist(){
			if(fristLoad){
				fristLoad=false;
		        //--动态返回头部改变
				lasttime=UtilAndroid.loaddatePref(mContext, "lasttime", getLoginInfoDTO().getUserid());
				if(UtilPublic.getQuots(lasttime)>24){
					lasttime="";
					pageNo_jydt=0;
				}else{
					pageNo_jydt=UtilAndroid.loaddatePrefint(mContext, "page", getLoginInfoDTO().getUserid());
				}
				if(!lasttime.equals("")){		
				  oldList=UtilAndroid.loadDynewPref(mContext, getLoginInfoDTO().getUserid());
				  for(String oldid:oldList){
				  }
				}
			}
		}
		
		/**
		 * Builds page 0: the avatar read from the saved logindate JSON, the avatar and back toggle
		 * between personal and full lists, the three dtlx entries, and the list with this activity
		 * as its load, refresh and scroll listener.
		 */
		private View init_view_jydt() {
			View viewJydt=mInflater.inflate(R.layout.jydt_main, null);	
			userpic_jydt=(ImageView) viewJydt.findViewById(R.id.jydt_main_ryphoto);
			// A logindate value that does not parse as JSON is caught here, and the avatar is
			// simply not loaded.
			try {
				JSONObject loginData=new JSONObject(UtilAndroid.loaddatePref(this, "logindate", ""));
				JSONObject userprofile=loginData.optJSONObject("userprofile");
				String photo_self=userprofile.optString("picpath");
				imageLoader.displayImage("http://www.kindergarten-app.example/"+photo_self, userpic_jydt, PublicValue.options1, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Switches to the user's own posts: page 0, sfgr "1", avatar hidden, back button
			// shown, then a fresh request.
			userpic_jydt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					pageNo_jydt=0;
					sfgr_jydt="1";
					userid_jydt=getLoginInfoDTO().getUserid();
					tvDtlx.setText("我的动态");
					v.setVisibility(View.GONE);
					btnBack_jydt.setVisibility(View.VISIBLE);
					iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt, idDtlx, sfgr_jydt, pageNo_jydt);
				}});
			userpic_jydt.setVisibility(View.VISIBLE);
			btnBack_jydt=(Button) viewJydt.findViewById(R.id.jydt_main_back);
			// Undoes the avatar or getJydtData filter and refetches from page 0.
			btnBack_jydt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					userid_jydt=getLoginInfoDTO().getUserid();
					pageNo_jydt=0;
					sfgr_jydt="0";
					tvDtlx.setText("全部");
					btnBack_jydt.setVisibility(View.GONE);
					userpic_jydt.setVisibility(View.VISIBLE);
					iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(), userid_jydt, idDtlx, sfgr_jydt, pageNo_jydt);								
				}});
			btnBack_jydt.setVisibility(View.GONE);
			//----动态列表
			dtlxInfos.clear();
			 // Ids "0", "1" and "2" become idDtlx when picked in showWindow.
			 ItemInfo itemInfol = new ItemInfo("0", "全部");
			 dtlxInfos.add(itemInfol);	
			 itemInfol = new ItemInfo("1", "教师随笔");
			 dtlxInfos.add(itemInfol);				 			 
			 itemInfol = new ItemInfo("2", "宝宝日志");
			 dtlxInfos.add(itemInfol);	
			 
			 tvDtlx = (TextView) viewJydt.findViewById(R.id.jydt_main_dtlx);
			 tvDtlx.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}});
			 ImageView ivArrow = (ImageView) viewJydt.findViewById(R.id.jydt_main_arrow);
			 ivArrow.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							showWindow(tvDtlx);									
					}});
			 // The arrow that opens showWindow starts hidden.
			 ivArrow.setVisibility(View.GONE);
			lvJydt=(CustomListView) viewJydt.findViewById(R.id.jydt_main_listview);
			btnAddJydt=(Button) viewJydt.findViewById(R.id.jydt_main_addinfo);
			btnAddJydt.setOnClickListener(buttonClick);
			// This activity is registered as load, refresh and scroll listener for both lists, so
			// the shared callbacks below pick the list from viewPageIndex and msgTabIndex.
			lvJydt.setAdapter(jydtListAdapter,getLoginInfoDTO().getUserid());
			lvJydt.setonLoadListener(this);			
			lvJydt.setonRefreshListener(this);
			lvJydt.setOnScrollListener(this);
			return viewJydt;				
		}

		/**
		 * Builds page 1 with two stacked lists, lxr and msg, switched by the two tab buttons; one
		 * is visible at a time, and msgTabIndex records which.
		 */
		private View init_view_msg() {
			View viewMsg=mInflater.inflate(R.layout.msg_main,null);
			lvLxr=(ListView) viewMsg.findViewById(R.id.msg_main_lxr_listview);
			lxrListAdapter=new LxrListAdapter(this,lxrInfoList,handlerItem);
			lvLxr.setAdapter(lxrListAdapter);		
			lvMsg=(CustomListView) viewMsg.findViewById(R.id.msg_main_msg_listview);
			// The shared mMediaPlayer is passed to MsgListAdapter.
			msgListAdapter = new MsgListAdapter(this,msgInfoList,mMediaPlayer);
			lvMsg.setAdapter(msgListAdapter);
			lvMsg.setonLoadListener(this);			
			lvMsg.setonRefreshListener(this);
			lvMsg.setOnScrollListener(this);			
			btnZjlxr=(Button) viewMsg.findViewById(R.id.msg_main_zjlxr_btn);
			btnMsg=(Button) viewMsg.findViewById(R.id.msg_main_msg_btn);
			btnZjlxr.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_press);
					btnMsg.setBackgroundResource(R.drawable.msg_tab_right_normal);
					lvLxr.setVisibility(View.VISIBLE);
					lvMsg.setVisibility(View.GONE);
					msgTabIndex=0;
				}});
			btnMsg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_norma1);
					btnMsg.setBackgroundResource(R.drawable.msg_tab_right_press);
					lvLxr.setVisibility(View.GONE);
					lvMsg.setVisibility(View.VISIBLE);
					msgTabIndex=1;

				}});
			// Writing a message returns through SEND_MSG, which switches to the msg tab and
			// reloads it.
			Button btnAddMsg=(Button) viewMsg.findViewById(R.id.msg_main_write);
			btnAddMsg.setOnClickListener(new View.OnClickListener(){

				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(HomeActivity.this, MsgAddActivity.class);
					startActivityForResult(i, SEND_MSG);
					
				}});
			return viewMsg;
		}

		/**
		 * Page 2 holds only the ExpandableListView; its adapter is built when the BeanGetTxl reply
		 * arrives.
		 */
		private View init_view_txl() {
			View viewTxl=mInflater.inflate(R.layout.txl_main,null);
			lvTxl=(ExpandableListView) viewTxl.findViewById(R.id.txl_main_listview);
			
			
			return viewTxl;
		}
		
		/**
		 * Page 3: logout and exit ask through DlgMessageBox for a result (LOGOUT_QUERY,
		 * EXIT_QUERY) with title and hint extras; the other rows just start their activities.
		 */
		private View init_view_more() {
			View viewMore = mInflater.inflate(R.layout.more_main, null);
			// 注销
			Button btnLogout = (Button) viewMore.findViewById(R.id.more_main_logout);
			btnLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(HomeActivity.this, DlgMessageBox.class);
					i.putExtra("title", "系统提示");
					i.putExtra("hint", "是否注销登录?");
					startActivityForResult(i, LOGOUT_QUERY);
				}
			});
			//自设置
			RelativeLayout rlSelfSetting=(RelativeLayout) viewMore.findViewById(R.id.more_main_layout_selfsetting);
			rlSelfSetting.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					 Intent intentSelfSetting=new Intent(HomeActivity.this,SelfSettingActivity.class);
					 startActivity(intentSelfSetting);					
				}});
			
			//--快乐照片
			RelativeLayout rlKlzp=(RelativeLayout) viewMore.findViewById(R.id.more_main_klzp);
			rlKlzp.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intentKlzp=new Intent(HomeActivity.this,HappyPhotoMainActivity.class);
					startActivity(intentKlzp);
				}
			});
			//---精彩视频
			RelativeLayout rlJcsp=(RelativeLayout) viewMore.findViewById(R.id.more_main_jcsp);
			rlJcsp.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intentJcsp=new Intent(HomeActivity.this,VideoMainActivity.class);
					startActivity(intentJcsp);
				}});
              //周食谱
			RelativeLayout rlWeekfood =(RelativeLayout) viewMore.findViewById(R.id.more_main_wookfood);
			 rlWeekfood.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intentWeekfood=new Intent(HomeActivity.this,WeekFoodActivity.class);
					startActivity(intentWeekfood);
				}});
			 
			 	ImageView exit=(ImageView) viewMore.findViewById(R.id.more_main_imageView_exit);
			 	exit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent i = new Intent(HomeActivity.this, DlgMessageBox.class);
						i.putExtra("title", "系统提示");
						i.putExtra("hint", "是否退出系统？退出后将收不到动态和信息更新提示！");
						startActivityForResult(i, EXIT_QUERY);
						
					}});
			 
			return viewMore;
		}

		/**
		 * Redraws all bottom buttons: the chosen one from BottomMuenImages_focus, the rest from
		 * BottomMuenImages_default, and button 1 from the _new arrays when zjlxr_new is "1". It
		 * also sets viewPageIndex, so calling it changes which list later callbacks act on even
		 * when the pager is not moved. Button 3 keeps its default image even when chosen.
		 */
		private void bottomMuenChange(int number){
			for (int i = 0; i < BottomMuenIds.length; i++) {
				Button button=(Button)findViewById(BottomMuenIds[i]);
				if(i==number){
					viewPageIndex=number;
					// Set first and then set again by the switch below for indexes 0 to 3.
					button.setBackgroundResource(BottomMuenImages_focus[i]);
					switch (i) {
					case 0:
						button.setBackgroundResource(BottomMuenImages_focus[i]);
						break;
					case 1:
						if(zjlxr_new.equals("1")){
							button.setBackgroundResource(BottomMuenImages_focus_new[i]);
						}else{
							button.setBackgroundResource(BottomMuenImages_focus[i]);
						}
						break;
					case 2:
						button.setBackgroundResource(BottomMuenImages_focus[i]);
						break;
					case 3:
						button.setBackgroundResource(BottomMuenImages_default[i]);
						break;
					}
				
				}else{	
					switch (i) {
					case 0:
						button.setBackgroundResource(BottomMuenImages_default[i]);
						break;
					case 1:
						if(zjlxr_new.equals("1")){
							button.setBackgroundResource(BottomMuenImages_default_new[i]);
						}else{
							button.setBackgroundResource(BottomMuenImages_default[i]);
						}
						break;
					case 2:
						button.setBackgroundResource(BottomMuenImages_default[i]);
						break;
					case 3:
						button.setBackgroundResource(BottomMuenImages_default[i]);
						break;
					}
				}
			}
		}
		public void tonewinfolist(int id){
		}
		
	/**
	 * When scrolling stops with the last row visible, calls onLoad on the list of the current
	 * page; the msg list only does so while its tab is showing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		//--动态刷新
		if(viewPageIndex==0){
			if (scrollState == SCROLL_STATE_IDLE) {
				if (lvJydt.getLastVisiblePosition() == lvJydt.getCount() - 1) {
					lvJydt.onLoad();
				}
			}		
		}
		//--通知
		if(viewPageIndex==1&&msgTabIndex==1){
			if (scrollState == SCROLL_STATE_IDLE) {
				if (lvMsg.getLastVisiblePosition() == lvMsg.getCount() - 1) {
					lvMsg.onLoad();
				}
			}	
		}
		

		
	}
	/**
	 * Forwards scroll positions to whichever list matches the current page and tab.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 //--动态刷新
		if(viewPageIndex==0){
			lvJydt.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		}else if(viewPageIndex==1&&msgTabIndex==1){
			//--通知刷新
			lvMsg.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		}
	
	}
	/**
	 * Loads the next page: getShow reuses the current counter, which the last non-empty reply has
	 * already advanced.
	 */
	@Override
	public void onLoad() {
		getShow();		
	}

	/**
	 * Sets the visible list's counter to 0 so its reply replaces the list. On the msg page with
	 * the lxr tab showing, nothing is reset and getShow sends no request.
	 */
	@Override
	public void onRefresh() {
		//--动态刷新
		if(viewPageIndex==0){
			pageNo_jydt=0;
		}
		//通知刷新
		if(viewPageIndex==1&&msgTabIndex==1){
		    pageNo_msg=0;
		}		
		getShow();
	}
	
	/**
	 * Sends the request for the visible list with its current page number; the txl and more pages
	 * send nothing.
	 */
	public void getShow(){
		if(viewPageIndex==0){
			//教育点滴
			iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
					userid_jydt, idDtlx,
					sfgr_jydt, pageNo_jydt);	
		}
		if(viewPageIndex==1&&msgTabIndex==1){
			//通知信息
			iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
					getLoginInfoDTO().getUserid().trim(),
					getClassinfoDTO().getClassid().trim(), pageNo_msg);
		}
	}
	
	/**
	 * Opens DlgComment with the row index; the PL_JYDT case reads that index back from the result.
	 */
	public void setPl_jydt(int pos){
		Intent intent=new Intent(mContext, DlgComment.class);
		intent.putExtra("index", pos);
		startActivityForResult(intent, PL_JYDT);
	}
	
	/**
	 * Handles the add button on page 0; the JYDT_ADD result reloads the list.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jydt_main_addinfo:
				Intent intent = new Intent(HomeActivity.this,
						JydtAddActivity.class);
				startActivityForResult(intent, JYDT_ADD);
				
				break;
			}
		}
	};

	/**
	 * Comment entry in an AlertDialog with an EditText. Send builds plInfo_tmp and posts the
	 * comment for the post at chooseindex, while empty text shows a prompt and sends nothing.
	 */
	public void setPl(final int index) {
		chooseindex = index;
		final EditText etMsg = new EditText(this);
		etMsg.setHeight(140);
		etMsg.setWidth(300);
		etMsg.setGravity(Gravity.TOP);
		new AlertDialog.Builder(this).setCancelable(false).setTitle("发表评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(etMsg)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String comment = etMsg.getText().toString();
						if (!comment.equals("") && comment != null) {
							imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
							plInfo_tmp = new PlInfoDTO();
							// The plid is set to "1" locally; no id is read back from the reply.
							plInfo_tmp.setPlid("1");
							plInfo_tmp.setPlnr(comment);
							plInfo_tmp.setPlr(getLoginInfoDTO().getUsername());
							plInfo_tmp.setPlrid(getLoginInfoDTO().getUserid());
							plInfo_tmp.setPlsj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"));
							plInfo_tmp.setXplj(getLoginInfoDTO().getPicpath());
							iGetRequest.p_CommentJydt(getSchoolinfoDTO().getDwid(),getLoginInfoDTO().getUserid(), comment,jydtInfoList.get(chooseindex).getXxid());	
						} else {
							AlertDialog dlg = new AlertDialog.Builder(HomeActivity.this)
									.setCancelable(false).setTitle("系统提示")
									.setMessage("请输入评论内容！")
									.setPositiveButton("确定", null).create();
							dlg.show();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
					}
				}).show();
	}

   /**
    * A second like is refused while sfzang is "1". Otherwise the like is sent, and the
    * BeanAddViewGood reply raises zcs by 1 and sets sfzang, so the guard holds from then on.
    */
   public void setGood(int pos){
	   chooseindex=pos;
	   if(jydtInfoList.get(pos).getSfzang().equals("1")){
		   Toast.makeText(mContext, "已赞过了！", Toast.LENGTH_LONG).show();
	   }else{
		   iGetRequest.p_AddViewGood(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), jydtInfoList.get(pos).getXxid(), jydtInfoList.get(pos).getFsrid(), "1");
	   }
   }
   
   /**
    * Sends the current sfpb as sfzp ("1" stays "1", any other value becomes "0"); the
    * BeanForbidJydt reply then flips sfpb locally between "1" and "0".
    */
   public void setForbidJydt(int pos){
	   chooseindex=pos;
	   String sfzp="";
	   if(jydtInfoList.get(pos).getSfpb().equals("1")){
		   //禁止->不禁止
		   sfzp="1";
	   }else{
		   //不禁止->禁止
		   sfzp="0";
	   }
	   iGetRequest.p_ForbidJydt(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), jydtInfoList.get(pos).getXxid(), sfzp);
   }
	

	/**
	 * Drops a list of dtlxInfos under tvDtlx, matching its width. Picking an entry stores its id
	 * in idDtlx, shows its name, closes the popup and reloads the jydt list from page 0 with the
	 * new filter.
	 */
	public void showWindow(final TextView tvDtlx) {
        LayoutInflater lay = LayoutInflater.from(this);  
        LinearLayout layout = (LinearLayout)lay.inflate(R.layout.spinner_dropdown_self, null);
        ListView lvTemp = (ListView)layout.findViewById(R.id.lvDropdown_self);       
		ItemInfoSpinnerAdapter adapterItemInfo = new ItemInfoSpinnerAdapter(this, dtlxInfos);
		lvTemp.setAdapter(adapterItemInfo);
		popupWindow = new PopupWindow(tvDtlx);
		popupWindow.setWidth(tvDtlx.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);//获取焦点，点击屏幕其他地方弹出消失
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(tvDtlx, 0, 0);//相对某个控件的位置（正左下方），无偏移
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
			}
		});
		lvTemp.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				idDtlx=dtlxInfos.get(pos).getId();
                tvDtlx.setText(dtlxInfos.get(pos).getMc());
                popupWindow.dismiss();
                popupWindow = null; 
				pageNo_jydt=0;
				iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
						userid_jydt, idDtlx,
						sfgr_jydt, pageNo_jydt);	
			}});
	}
	

	
	/**
	 * Handles only RESULT_OK results, so cancelled dialogs and activities change nothing; the
	 * dialog-based cases also need an isok extra of 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Same refetch as the HDXX_UPDATE broadcast: clear first, since the reply appends.
			case HDXX_CHANGED://验证信息更新
				if (data.getIntExtra("isok", 0) == 1) {
					lxrInfoList.clear();
					lxrListAdapter.notifyDataSetChanged();
					iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());	
				}
				break;

			// Shows the msg tab as the btnMsg click does, reloads it from page 0, and sets
			// isChangeMsg so the BeanGetMsg reply also refetches the lxr list.
			case SEND_MSG:// 发布信息
				btnZjlxr.setBackgroundResource(R.drawable.msg_tab_left_norma1);
				btnMsg.setBackgroundResource(R.drawable.msg_tab_right_press);
				lvLxr.setVisibility(View.GONE);
				lvMsg.setVisibility(View.VISIBLE);
				msgTabIndex=1;
				pageNo_msg=0;
				isChangeMsg=true;
				iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
						getLoginInfoDTO().getUserid().trim(),
						getClassinfoDTO().getClassid().trim(),
						pageNo_msg);
				break;
			case JYDT_ADD:
				// Reloads from page 0 when the jydt page is current.
				onRefresh();
				break;
			case PL_JYDT:
				// Same steps as setPl's send button, with the text and row taken from the
				// DlgComment result; a missing index falls back to row 0.
				if (data.getIntExtra("isok", 0) == 1) {
					String nr = data.getStringExtra("nr");
					int index = data.getIntExtra("index", 0);
					chooseindex = index;
					plInfo_tmp = new PlInfoDTO();
					plInfo_tmp.setPlid("1");
					plInfo_tmp.setPlnr(nr);
					plInfo_tmp.setPlr(getLoginInfoDTO().getUsername());
					plInfo_tmp.setPlrid(getLoginInfoDTO().getUserid());
					plInfo_tmp.setPlsj(UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"));
					plInfo_tmp.setXplj(getLoginInfoDTO().getPicpath());
					iGetRequest.p_CommentJydt(getSchoolinfoDTO().getDwid(),getLoginInfoDTO().getUserid(), nr,jydtInfoList.get(index).getXxid());	
				}
				break;
			case JYDT_DETAIL:
				boolean isChange = data.getBooleanExtra("ischange", false);
				if (isChange) {
					onRefresh();
				}
				break;
			//---退出系统
			case EXIT_QUERY:
				// Stops each of the two services if it is running (clearing the saved logindate
				// only when the message service was running), stops and drops the media player,
				// and unregisters the receiver before popallactivityexceptone.
				if (data.getIntExtra("isok", 0) == 1) {
					if(ServiceIsStart("talvanix.babyteacher.msg.MessageServiceParent")){
						Intent intent=new Intent();
						intent.setAction("talvanix.message.serviceparent");
						stopService(intent);
						UtilAndroid.savedatePref(mContext, "logindate", "", "");
					   
					}
					if(ServiceIsStart("talvanix.babyteacher.video.BabyVideoService")){
							Intent intent=new Intent();
							intent.setAction("talvanix.babyvideo.service");
							stopService(intent);
					  
					}
					if(mMediaPlayer!=null){
						mMediaPlayer.stop();
						mMediaPlayer=null;
					}
					unregisterReceiver(receiver); 
					screenManger.popallactivityexceptone();
				}
				break;
			case LOGOUT_QUERY:
				// Clears the saved logindate, sets GlobalVar.isLoginOut, opens LoginActivity and
				// pops this activity through screenManger.
				if (data.getIntExtra("isok", 0) == 1) {
					UtilAndroid.savedatePref(mContext, "logindate", "", "");
					Intent intent = new Intent(mContext, LoginActivity.class);
					GlobalVar.isLoginOut=true;
					startActivity(intent);
					screenManger.popactivity(this);
				}
				break;
			case BBZL_UPDATE:
				// Refetches one student by xsid; the BeanGetXsxxxx reply updates the matching txl
				// row.
				if (data.getIntExtra("isok", 0) == 1) {
					String xsid = data.getStringExtra("xsid");
					iGetRequest.p_GetXsxxxx(getSchoolinfoDTO().getDwid(),xsid);
				    
				}		
				break;

			}
			
		}
	}

	/**
	 * A first back press (repeat count 0) opens the same exit dialog as the exit icon, and
	 * held-key repeats are ignored. super is not called, and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(this, DlgMessageBox.class);
			i.putExtra("title", "系统提示");
			i.putExtra("hint", "是否退出系统？退出后将收不到动态和信息更新提示！");
			startActivityForResult(i, EXIT_QUERY);
		}
		return false;

	}
	   /**
	    * Matches className against the class names of at most 30 running services reported by
	    * ActivityManager; a running service outside that count is not found.
	    */
	   private boolean ServiceIsStart(String className) {  
	        ActivityManager myManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);  
	        List<ActivityManager.RunningServiceInfo> runningService = myManager  
	                .getRunningServices(30);  
	        for (int i = 0; i < runningService.size(); i++) {  
	            if (className.equals(runningService.get(i).service.getClassName().toString())) {  
	                return true;  
	            }  
	        }  
	        return false;  
	    } 
	 /**
	  * Shows one person's posts: page 0, sfgr "1", the given user id, their name as the label,
	  * avatar hidden and back shown; the back button restores the full list.
	  */
	 public void getJydtData(String userid,String username){
		   userid_jydt=userid;
		   pageNo_jydt=0;
		   sfgr_jydt="1";
		   tvDtlx.setText(username);
		   userpic_jydt.setVisibility(View.GONE);
		   btnBack_jydt.setVisibility(View.VISIBLE);
		   iGetRequest.p_GetJydtList(getSchoolinfoDTO().getDwid(),
					userid_jydt, idDtlx,
					sfgr_jydt, pageNo_jydt);		   
	   } 
	 
	 //查询消息
	 private void openSerivce() {		   
	    	// Starts the message service by action only when ServiceIsStart does not find it;
	    	// otherwise it only logs.
	    	if(!ServiceIsStart("talvanix.babyteacher.msg.MessageServiceParent")){
	    		//启动服务
	    		Intent intent=new Intent();
	    		intent.setAction("talvanix.message.serviceparent");
	    		startService(intent);
	    	}else{
	    		UtilPublic.LogInfo(mContext, "服务已经打开");
	    	}		   
	   }
		
	 /**
	  * Player.SetPlayover callback: prints a line and appends -2 to res_plays.
	  */
	 public void platover() {
		System.out.println("----inin");
		res_plays.add(-2);
	}

	  
	 /**
	  * Tells myHandle a request has begun.
	  */
	 @Override
	public void getdata_start(String beanName) {
		myHandle.getdataok(MyHandle.START);
	 }
	 
	 /**
	  * Parses each reply, requires exeustate.state "1", then branches on beanName. A failed state
	  * or a JSONException dismisses the welcome layout and calls getdata_err; a failed state also
	  * toasts exeustate.msg. GETDATA_OK is sent to myHandle after the try block, so success and
	  * failure both reach it.
	  */
	 @Override
	public void getdata_complete(Object data, String beanName) {
			UtilPublic.LogInfo(mContext, "获取的数据->" + data + "<----->" + beanName);
			// Set only when a page-0 reply replaces a list; it selects onRefreshComplete plus
			// onLoadComplete instead of onLoadComplete alone.
			boolean isRefresh=false;
		try {

			JSONObject jsonObject = new JSONObject(data.toString());
			JSONObject exeustate = jsonObject.getJSONObject("exeustate");
			if (exeustate.optString("state").equals("1")) {
				// 教育点滴
				if ("talvanix.babyteacher.bean.BeanGetJydt".equals(beanName)) {
						JSONArray jaItems = jsonObject.optJSONArray("infolist");
						if ((jaItems != null) && (jaItems.length() > 0)) {
							//--新请求
							if (pageNo_jydt == 0) {
		                           jydtInfoList.clear();
		                           isRefresh=true;
							}
							pageNo_jydt++;
							for (int i = 0; i < jaItems.length(); i++) {
								JydtInfoDTO jydtInfoDTO = JydtDataUtil
										.getListDateFormJson(jaItems.getJSONObject(i)
												.toString());
								jydtInfoList.add(jydtInfoDTO);

							}
							jydtListAdapter.notifyDataSetChanged();
							// lasttime and the lastendtime pref are saved only on a refresh; the
							// page counter is saved after every non-empty reply and read back by
							// dymFrist.
							if(isRefresh){
								lasttime = UtilPublic.getNowTime("yyyy-MM-dd HH:mm");
								lvJydt.onRefreshComplete();
								lvJydt.onLoadComplete();
								UtilAndroid.savedatePref(mContext, "lastendtime",
										UtilPublic.getNowTime("yyyy-MM-dd HH:mm",
												1), getLoginInfoDTO().getUserid());
							}else{
								lvJydt.onLoadComplete();
							}
							UtilAndroid.savedatePref(mContext, "page", pageNo_jydt,
									getLoginInfoDTO().getUserid());
						
						} else {
							// An empty reply past page 0 only ends paging; an empty page 0 also
							// clears the list and ends the refresh.
							if (pageNo_jydt > 0) {
								lvJydt.onLoadFinished();
							} else{
								jydtInfoList.clear();
								jydtListAdapter.notifyDataSetChanged();
								lvJydt.onRefreshComplete();
								lvJydt.onLoadFinished();
							}
							
						}
		
					// Startup step: the jydt reply leads to the Zjlxr request.
					if(fristLoad){
						iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
					}
				} else if("talvanix.babyteacher.bean.BeanAddViewGood".equals(beanName)){
					 jydtInfoList.get(chooseindex).setZcs(jydtInfoList.get(chooseindex).getZcs()+1);
					 jydtInfoList.get(chooseindex).setSfzang("1");
					 jydtListAdapter.notifyDataSetChanged();
				
				}else if("talvanix.babyteacher.bean.BeanCommentJydt".equals(beanName)){
					 // Raises plcs and puts plInfo_tmp at the head of the post's pllist at
					 // chooseindex.
					 jydtInfoList.get(chooseindex).setPlcs(jydtInfoList.get(chooseindex).getPlcs()+1);
					 jydtInfoList.get(chooseindex).getPllist().add(0,plInfo_tmp);
					 jydtListAdapter.notifyDataSetChanged();
				}else if("talvanix.babyteacher.bean.BeanForbidJydt".equals(beanName)){
					 String sfpb=jydtInfoList.get(chooseindex).getSfpb();
					 if(sfpb.equals("1")){
						 //禁止到不禁止
						 sfpb="0";
					 }else{
						 sfpb="1";
					 }
					jydtInfoList.get(chooseindex).setSfpb(sfpb);
					jydtListAdapter.notifyDataSetChanged();
				
				}else if("talvanix.babyteacher.bean.BeanDelLxr".equals(beanName)){
					Toast.makeText(mContext, "删除成功！",Toast.LENGTH_LONG).show();
					lxrInfoList.remove(indexLxrList);
					lxrListAdapter.notifyDataSetChanged();
					
					
				}else if("talvanix.babyteacher.bean.BeanGetZjlxr".equals(beanName)){
					//最近联系人
					JSONArray jaLxr=jsonObject.optJSONArray("zjlxrlist");
					// Rows are appended; callers that need a fresh list clear lxrInfoList before
					// requesting.
					if((jaLxr!=null)&&(jaLxr.length()>0)){
						for(int i=0;i<jaLxr.length();i++){
							LxrInfoDTO dto=new LxrInfoDTO();
							dto.setLxrid(jaLxr.getJSONObject(i).optString("lxrid"));
							dto.setDxsj(jaLxr.getJSONObject(i).optString("dxsj"));
							dto.setLxrxm(jaLxr.getJSONObject(i).optString("lxrxm"));
							dto.setLxrlx(jaLxr.getJSONObject(i).optString("lxrlx"));
							dto.setLxrtx(jaLxr.getJSONObject(i).optString("lxrtx"));
							dto.setZhlxsj(jaLxr.getJSONObject(i).optString("zhlxsj"));
							dto.setZhytnr(jaLxr.getJSONObject(i).optString("zhytnr"));
							dto.setSfwd(jaLxr.getJSONObject(i).optString("sfwd"));
							lxrInfoList.add(dto);
						}
						lxrListAdapter.notifyDataSetChanged();
					}else{
						lvMsg.onLoadFinished();
					}
					// Startup step: the Zjlxr reply leads to the first msg page, requested with 0
					// directly.
					if(fristLoad){
						 iGetRequest.p_GetMsg(getSchoolinfoDTO().getDwid().trim(),
									getLoginInfoDTO().getUserid().trim(),
									getClassinfoDTO().getClassid().trim(), 0);
					}
					
				}else if("talvanix.babyteacher.bean.BeanGetMsg".equals(beanName)){
					JSONArray jaItems = jsonObject.optJSONArray("infolist");
					if ((jaItems != null) && (jaItems.length() > 0)) {
						// Same paging rule as the jydt branch: page 0 replaces, and each non-empty
						// reply advances pageNo_msg.
						if (pageNo_msg == 0) {
							msgInfoList.clear();
							isRefresh=true;
						}
						pageNo_msg++;
						for (int i = 0; i < jaItems.length(); i++) {
							MsgInfoDTO msgInfoDTO=new MsgInfoDTO();
							msgInfoDTO.setCjsj(jaItems.getJSONObject(i).optString("cjsj"));
							msgInfoDTO.setFsr(jaItems.getJSONObject(i).optString("fsr"));
							msgInfoDTO.setFsrid(jaItems.getJSONObject(i).optString("fsrid"));
							msgInfoDTO.setFsrlx(jaItems.getJSONObject(i).optString("fsrlx"));
							msgInfoDTO.setFssj(jaItems.getJSONObject(i).optString("fssj"));
							msgInfoDTO.setNr(jaItems.getJSONObject(i).optString("nr"));
							msgInfoDTO.setSendtype(jaItems.getJSONObject(i).optString("sendtype"));
							msgInfoDTO.setXxbt(jaItems.getJSONObject(i).optString("xxbt"));
							msgInfoDTO.setXxid(jaItems.getJSONObject(i).optString("xxid"));
							msgInfoDTO.setXxlx(jaItems.getJSONObject(i).optString("xxlx"));
							msgInfoDTO.setXplj(jaItems.getJSONObject(i).optString("xplj"));	
							//---附件
							List<FjInfoDTO> voicelist=new ArrayList<FjInfoDTO>();
							List<FjInfoDTO> piclist=new ArrayList<FjInfoDTO>();
							if((jaItems.getJSONObject(i).optJSONArray("attachlist")!=null)&&(jaItems.getJSONObject(i).optJSONArray("attachlist").length()>0)){
								JSONArray jaFj=jaItems.getJSONObject(i).optJSONArray("attachlist");
								for(int j=0;j<jaFj.length();j++){
									JSONObject obj=jaFj.getJSONObject(j);
									FjInfoDTO dto=new FjInfoDTO();
									dto.setFjlx(obj.optString("fjlx"));
									dto.setFjnr(obj.optString("fjnr"));
									dto.setNrcd(obj.optString("nrcd"));
									// Attachments with fjlx "2" go to piclist; any other fjlx
									// value goes to voicelist.
									if(dto.getFjlx().equals("2")){
										piclist.add(dto);
									}else{
										voicelist.add(dto);
									}
								}								
							}
							msgInfoDTO.setVoicelist(voicelist);
							msgInfoDTO.setPiclist(piclist);
							
							//---接收人
							List<JsrInfoDTO> jsrlist=new ArrayList<JsrInfoDTO>();
							if((jaItems.getJSONObject(i).optJSONArray("reciverlist")!=null)&&(jaItems.getJSONObject(i).optJSONArray("reciverlist").length()>0)){
								JSONArray jaJsr=jaItems.getJSONObject(i).optJSONArray("reciverlist");
								for(int j=0;j<jaJsr.length();j++){
									JSONObject obj=jaJsr.getJSONObject(j);
									JsrInfoDTO dto=new JsrInfoDTO();
									dto.setJsr(obj.optString("jsr"));
									dto.setJsrid(obj.optString("jsrid"));
									jsrlist.add(dto);
									
								}								
							}
							msgInfoDTO.setJsrlist(jsrlist);
							msgInfoList.add(msgInfoDTO);						
						}
						msgListAdapter.notifyDataSetChanged();
						if(isRefresh){
							lasttime = UtilPublic.getNowTime("yyyy-MM-dd HH:mm");
							lvMsg.onRefreshComplete();
							lvMsg.onLoadComplete();
							UtilAndroid.savedatePref(mContext, "lastendtime",
									UtilPublic.getNowTime("yyyy-MM-dd HH:mm",
											1), getLoginInfoDTO().getUserid());
						}else{
							lvMsg.onLoadComplete();
						}				
					} else {
						if (pageNo_msg == 0) {
							lvMsg.onRefreshComplete();
						}
						lvMsg.onLoadFinished();
					}
					// Startup step: the msg reply leads to the Txl request. isChangeMsg, set by
					// SEND_MSG, makes this reply also refetch the lxr list once.
					if(fristLoad){
						iGetRequest.p_GetTxl(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
					}
					//刚刚发信息
					if(isChangeMsg){
						isChangeMsg=false;
						iGetRequest.p_GetZjlxr(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
					}		
				}else if("talvanix.babyteacher.bean.BeanGetTxl".equals(beanName)){
					//通讯录
					JSONArray jaClass = jsonObject.optJSONArray("classinfo");
					// Each class becomes a group and its txllist its children. A class without
					// txllist gets an empty child list, so groups and childrens stay
					// index-aligned. A new adapter is built over the lists and every group is
					// expanded, while an empty classinfo leaves the current adapter as it is.
					if ((jaClass != null) && (jaClass.length() > 0)) {
						//添加组
						for(int i=0;i<jaClass.length();i++){
							ClassInfoDTO dto=new ClassInfoDTO();
							dto.setClassid(jaClass.getJSONObject(i).optString("classid"));
							dto.setClassname(jaClass.getJSONObject(i).optString("classname"));
							dto.setClasstype(jaClass.getJSONObject(i).optString("classtype"));
							//添加子项
							List<TxlInfoDTO> childList=new ArrayList<TxlInfoDTO>();
							JSONArray jaTxl=jaClass.getJSONObject(i).optJSONArray("txllist");
							if((jaTxl!=null)&&(jaTxl.length()>0)){
								for(int j=0;j<jaTxl.length();j++){
									TxlInfoDTO txlDto=new TxlInfoDTO();
									txlDto.setYhid(jaTxl.getJSONObject(j).optString("yhid"));
									txlDto.setYhxm(jaTxl.getJSONObject(j).optString("yhxm"));
									txlDto.setYhtx(jaTxl.getJSONObject(j).optString("yhtx"));
									txlDto.setXb(jaTxl.getJSONObject(j).optString("xb"));
									txlDto.setYhlx(jaTxl.getJSONObject(j).optString("yhlx"));
									txlDto.setBjid(jaTxl.getJSONObject(j).optString("bjid"));
									txlDto.setDxsj(jaTxl.getJSONObject(j).optString("dxsj"));
									childList.add(txlDto);
								}
							}
							groups.add(dto);
							childrens.add(childList);
						}
						adapterTxl = new ExpandAdapter(HomeActivity.this, groups, childrens);
						lvTxl.setAdapter(adapterTxl);                          
						for(int i=0;i<adapterTxl.getGroupCount();i++){
							lvTxl.expandGroup(i);
						}
					}
					//获取最新的通知
					if(fristLoad){
						// Startup step: the Txl reply leads to the NewMsg request.
						iGetRequest.p_GetNewMsg(getSchoolinfoDTO().getDwid().trim(), getLoginInfoDTO().getUserid().trim());
					}
					
				}else if("talvanix.babyteacher.bean.BeanGetNewMsg".equals(beanName)){
					// Stores zjlxr_new; a "1" redraws the menu through bottomMuenChange(0), which
					// marks button 0 and sets viewPageIndex to 0. This branch then starts the
					// message service if needed, clears fristLoad and hides the welcome layout,
					// ending the startup chain.
					JSONObject exeu=jsonObject.optJSONObject("exeustate");
					String state=exeu.optString("state");
					if("1".equals(state)){
						JSONObject objNew=jsonObject.optJSONObject("wdxx");
						zjlxr_new=objNew.optString("zjlxr");//最新的寻亲信息0，1
						String zxtsrid=objNew.optString("zxtsrid");
						String zxtsr=objNew.optString("zxtsr");
						String zxtsxx=objNew.optString("zxtsxx");
						String jysc=objNew.optString("jysc");
						if(zjlxr_new.equals("1")){
						    bottomMuenChange(0);
						}
					}
					openSerivce();
					fristLoad=false;
					showWelcomeAnima();
				}else if(beanName.equals("talvanix.babyteacher.bean.BeanGetXsxxxx")){
					// A StudentInfoDTO is built, but four fields reach the txl: stupic to yhtx,
					// phone to dxsj, sex to xb and stuname to yhxm. They go to the first child
					// whose yhid equals stuid, and isBreak then stops the outer loop. A state
					// other than "1" toasts exeustate.msg.
					JSONObject exeu = jsonObject.optJSONObject("exeustate");
					String state = exeu.optString("state");
					if ("1".equals(state)) {

						JSONObject objStu = jsonObject.optJSONObject("stuinfo");
						StudentInfoDTO dto = new StudentInfoDTO();
						dto.setStuid(objStu.optString("stuid"));
						dto.setStuname(objStu.optString("stuname"));
						dto.setStupic(objStu.optString("stupic"));
						dto.setSex(objStu.optString("sex"));
						dto.setPhone(objStu.optString("phone"));
						dto.setMbirth(objStu.optString("mbirth"));
						dto.setFphone(objStu.optString("fphone"));
						dto.setMphone(objStu.optString("mphone"));
						dto.setLasttime(objStu.optString("lasttime"));
						dto.setLastinfo(objStu.optString("lastinfo"));
						dto.setBirthdaysign(objStu.optString("birthdaysign"));
						dto.setRateinfosign(objStu.optString("rateinfosign"));
						dto.setLogincount(objStu.optInt("logincount"));
						dto.setLastlogintime(objStu.optString("lastlogintime"));
						dto.setAttencecount(objStu.optInt("attencecount"));
						dto.setPiccount(objStu.optInt("piccount"));
						dto.setVideocount(objStu.optInt("videocount"));
						dto.setNotecount(objStu.optInt("notecount"));
						boolean isBreak = false;
						for (int i = 0; i < childrens.size(); i++) {
							if (isBreak) {
								break;
							}
							List<TxlInfoDTO> childList = childrens.get(i);
							for (int j = 0; j < childList.size(); j++) {
								TxlInfoDTO txlDto = childList.get(j);
								if (txlDto.getYhid().toString().equals(dto.getStuid().toString())) {
									txlDto.setYhtx(dto.getStupic());
									txlDto.setDxsj(dto.getPhone());
									txlDto.setXb(dto.getSex());
									txlDto.setYhxm(dto.getStuname());
									adapterTxl.notifyDataSetChanged();
									isBreak = true;
									break;
								}
							}
						}
					}else{
						Toast.makeText(mContext,jsonObject.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}	
			}else{
				showWelcomeAnima();
				getdata_err(beanName);
				Toast.makeText(mContext, exeustate.optString("msg"), Toast.LENGTH_SHORT).show();
			}
				
			
		} catch (JSONException e) {
			showWelcomeAnima();
			getdata_err(beanName);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
			
	}
	/**
	 * A failed jydt request calls changeView again. That rebuilds and retries only while the
	 * welcome layout is still visible, which is no longer so once getdata_complete's failure path
	 * has hidden it. Each call sends ERROR to myHandle.
	 */
	@Override
	public void getdata_err(String beanName) {
		if ("talvanix.babyteacher.bean.BeanGetJydt".equals(beanName)) {
			changeView();
		}
		myHandle.getdataok(MyHandle.ERROR);
	}
}
