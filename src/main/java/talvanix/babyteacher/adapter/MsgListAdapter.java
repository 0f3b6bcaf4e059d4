/*
 * Renders sent messages: sender avatar, name and type, send time, title, body, delivery type, the
 * number of recipients who have not viewed it, up to three voice clips and a picture grid. The
 * warning icon opens MsgDetailActivity with the whole DTO serialized under "info". A grid tap
 * opens ImageListBrowseActivity with the picture URLs and the tapped index. All rows play voice
 * through the one MediaPlayer the caller passes in, so starting a clip stops any clip already
 * playing.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.MsgInfoDTO;
import talvanix.babyteacher.msg.MsgDetailActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;

public class MsgListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MsgInfoDTO> msgList;
	/**
	 * Static, so all instances share the loader singleton and its cache.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity mActivity;
	/**
	 * Owned by the caller; the adapter only stops, resets and restarts it, and never releases it.
	 */
	private MediaPlayer mMediaPlayer;
	
	public MsgListAdapter(Activity activity, List<MsgInfoDTO> msgListDTOs,MediaPlayer mediaPlayer) {
		this.msgList = msgListDTOs;
		mActivity=activity;
		mInflater = LayoutInflater.from(activity);
		mMediaPlayer=mediaPlayer;
	}
	
	public int getCount() {
		return msgList.size();
	}

	public Object getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_main_msglist_adapter, null);
			ViewHold hold = new ViewHold();
			hold.pic = (ImageView) convertView.findViewById(R.id.msglist_adapter_pic);
			hold.fsr = (TextView) convertView.findViewById(R.id.msglist_adapter_fsr);
			hold.fsrlx = (TextView) convertView.findViewById(R.id.msglist_adapter_fsrlx);
			hold.fssj = (TextView) convertView.findViewById(R.id.msglist_adapter_fssj);
			hold.bt = (TextView) convertView.findViewById(R.id.msglist_adapter_bt);
			hold.warning = (ImageView) convertView.findViewById(R.id.msglist_adapter_warning);
			hold.nr = (TextView) convertView.findViewById(R.id.msglist_adapter_nr);
			hold.voice0 = (TextView) convertView.findViewById(R.id.msglist_adapter_voice0);
			hold.voice1 = (TextView) convertView.findViewById(R.id.msglist_adapter_voice1);
			hold.voice2 = (TextView) convertView.findViewById(R.id.msglist_adapter_voice2);
			hold.voiceLinear = (LinearLayout) convertView.findViewById(R.id.msglist_adapter_voicelinear);
			hold.gvPic = (GridView) convertView.findViewById(R.id.msglist_adapter_gridview_pic);
			hold.dxlx = (TextView) convertView.findViewById(R.id.msglist_adapter_dxlx);
			hold.jsrs = (TextView) convertView.findViewById(R.id.msglist_adapter_jsrs);
			convertView.setTag(hold);
		}
		ViewHold hold = (ViewHold) convertView.getTag();
		imageLoader.displayImage("http://www.app-server.example/"+msgList.get(position).getXplj(), hold.pic, PublicValue.options1,null);
		hold.fsr.setText(msgList.get(position).getFsr());
		hold.fsrlx.setText(msgList.get(position).getFsrlx());
		// The time is trimmed, then reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", so a
		// value of 2014-03-05 08:09:10 is shown as 03-05 08:09.
		String times = msgList.get(position).getFssj().trim();
		hold.fssj.setText(UtilPublic.dateFormayChange(times, "yyyy-MM-dd HH:mm:ss","MM-dd HH:mm"));
		hold.bt.setText(msgList.get(position).getXxbt());
		
		final int pos=position;
		// A non-empty recipient list means some recipients have not viewed the message, so the
		// title and the warning icon are shown.
		if (msgList.get(position).getJsrlist().size()>0) {
			hold.bt.setVisibility(View.VISIBLE);
			hold.bt.setText(msgList.get(position).getXxbt());
			hold.warning.setVisibility(View.VISIBLE);
			// The listener captures pos, so it opens the entry this row is bound to at the time of
			// this bind.
			hold.warning.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity, MsgDetailActivity.class);
					MsgInfoDTO info=msgList.get(pos);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
		}
		else
		{
			hold.warning.setVisibility(View.GONE);
		}

		hold.nr.setText(msgList.get(position).getNr());
		
		// Only "0" is labelled a push message, and every other value is labelled an SMS.
		if(msgList.get(position).getXxlx().equals("0"))
		{
			hold.dxlx.setText("消息类型：推送消息");
		}
		else
		{
			hold.dxlx.setText("消息类型：手机短信");
		}
		if(msgList.get(position).getJsrlist().size()>0)
		{
			hold.jsrs.setVisibility(View.VISIBLE);
			// The count is the size of the recipient list, so three entries show "未查看人数：3人".
			hold.jsrs.setText("未查看人数："+msgList.get(position).getJsrlist().size()+"人");
		}
		else
		{
			hold.jsrs.setVisibility(View.GONE);
		}

		// At most three clips are shown, and any beyond the third are skipped. voice1 and voice2
		// are hidden first, so a recycled row with fewer clips shows none left over from before;
		// voice0 is always refilled.
		if (msgList.get(position).getVoicelist().size() > 0) {
			hold.voiceLinear.setVisibility(View.VISIBLE);
			hold.voice1.setVisibility(View.GONE);
			hold.voice2.setVisibility(View.GONE);
			showVoice(hold.voice0, msgList.get(position).getVoicelist().get(0));
			if (msgList.get(position).getVoicelist().size() > 1) {
				showVoice(hold.voice1, msgList.get(position).getVoicelist().get(1));
			}
			if (msgList.get(position).getVoicelist().size() > 2) {
				showVoice(hold.voice2, msgList.get(position).getVoicelist().get(2));
			}
		} 
		else
		{
			hold.voiceLinear.setVisibility(View.GONE);
		}
		int iSize = msgList.get(position).getPiclist().size();
		// Hidden first so a recycled row without pictures does not keep an old grid.
		hold.gvPic.setVisibility(View.GONE);
		if (iSize > 0) { // 有图片的动态
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels; // 宽
			// The grid may span 75% of the screen width, rounded: a 1080 px display gives 810 px.
			// A third of that, 270 px, is the cell height and the size passed to PicAdapter.
			int screen = (int) Math.round(dm.widthPixels * 0.75);
			hold.gvPic.setVisibility(View.VISIBLE);
			ArrayList<String> pics = new ArrayList<String>();
			for (int i = 0; i < msgList.get(position).getPiclist().size(); i++) {
				pics.add("http://www.app-server.example/"+msgList.get(position).getPiclist().get(i).getFjnr());
			}
			PicAdapter adapter = new PicAdapter(mActivity, pics, screen);
			hold.gvPic.setAdapter(adapter);
			ViewGroup.LayoutParams lp = hold.gvPic.getLayoutParams();
			lp.height = screen / 3;
			// One to three pictures use one row with one column each. With 270 px cells, two
			// pictures give width 2 × 272 = 544. Four or five use two columns, six or more use
			// three, with as many rows as the pictures fill. Six pictures give 816 × 540.
			if (iSize <= 3) {
				lp.width = ((lp.height + 2) * iSize);
				hold.gvPic.setNumColumns(iSize);
			} else if (iSize <= 5) {
				lp.width = ((lp.height + 2) * 2);
				hold.gvPic.setNumColumns(2);
				// The row count is (iSize + 1) / 2 rounded down, so five pictures give 3 rows.
				// That is 544 px wide by 810 px high with 270 px cells.
				lp.height = (lp.height*((iSize + 1) / 2));
			} else if (iSize >= 6) {
				lp.width = ((lp.height + 2) * 3);
				hold.gvPic.setNumColumns(3);
				// The row count is (iSize + 2) / 3 rounded down, so seven pictures give 3 rows.
				lp.height = (lp.height*((iSize + 2) / 3));
			}
			hold.gvPic.setLayoutParams(lp);

			final ArrayList<String> list =pics;
			hold.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// This position parameter shadows the row position; it is the index of the tapped
				// picture within the grid.
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intentBrowse = new Intent(mActivity, ImageListBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intentBrowse.putExtras(bundle);
					intentBrowse.putExtra("position", position);
					mActivity.startActivity(intentBrowse);
				}
			});
		}
		
		return convertView;
	}

	class ViewHold {
		private ImageView pic;// 图像
		private TextView fsr;// 发起人
		private TextView fsrlx;// 发起人的类型
		private TextView fssj;// 发起时间
		private TextView bt;// 标题
		private ImageView warning;// 是否显示警告
		private TextView nr;// 动态内容
		private TextView voice0;// 语音内容
		private TextView voice1;// 语音内容
		private TextView voice2;// 语音内容
		private LinearLayout voiceLinear;// 语音消息的容器，如果没有语音消息隐藏掉
		private GridView gvPic;// 展示图片的容器
		
		private TextView dxlx;
		private TextView jsrs;
	}

	// 语音消息的显示，语音时间
	private void showVoice(TextView voice, FjInfoDTO fjInfo) {
		// The bubble's text is one space per second of clip plus the seconds and a double-quote
		// mark, so longer clips draw wider bubbles.
		voice.setVisibility(View.VISIBLE);
		voice.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.chatto_voice_playingleft, 0);
		StringBuffer sb = new StringBuffer();
		int time = 0;
		try {
			// A length over 1000 is taken as milliseconds and divided down, then capped at 30
			// seconds. "4500" shows 4 seconds with four spaces, and "45000" becomes 45 and then
			// 30. A value that does not parse leaves 0, which shows 0" with no padding.
			time = Integer.parseInt(fjInfo.getNrcd());
			if(time>1000) time = time / 1000; // 显示是显示的秒
			if(time>30) time=30;
		} catch (Exception e) {
		}
		for (int i = 0; i < time; i++) {
			sb.append(" ");
		}
		voice.setText(sb.toString() + String.valueOf(time)+ "\"");

		// Captured so the click plays this clip's path with the server prefix added.
		final String fjnr = fjInfo.getFjnr(); // 语音消息的网络路径
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic("http://www.app-server.example/"+fjnr);
			}
		});
	}

	// 一个图片的动态显示显示图片
	private void showPic(ImageView pic, FjInfoDTO fjInfo,final ArrayList<String> listPic, final int posPic) {
		// Loads one picture with PublicValue.options, and on a tap opens the browser on listPic at
		// posPic.
		pic.setVisibility(View.VISIBLE);
		imageLoader.displayImage("http://www.app-server.example/"+fjInfo.getFjnr(), pic,PublicValue.options, null);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentBrowse = new Intent(mActivity, ImageListBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", listPic);
				intentBrowse.putExtras(bundle);
				intentBrowse.putExtra("position", posPic);
				mActivity.startActivity(intentBrowse);
			}
		};
		pic.setOnClickListener(clickListener);
	}

	private void playMusic(String name) {
		try {
			// reset() returns the player to idle, which setDataSource requires, even after a
			// previous clip. The stream is prepared off the UI thread and starts once ready. Any
			// failure is only printed, and nothing plays.
			if (mMediaPlayer.isPlaying())mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			// The listener is set before prepareAsync so it is in place when preparation finishes
			// and start can run.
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
}
