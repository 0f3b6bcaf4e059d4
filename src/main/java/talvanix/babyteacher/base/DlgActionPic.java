package talvanix.babyteacher.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 选择相片来源。传入 "title"；总是返回 RESULT_OK，"isok"：1 拍照，2 从相册选择，0 取消。
 * 拍照或选图由调用方自己启动。
 */
public class DlgActionPic extends AbstractTemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_action_pic);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_action_pic_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.dlg_action_pic_camera_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		findViewById(R.id.dlg_action_pic_choose_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(2);
			}
		});
		findViewById(R.id.dlg_action_pic_cancel_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_action_pic_layout).setClickable(true);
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
