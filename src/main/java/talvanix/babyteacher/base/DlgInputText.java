package talvanix.babyteacher.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 文字输入框。传入 "title"、"name"（原值）、可选 "isnumber"（1 = 电话号码键盘）；
 * 总是返回 RESULT_OK，"isok" 为 1 时带回 "name"（输入的文字）。
 */
public class DlgInputText extends AbstractTemplateActivity {
	private EditText etName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_input_text);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_input_text_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		etName = (EditText) findViewById(R.id.dlg_input_text_name);
		if (getIntent().getIntExtra("isnumber", 0) == 1) {
			etName.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		etName.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.dlg_input_text_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		findViewById(R.id.dlg_input_text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_input_text_layout).setClickable(true);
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
		ff.putExtra("name", etName.getText().toString());
		this.setResult(Activity.RESULT_OK, ff);
		screenManger.popactivity(this);
	}
}
