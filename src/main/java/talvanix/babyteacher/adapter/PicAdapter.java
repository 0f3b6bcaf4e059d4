/*
 * Shows a list of image URLs as square cells one third of the screen width wide, reusing rows
 * through the ViewHolder tag. Each URL is handed to the shared ImageLoader with
 * PublicValue.options.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.value.PublicValue;

public class PicAdapter extends BaseAdapter {
	private Context context;
	private List<String> picList;
	private int screen;

	public PicAdapter(Context c, List<String> list, int screens) {
		context = c;
		picList = list;
		this.screen = screens;
	}

	public int getCount() {
		return picList.size();
	}

	/**
	 * Returns null, and getItemId returns 0, so the adapter is read only by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final String imageUrl;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pic_item, null);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.pic_item_image);
			// The size is set only when a view is first inflated, because a recycled view keeps
			// its layout params. With a width of 720, each cell is 240 by 240.
			ViewGroup.LayoutParams lp = holder.ivPhoto.getLayoutParams();
			lp.width = screen / 3;
			lp.height = screen / 3;
			holder.ivPhoto.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageUrl = picList.get(position);
		imageLoader.displayImage(imageUrl, holder.ivPhoto,
				PublicValue.options, null);
		return convertView;
	}

	private class ViewHolder {
		public ImageView ivPhoto;
	}

	/**
	 * ImageLoader.getInstance returns the library's singleton, so every adapter instance shares
	 * one loader.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

}
