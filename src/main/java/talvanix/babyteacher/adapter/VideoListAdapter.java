package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.List;

import talvanix.babyteacher.dto.VideoInfoDTO;
import talvanix.babyteacher.value.PublicValue;

public class VideoListAdapter extends BaseAdapter {

	private Activity context;
	private List<VideoInfoDTO> babyVideoInfos;
	
	public VideoListAdapter(List<VideoInfoDTO> babyVideoInfos, Activity context) {
		this.context = context;
		this.babyVideoInfos = babyVideoInfos;
	}

	public int getCount() {
		return babyVideoInfos.size();
	}

	/**
	 * Returns null, and getItemId returns 0, so rows are read only by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.video_list_adapter,
					null);

			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.video_list_cover);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.video_list_title);
			holder.tvCjr = (TextView) convertView
					.findViewById(R.id.video_list_cjr);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.video_list_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoInfoDTO babyVideoInfo = babyVideoInfos.get(position);
		holder.tvTitle.setText(babyVideoInfo.getTitle());
		// The creator and upload-time values are shown after fixed text labels.
		holder.tvCjr.setText("创建人:" + babyVideoInfo.getOwner());
		holder.tvTime.setText("上传时间:" + babyVideoInfo.getUptime());
		// Local videos use the file path itself as the image source and the loader's default
		// options, not PublicValue.options.
		if (babyVideoInfo.isLocalsign()) {
			imageLoader.displayImage("file://" + babyVideoInfo.getFilepath(),
					holder.ivPic);
		} else {
			String imageUrl = babyVideoInfo.getCover();
			imageLoader.displayImage("http://www.edu-portal.example/"
					+ imageUrl, holder.ivPic, PublicValue.options, null);
		}

		return convertView;
	}

	/**
	 * Opens the mask drawable as a raw stream and wraps it in a BitmapDrawable to obtain its
	 * Bitmap.
	 */
	private Bitmap getResBitmap() {
		InputStream is = context.getResources().openRawResource(R.drawable.mask);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		return bmpDraw.getBitmap();
	}

	private class ViewHolder {
		public ImageView ivPic;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvCjr;
	}

	/**
	 * Static singleton shared by every instance of this adapter.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
}
