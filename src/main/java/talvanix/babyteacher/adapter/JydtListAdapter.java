/*
 * Binds each education-news item to a row showing the sender photo, name, type, time, text, up to
 * three voice clips, a picture grid, a view count, and like and comment counts. A tap on the row
 * opens either the weekly food screen or the detail screen for a result. Photo, like, comment and
 * block taps are handed back to JydtMainActivity by position. Every voice tap goes through the one
 * MediaPlayer passed in by the caller, so starting a clip stops the one playing. Child views are
 * cached in a ViewHold tag, so each bind resets the visibility and state that an earlier item may
 * have left on a recycled row.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.jydt.JydtDetailActivity;
import talvanix.babyteacher.jydt.JydtMainActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.weekfood.WeekFoodActivity;

/**
 * 教育动态列表的适配器
 * 
 */
public class JydtListAdapter extends BaseAdapter {

	/**
	 * Static reference to the library's singleton loader, used for the sender photo in every row.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Items bound to rows by index; click listeners read it again at tap time, so they use
	 * whatever item sits at that index when the tap happens.
	 */
	private List<JydtInfoDTO> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Receives the taps the adapter doesn't handle itself (sender photo, like, comment, block) and
	 * starts the detail and food screens.
	 */
	private JydtMainActivity mActivity;

	/**
	 * 跳转教育动态详细
	 */
	private static final int JYDT_DETAIL = 102;

	/**
	 * Player owned by the caller and shared by every voice clip in every row; playMusic resets and
	 * reuses it.
	 */
	private MediaPlayer mMediaPlayer;

	public JydtListAdapter(List<JydtInfoDTO> list, Context context,
			JydtMainActivity activity, MediaPlayer mediaPlayer) {
		this.mList = list;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);

		this.mActivity = activity;

		this.mMediaPlayer = mediaPlayer;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHold hold = null;

		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag set below.
		if (null == convertView) {

			convertView = mInflater.inflate(R.layout.jydt_list_adapter, null);

			hold = new ViewHold();

			// 左右线性布局(用于点击)
			hold.allLinear = (LinearLayout) convertView
					.findViewById(R.id.jydt_list_adapter_layout);
			hold.rightLinear = (LinearLayout) convertView
					.findViewById(R.id.jydt_list_adapter_right);

			// 人员信息
			hold.ryxp = (ImageView) convertView
					.findViewById(R.id.jydt_list_adapter_ryxp);
			hold.fsr = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_fsr);
			hold.fsrlx = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_fsrlx);
			hold.fssj = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_fssj);

			// 教育动态的内容
			hold.nr = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_nr);
			hold.nrLinear = (LinearLayout) convertView
					.findViewById(R.id.jydt_list_adapter_nr_linear);

			// 教育动态发送人布局(用于点击)
			hold.fsrLinear = (RelativeLayout) convertView
					.findViewById(R.id.jydt_list_adapter_fsr_rl);

			// 录音
			hold.voice0 = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_voice0);
			hold.voice1 = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_voice1);
			hold.voice2 = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_voice2);
			hold.voiceLinear = (LinearLayout) convertView
					.findViewById(R.id.jydt_list_adapter_voicelinear);

			hold.gvPic = (GridView) convertView
					.findViewById(R.id.jydt_list_adapter_gridview_pic);

			hold.llcs = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_llcs);
			hold.pb = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_pb);
			hold.pl = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_pl);
			hold.zang = (TextView) convertView
					.findViewById(R.id.jydt_list_adapter_zang);

			convertView.setTag(hold);
		} else {

			hold = (ViewHold) convertView.getTag();
		}

		// The item's photo path is appended to the fixed host to form the URL.
		imageLoader.displayImage(
				"http://www.school-portal.example/" + mList.get(position).getXplj(), hold.ryxp,
				PublicValue.options1, null);
		// Tapping the photo asks the activity to load news from this sender, passing sender id and
		// name.
		hold.ryxp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getJydtData(mList.get(position).getFsrid(), mList
						.get(position).getFsr());
			}
		});

		// 发送人
		hold.fsr.setText(mList.get(position).getFsr());

		// 发送人类型
		hold.fsrlx.setText(mList.get(position).getFsrlx());

		// 发送时间
		String times = mList.get(position).getFssj().trim();
		// Reformats the trimmed send time from the full server pattern to month-day hour:minute.
		hold.fssj.setText(UtilPublic.dateFormayChange(times,
				"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
		// 内容
		hold.nr.setText(mList.get(position).getNr().trim());

		// One listener shared by the row's four tap areas. Type "4" opens the weekly food screen
		// with no extras; any other type opens the detail screen with the item and its position,
		// using JYDT_DETAIL as the request code so the result returns to the activity.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				JydtInfoDTO info = mList.get(position);

				if (info.getDtlx().equals("4")) {
					Intent intentWeekfood = new Intent(mActivity,
							WeekFoodActivity.class);
					mActivity.startActivity(intentWeekfood);
				} else {
					Intent jydtDetailActivity = new Intent(mActivity,
							JydtDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					bundle.putInt("pos", position);
					jydtDetailActivity.putExtras(bundle);
					mActivity.startActivityForResult(jydtDetailActivity,
							JYDT_DETAIL);
				}
			}
		};

		hold.nrLinear.setOnClickListener(listener);
		hold.fsrLinear.setOnClickListener(listener);
		hold.allLinear.setOnClickListener(listener);
		hold.rightLinear.setOnClickListener(listener);

		// 浏览次数
		if (mList.get(position).getLlcs() <= 0) {
			// A count of zero or less shows no text rather than a zero count.
			hold.llcs.setText("");
		} else {
			hold.llcs.setText("浏览 (" + mList.get(position).getLlcs() + ") 次");
		}

		// 屏蔽
		hold.pb.setVisibility(View.GONE);

		// 赞
		if (mList.get(position).getSfzang().equals("1")) {
			// Already liked: the pressed icon shows and the button is disabled so it takes no
			// taps.
			hold.zang.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.zang_press, 0, 0, 0);
			hold.zang.setEnabled(false);
		} else {
			hold.zang.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.zang_normal, 0, 0, 0);
			hold.zang.setEnabled(true);
			hold.zang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is checked again at tap time; if it was marked "1" after this row
					// was bound, a toast shows instead of another like request.
					if (!mList.get(position).getSfzang().equals("1")) {
						mActivity.setGood(position);
					} else {
						Toast.makeText(mActivity, "已赞！", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
		try {
			// Any exception while building the like count text is printed and the bind carries on.
			hold.zang.setText("(" + mList.get(position).getZcs() + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 评论
		hold.pl.setText("(" + mList.get(position).getPlcs() + ")");
		// Comment taps pass only the row position; the activity looks up the item.
		hold.pl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setPl_jydt(position);
			}
		});

		// 屏蔽
		hold.pb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.setForbidJydt(position);
			}
		});

		// 录音
		if (mList.get(position).getVoicelist().size() > 0) {
			hold.voiceLinear.setVisibility(View.VISIBLE);
			// Clips two and three are hidden first so a recycled row keeps no clips from an
			// earlier item; showVoice shows only those this item has, at most three.
			hold.voice1.setVisibility(View.GONE);
			hold.voice2.setVisibility(View.GONE);

			// 录音0
			showVoice(hold.voice0, mList.get(position).getVoicelist().get(0));
			if (mList.get(position).getVoicelist().size() > 1) {
				showVoice(hold.voice1, mList.get(position).getVoicelist()
						.get(1));
			}
			if (mList.get(position).getVoicelist().size() > 2) {
				showVoice(hold.voice2, mList.get(position).getVoicelist()
						.get(2));
			}
		} else {
			hold.voiceLinear.setVisibility(View.GONE);
		}

		// 图片
		// 图片的长度
		int iSize = mList.get(position).getPiclist().size();
		// Hidden by default so a row without pictures never shows a grid left over from a recycled
		// row.
		hold.gvPic.setVisibility(View.GONE);
		if (iSize > 0) {

			hold.gvPic.setVisibility(View.VISIBLE);

			// 手机屏幕的宽
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			// Three quarters of the screen width; PicAdapter receives it and each grid row is a
			// third of it, e.g. a 1080 px screen gives 810 and rows of 270 px.
			int screen = (int) Math.round(dm.widthPixels * 0.75);

			final ArrayList<String> pics = new ArrayList<String>();
			// Full URLs for every picture; the same list feeds the grid and the image browser on
			// tap.
			for (int i = 0; i < mList.get(position).getPiclist().size(); i++) {
				pics.add("http://www.school-portal.example/"
						+ mList.get(position).getPiclist().get(i).getFjnr());
			}

			PicAdapter adapter = new PicAdapter(mContext, pics, screen);
			hold.gvPic.setAdapter(adapter);

			ViewGroup.LayoutParams lp = hold.gvPic.getLayoutParams();
			// Each column is row height plus 2 wide; up to three pictures use one column each in
			// one row, 4 to 5 use two columns and (n+1)/2 rows, six or more use three columns and
			// (n+2)/3 rows.
			lp.height = screen / 3;
			// With 270 px rows: 2 pictures give width 544 in 2 columns. 4 or 5 give width 544, 2
			// columns, height 540 or 810. 6 or more give width 816, 3 columns, one row per three.
			if (iSize <= 3) {
				lp.width = (lp.height + 2) * iSize;
				hold.gvPic.setNumColumns(iSize);
			} else if (iSize <= 5) {
				lp.width = (lp.height + 2) * 2;
				hold.gvPic.setNumColumns(2);
				lp.height = lp.height * ((iSize + 1) / 2);
			} else if (iSize >= 6) {
				lp.width = (lp.height + 2) * 3;
				hold.gvPic.setNumColumns(3);
				lp.height = lp.height * ((iSize + 2) / 3);
			}
			hold.gvPic.setLayoutParams(lp);

			// 事件监听
			hold.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int postion, long id) {

					// postion is the tapped grid cell, not the list row; the browser gets the full
					// URL list and opens at that cell.
					Intent intentBrowse = new Intent(mContext,
							ImageListBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", pics);
					intentBrowse.putExtras(bundle);
					intentBrowse.putExtra("position", postion);
					mContext.startActivity(intentBrowse);
				}
			});
		}

		return convertView;
	}

	/**
	 * Has 录音
	 */
	private void showVoice(TextView voice, final FjInfoDTO fjInfo) {
		voice.setVisibility(View.VISIBLE);
		voice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.chatto_voice_playingleft, 0);

		StringBuffer sb = new StringBuffer();
		int time = 0;
		try {
			// Values above 1000 are divided by 1000, then capped at 30: "12500" gives 12 leading
			// spaces and 12", "45" gives 30, and a non-number leaves 0; the spaces widen the label
			// by clip length.
			time = Integer.parseInt(fjInfo.getNrcd());
			if (time > 1000) {
				time = time / 1000;
			}

			if (time > 30) {
				time = 30;
			}
		} catch (Exception e) {
			// 长度不是数字时按 0 显示
		}

		for (int i = 0; i < time; i++) {
			sb.append(" ");
		}

		voice.setText(sb.toString() + String.valueOf(time) + "\"");

		// Captured so the click plays this clip's file from the fixed host.
		final String fjnr = fjInfo.getFjnr();
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic("http://www.school-portal.example/" + fjnr);
			}
		});
	}

	/**
	 * Has 图片
	 */
	private void showPic(ImageView pic, FjInfoDTO fjInfo,
			ArrayList<String> listPic, final int posPic) {
		pic.setVisibility(View.VISIBLE);

		imageLoader.displayImage("http://www.school-portal.example/" + fjInfo.getFjnr(), pic,
				PublicValue.options, null);

		final int pos = posPic;
		final ArrayList<String> list = listPic;
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentBrowse = new Intent(mContext,
						ImageListBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list);
				intentBrowse.putExtras(bundle);
				intentBrowse.putExtra("position", pos);
				mContext.startActivity(intentBrowse);
			}
		};
		pic.setOnClickListener(clickListener);
	}

	/**
	 * Stops any clip in progress, resets the shared player so it accepts a new source, prepares it
	 * in the background and starts it once ready. Any exception, such as from a bad source, is
	 * printed and nothing plays.
	 */
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to idle, which setDataSource needs whatever state the last
			// clip left it in.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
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

	/**
	 * Child views of one row, looked up once and kept in the row's tag.
	 */
	private class ViewHold {
		private LinearLayout allLinear, rightLinear, nrLinear, voiceLinear;
		private RelativeLayout fsrLinear;

		// 右边布局
		private TextView fsr, fsrlx, fssj;

		private TextView nr, voice0, voice1, voice2;

		private ImageView ryxp;

		private TextView pb, pl, zang, llcs;

		// 图片
		private GridView gvPic;
	}
}
