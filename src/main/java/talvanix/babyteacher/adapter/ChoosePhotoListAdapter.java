/*
 * Backs a photo-picking grid in which each cell shows an image sized to a third of the given
 * screen width, and the click handlers edit the caller's selection list directly. Tapping an image
 * appends its position as a string, and tapping the overlay removes it; each change calls
 * notifyDataSetChanged so getView redraws the overlays. Matching starts at index 1 of the list, so
 * entry 0 is never read as a selection, yet it still counts toward the size caps. With isSelOne
 * "1" the cap of 2 allows one pick; otherwise the cap of 6 allows five.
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

import java.util.List;

import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;

public class ChoosePhotoListAdapter extends BaseAdapter{
    private List<String> mAlbumlistPhotolistDTOs;
    private List<String> mChoose;
    private LayoutInflater mInflater;
    private Context mContext;
    private int screen;
    private String isSelOne;
	/**
	 * choose is kept by reference, so the caller sees every change; its entries from index 1 on
	 * must be decimal strings or parseInt throws in getView.
	 */
	public ChoosePhotoListAdapter(Context context,List<String> albumlistPhotolistDTOs,List<String> choose,int screens,String isSelOne){
		mContext = context;
		mAlbumlistPhotolistDTOs = albumlistPhotolistDTOs;
		mChoose=choose;
		mInflater = LayoutInflater.from(mContext);
		screen=screens;
		this.isSelOne=isSelOne;
	}
	@Override
	public int getCount() {
		return mAlbumlistPhotolistDTOs.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumlistPhotolistDTOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			HoldView  holdView = new HoldView ();
			convertView = mInflater.inflate(
					R.layout.choosephoto_listiamge_list, null);
			holdView.imageView = (ImageView) convertView
					.findViewById(R.id.photoalbum_listimage_icon);
			ViewGroup.LayoutParams lp=holdView.imageView.getLayoutParams();
			// For example, a width of 720 gives 240-pixel square cells; the overlay gets the same
			// size so it covers the image exactly.
			lp.width=screen/3;
			lp.height=screen/3;
			holdView.imageView.setLayoutParams(lp);
			holdView.layout=(LinearLayout)convertView.findViewById(R.id.choosephoto_icon);
			ViewGroup.LayoutParams layoutLp=holdView.layout.getLayoutParams();
			layoutLp.width=screen/3;
			layoutLp.height=screen/3;
			holdView.layout.setLayoutParams(layoutLp);
			convertView.setTag(holdView);
		}
		HoldView  holdView = (HoldView)convertView.getTag();
		// Both listeners are set on every bind, because a recycled view would otherwise keep the
		// position of the row it showed before.
		holdView.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSelOne.equals("1")) {
					if (mChoose.size()<2) {
						mChoose.add(position+"");
						notifyDataSetChanged();
					}else {
						Toast.makeText(mContext, "一次只能选一张图片!", Toast.LENGTH_SHORT).show();
					}
				}else {
					if (mChoose.size()<6) {
						mChoose.add(position+"");
						notifyDataSetChanged();
					}else {
						Toast.makeText(mContext, "一次最多上传5张!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		holdView.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Removal is by value: the first entry equal to this position's string is dropped,
			    // and nothing happens if none matches.
			    mChoose.remove(position+"");
			    notifyDataSetChanged();
			}
		});
		boolean ischoose=false;
		for(int i=1;i<mChoose.size();i++){
			if (Integer.parseInt(mChoose.get(i))==position) {
				holdView.layout.setVisibility(View.VISIBLE);
				ischoose=true;
			}
		} 
		// Hidden when unmatched, because a recycled view may still show the overlay from its
		// earlier position.
		if (!ischoose) {
			holdView.layout.setVisibility(View.GONE);
		}
		UtilPublic.loadimage(mAlbumlistPhotolistDTOs.get(position), GlobalVar.mImageDownLoader, holdView.imageView);
		return convertView;
	}
	
	class HoldView  {
		ImageView imageView;
		LinearLayout layout;
	}

}
