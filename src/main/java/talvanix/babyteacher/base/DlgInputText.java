/*
 * Edits one text value, prefilled from "name". An "isnumber" value of 1 switches to the phone
 * keypad, and any other value or no extra at all keeps the layout's input type. putResult runs on
 * cancel too, so the current text always comes back and callers must check isok.
 */
package talvanix.babyteacher.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonia.ui.R;

/**
 * 文字输入框。传入 "title"、"name"（原值）、可选 "isnumber"（1 = 电话号码键盘）；
 * 总是返回 RESULT_OK，"isok" 为 1 时带回 "name"（输入的文字）。
 */
public class DlgInputText extends AbstractDlgActivity {
	private EditText etName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_input_text);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_input_text_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		etName = (EditText) findViewById(R.id.dlg_input_text_name);
		if (getIntent().getIntExtra("isnumber", 0) == 1) {
			// Replaces the layout's input type only when requested.
			etName.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		etName.setText(getIntent().getStringExtra("name"));
		backOnClick(R.id.dlg_input_text_sure, 1);
		backOnClick(R.id.dlg_input_text_cancel, 0);
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_input_text_layout).setClickable(true);
	}

	@Override
	protected void putResult(Intent data) {
		data.putExtra("name", etName.getText().toString());
	}
}
