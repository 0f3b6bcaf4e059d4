/*
 * Shows the attachment-type choices and maps each button to its isok code through backOnClick.
 */
package talvanix.babyteacher.base;

import android.os.Bundle;

import com.ralnonia.ui.R;

/**
 * 选择附件类型。总是返回 RESULT_OK，"isok"：1 拍照，2 从相册选择，3 录音，0 取消。
 */
public class DlgAction extends AbstractDlgActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_select_action);
		backOnClick(R.id.dlg_select_action_camera, 1);
		backOnClick(R.id.dlg_select_action_choose, 2);
		backOnClick(R.id.dlg_select_action_voice, 3);
		backOnClick(R.id.dlg_select_action_cancel, 0);
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_select_action_layout).setClickable(true);
	}
}
