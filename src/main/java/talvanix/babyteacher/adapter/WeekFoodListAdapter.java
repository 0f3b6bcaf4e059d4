/*
 * Binds a list of WeekFoodInfoDTO to rows that show each item's title and cooking text. Each
 * item's image, together with the row's ImageView and progress bar, is handed to
 * UtilAndroid.loadToImages.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.WeekFoodInfoDTO;
import talvanix.babyteacher.util.UtilAndroid;

/**
 * 每周食谱列表 Adapter
 */
public class WeekFoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WeekFoodInfoDTO> mFoodListDTOs;
	private Context mContext;

	public WeekFoodListAdapter(Context context,List<WeekFoodInfoDTO> foodListDTOs) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mFoodListDTOs=foodListDTOs;
	}

	@Override
	public int getCount() {
		return mFoodListDTOs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the DTO itself, so callers can read an item back by position.
		return mFoodListDTOs.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A holder is made only when a row is inflated; recycled rows reuse the one stored in
		// their tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.weekfood_list_adapter, null);
			ViewHold hold = new ViewHold();
			hold.icon = (ImageView) view.findViewById(R.id.weekfood_listadapter_icon);
			hold.icontext = (TextView) view.findViewById(R.id.weekfood_listadapter_icontext);
			hold.text = (TextView) view.findViewById(R.id.weekfood_listadapter_text);
			hold.bar=(ProgressBar) view.findViewById(R.id.imahe_parogressbar);
			view.setTag(hold);
		}
		ViewHold hold = (ViewHold) view.getTag();
		hold.icontext.setText(mFoodListDTOs.get(position).getTitle());
		hold.text.setText(mFoodListDTOs.get(position).getCookinfo());
		// Each bind calls the loader again with the current item's image and this row's ImageView
		// and progress bar.
		UtilAndroid.loadToImages(mContext, mFoodListDTOs.get(position).getCookimg(), hold.icon, -1, true, hold.bar);
		
		return view;
	}

	/**
	 * Holds the four views found once for each inflated row.
	 */
	private class ViewHold {
		private ImageView icon;
		private TextView icontext;
		private TextView text;
		private ProgressBar bar;
	}
}
