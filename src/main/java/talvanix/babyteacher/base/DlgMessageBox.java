/*
 * Shows the "title" and "hint" extras and closes with isok 1 or 0. Taps outside the clickable
 * layout reach onTouchEvent and also return 0.
 */
package talvanix.babyteacher.base;

import android.os.Bundle;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 确认框。传入 "title"、"hint"；总是返回 RESULT_OK，"isok" 为 1 表示确定，0 表示取消。
 */
public class DlgMessageBox extends AbstractDlgActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_messagebox);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_messagebox_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		TextView tvNr = (TextView) findViewById(R.id.dlg_messagebox_nr);
		tvNr.setText(getIntent().getStringExtra("hint"));
		backOnClick(R.id.dlg_messagebox_sure, 1);
		backOnClick(R.id.dlg_messagebox_cancel, 0);
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_messagebox_layout).setClickable(true);
	}
}
