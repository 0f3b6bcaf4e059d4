/*
 * Shows video covers in a grid of squares one third of the screen wide, with an overlay layout
 * that marks chosen items. The caller's mChoose list holds chosen positions as strings. Tapping an
 * image appends its position while the list holds fewer than six entries, and tapping the overlay
 * removes it; each change is followed by a full refresh. Overlay visibility is rebuilt from
 * mChoose on every bind, skipping the list's first entry.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.dto.VideoInfoDTO;

public class VideoChooseListAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<VideoInfoDTO> videoList;
	private int screen;
	private List<String> mChoose;
	
	
	public VideoChooseListAdapter(Context context, List<VideoInfoDTO> videos,List<String> choose,int screens) {
		mContext = context;
		videoList = videos;
		mChoose=choose;
		mInflater = LayoutInflater.from(mContext);
		screen=screens;
	}


	@Override
	public int getCount() {
		return videoList.size();
	}


	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView==null) {
			holdView=new HoldView();
			convertView=mInflater.inflate(R.layout.choosephoto_listiamge_list, null);
			holdView.imageView=(ImageView) convertView.findViewById(R.id.photoalbum_listimage_icon);
			ViewGroup.LayoutParams lp = holdView.imageView.getLayoutParams();
			// The image and the overlay get the same side, screen/3, so the overlay matches the
			// image exactly. A width of 1080 gives 360.
			lp.width = screen/3;
			lp.height = screen/3;
			holdView.imageView.setLayoutParams(lp);
			holdView.layout=(LinearLayout) convertView.findViewById(R.id.choosephoto_icon);
			ViewGroup.LayoutParams layoutLp = holdView.layout.getLayoutParams();
			layoutLp.width = screen/3;
			layoutLp.height = screen/3;
			holdView.layout.setLayoutParams(layoutLp);
			convertView.setTag(holdView);
		}
		holdView=(HoldView) convertView.getTag();
		holdView.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The cap counts every entry, including the first one that the visibility loop
				// skips, so a full list of six shows at most five chosen cells. Duplicates are not
				// checked, so a second tap on the same image appends its position again.
				if (mChoose.size()<6) {
					mChoose.add(position+"");
					notifyDataSetChanged();
				}else {
					// Once the cap is reached, a short toast is shown and nothing is added.
					Toast.makeText(mContext, "一次最多上传5张!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		holdView.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removes only one matching entry, so a position appended twice needs two overlay
				// taps before its overlay is hidden.
				mChoose.remove(position+"");
				notifyDataSetChanged();
			}
		});
		// Starting at index 1 leaves the first entry out of both the match and Integer.parseInt,
		// while every later entry must parse as an integer. Example: with ["0", "3"], only row 3
		// shows the overlay and row 0 does not.
		boolean ischoose=false;
		for (int i = 1; i < mChoose.size(); i++) {
			if (Integer.parseInt(mChoose.get(i)) == position) {
				holdView.layout.setVisibility(View.VISIBLE);
				ischoose=true;
			} 
		}
		// A recycled row may still have a visible overlay from its previous item, so the overlay
		// is hidden whenever no match was found.
		if (!ischoose) {
			holdView.layout.setVisibility(View.GONE);
		}
		
		imageLoader.displayImage(videoList.get(position).getCover(), holdView.imageView);
		return convertView;
	}
	
	class HoldView {
		 LinearLayout layout;
		 ImageView imageView;
	}
	
	public static ImageLoader imageLoader = ImageLoader.getInstance();


}
