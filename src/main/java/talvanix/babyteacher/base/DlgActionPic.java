/*
 * Shows the title from the "title" extra, and each button closes with its isok code through
 * backOnClick. Marking the layout clickable keeps taps inside the window from reaching the cancel
 * in onTouchEvent.
 */
package talvanix.babyteacher.base;

import android.os.Bundle;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 选择相片来源。传入 "title"；总是返回 RESULT_OK，"isok"：1 拍照，2 从相册选择，0 取消。
 * 拍照或选图由调用方自己启动。
 */
public class DlgActionPic extends AbstractDlgActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_action_pic);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_action_pic_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		backOnClick(R.id.dlg_action_pic_camera_rl, 1);
		backOnClick(R.id.dlg_action_pic_choose_rl, 2);
		backOnClick(R.id.dlg_action_pic_cancel_rl, 0);
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_action_pic_layout).setClickable(true);
	}
}
