/*
 * Builds the two-level contact list. Each class is a group row showing its name and member count,
 * and each person is a child row showing avatar, name and phone. The groups and childrens lists
 * run in parallel: childrens.get(i) holds the members of groups.get(i), so both need the same
 * length and order. Rows are recycled, and each row keeps its looked-up views in a holder stored
 * in the view tag. Tapping a student row opens BbzlMainActivity for that student, and the result
 * returns to mActivity under request code 301.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.TxlInfoDTO;
import talvanix.babyteacher.txl.BbzlMainActivity;
import talvanix.babyteacher.value.PublicValue;

/**
 * 通讯录：每个班级一组，组内是该班人员。点学生打开宝宝资料。
 */
public class ExpandAdapter extends BaseExpandableListAdapter {
	/** 宝宝资料返回时的请求码，HomeActivity 里的 BBZL_UPDATE */
	private static final int BBZL_UPDATE = 301;
	/** 学生的用户类型，与 BbzlMainActivity 发消息时传的 lx 相同 */
	private static final String YHLX_STUDENT = "0";

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<ClassInfoDTO> groups;
	private List<List<TxlInfoDTO>> childrens;
	/**
	 * Static, so every adapter instance shares one loader and its image cache.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public ExpandAdapter(Activity activity, List<ClassInfoDTO> groups, List<List<TxlInfoDTO>> childrens) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		this.groups = groups;
		this.childrens = childrens;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the list at the same index as the group, so a group with no matching entry in
		// childrens makes get fail.
		return childrens.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrens.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and child ids repeat in every group; hasStableIds returning
		// false tells the list not to rely on them.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_layout, null);
			// The holder is created only when a row is first inflated; recycled rows reuse the one
			// in their tag.
			GroupHold hold = new GroupHold();
			hold.name = (TextView) convertView.findViewById(R.id.group_name);
			hold.count = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(hold);
		}
		GroupHold hold = (GroupHold) convertView.getTag();
		hold.name.setText(groups.get(groupPosition).getClassname());
		// The count is the size of this group's child list, so a class with 25 entries shows "25".
		hold.count.setText(String.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.child_item_layout, null);
			ChildHold hold = new ChildHold();
			hold.pic = (ImageView) convertView.findViewById(R.id.child_item_pic);
			hold.name = (TextView) convertView.findViewById(R.id.child_item_name);
			hold.phone = (TextView) convertView.findViewById(R.id.child_item_phone);
			convertView.setTag(hold);
		}
		ChildHold hold = (ChildHold) convertView.getTag();
		// Declared final so the click listener below keeps this row's person, not whatever the
		// recycled view shows later.
		final TxlInfoDTO dto = childrens.get(groupPosition).get(childPosition);
		// 头像路径是相对路径，与最近联系人列表（LxrListAdapter）同一个服务器
		imageLoader.displayImage("http://www.app-server.example/" + dto.getYhtx(), hold.pic,
				PublicValue.options1, null);
		hold.name.setText(dto.getYhxm());
		hold.phone.setText(dto.getDxsj());
		// The listener is replaced on every bind because the view is recycled; without this, a
		// reused row would open the previous person's record.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有学生有宝宝资料；BbzlMainActivity 返回 isok、xsid
				if (YHLX_STUDENT.equals(dto.getYhlx())) {
					Intent intent = new Intent(mActivity, BbzlMainActivity.class);
					intent.putExtra("xsid", dto.getYhid());
					// The activity passed to the constructor receives the result in
					// onActivityResult. Rows of non-students ignore the click.
					mActivity.startActivityForResult(intent, BBZL_UPDATE);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the group row's views so that binding skips findViewById.
	 */
	class GroupHold {
		private TextView name;//班级名称
		private TextView count;//人数
	}

	/**
	 * Holds the child row's views, filled once per inflated row.
	 */
	class ChildHold {
		private ImageView pic;//头像
		private TextView name;//姓名
		private TextView phone;//电话
	}
}
