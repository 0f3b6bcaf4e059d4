/*
 * Shows the comments of one education-news item, each row giving the commenter's photo, name,
 * reformatted comment time and text. Rows are inflated once and reused through a ViewHolder kept
 * in the tag, and each bind sets every field so nothing from an earlier comment stays.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;

/**
 * 教育动态详细里的评论列表
 * 
 */
public class JydtPlListAdapter extends BaseAdapter {

	private Activity context;
	private List<PlInfoDTO> plList;

	private static ImageLoader imageLoader = ImageLoader.getInstance();

	public JydtPlListAdapter(Activity context, List<PlInfoDTO> plList) {
		this.context = context;
		this.plList = plList;
	}

	@Override
	public int getCount() {
		return plList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of the comment, so item data is reachable only through the list
		// passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = View.inflate(context,
					R.layout.jydt_detail_pl_list_adapter, null);

			holder = new ViewHolder();

			holder.ivRyxp = (ImageView) convertView
					.findViewById(R.id.jydt_detail_pl_ryxp);

			holder.tvRyxm = (TextView) convertView
					.findViewById(R.id.jydt_detail_pl_ryxm);

			// 评论名称的时间
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.jydt_detail_pl_time);

			// 评论的内容
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.jydt_detail_pl_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 实体
		PlInfoDTO plInfo = plList.get(position);

		// 评论人姓名
		holder.tvRyxm.setText(plInfo.getPlr());

		// 时间
		String times = plList.get(position).getPlsj().trim();
		// Reformats the trimmed comment time from the full server pattern to month-day
		// hour:minute, as the news list does.
		holder.tvTime.setText(UtilPublic.dateFormayChange(times,
				"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

		// 评论内容
		holder.tvContent.setText(plInfo.getPlnr());

		// 评论人像片
		String urlPhoto = "http://www.school-portal.example/" + plInfo.getXplj();
		// The URL is the fixed host followed by the commenter's photo path.
		imageLoader.displayImage(urlPhoto, holder.ivRyxp,
				PublicValue.options1, null);

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		public ImageView ivRyxp;
		public TextView tvRyxm;
		public TextView tvTime;
		public TextView tvContent;
	}
}
