/*
 * Binds a list of StudentInfoDTO rows to buttons that show each student's name and an icon. The
 * icon depends on the sex field and the DTO's sel flag, and a tap on the button toggles that
 * selection. The adapter keeps two lists supplied by the caller: stuInfos drives the rows, and
 * stuListSel collects the toggled DTOs, so the caller sees the selection change in place. A tap
 * updates both the DTO flag and stuListSel, then redraws only the tapped button's icon.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.StudentInfoDTO;

public class MsgSelectPersonListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<StudentInfoDTO> stuInfos;
	private Context context;
	/**
	 * Shared with the caller. Taps add DTOs to this list or remove them, and membership is tested
	 * through StudentInfoDTO's equals.
	 */
	private List<StudentInfoDTO> stuListSel;

	public MsgSelectPersonListAdapter(Context context,
			List<StudentInfoDTO> res, List<StudentInfoDTO> listsel) {
		this.context = context;
		stuInfos = res;
		mInflater = LayoutInflater.from(context);
		stuListSel = listsel;
	}

	@Override
	public int getCount() {
		return stuInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0, so rows are reached through
		// stuInfos by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHold {
		private Button stu;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.msg_add_selperson_list_adapter, null);
			ViewHold holder = new ViewHold();
			holder.stu = (Button) convertView
					.findViewById(R.id.msg_add_selectperson_list_adapter_person);

			convertView.setTag(holder);
		}
		final ViewHold holder = (ViewHold) convertView.getTag();
		StudentInfoDTO dto = stuInfos.get(pos);
		holder.stu.setText(dto.getStuname());
		Drawable drawableTop = null;
		// Sex "0" takes the gril_* drawables and any other value takes the boy_* ones. The sel
		// flag then picks the _sel or _normal variant.
		if (dto.getSex().equals("0")) {
			if (dto.isSel()) {
				drawableTop = context.getResources().getDrawable(
						R.drawable.gril_sel);
			} else {
				drawableTop = context.getResources().getDrawable(
						R.drawable.gril_normal);
			}
		} else {
			if (dto.isSel()) {
				drawableTop = context.getResources().getDrawable(
						R.drawable.boy_sel);
			} else {
				drawableTop = context.getResources().getDrawable(
						R.drawable.boy_normal);
			}
		}
		
		holder.stu.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null,
				null);
		// A new listener is set on each bind, so a recycled button always acts on the position it
		// now shows.
		holder.stu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StudentInfoDTO dto = stuInfos.get(pos);
				// The flag and the list change together: a DTO that becomes selected is added, and
				// one that becomes deselected is removed. They stay in step only if they started
				// in step.
				dto.setSel(!dto.isSel());
				if (stuListSel.contains(dto)) {
					stuListSel.remove(dto);
				} else {
					stuListSel.add(dto);
				}

				// Only this button's icon is redrawn here. No notifyDataSetChanged call is made,
				// so other rows are not rebound.
				Drawable drawableTop = null;
				if (dto.getSex().equals("0")) {
					if (dto.isSel()) {
						drawableTop = context.getResources().getDrawable(
								R.drawable.gril_sel);
					} else {
						drawableTop = context.getResources().getDrawable(
								R.drawable.gril_normal);
					}
				} else {
					if (dto.isSel()) {
						drawableTop = context.getResources().getDrawable(
								R.drawable.boy_sel);
					} else {
						drawableTop = context.getResources().getDrawable(
								R.drawable.boy_normal);
					}
				}
				holder.stu.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop,
						null, null);
			}
		});
		return convertView;
	}

}
