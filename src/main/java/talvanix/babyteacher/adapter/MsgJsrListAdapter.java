/*
 * Shows each recipient as a button labelled with its getJsr text, and caches the button in a view
 * holder so recycled rows are only relabelled.
 */
package talvanix.babyteacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.dto.JsrInfoDTO;

public class MsgJsrListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JsrInfoDTO> jsrInfos;
	private Context context;
	private Handler handler;
	
	public MsgJsrListAdapter(Context context,List<JsrInfoDTO> jsrList,Handler handler) {
		this.context=context;
		this.jsrInfos=jsrList;
		this.handler=handler;
		mInflater = LayoutInflater.from(context);
	}
	 
	public int getCount() {
		return jsrInfos.size();
	}

	 
	/**
	 * Every position yields a null item and an id of 0, so the adapter only draws rows and offers
	 * no lookup.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	 
	public long getItemId(int arg0) {
		return 0;
	}

	 
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_detail_info_jsr_list_adapter, null);
			ViewHold hold=new ViewHold();
			hold.jsr=(Button)convertView.findViewById(R.id.msg_detail_info_jsr_list_adapter_ry);
			// The holder is stored as the tag and read back on every bind, whether the row is new
			// or recycled.
			convertView.setTag(hold);
		}
		ViewHold hold=(ViewHold)convertView.getTag();
		hold.jsr.setText(jsrInfos.get(position).getJsr());
		
		final JsrInfoDTO dto = jsrInfos.get(position);
		hold.jsr.setText(jsrInfos.get(position).getJsr());

		return convertView;
	}
	class ViewHold{
		private Button jsr;
	}
}
