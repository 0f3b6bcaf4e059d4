/*
 * Builds a bottom-tab screen from subclass hooks. onCreate sets the layout, caches the TabHost and
 * TabWidget and calls prepare. Then, for each position, it asks for an id, styles a fresh
 * indicator label and attaches the subclass's Intent as the tab content. Tab order is position
 * order, and setCurrentTab switches tabs by that same index.
 */
package talvanix.babyteacher.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 底部 Tab 主界面的基类：布局 api_tab_host，每个 Tab 的指示器是 api_tab_item，
 * 内容是子类给出的 Intent 打开的界面。
 */
public abstract class TabHostActivity extends TabActivity {
	protected TabHost mTabHost;
	protected TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_tab_host);
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		// Runs before the first getTabItemCount call, so a subclass can build its tab data here.
		prepare();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < getTabItemCount(); i++) {
			// 不传父布局，由 TabWidget 给每个 Tab 平分宽度
			View view = inflater.inflate(R.layout.api_tab_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tab_item_tv);
			// Every label starts in state 0, even the first tab, which TabHost shows as current by
			// default.
			setTabItemTextView(tv, i, 0);
			mTabHost.addTab(mTabHost.newTabSpec(getTabItemId(i)).setIndicator(view)
					.setContent(getTabItemIntent(i)));
		}
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 设置好布局后、建立 Tab 之前调用
	 */
	protected abstract void prepare();

	/**
	 * @param state 0：常规 1：当前选中 2：有新消息 3：当前选中并有新消息
	 */
	protected abstract void setTabItemTextView(TextView tv, int position, int state);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
