/*
 * Hosts the app's four bottom tabs, each launching its own activity, and keeps each tab icon in
 * one of four states: normal, selected, new, or selected with new. The new states follow the
 * shared GlobalVar.hasNewMsg and GlobalVar.hasNewJysc flags. On creation it registers a receiver
 * for login, message, jysc and exit broadcasts, then requests new-message data through
 * iGetRequest. When that reply reaches getdata_complete, the JSON sets the global flags, chooses
 * the starting tab and starts the message service. nIndexTabItemCurr and tvTabItemCurr remember
 * the selected tab, so the next tab change or broadcast can restore its icon correctly.
 */
package talvanix.babyteacher.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.jydt.JydtMainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.msg.MsgMainActivity;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.txl.TxlMainActivity;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.value.PublicValue;

public class MainActivity extends TabHostActivity implements DataSources.GetDataListener {

	/**
	 * Tab positions come from list order, and the hard-coded indexes below depend on it: 1 is msg
	 * and 3 is more.
	 */
	private List<TabItem> mItems; 
	
	/**
	 * Request code that ties the exit confirmation dialog to its result in onActivityResult.
	 */
	private static final int EXIT_QUERY = 104;
	private Context mContext;
	private RelativeLayout welcomeiamge;
	private IGetRequest iGetRequest;
	
	private MyReceiver receiver = null;
	
	TextView tvTabItemCurr = null; //当前Tab 的TextView
	/**
	 * -1 means nothing is selected yet, so the first onTabChanged call skips restoring a previous
	 * icon.
	 */
	int nIndexTabItemCurr = -1; //当前Tab的索引
	
	
	@Override
	protected void prepare() {
		TabItem jydt = new TabItem("jydt", R.drawable.homemenu_bottom_jydt_normal, R.drawable.homemenu_bottom_jydt_press,R.drawable.homemenu_bottom_jydt_new_normal, R.drawable.homemenu_bottom_jydt_new_press, R.drawable.transport,new Intent(this, JydtMainActivity.class));
		TabItem msg = new TabItem("msg", R.drawable.homemenu_bottom_msg_normal, R.drawable.homemenu_bottom_msg_press,R.drawable.homemenu_bottom_msg_new_normal, R.drawable.homemenu_bottom_msg_new_press, R.drawable.transport,new Intent(this, MsgMainActivity.class));
		TabItem txl = new TabItem("txl", R.drawable.homemenu_bottom_txl_normal, R.drawable.homemenu_bottom_txl_press, R.drawable.homemenu_bottom_txl_new_normal, R.drawable.homemenu_bottom_txl_new_press,R.drawable.transport, new Intent(this, TxlMainActivity.class));
		TabItem more = new TabItem("more", R.drawable.homemenu_bottom_more_normal, R.drawable.homemenu_bottom_more_press, R.drawable.homemenu_bottom_more_new_normal, R.drawable.homemenu_bottom_more_new_press,R.drawable.transport, new Intent(this, MoreMainActivity.class));
		// The add order fixes positions jydt 0, msg 1, txl 2, more 3.
		mItems= new ArrayList<TabItem>();
		mItems.add(jydt);
		mItems.add(msg);
		mItems.add(txl);
		mItems.add(more);	
		
		// The welcome overlay appears only while firstLogin is set; showWelcomeAnima hides it once
		// the login_finised broadcast arrives.
		if(GlobalVar.firstLogin){
			welcomeiamge = (RelativeLayout) findViewById(R.id.home_welcome);
			welcomeiamge.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		
		//注册广播
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_finised");
		filter.addAction("new_msg");
		filter.addAction("new_jysc");
		filter.addAction("exit_sys");
		// With the permission argument, only senders holding PublicValue.BROADCASTPERMISSION reach
		// the receiver; onDestroy must unregister it.
		this.registerReceiver(receiver, filter, PublicValue.BROADCASTPERMISSION, null);
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				
				//恢复tabItem的icon
				if(nIndexTabItemCurr >=0 ){
					// Resets the icon of the tab being left; the msg tab falls back to its new
					// icon, state 2, while messages are pending.
					if(nIndexTabItemCurr == 1 && GlobalVar.hasNewMsg){//有新消息，显示新消息图标
						setTabItemTextView(tvTabItemCurr, nIndexTabItemCurr, 2);
					}else{
						setTabItemTextView(tvTabItemCurr, nIndexTabItemCurr, 0);
					}
				}
				
				// Read after the change, so this is the newly selected tab's label.
				TextView tvTabItem = (TextView)mTabHost.getCurrentTabView().findViewById(R.id.tab_item_tv);
				tvTabItemCurr = tvTabItem;//赋值当前Tab的TextView
				
				//新选中tabItem
				
				if(tabId.equals("jydt") ){
					setTabItemTextView(tvTabItem, 0, 1);
					nIndexTabItemCurr = 0;
				}else if(tabId.equals("msg")){
					// Selecting msg with pending messages uses state 3 so the new marker stays
					// visible.
					if(GlobalVar.hasNewMsg){
						setTabItemTextView(tvTabItem, 1, 3);
					}else{
						setTabItemTextView(tvTabItem, 1, 1);
					}					
					nIndexTabItemCurr = 1;
				}else if(tabId.equals("txl")){
					setTabItemTextView(tvTabItem, 2, 1);
					nIndexTabItemCurr = 2;
				}else if(tabId.equals("more")){
					setTabItemTextView(tvTabItem, 3, 1);
					nIndexTabItemCurr = 3;
				}
			}
		});
		//登陆成功后，获取新消息提醒以及接送提醒
		iGetRequest.p_GetNewMsg(GlobalVar.mschoolinfoDTO.getDwid(), GlobalVar.mloginInfoDTO.getUserid());
	}
	
	/**
	 * 设置每个tabItem的图标
	 * @param state 0：常规 1：当前选中 2：有新消息及接送提醒 3：当前选中，并且有新消息及接送提醒 
	 */
	@Override
	protected void setTabItemTextView(TextView textView, int position, int state) {
		
		// States 0 to 3 pick getIcon, getIcon_sel, getIcon_new or getIcon_new_sel of
		// mItems.get(position); any other state leaves the icon unchanged. For example, (tv, 1, 3)
		// shows the msg tab's selected-new icon.
		switch (state) {
		case 0:
			textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon(), 0, 0);
			break;
		case 1:
			textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon_sel(), 0, 0);
			break;
		case 2:
			textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon_new(), 0, 0);
			break;
		case 3:
			textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon_new_sel(), 0, 0);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否是新消息状态栏点击进入，如果是直接进入消息界面消息tabItem
		if(GlobalVar.isMsgNotify && GlobalVar.hasNewMsg){
			// Clearing the flag stops later resumes from forcing the msg tab again.
			GlobalVar.isMsgNotify = false;//恢复标志
			// Child 1 of the tab widget is the msg tab, matching the order in mItems.
			TextView tvTabItem = (TextView)mTabWidget.getChildAt(1).findViewById(R.id.tab_item_tv);
			setCurrentTab(1);
			setTabItemTextView(tvTabItem, 1, 3);
			nIndexTabItemCurr = 1;
			tvTabItemCurr = tvTabItem;
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}
	
	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}
	
	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}


	/*
	 * 播放欢迎动画
	 */
	private void showWelcomeAnima(){
		// Visibility is set to GONE right after the animation starts. Clearing firstLogin keeps
		// prepare from showing the overlay again and lets getdata_complete jump to the tab with
		// news.
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.popupwindow_out);
		welcomeiamge.setAnimation(animation);
		animation.start();
		welcomeiamge.setVisibility(RelativeLayout.GONE);
		GlobalVar.firstLogin = false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press opens the dialog only on ACTION_DOWN, so it appears once per press. Back
		// events are never passed to super and return false.
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(MainActivity.this, DlgMessageBox.class);
				intent.putExtra("title", "系统提示");
				intent.putExtra("hint", "是否退出系统？");
				startActivityForResult(intent, EXIT_QUERY);
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	
	/**
	 * Inner class so it can update the tab widget and selection fields of the activity.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("login_finised")){
				showWelcomeAnima();
			}else if(intent.getAction().equals("new_msg")){
				//设置消息的tabItem为新消息状态
		    	TextView tvTabItem = (TextView)mTabWidget.getChildAt(1).findViewById(R.id.tab_item_tv);
		    	
		    	// Same four-state rule as onTabChanged: whether the tab is selected decides
		    	// between states 1/3 and 0/2.
		    	if(GlobalVar.hasNewMsg){
		    		if(nIndexTabItemCurr == 1){ //消息tab已经被选中
		    			setTabItemTextView(tvTabItem, 1, 3);
		    		}else{
		    			setTabItemTextView(tvTabItem, 1, 2);
		    		}
		    	}else{
		    		if(nIndexTabItemCurr == 1){ //消息tab已经被选中
		    			setTabItemTextView(tvTabItem, 1, 1);
		    		}else{
		    			setTabItemTextView(tvTabItem, 1, 0);
		    		}
		    	}
				
			}else if(intent.getAction().equals("new_jysc")){
		    	// Child 3 is the more tab, which shows the hasNewJysc marker.
		    	TextView tvTabItem = (TextView)mTabWidget.getChildAt(3).findViewById(R.id.tab_item_tv);
				
		    	if(GlobalVar.hasNewJysc){
		    		if(nIndexTabItemCurr == 3){ //更多tab已经被选中
		    			setTabItemTextView(tvTabItem, 3, 3);
		    		}else{
		    			setTabItemTextView(tvTabItem, 3, 2);
		    		}
		    	}else{
		    		if(nIndexTabItemCurr == 3){ //更多tab已经被选中
		    			setTabItemTextView(tvTabItem, 3, 1);
		    		}else{
		    			setTabItemTextView(tvTabItem, 3, 0);
		    		}
		    	}
				
			}else if(intent.getAction().equals("exit_sys")){
				//退出系统
				if(ServiceIsStart("talvanix.babyteacher.msg.MessageServiceParent")){
					//关闭MessageService服务
					Intent intentMsgService = new Intent();
					// The service is stopped by action intent, and the logindate preference is
					// cleared only when the message service was running.
					intentMsgService.setAction("talvanix.message.serviceparent");
					stopService(intentMsgService);
					UtilAndroid.savedatePref(mContext, "logindate", "", "");
				}
				//关闭视频监控Service
				if(ServiceIsStart("talvanix.babyteacher.video.BabyVideoService")){
					Intent intentMsgService = new Intent();
					intentMsgService.setAction("talvanix.babyvideo.service");
					stopService(intentMsgService);
				}
				// Ends the whole process once the services are stopped.
				System.exit(0);
			}
		}
		
		
	}
	
	@Override
	public void getdata_start(String dataType) {
		
	}

	@Override
	public void getdata_complete(Object obj, String dataType) {
		
		// Only the new-message reply is handled; other data types are ignored.
		if("talvanix.babyteacher.bean.BeanGetNewMsg".equals(dataType)){
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				JSONObject exeu = jsonObject.getJSONObject("exeustate");
				
				// The flags change only when exeustate.state is "1"; otherwise they keep their
				// previous values, but tab selection below still runs. optString returns "" for a
				// missing key, and "" is not "0", so a missing count reads as new.
				if("1".equals(exeu.optString("state"))){
					JSONObject descObject = jsonObject.optJSONObject("wdxx");					
					String zjlxr_new = descObject.optString("zjlxr");
					String daohui_id = descObject.optString("zxtsrid");
					String daohui_person = descObject.optString("zxtsr");
					String daohui_desc = descObject.optString("zxtsxx");
					
					String jysc_new = descObject.optString("jysc");
					
					if(!zjlxr_new.equals("0")){//有新消息
						GlobalVar.hasNewMsg = true;
					}else{//无新消息
						GlobalVar.hasNewMsg = false;
					}
					
					if(!jysc_new.equals("0")){//有新消息
						GlobalVar.hasNewJysc = true;
					}else{//无新消息
						GlobalVar.hasNewJysc = false;
					}
					
				}
				
				//有新消息，默认直接进消息tab
				if(!GlobalVar.firstLogin && GlobalVar.hasNewMsg){
					// Priority is msg, then more, then home. While firstLogin is still set, the
					// code always goes to the home tab.
					TextView tvTabItem = (TextView)mTabWidget.getChildAt(1).findViewById(R.id.tab_item_tv);
					
					setCurrentTab(1);
					setTabItemTextView(tvTabItem, 1, 3);
					nIndexTabItemCurr = 1;
					tvTabItemCurr = tvTabItem;
				}else if(!GlobalVar.firstLogin && GlobalVar.hasNewJysc){//有接送提醒，直接进更多tab
					TextView tvTabItem = (TextView)mTabWidget.getChildAt(3).findViewById(R.id.tab_item_tv);
					
					setCurrentTab(3);
					setTabItemTextView(tvTabItem, 3, 3);
					nIndexTabItemCurr = 3;
					tvTabItemCurr = tvTabItem;
				}else{
					//没有新消息，直接进首页
					setCurrentTab(0);
					// The home tab is selected here, and the msg and more tabs still get their
					// new-marker icons below.
					TextView tvTabItem = (TextView)mTabWidget.getChildAt(0).findViewById(R.id.tab_item_tv);
					setTabItemTextView(tvTabItem, 0, 1);
					nIndexTabItemCurr = 0;
					tvTabItemCurr = tvTabItem;
					
					if(GlobalVar.hasNewMsg){//消息tab图标置为新消息状态
						TextView tvTabItem1 = (TextView)mTabWidget.getChildAt(1).findViewById(R.id.tab_item_tv);
						setTabItemTextView(tvTabItem1, 1, 2);
					}
					
					if(GlobalVar.hasNewJysc){//更多tab图标置为新消息状态
						TextView tvTabItem1 = (TextView)mTabWidget.getChildAt(3).findViewById(R.id.tab_item_tv);
						setTabItemTextView(tvTabItem1, 3, 2);
					}
				}
				
				// Reached only when parsing succeeds; a JSONException skips starting the service.
				openSerivce();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	@Override
	public void getdata_err(String dataType) {
		
	}
	
	/*
	 * 启动消息service
	 */
	private void openSerivce(){ 
		// Started only when not already listed as running, which avoids a second start request.
		if(!ServiceIsStart("talvanix.babyteacher.msg.MessageServiceParent")){
			Intent intent = new Intent();
			intent.setAction("talvanix.message.serviceparent");
			startService(intent);
		}else{
			UtilPublic.LogInfo(mContext, "服务已经打开");
		}
	}
	
	/**
	 * 判断service是否已经打开
	 */
	private boolean ServiceIsStart(String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) (this
				.getSystemService(Context.ACTIVITY_SERVICE));
		// Only the first 30 running services are checked, so a matching service beyond that count
		// reports false.
		List<ActivityManager.RunningServiceInfo> mServiceList = activityManager
				.getRunningServices(30);

		for (int i = 0; i < mServiceList.size(); i++) {
			// Matches on the fully qualified class name, so the passed name must match exactly.
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EXIT_QUERY:
			if (resultCode == RESULT_OK) {
				// isok 1 means the user confirmed. Any other value, or a missing extra, which
				// defaults to 0, keeps the app in front.
				int isok = data.getIntExtra("isok", 0);
				if (isok == 1) {
					//关闭视频监控Service
					if(ServiceIsStart("talvanix.babyteacher.video.BabyVideoService")){
						Intent intent = new Intent();
						intent.setAction("talvanix.babyvideo.service");
						stopService(intent);
					}
					// The task is sent to the background rather than ending the process, and the
					// message service is left running, unlike the exit_sys path.
					moveTaskToBack(true);
				}
			}
			break;
		default:
			break;
		}
	}	


}
