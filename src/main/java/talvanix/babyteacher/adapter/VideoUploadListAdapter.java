/*
 * Shows a list of local video files, each with an editable title, a cover image, its size and
 * upload controls, and passes start, pause and delete requests to a service through one reused
 * Intent. Each file keeps its status, title and stored upload position in SharedPreferences named
 * after the file, and getView reads them whenever a row is bound. videoFileList is a SparseArray
 * whose keys are sent as the index extra. updateView uses those keys, received back in
 * FileUpload._index, to find the row again. updateView changes only a row that is on screen, or
 * removes the entry and refreshes the list on delete.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import talvanix.babyteacher.util.FileUpload;
import talvanix.babyteacher.util.ToolFunc;

public class VideoUploadListAdapter extends BaseAdapter{
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * List position i maps to valueAt(i) and keyAt(i), so row order follows the sorted keys, and
     * each key is the index sent to the service.
     */
    private SparseArray<File> videoFileList;
    /**
     * Created once and reused for every request; putExtras adds to the extras it already holds, so
     * each key a click sets replaces the earlier value.
     */
    private Intent intent;
    /**
     * Used only by updateView, to reach the row views that are currently laid out.
     */
    private ListView listView;
    private Activity context;
    private String classId;
    
    /**
     * Sets only the activity; the list, ListView, Intent and class id stay null.
     */
    public VideoUploadListAdapter(Activity mcontext) {
    	this.context=mcontext;
    }
    public VideoUploadListAdapter(Activity context, SparseArray<File> videoFileList, ListView mlistView,String classId) {
        this.context = context;
        this.videoFileList = videoFileList;
        this.intent = new Intent("talvanix.babyvideo.service");
        this.listView = mlistView;
        this.classId = classId;
    }

    @Override
    public int getCount() {
        return videoFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Applies one upload update to its row without rebinding the whole list; for a delete it
     * removes the SparseArray entry with that key and lets notifyDataSetChanged rebuild the rows.
     */
    public void updateView(FileUpload fileinfo) {
       
        if (fileinfo._uploadState.equals("talvanix.babyvideo.delete")) {//删除，直接删除item即可
            videoFileList.remove(fileinfo._index);
            notifyDataSetChanged();
        }
        else {
        // indexOfKey turns the key into a list position; an unknown key gives a negative value,
        // which the offset check below rejects.
        int index = videoFileList.indexOfKey(fileinfo._index);
        int visiblePos = listView.getFirstVisiblePosition();
        // ListView children cover only the laid-out rows, so the position is shifted by the first
        // visible one: position 7 with first visible 5 is child 2. A row above the screen gives a
        // negative offset, and a row below it gives null from getChildAt, so neither is touched.
        int offset = index - visiblePos;
        if(offset < 0) return;
        View view = listView.getChildAt(offset);
        if(view == null) return;
        final ViewHolder vh = (ViewHolder) view.getTag();
        if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadfail")) {
			vh.rlProgress.setVisibility(View.GONE);
			vh.status.setVisibility(View.VISIBLE);
			vh.status.setText("失败,重新上传!");
			// The play icon on a failed row lets the user start again, matching the start
			// handler's check for the fail status.
			vh.start.setImageDrawable(context.getResources().getDrawable(R.drawable.play_btn));
		}
		else if(fileinfo._uploadState.equals("talvanix.babyvideo.uploadcomplete")){
			vh.rlProgress.setVisibility(View.GONE);
			vh.status.setVisibility(View.VISIBLE);
			vh.start.setVisibility(View.GONE);
			vh.del.setVisibility(View.VISIBLE);
			vh.status.setText("上传成功！");
		}else {
			vh.rlProgress.setVisibility(View.VISIBLE);
			vh.status.setVisibility(View.GONE);
	        // Percent of bytes sent: 250000 of 1000000 bytes gives 25.0, so the bar is set to 250
	        // and the text to 25%. The bar uses ten times the truncated percent, while the text
	        // rounds it.
	        double perc = Math.min(fileinfo._processSize * 100d / videoFileList.valueAt(index).length(),1000.00);
	        int prog = ((int) perc)*10;
	        int progress = (int) Math.round(perc);
	        vh.pbProgress.setProgress(prog);
	        vh.tvProgress.setText(String.valueOf(progress) + "%");
		}
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Views are inflated only when no recycled row is given; otherwise the holder saved as the
        // tag is reused.
        if (convertView == null) {
            view = View.inflate(context, R.layout.babyvideoupload_listview_item, null);
            holder = new ViewHolder();

            holder.title = (EditText)view.findViewById(R.id.video_upload_list_title);
            holder.cover = (ImageView)view.findViewById(R.id.video_upload_list_cover);
            holder.name = (TextView)view.findViewById(R.id.video_upload_list_name);
            holder.size = (TextView)view.findViewById(R.id.video_upload_list_size);
            holder.pbProgress = (ProgressBar)view.findViewById(R.id.video_upload_list_progress_pb);
            holder.tvProgress = (TextView)view.findViewById(R.id.video_upload_list_progress_text);
            holder.start = (ImageView)view.findViewById(R.id.video_upload_list_start);
            holder.start.setTag(0);
            holder.del = (ImageView)view.findViewById(R.id.video_upload_list_del);
            holder.status=(TextView)view.findViewById(R.id.video_upload_list_status);
            holder.rlProgress=(RelativeLayout)view.findViewById(R.id.video_upload_list_progress_rl);//上传时显示的进度条的布局
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The row's file name picks its own SharedPreferences file, and status defaults to normal
        // when nothing is stored.
        final String filename = videoFileList.valueAt(position).getName();
        SharedPreferences mFileSharedPref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        final String uploadState = mFileSharedPref.getString("status", "talvanix.babyvideo.normal");
        //------------------------标题
        String title = mFileSharedPref.getString("title", filename.substring(1, filename.length() - 4));
        // 复用的view先移除旧的监听，避免把新标题写入其他文件的记录
        if (holder.titleWatcher != null) {
            holder.title.removeTextChangedListener(holder.titleWatcher);
        }
        // setText runs after the old watcher is removed and before the new one is added, so
        // showing the stored title does not save it again. With no stored title, the default is
        // the file name without its first character and last four.
        holder.title.setText(title);
        final ViewHolder rowHolder=holder;
        holder.titleWatcher = new TextWatcher(){    
        	@Override
			public void afterTextChanged(Editable arg0) {//文本变化之后,保存该文件的标题
				String s = rowHolder.title.getText().toString();
				// Looks the file up by position again at edit time and commits at once, so each
				// keystroke stores the whole current title.
				SharedPreferences mFileSharedPref = context.getSharedPreferences(videoFileList.valueAt(position).getName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor mFileEditor = mFileSharedPref.edit();
				mFileEditor.putString("title", s);
                mFileEditor.commit();

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}    
	       };
        holder.title.addTextChangedListener(holder.titleWatcher);
        // A click selects all of the title so it can be retyped in one go.
        holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String s = rowHolder.title.getText().toString();
				rowHolder.title.setText(s);
				rowHolder.title.selectAll();//全选
			}
		});
        
        final Long filesize = videoFileList.valueAt(position).length();//字节
        
        //------------------------显示封面
        String filepath = videoFileList.valueAt(position).getAbsolutePath().replace(".mp4", ".jpg");
        // The cover path is the video path with every .mp4 replaced by .jpg.
        imageLoader.displayImage("file://"+filepath, holder.cover);
        // The display name drops the first five and last four characters of the file name before
        // ToolFunc.getQuot formats it.
        holder.name.setText(ToolFunc.getQuot(filename.substring(5, filename.length() - 4))); 
        holder.size.setText(ToolFunc.convertFileSize(filesize)); 
        
        //调用上传这个接口分以下几个状态：
        //------------------------显示开始暂停或已完成
        if (uploadState.equals("talvanix.babyvideo.uploadcomplete") || uploadState.equals("talvanix.babyvideo.delete")) {
			// Finished and deleted rows hide the progress and the start button and keep only
			// delete; the status text tells the two apart.
			holder.rlProgress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			holder.start.setVisibility(View.GONE);
			holder.del.setVisibility(View.VISIBLE);
			if (uploadState.equals("talvanix.babyvideo.uploadcomplete")) {
				holder.status.setText("上传成功！");
			} else {
				holder.status.setText("该记录已删除！");
			}
        }else if (uploadState.equals("talvanix.babyvideo.uploadfail")) {
			holder.rlProgress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("失败,重新上传!");
			holder.start.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.VISIBLE);
			holder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.play_btn));
		} 
        else if (uploadState.equals("talvanix.babyvideo.uploadwait") ) {
			// A waiting row shows the pause icon, so a click takes it back out of the wait.
			holder.rlProgress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("等待上传！");
			holder.start.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.VISIBLE);
			holder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_btn));
		} else {//正常状态时，进度条根据已上传的位置和文件大小显示，按钮也是可见的
            holder.rlProgress.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            // The key "postion" holds the bytes already uploaded: 512000 of 1024000 gives a bar of
            // 500 and a text of 50%. An empty file with no stored position gives NaN, which casts
            // and rounds to 0%.
            long postion = mFileSharedPref.getLong("postion", 0);
            double perc = Math.min(postion * 100d / filesize,1000.00);
            int prog = ((int) perc)*10;
            holder.pbProgress.setProgress(prog);
            int progress = (int) Math.round(perc);
            
            holder.tvProgress.setText(String.valueOf(progress) + "%");
            holder.start.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.VISIBLE);
            // Any other status, such as an upload under way, shows the pause icon.
            if (uploadState.equals("talvanix.babyvideo.normal")) {
                holder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.play_btn));
            } else {
                holder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_btn));
            }
        }

    //-----------------------
    // 1.开始按钮 service
        holder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
         
                rowHolder.start.getTag();
                String title =rowHolder.title.getText().toString();//标题
                
                // An empty title stops the request with a toast before anything is sent.
                if(title == null || title.equals("")) {
                    Toast.makeText(context, "请输入视频标题！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Status is read again from SharedPreferences rather than taken from the value
                // captured at bind time, since it may have changed after the row was drawn.
                SharedPreferences mFileSharedPref = context.getSharedPreferences(videoFileList.valueAt(position).getName(), Context.MODE_PRIVATE);
                String status = mFileSharedPref.getString("status", "talvanix.babyvideo.normal");
                if (status.equals("talvanix.babyvideo.normal") || status.equals("talvanix.babyvideo.uploadfail")) {//点击开始(或失败后重新上传)，准备上传
                    rowHolder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_btn));
                    rowHolder.rlProgress.setVisibility(View.GONE);
        			rowHolder.status.setVisibility(View.VISIBLE);
        			rowHolder.status.setText("等待上传！");
                    data.putString("status", "talvanix.babyvideo.uploadwait");
                } else {
                    // Any other status, waiting or uploading, counts as a pause: the row goes back
                    // to the progress view with the play icon, and the service is asked to reset
                    // it to normal.
                    rowHolder.rlProgress.setVisibility(View.VISIBLE);
        			rowHolder.status.setVisibility(View.GONE);
                    rowHolder.start.setVisibility(View.VISIBLE);
        			rowHolder.del.setVisibility(View.VISIBLE);
                    rowHolder.start.setImageDrawable(context.getResources().getDrawable(R.drawable.play_btn));
                    data.putString("status", "talvanix.babyvideo.normal");
                }
                data.putString("title", title);//标题
                data.putString("filename", videoFileList.valueAt(position).getName());
                data.putString("filepath", videoFileList.valueAt(position).getAbsolutePath());
                // The SparseArray key is sent, not the position, because updateView finds rows by
                // that key.
                data.putInt("index", videoFileList.keyAt(position));
                data.putString("classId", classId);
                intent.putExtras(data);
                // A failure to start the service is only printed; the row keeps the state already
                // shown above.
                try {
                    context.startService(intent);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //2. 删除按钮，确认后通知服务删除该文件记录
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	 // Nothing is sent until the user confirms; the cancel button has no listener and
            	 // only closes the dialog.
            	 new AlertDialog.Builder(context)
                 .setTitle("系统提示")
                 .setMessage("您确定删除该文件记录？")
                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
			                Bundle data = new Bundle();
			                data.putString("status", "talvanix.babyvideo.delete");
			                data.putString("filename", videoFileList.valueAt(position).getName());
	                        data.putString("filepath", videoFileList.valueAt(position).getPath());
			                // This key is the one updateView removes from videoFileList when a
			                // delete update comes back with it.
			                data.putInt("index", videoFileList.keyAt(position));
			                data.putString("classId", classId);
			                intent.putExtras(data);
			                context.startService(intent);
                     }
                 })
                 .setNegativeButton("取消", null).show();
            }
        });
        return view;
    }

    /**
     * Stored as each row's tag so recycled rows skip findViewById; titleWatcher is kept so that
     * getView can detach the previous listener.
     */
    private class ViewHolder{
        public EditText title;
        public ImageView cover;
        public TextView name;
        public TextView size;
        public ProgressBar pbProgress;
        public TextView tvProgress;
        public ImageView start;
        public ImageView del;
        public TextView status;
        public RelativeLayout rlProgress;//上传时显示的进度条的布局
        public TextWatcher titleWatcher;
    }
}
