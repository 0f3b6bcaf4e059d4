/*
 * Record for one bottom tab: a title, four state icon resource ids, a background resource and the
 * Intent to open. All of them are fixed by the constructor, since the class has no setters.
 */
package talvanix.babyteacher.main;

import android.content.Intent;

/**
 * 底部一个 Tab 的数据：标题（也作 Tab 的 id）、四种状态的图标、背景和要打开的界面
 */
public class TabItem {
	private String title;
	private int icon; // 常规
	private int icon_sel; // 选中
	private int icon_new; // 有新消息
	private int icon_new_sel; // 选中并有新消息
	private int bg; // Tab 背景
	/**
	 * Only the reference is held, so later changes to the same Intent object show through
	 * getIntent.
	 */
	private Intent intent;

	public TabItem(String title, int icon, int icon_sel, int icon_new,
			int icon_new_sel, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.icon_sel = icon_sel;
		this.icon_new = icon_new;
		this.icon_new_sel = icon_new_sel;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getIcon_sel() {
		return icon_sel;
	}

	public int getIcon_new() {
		return icon_new;
	}

	public int getIcon_new_sel() {
		return icon_new_sel;
	}

	public Intent getIntent() {
		return intent;
	}
}
