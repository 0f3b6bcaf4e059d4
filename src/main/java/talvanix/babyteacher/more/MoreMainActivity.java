/*
 * Shows the "more" menu screen: a version label, a red dot for new 教育手册 content, and rows that
 * open other screens through one shared click listener. Logout and exit do not act at once; they
 * open DlgMessageBox for a result under request codes 105 and 104. onActivityResult acts only when
 * that dialog returns RESULT_OK with "isok" equal to 1. Opening 教育手册 clears the shared
 * GlobalVar.hasNewJysc flag and sends a "new_jysc" broadcast so that receivers can clear their dot
 * too.
 */
package talvanix.babyteacher.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonia.ui.R;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.main.LoginActivity;
import talvanix.babyteacher.photo.HappyPhotoMainActivity;
import talvanix.babyteacher.txl.JyscMainActivity;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.video.VideoMainActivity;
import talvanix.babyteacher.weekfood.WeekFoodActivity;
import talvanix.babyteacher.yjzy.YjzyMainActivity;

public class MoreMainActivity extends AbstractTemplateActivity {
	/**
	 * Request codes that let onActivityResult tell the exit reply from the logout reply, so the
	 * two values must differ.
	 */
	private static final int EXIT_QUERY = 104;
	private static final int LOGOUT_QUERY = 105;
	private Context mContext;

	private TextView tvVer;
	private ImageView ivJysc_new;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.more_main);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the "running" preference to "1" on every resume, not only when the screen is first
		// created.
		UtilAndroid.savedatePref(mContext, "running", "1", "");
	}

	private void initView() {
		tvVer = (TextView) findViewById(R.id.more_main_verinfo);
		tvVer.setText("版本号：" + ToolFunc.getVerName(mContext));
		ivJysc_new = (ImageView) findViewById(R.id.more_main_jysc_icon_reddot);
		// initView runs only from onCreate, so the dot shows the flag as it was at creation; a
		// later change to the flag is not shown until the 教育手册 row hides the dot.
		if(GlobalVar.hasNewJysc){
			ivJysc_new.setVisibility(View.VISIBLE);
		}else{
			ivJysc_new.setVisibility(View.GONE);
		}
		
		// buttonClick is set by a field initializer, so it already exists when onCreate calls
		// initView, even though it is declared further down.
		Button btnLogout = (Button) findViewById(R.id.more_main_logout);
		btnLogout.setOnClickListener(buttonClick);

		// 个人设置
		RelativeLayout rlSelfSetting = (RelativeLayout) findViewById(R.id.more_main_layout_selfsetting);
		rlSelfSetting.setOnClickListener(buttonClick);
		
		// 快乐照片
		RelativeLayout rlKlzp = (RelativeLayout) findViewById(R.id.more_main_klzp);
		rlKlzp.setOnClickListener(buttonClick);
		
		// 精彩视频
		RelativeLayout rlJcsp = (RelativeLayout) findViewById(R.id.more_main_jcsp);
		rlJcsp.setOnClickListener(buttonClick);
		
		// 本周食谱
		RelativeLayout rlWeekfood = (RelativeLayout) findViewById(R.id.more_main_wookfood);
		rlWeekfood.setOnClickListener(buttonClick);
		
		// 育儿知音
		RelativeLayout rlYjzy = (RelativeLayout) findViewById(R.id.more_main_yjzy);
		rlYjzy.setOnClickListener(buttonClick);
		
		//教育手册
		RelativeLayout rlJysc = (RelativeLayout) findViewById(R.id.more_main_jysc);
		rlJysc.setOnClickListener(buttonClick);
		
		// 退出
		ImageView exit = (ImageView) findViewById(R.id.more_main_imageView_exit);
		exit.setOnClickListener(buttonClick);
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every row and button shares this listener and the view id picks the action; an id
			// not listed here does nothing.
			switch (v.getId()) {
			// Both confirm cases pass only a title and a hint, and the user's answer comes back
			// through onActivityResult under the matching request code.
			case R.id.more_main_logout:
				Intent i = new Intent(MoreMainActivity.this,
						DlgMessageBox.class);
				i.putExtra("title", "系统提示");
				i.putExtra("hint", "是否注销登录?");
				startActivityForResult(i, LOGOUT_QUERY);
				break;
			case R.id.more_main_imageView_exit:
				Intent iExit = new Intent(MoreMainActivity.this,
						DlgMessageBox.class);
				iExit.putExtra("title", "系统提示");
				iExit.putExtra("hint", "是否退出系统？退出后将收不到动态和信息更新提示！");
				startActivityForResult(iExit, EXIT_QUERY);
				break;
				
		   //个人设置
			case R.id.more_main_layout_selfsetting:
				Intent intentSelfSetting = new Intent(MoreMainActivity.this,
						SelfSettingActivity.class);
				startActivity(intentSelfSetting);
				break;
			case R.id.more_main_klzp:
				Intent intentKlzp = new Intent(MoreMainActivity.this,
						HappyPhotoMainActivity.class);
				startActivity(intentKlzp);
				break;
			//精彩视频
			case R.id.more_main_jcsp:
				Intent intentJcsp = new Intent(MoreMainActivity.this,
						VideoMainActivity.class);
				startActivity(intentJcsp);
				break;
			//本周食谱
			case R.id.more_main_wookfood:
				Intent intentWeekfood = new Intent(MoreMainActivity.this,
						WeekFoodActivity.class);
				startActivity(intentWeekfood);
				break;
				
			//育儿知音
			case R.id.more_main_yjzy:
				Intent intentYjzy = new Intent(MoreMainActivity.this,
						YjzyMainActivity.class);
				startActivity(intentYjzy);
				break;
			//教育手册
			case R.id.more_main_jysc:
				// The flag is cleared first because initView reads it, so a recreated screen keeps
				// the dot hidden.
				GlobalVar.hasNewJysc = false;
				//清除教育手册的更新红点
				Intent i_jysc = new Intent();
				i_jysc.setAction("new_jysc");
				sendBroadcast(i_jysc);		
				ivJysc_new.setVisibility(View.GONE);
				
				// The 教育手册 screen receives a StudentInfoDTO under "info", filled here from the
				// logged-in user's id, name and picture, with rateinfosign "0".
				StudentInfoDTO stuInfo = new StudentInfoDTO();
				stuInfo.setStuid(getLoginInfoDTO().getUserid());
				stuInfo.setStuname(getLoginInfoDTO().getUsername());
				stuInfo.setStupic(getLoginInfoDTO().getPicpath());
				stuInfo.setRateinfosign("0");
		 

				Intent iJysc = new Intent(MoreMainActivity.this,
						JyscMainActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("info", stuInfo);
				iJysc.putExtras(b);
				startActivity(iJysc);
				break;
				
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog or any non-OK result does nothing, and a missing "isok" reads as 0,
		// which also does nothing.
		if (resultCode == RESULT_OK) {
			int isok;
			switch (requestCode) {
			case EXIT_QUERY:
				// 退出系统
				isok = data.getIntExtra("isok", 0);
				if (isok == 1) {
					Intent intent = new Intent();
					intent.setAction("exit_sys");
					// Only sends the "exit_sys" broadcast; this activity does not finish itself
					// here.
					sendBroadcast(intent);	
				}
				break;
			case LOGOUT_QUERY:
				// 注销登录
				isok = data.getIntExtra("isok", 0);
				if (isok == 1) {
					// Clears the stored "logindate" before returning to login.
					UtilAndroid.savedatePref(mContext, "logindate", "", "");
					Intent intent = new Intent(mContext, LoginActivity.class);
					// The flag is set before LoginActivity starts, and popactivity is called last,
					// after the login screen has been launched.
					GlobalVar.isLoginOut = true;// 注销登录
					startActivity(intent);
					screenManger.popactivity(MoreMainActivity.this);
				}

				break;
			}
		}
	}

}
