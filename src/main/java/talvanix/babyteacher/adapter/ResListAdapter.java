/*
 * Lists media resources, each with a title, play time, text, a cover image and a play button that
 * depends on its type, and drives playback through the hosting activity. The mNewplay list, shared
 * with the caller, records the tap history: its last entry is the position now playing, or -1
 * after a pause. Each tap on a play button reads the tail of that list to decide whether to
 * resume, pause or start a new item. It then calls play_play, play_pause or plays on whichever
 * activity is set, appends to the list and refreshes every row, so the pause icon follows the
 * playing row.
 */
package talvanix.babyteacher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.ResListDTO;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.yjzy.ResInfoListActivity;
import talvanix.babyteacher.yjzy.YjzyMainActivity;

public class ResListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ResListDTO> mResListDTOs;
	/**
	 * Tap history that only grows, with -1 marking a pause. Example: tapping row 2 gives [2],
	 * tapping it again gives [2, -1], again gives [2, -1, 2], and then tapping row 5 gives [2, -1,
	 * 2, 5].
	 */
	private List<Integer> mNewplay;
	private int mType;
	/**
	 * Exactly one of mContext and mResInfoActivity is set, depending on which constructor ran. Every
	 * callback checks them in this order.
	 */
	private YjzyMainActivity mContext=null;
	private ResInfoListActivity mResInfoActivity=null;
	public ResListAdapter(YjzyMainActivity context, List<ResListDTO> res,int type,List<Integer> newplay) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mType=type;
		mResListDTOs=res;
		mNewplay=newplay;
	}
	
	public ResListAdapter(ResInfoListActivity context, List<ResListDTO> res,int type,List<Integer> newplay) {
		mResInfoActivity=context;
		mInflater = LayoutInflater.from(mResInfoActivity);
		mType=type;
		mResListDTOs=res;
		mNewplay=newplay;
	}


	@Override
	public int getCount() {
		return mResListDTOs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's DTO, and getItemId returns the position as the id.
		return mResListDTOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHold{
		public ImageView resImage;
		public TextView resTitle;
		public TextView restime;
		public TextView rescontext;
		public ImageView resplay;
		private ProgressBar bar;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The holder is built once per inflated view and fetched from the tag on later binds.
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.res_listadapter, null);
			
			ViewHold holder=new ViewHold();
			holder.resImage=(ImageView) convertView.findViewById(R.id.res_adapter_image);
			holder.resTitle=(TextView) convertView.findViewById(R.id.res_adaoter_title);
			holder.restime=(TextView) convertView.findViewById(R.id.res_adaoter_time);
			holder.rescontext=(TextView) convertView.findViewById(R.id.res_adaoter_context);
			holder.resplay=(ImageView) convertView.findViewById(R.id.res_listadapter_play);
			holder.bar=(ProgressBar) convertView.findViewById(R.id.imahe_parogressbar);
			convertView.setTag(holder);
		}
		
		final ViewHold holder=(ViewHold) convertView.getTag();
			// A blank cover or the literal text "null" counts as no cover. Restype "1" to "4" then
			// picks a placeholder and a play icon (a row with a cover, its play icon alone); other
			// types leave the recycled row's images as they were.
			if (mResListDTOs.get(position).getCover().trim().equals("")||mResListDTOs.get(position).getCover().trim().equals("null")) {
				if (mResListDTOs.get(position).getRestype().equals("1")) {
					holder.resImage.setImageResource(R.drawable.res_nomal_02);
					holder.resplay.setImageResource(R.drawable.res_paly1_button);
				} else if (mResListDTOs.get(position).getRestype().equals("2")) {
					holder.resImage.setImageResource(R.drawable.res_nomal_01);
					holder.resplay.setImageResource(R.drawable.res_paly2_button);
				} else if (mResListDTOs.get(position).getRestype().equals("3")) {
					holder.resImage.setImageResource(R.drawable.res_nomal_04);
					holder.resplay.setImageResource(R.drawable.res_paly3_button);
				} else if (mResListDTOs.get(position).getRestype().equals("4")) {
					holder.resImage.setImageResource(R.drawable.res_nomal_03);
					holder.resplay.setImageResource(R.drawable.res_paly4_button);
				}
			} else {
				if (mContext!=null) {
					UtilAndroid.loadToImages(mContext, mResListDTOs.get(position).getCover(), holder.resImage, -1, true,
							holder.bar);
				} else if (mResInfoActivity!=null) {
					UtilAndroid.loadToImages(mResInfoActivity, mResListDTOs.get(position).getCover(), holder.resImage, -1, true,
							holder.bar);
				}
				// A row with a cover takes its play icon too, so a former pause icon does not stay.
				if (mResListDTOs.get(position).getRestype().equals("1")) {
					holder.resplay.setImageResource(R.drawable.res_paly1_button);
				} else if (mResListDTOs.get(position).getRestype().equals("2")) {
					holder.resplay.setImageResource(R.drawable.res_paly2_button);
				} else if (mResListDTOs.get(position).getRestype().equals("3")) {
					holder.resplay.setImageResource(R.drawable.res_paly3_button);
				} else if (mResListDTOs.get(position).getRestype().equals("4")) {
					holder.resplay.setImageResource(R.drawable.res_paly4_button);
				}
			}
			
			// Only the row whose position equals the last history entry gets a pause icon. After a
			// pause the last entry is -1, which matches no row, so every row keeps its play icon.
			// This runs after the cover branch and overrides the play icon that branch set.
			if (mNewplay!=null&&mNewplay.size()>0&&position== mNewplay.get(mNewplay.size()-1)) {
		    	if (mResListDTOs.get(position).getRestype().equals("1")) {
					holder.resplay.setImageResource(R.drawable.res_pause1_button);
				} else if (mResListDTOs.get(position).getRestype().equals("2")) {
					holder.resplay.setImageResource(R.drawable.res_pause2_button);
				} else if (mResListDTOs.get(position).getRestype().equals("3")) {
					holder.resplay.setImageResource(R.drawable.res_pause3_button);
				} else if (mResListDTOs.get(position).getRestype().equals("4")) {
					holder.resplay.setImageResource(R.drawable.res_pause4_button);
				}
			}
		  // Text fields are set on every bind, because a recycled view still holds the previous
		  // row's text.
		  holder.resTitle.setText(mResListDTOs.get(position).getTitle());
		  holder.restime.setText(mResListDTOs.get(position).getPlaytime());
		  holder.rescontext.setText(mResListDTOs.get(position).getWords());
		  holder.resplay.setOnClickListener(new View.OnClickListener() {
			
			// Resume is checked before pause. With history [2, -1], tapping row 2 resumes and
			// appends 2; with [2], tapping row 2 pauses and appends -1; any other tap starts that
			// row's file.
			@Override
			public void onClick(View view) {
				// -1 as last entry marks a paused item; the entry before it is the paused position
				if (mNewplay!=null&&mNewplay.size()>1&&mNewplay.get(mNewplay.size()-1)==-1&&mNewplay.get(mNewplay.size()-2)==position) {
					if (mContext!=null) {
						mContext.play_play();
					} else if (mResInfoActivity!=null) {
						mResInfoActivity.play_play();
					}
					mNewplay.add(position);
				} else if (mNewplay!=null&&mNewplay.size()>0&&position== mNewplay.get(mNewplay.size()-1)) {
					if (mContext!=null) {
						mContext.play_pause();
					} else if (mResInfoActivity!=null) {
						mResInfoActivity.play_pause();
					}
					mNewplay.add(-1);
				} else {
					// A new item starts from a fixed server prefix joined to the row's file link,
					// passed together with its resource id.
					if (mContext!=null) {
						mContext.plays("http://www.edu-portal.example/"
								+ mResListDTOs.get(position).getFilelink(),
								mResListDTOs.get(position).getResid());
					} else if (mResInfoActivity!=null) {
						mResInfoActivity.plays("http://www.edu-portal.example/"
								+ mResListDTOs.get(position).getFilelink(),
								mResListDTOs.get(position).getResid());
					}
					// Appending the position makes this row the last entry, so the refresh below
					// gives it the pause icon.
					mNewplay.add(position);
				}
				// Rebinds every visible row, so the pause icon leaves the previously playing row
				// and moves to the new one.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
