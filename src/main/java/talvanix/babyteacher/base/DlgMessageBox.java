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
 * 确认框。传入 "title"、"hint"；总是返回 RESULT_OK，"isok" 为 1 表示确定，0 表示取消。
 */
public class DlgMessageBox extends AbstractTemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_messagebox);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_messagebox_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		TextView tvNr = (TextView) findViewById(R.id.dlg_messagebox_nr);
		tvNr.setText(getIntent().getStringExtra("hint"));
		findViewById(R.id.dlg_messagebox_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		findViewById(R.id.dlg_messagebox_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_messagebox_layout).setClickable(true);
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
