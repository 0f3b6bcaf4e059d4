/*
 * Lists classes, each with a selected or unselected icon taken from the DTO's sel flag on every
 * bind, so the icon survives recycling. A tap flips the flag, adds the DTO to or removes it from
 * classListSel, and redraws that row's icon.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.ClassInfoDTO;

public class MsgSelectClassListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ClassInfoDTO> classInfos;
	private Context context;
	private List<ClassInfoDTO> classListSel;
	
	/**
	 * listsel is kept by reference and changed in place, so the caller reads the current selection
	 * from its own list.
	 */
	public MsgSelectClassListAdapter(Context context,List<ClassInfoDTO> classList,List<ClassInfoDTO> listsel) {
		this.context=context;
		this.classInfos=classList;
		mInflater = LayoutInflater.from(context);
		this.classListSel=listsel ;
	}
	 
	public int getCount() {
		return classInfos.size();
	}

	 
	public Object getItem(int arg0) {
		return null;
	}

	 
	public long getItemId(int arg0) {
		return 0;
	}

	 
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_add_selectclass_list_adapter, null);
			ViewHold hold=new ViewHold();
			hold.classInfo=(TextView)convertView.findViewById(R.id.msg_add_selectclass_list_adapter_class);
			convertView.setTag(hold);
		}
		ViewHold hold=(ViewHold)convertView.getTag();
		final ClassInfoDTO dto = classInfos.get(position);
		hold.classInfo.setText(dto.getClassname());
		Drawable drawableLeft=null;
		if(dto.isSel())
		{
			 drawableLeft = context.getResources().getDrawable(R.drawable.class_selected);
		}
		else
		{
			 drawableLeft = context.getResources().getDrawable(R.drawable.class_unselect);
		}
		// The icon goes on the left of the class name, sized to its intrinsic bounds.
		hold.classInfo.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null, null);
		

		final int pos=position;
		final ViewHold rowHold=hold;
		hold.classInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClassInfoDTO dto = classInfos.get(pos);
				// The flag flips and list membership toggles separately, matched by equals through
				// contains and remove. They stay in step only if the list starts holding exactly
				// the DTOs whose flag is set. A DTO flagged but absent would be unflagged yet
				// added.
				dto.setSel(!dto.isSel());
				if(classListSel.contains(dto))
				{
					classListSel.remove(dto);
				}
				else
				{
					classListSel.add(dto);
				}

				Drawable drawableLeft=null;
				if(dto.isSel())
				{
					 drawableLeft = context.getResources().getDrawable(R.drawable.class_selected);
				}
				else
				{
					 drawableLeft = context.getResources().getDrawable(R.drawable.class_unselect);
				}
				// Updates only this row's icon in place instead of rebinding the whole list. rowHold
				// is the holder bound with this listener, so it matches pos.
				rowHold.classInfo.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null, null);
			}
		});
		
		return convertView;
	}
	class ViewHold{
		private TextView classInfo;//班级名称
	}
}
