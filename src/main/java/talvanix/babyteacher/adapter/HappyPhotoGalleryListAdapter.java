/*
 * Backs a list of albums. Each row shows a cover loaded asynchronously by the shared image loader,
 * the title, a line with creator and creation time, and a line with view, like and comment counts.
 * Rows follow the view-holder pattern, so inflation and findViewById run only when no recycled
 * view is supplied; every bind then rewrites all four views from the DTO at that position.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.value.PublicValue;

public class HappyPhotoGalleryListAdapter extends BaseAdapter {

	private List<AlbumInfoDTO> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Static, so one loader instance is shared by every adapter of this class.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public HappyPhotoGalleryListAdapter(List<AlbumInfoDTO> list,
			Context context, Activity activity) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mActivity = activity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.happyphoto_gallery_list_adapter, null);
			ViewHold hold = new ViewHold();
			hold.cover = (ImageView) convertView
					.findViewById(R.id.happyphoto_gallery_cover);
			hold.title = (TextView) convertView
					.findViewById(R.id.happyphoto_gallery_title);
			hold.info = (TextView) convertView
					.findViewById(R.id.happyphoto_gallery_info);
			hold.zang = (TextView) convertView
					.findViewById(R.id.happyphoto_gallery_zang);

			convertView.setTag(hold);
		}
		ViewHold hold = (ViewHold) convertView.getTag();
		// The cover path from the DTO is appended to a fixed base address; display options come
		// from PublicValue, and no loading listener is passed.
		imageLoader.displayImage(
				"http://www.photoserver.example/" + mList.get(position).getCover(),
				hold.cover, PublicValue.options, null);
		hold.title.setText(mList.get(position).getTitle());
		hold.info.setText(mList.get(position).getCuser() + "于"
				+ mList.get(position).getCtime() + "创建");
		// The comment count is the size of the DTO's comment list, so that list has to be non-null
		// for every album.
		hold.zang.setText("浏览："+mList.get(position).getView()+"  赞："+mList.get(position).getGood()+"  评论："+mList.get(position).getPllist().size());
		return convertView;
	}

	private class ViewHold {
		private ImageView cover;
		private TextView title;
		private TextView info;
		private TextView zang;
	}

}
