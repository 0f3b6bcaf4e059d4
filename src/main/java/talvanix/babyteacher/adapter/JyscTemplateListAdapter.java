/*
 * Lists message templates, each with a name, a shortened content preview and a radio button.
 * Checking a button passes that template's full content to JyscSelectTemplateActivity.setNr and
 * unchecks the button checked before, so only one stays checked. Tapping the row opens the detail
 * screen with the whole list and the position, using request code 1. checkedId holds the checked
 * row's position, and each bind sets the button's id to its position so the two can be matched.
 */
package talvanix.babyteacher.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.Serializable;
import java.util.List;

import talvanix.babyteacher.dto.JyscTemplateInfoDTO;
import talvanix.babyteacher.txl.JyscSelectTemplateActivity;
import talvanix.babyteacher.txl.JyscTemplateDetailActivity;

/**
 * 模板列表
 * 
 */
public class JyscTemplateListAdapter extends BaseAdapter {

	private JyscSelectTemplateActivity context;
	private List<JyscTemplateInfoDTO> templates;

	private int selectItem = 0;
	/**
	 * Position of the checked template, or -1 when none is checked; it is also the id of that
	 * template's radio button.
	 */
	private int checkedId = -1;

	public JyscTemplateListAdapter(JyscSelectTemplateActivity context,
			List<JyscTemplateInfoDTO> templates) {
		this.context = context;
		this.templates = templates;
	}

	@Override
	public int getCount() {
		return templates.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(context,
					R.layout.jysc_template_list_adapter, null);
			holder = new ViewHolder();

			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.jysc_template_linear);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.jysc_template_name);
			holder.tvNr = (TextView) convertView
					.findViewById(R.id.jysc_template_nr);
			holder.rbSelected = (RadioButton) convertView
					.findViewById(R.id.jysc_template_radioButton);
			holder.rbSelected.setChecked(false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JyscTemplateInfoDTO templateInfo = templates.get(position);

		holder.tvName.setText(templateInfo.getTname());

		// 内容
		String sNr = templateInfo.getTcontent();
		// Content longer than 60 characters is cut to its first 60 and followed by six dots, so a
		// 75-character text shows 60 characters plus "......".
		if (sNr.length() > 60) {
			sNr = sNr.substring(0, 60);
			sNr = sNr + "......";
		}
		holder.tvNr.setText(sNr);

		// 弹出单选
		final int pos = position;
		// The row's position becomes the button id, so the previously checked button can be found
		// again via findViewById(checkedId).
		holder.rbSelected.setId(position);
		// A recycled row shows its own position's state; the old row's listener must not see it.
		holder.rbSelected.setOnCheckedChangeListener(null);
		// Checked only on the row whose position matches checkedId, so a recycled button doesn't
		// stay checked for another template.
		holder.rbSelected.setChecked(position == checkedId);

		holder.rbSelected
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							// 设置第二个主界面的内容
							context.setNr(templates.get(pos).getTcontent());

							// 设置单选(用于每次只能有一个选项被选中)
							if (checkedId != -1) {
								// The earlier button is looked up across the whole activity by id;
								// if no view has that id, nothing is unchecked.
								RadioButton checkedRadio = (RadioButton) context
										.findViewById(checkedId);
								if (checkedRadio != null) {
									checkedRadio.setChecked(false);
								}
							}
							// The button id equals the row position set during bind, so this
							// records the position.
							checkedId = buttonView.getId();
						}
					}
				});

		// 布局
		holder.linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the whole list and the position; the list is cast to
				// Serializable, so the List passed to the constructor must be serializable or the
				// cast throws.
				Intent intent = new Intent(context,
						JyscTemplateDetailActivity.class);
				intent.putExtra("list", (Serializable) templates);
				intent.putExtra("pos", pos);
				context.startActivityForResult(intent, 1);
			}
		});

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		public LinearLayout linear;
		public TextView tvName;
		public TextView tvNr;
		public RadioButton rbSelected;
	}
}
