/*
 * Shows a grid of square images from either a string array of paths or a list of PhotoInfoDTO,
 * chosen by which constructor ran. When the array is set it takes precedence over the list for the
 * count, the item and the view; with neither set the grid is empty. Each cell's side is the screen
 * width divided by mNumber. The image loads through UtilAndroid.loadToImages together with the
 * row's progress bar.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.PhotoInfoDTO;
import talvanix.babyteacher.util.UtilAndroid;

public class PhotoListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PhotoInfoDTO> mPhotolist;
	/**
	 * Width in pixels that the cells in a row share. With 1080 and mNumber 4, each cell is 270 by
	 * 270.
	 */
	private int screen;
	private String[] mlist;
	/**
	 * Cells per row. It must not be zero, because getView divides by it. Only the first
	 * constructor keeps the default of 4.
	 */
	private int mNumber=4;

	public PhotoListAdapter(Context context, List<PhotoInfoDTO> albumlistPhotolistDTOs,int scree) {
		this.mContext = context;
		mPhotolist = albumlistPhotolistDTOs;
		mInflater = LayoutInflater.from(mContext);
		this.screen=scree;
	}
	public PhotoListAdapter(Context context, List<PhotoInfoDTO> albumlistPhotolistDTOs,int scree,int number) {
		this.mContext = context;
		mPhotolist = albumlistPhotolistDTOs;
		mInflater = LayoutInflater.from(mContext);
		this.screen=scree;
		this.mNumber=number;
	}
	public PhotoListAdapter(Context context, String[] list,int scree,int number) {
		this.mContext = context;
		mlist=list;
		mInflater = LayoutInflater.from(mContext);
		this.screen=scree;
		this.mNumber=number;
	}

	@Override
	public int getCount() {
		if (mlist!=null) {
			return mlist.length;
		} else if (mPhotolist!=null) {
			return mPhotolist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mlist!=null) {
			return mlist[position];
		} else if (mPhotolist!=null) {
			return mPhotolist.get(position);
		}
		// Reached only when neither source is set, in which case getCount is 0 and no position is
		// valid.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused, so the size below
		// is applied to each fresh view.
		View v=mInflater.inflate(R.layout.photoalbum_listiamge_list, null);
		ImageView imageView=(ImageView) v.findViewById(R.id.photoalbum_listimage_icon);
		ProgressBar bar=(ProgressBar) v.findViewById(R.id.imahe_parogressbar);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width =screen/(mNumber);
		lp.height =screen/(mNumber);
		imageView.setLayoutParams(lp);
		if (mlist!=null) {
			UtilAndroid.loadToImages(mContext, mlist[position], imageView, -1, true,
					bar);
		} else if (mPhotolist!=null) {
			UtilAndroid.loadToImages(mContext, mPhotolist.get(position).getPicpath(), imageView, -1, true,
					bar);
		}
		return v;
	}

}
