/*
 * Shows a list of file paths as thumbnails. Paths containing ".amr" get a fixed voice icon, the
 * exact entry "add_file" gets an add icon, and anything else is loaded from local storage through
 * ImageLoader. getView reuses rows through a ViewHolder tag. getItem returns null and getItemId
 * returns 0, so callers must index the list they passed in.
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

import talvanix.babyteacher.value.PublicValue;

public class JydtAddFilesAdpater extends BaseAdapter{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity context;
	/**
	 * Held by reference, so the caller's changes appear only after notifyDataSetChanged.
	 */
	private List<String> jydtFiles;
	public JydtAddFilesAdpater(Activity context, List<String> list) {
		super();
		this.context = context;
		this.jydtFiles = list;
	}

	@Override
	public int getCount() {
		return jydtFiles.size();
	}
 
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.jydt_add_files_adpater, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.jydt_add_files_adapter_pic);
			holder.tvPath = (TextView) convertView.findViewById(R.id.jydt_add_files_adapter_path);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String filePath = jydtFiles.get(position);
		// contains matches ".amr" anywhere in the path, and this test runs before the "add_file"
		// check.
		if(filePath.contains(".amr")){//说明是语音文件
			holder.ivPic.setImageResource(R.drawable.msgvoice);
		}else if(filePath.equals("add_file")){
			holder.ivPic.setImageResource(R.drawable.add_file);
		}else {
			//给ImageView设置资源
			imageLoader.displayImage("file://"+filePath, holder.ivPic, PublicValue.options,  null);
		}
		return convertView;
	}
	private class ViewHolder{
		public ImageView ivPic;
		public TextView tvPath;
	}
}
