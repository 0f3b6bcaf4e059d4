/*
 * Works like ListViewUpAutoLoad, but the tappable row is a footer below the items, inflated from
 * custom_list_footer. A tap calls onLoad, which shows progress and asks the listener for data
 * while hasmovedata is true. onLoadComplete hides the progress and sets the footer text from
 * hasmovedata.
 */
package talvanix.babyteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 点击列表底部加载更多
 */
public class MyListView extends ListView {
	/** 加载监听 */
	private OnLoadListener loadListener = null;

	private ProgressBar moreProgressBar = null;
	private TextView loadMoreView = null;
	private View moreView = null;

	public boolean hasmovedata = true;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// In the layout editor, init returns early, so the footer and its views stay null.
		if (isInEditMode()) {
			return;
		}
		setCacheColorHint(context.getResources().getColor(R.color.text_title));
		moreView = LayoutInflater.from(context).inflate(
				R.layout.custom_list_footer, null);
		moreView.setVisibility(View.VISIBLE);
		moreProgressBar = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
		loadMoreView = (TextView) moreView.findViewById(R.id.load_more);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoad();
			}
		});
		// As a footer, the row sits after the last item, so item positions are not shifted.
		addFooterView(moreView);
		return;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** 加载更多数据 */
	public void onLoad() {
		// With no listener, or with hasmovedata false, a tap is ignored.
		if (loadListener != null && hasmovedata) {
			moreProgressBar.setVisibility(View.VISIBLE);
			loadMoreView.setText("数据正在加载");
			loadListener.onLoad();
		}
	}

	/** 完成加载 */
	public void onLoadComplete() {
		// Setting hasmovedata to false before this call makes the footer show the no-more-data
		// text, and later taps do nothing.
		moreProgressBar.setVisibility(View.GONE);
		if (hasmovedata) {
			loadMoreView.setText("加载更多");
		} else {
			loadMoreView.setText("没有更多的数据");
		}
		return;
	}

	public boolean isHasmovedata() {
		return hasmovedata;
	}

	public void setHasmovedata(boolean hasmovedata) {
		this.hasmovedata = hasmovedata;
	}

	/** 加载监听 */
	public interface OnLoadListener {
		public void onLoad();
	}
}
