/*
 * Shows a list of ItemInfo in a spinner, with each row displaying the item's getMc() text.
 * getDropDownView is not overridden, so BaseAdapter uses this same getView for the dropdown rows.
 * The row's TextView is stored directly as the view tag and reused when the row is recycled.
 * getItem returns the ItemInfo itself, and ids are positions.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.ItemInfo;

/**
 * 下拉列表：每行显示 ItemInfo 的名称
 */
public class ItemInfoSpinnerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ItemInfo> items;

	public ItemInfoSpinnerAdapter(Context context, List<ItemInfo> items) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_dropdown_item_self, null);
			// The tag is the TextView itself rather than a holder object, which is why getTag is
			// cast straight to TextView below.
			convertView.setTag(convertView.findViewById(R.id.tvSpinner_dropdown_self));
		}
		TextView tvName = (TextView) convertView.getTag();
		tvName.setText(items.get(position).getMc());
		return convertView;
	}
}
