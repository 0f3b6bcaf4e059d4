package talvanix.babyteacher.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralnonia.ui.R;

/**
 * 选择附件类型。总是返回 RESULT_OK，"isok"：1 拍照，2 从相册选择，3 录音，0 取消。
 */
public class DlgAction extends AbstractTemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_select_action);
		findViewById(R.id.dlg_select_action_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		findViewById(R.id.dlg_select_action_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(2);
			}
		});
		findViewById(R.id.dlg_select_action_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(3);
			}
		});
		findViewById(R.id.dlg_select_action_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_select_action_layout).setClickable(true);
	}

	/**
	 * 点击窗口外部关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		back(0);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void back(int isok) {
		Intent ff = new Intent();
		ff.putExtra("isok", isok);
		this.setResult(Activity.RESULT_OK, ff);
		screenManger.popactivity(this);
	}
}
