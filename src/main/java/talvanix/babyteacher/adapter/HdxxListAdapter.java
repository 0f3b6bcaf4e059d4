/*
 * Renders a chat-style message list in which each row shows either a left bubble (when getSfbr()
 * is "0") or a right bubble, filled as text, voice or picture according to getXxlb(). getView
 * inflates one layout holding both sides and caches its views in a ViewHold tag. It then hides
 * every part and shows only the side and content kind the item needs. Voice rows play through
 * playMusic on the one MediaPlayer handed in, and picture rows open ImageListBrowseActivity with a
 * one-entry list. For both, getSfbj() chooses between a local file path and a path under the fixed
 * remote prefix.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import talvanix.babyteacher.dto.HdxxInfoDTO;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;

public class HdxxListAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HdxxInfoDTO> hdxxListDTOs;
	/**
	 * One static loader instance is shared by every adapter of this class, so its cache and
	 * configuration are global.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Supplied by the caller and shared by every voice row, so starting one clip stops whichever
	 * clip is playing; this class never releases it, so that stays with the owner.
	 */
	private MediaPlayer mMediaPlayer;
	public HdxxListAdapter(Context context, List<HdxxInfoDTO> hdxxListDTOs,MediaPlayer mediaPlayers) {
		super();
		// The caller's list is kept by reference, so changes to it show up only after the caller
		// calls notifyDataSetChanged.
		this.hdxxListDTOs = hdxxListDTOs;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mMediaPlayer = mediaPlayers;
	}

	@Override
	public int getCount() {
		return hdxxListDTOs.size();
	}

	@Override
	public Object getItem(int position) {
		return hdxxListDTOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflating with a null parent means the layout_* attributes of the row's root element
			// are ignored.
			convertView = mInflater.inflate(R.layout.msg_lxr_hdxx_list_adapter,null);
			ViewHold hold = new ViewHold();
			
			hold.rlLeft = (RelativeLayout) convertView.findViewById(R.id.msg_lxr_hdxx_list_rl_left);
			hold.userheadLeft = (ImageView) convertView.findViewById(R.id.msg_lxr_hdxx_list_userhead_left);
			hold.fsrLeft = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_fsr_left);
			hold.nrLeft = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_nr_left);
			hold.nr_voiceLeft = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_nr_voice_left);
			hold.picLeft = (ImageView) convertView.findViewById(R.id.msg_lxr_hdxx_list_pic_left);
			
			hold.rlRight = (RelativeLayout) convertView.findViewById(R.id.msg_lxr_hdxx_list_rl_right);
			hold.userheadRight = (ImageView) convertView.findViewById(R.id.msg_lxr_hdxx_list_userhead_right);
			hold.fsrRight = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_fsr_right);
			hold.nrRight = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_nr_right);
			hold.nr_voiceRight = (TextView) convertView.findViewById(R.id.msg_lxr_hdxx_list_nr_voice_right);
			hold.picRight = (ImageView) convertView.findViewById(R.id.msg_lxr_hdxx_list_pic_right);
			
			convertView.setTag(hold);
		}
		// Both freshly inflated and recycled rows read their holder from the tag set above.
		ViewHold hold = (ViewHold) convertView.getTag();
		
		// A recycled row may still show the other side or another content kind, so every part is
		// hidden first and only the needed ones are shown again; without this, stale bubbles would
		// bleed into other rows.
		hold.rlLeft.setVisibility(View.GONE);
		hold.rlRight.setVisibility(View.GONE);
		
		hold.userheadLeft.setVisibility(View.GONE);
		hold.fsrLeft.setVisibility(View.GONE);
		hold.nrLeft.setVisibility(View.GONE);
		hold.nr_voiceLeft.setVisibility(View.GONE);
		hold.picLeft.setVisibility(View.GONE);
		
		hold.userheadRight.setVisibility(View.GONE);
		hold.fsrRight.setVisibility(View.GONE);
		hold.nrRight.setVisibility(View.GONE);
		hold.nr_voiceRight.setVisibility(View.GONE);
		hold.picRight.setVisibility(View.GONE);
		
		// Only the exact string "0" picks the left side; any other value, including an empty one,
		// takes the right branch.
		if(hdxxListDTOs.get(position).getSfbr().equals("0")){
			hold.rlLeft.setVisibility(View.VISIBLE);
			hold.userheadLeft.setVisibility(View.VISIBLE);
			hold.fsrLeft.setVisibility(View.VISIBLE);
			// The trimmed send time is reparsed from full date-time to month-day hour:minute,
			// dropping the year and seconds.
			String times = hdxxListDTOs.get(position).getFssj().trim();
			String fsr = UtilPublic
					.dateFormayChange(
							times,
							"yyyy-MM-dd HH:mm:ss",
							"MM-dd HH:mm");
			hold.fsrLeft.setText(fsr);
			// The avatar path from getXplj() is always treated as remote and uses options1, unlike
			// the message pictures, which use options.
			imageLoader.displayImage("http://www.school.example/" + hdxxListDTOs.get(position).getXplj() , hold.userheadLeft, PublicValue.options1, null);//给ImageView设置资源
			String xxlb = hdxxListDTOs.get(position).getXxlb();
			// "0" is text, "1" voice and "2" picture; any other value leaves only the avatar and
			// time visible.
			if(xxlb.equals("0")){ //文本
				hold.nrLeft.setVisibility(View.VISIBLE);
				hold.nrLeft.setText(hdxxListDTOs.get(position).getNr());
			}else if(xxlb.equals("1")){ //语音
				hold.nr_voiceLeft.setVisibility(View.VISIBLE);
				// On the left side the voice icon sits to the right of the label.
				hold.nr_voiceLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playingleft, 0);
				StringBuffer sb= new StringBuffer();
				// getNrcd() is parsed, capped at 30 and turned into that many leading spaces, so
				// longer clips draw wider bubbles. For example, "12" gives 12 spaces and "45"
				// gives 30. If it does not parse, nrcd stays 0, no padding is added, and the raw
				// text is still shown.
				int nrcd = 0;
				try{
					nrcd = Integer.parseInt(hdxxListDTOs.get(position).getNrcd());
					if(nrcd>30){
						nrcd = 30;
					}
					for(int i=0;i<nrcd;i++){
						sb.append(" ");
					}
				}catch(Exception e){}
				// Padding comes before the seconds label here, so the label sits next to the icon
				// on its right.
				hold.nr_voiceLeft.setText(sb.toString()+hdxxListDTOs.get(position).getNrcd()+"\"");
				final int pos = position;
				// A new listener is bound on every getView, and it looks the item up by position
				// when clicked.
				hold.nr_voiceLeft.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A non-null getSfbj() other than "0" means getNr() is played as given;
						// otherwise it is appended to the remote prefix.
						if(hdxxListDTOs.get(pos).getSfbj() != null && !hdxxListDTOs.get(pos).getSfbj().equals("0")){
							playMusic(hdxxListDTOs.get(pos).getNr());
						}else{
							playMusic("http://www.school.example/" + hdxxListDTOs.get(pos).getNr());
						}
					}
				});
			}else if(xxlb.equals("2")){//图片
				hold.picLeft.setVisibility(View.VISIBLE);
				// The browser takes a list plus a start index, so a single-entry list is built and
				// index 0 is passed.
				final ArrayList<String> listPic = new ArrayList<String>();
				
				//判断有没有本地图片
				String sfbj = hdxxListDTOs.get(position).getSfbj();
				String path = hdxxListDTOs.get(position).getNr();
				String browsePath;
				if(sfbj != null&& !sfbj.equals("0") ){
					browsePath = "file://"+path;
					imageLoader.displayImage("file://"+path, hold.picLeft, PublicValue.options, null);//给ImageView设置资源
				}else{
					browsePath =  "http://www.school.example/" + hdxxListDTOs.get(position).getNr();
					// The browse path swaps a "/tp/" or "/mp/" segment for "/bp/" while the row
					// keeps the unchanged path. For example, "a/tp/x.jpg" is browsed as
					// "a/bp/x.jpg".
					browsePath = browsePath.replace("/tp/", "/bp/");
					browsePath = browsePath.replace("/mp/", "/bp/");
					imageLoader.displayImage("http://www.school.example/" + path, hold.picLeft, PublicValue.options, null);//给ImageView设置资源
				}
				listPic.add(browsePath);
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentBrowse = new Intent(mContext,ImageListBrowseActivity.class);
						Bundle bundle = new Bundle();
						// The list is passed as a Serializable extra under "list", with the start
						// index under "position".
						bundle.putSerializable("list",listPic);
						intentBrowse.putExtras(bundle);
						intentBrowse.putExtra("position", 0);
						mContext.startActivity(intentBrowse);
					}
				};
				hold.picLeft.setOnClickListener(clickListener);
			}
		}else{//我
			// This mirrors the left branch, but the voice icon is drawn on the left and the label
			// comes before the padding.
			hold.rlRight.setVisibility(View.VISIBLE);
			hold.userheadRight.setVisibility(View.VISIBLE);
			hold.fsrRight.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://www.school.example/" + hdxxListDTOs.get(position).getXplj() , hold.userheadRight, PublicValue.options1, null);//给ImageView设置资源
			String times = hdxxListDTOs.get(position).getFssj().trim();
			String fsr = UtilPublic
					.dateFormayChange(
							times,
							"yyyy-MM-dd HH:mm:ss",
							"MM-dd HH:mm");
			hold.fsrRight.setText(fsr);
			String xxlb = hdxxListDTOs.get(position).getXxlb();
			if(xxlb.equals("0")){ //文本
				hold.nrRight.setVisibility(View.VISIBLE);
				hold.nrRight.setText(hdxxListDTOs.get(position).getNr());
			}else if(xxlb.equals("1")){ //语音
				StringBuffer sb= new StringBuffer();
				int nrcd = 0;
				try{
					nrcd = Integer.parseInt(hdxxListDTOs.get(position).getNrcd());
					if(nrcd>30){
						nrcd = 30;
					}
					for(int i=0;i<nrcd;i++){
						sb.append(" ");
					}
				}catch(Exception e){}
				hold.nr_voiceRight.setVisibility(View.VISIBLE);
				hold.nr_voiceRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing, 0, 0, 0);
				// The label comes first and the padding follows, so on this side the label sits
				// just right of the left-hand icon.
				hold.nr_voiceRight.setText(hdxxListDTOs.get(position).getNrcd()+"\""+sb.toString());
				final int pos = position;
				hold.nr_voiceRight.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(hdxxListDTOs.get(pos).getSfbj() != null && !hdxxListDTOs.get(pos).getSfbj().equals("0")){
							playMusic(hdxxListDTOs.get(pos).getNr());
						}else{
							playMusic("http://www.school.example/" + hdxxListDTOs.get(pos).getNr());
						}
					}
				});
			}else if(xxlb.equals("2")){//图片
				hold.picRight.setVisibility(View.VISIBLE);
				final ArrayList<String> listPic = new ArrayList<String>();
				//判断有没有本地图片
				String browsePath;
				String sfbj = hdxxListDTOs.get(position).getSfbj();
				String path = hdxxListDTOs.get(position).getNr();
				if(sfbj != null&& !sfbj.equals("0") ){
					browsePath = "file://"+path;
					imageLoader.displayImage("file://"+path, hold.picRight, PublicValue.options, null);//给ImageView设置资源
				}else{
					browsePath =  "http://www.school.example/" + hdxxListDTOs.get(position).getNr();
					browsePath = browsePath.replace("/tp/", "/bp/");
					browsePath = browsePath.replace("/mp/", "/bp/");
					imageLoader.displayImage("http://www.school.example/" + path, hold.picRight, PublicValue.options, null);//给ImageView设置资源
				}
				listPic.add(browsePath);
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentBrowse = new Intent(mContext,ImageListBrowseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list",listPic);
						intentBrowse.putExtras(bundle);
						intentBrowse.putExtra("position", 0);
						mContext.startActivity(intentBrowse);
					}
				};
				hold.picRight.setOnClickListener(clickListener);
			}
		}
		
		return convertView;
	}
	/**
	 * Holds one set of views per side, so getView toggles visibility instead of calling
	 * findViewById on each bind.
	 */
	class ViewHold {
		private RelativeLayout rlLeft;
		private ImageView userheadLeft;
		private TextView fsrLeft;
		private TextView nrLeft;
		private TextView nr_voiceLeft;
		private ImageView picLeft;
		
		
		private RelativeLayout rlRight;
		private ImageView userheadRight;
		private TextView fsrRight;
		private TextView nrRight;
		private TextView nr_voiceRight;
		private ImageView picRight;
	}
	/**
	 * Stops any current clip and resets the shared player to idle, which setDataSource needs
	 * before a new source. The source may be a remote stream, so it is prepared off the UI thread
	 * and start() runs once it is ready. Any failure is caught and printed, and nothing plays.
	 */
	private void playMusic(String name) {
		try {
			// 重置多媒体
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			// 设置要播放的文件
			mMediaPlayer.setDataSource(name);
			// The prepared listener is set before prepareAsync so the ready callback cannot be
			// missed.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();// 开始播放
				}
			});
			mMediaPlayer.prepareAsync();// 预载多媒体
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
