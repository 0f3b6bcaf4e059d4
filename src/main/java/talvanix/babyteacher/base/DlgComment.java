/*
 * Collects a comment. Confirming with empty text shows a toast and keeps the dialog open. Because
 * putResult runs on every close, cancel results also carry "nr" and "index", so callers must check
 * isok.
 */
package talvanix.babyteacher.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.ui.R;

/**
 * 评论输入框。传入 "index"；总是返回 RESULT_OK，"isok" 为 1 时带回 "nr"（评论内容）和原样的 "index"。
 */
public class DlgComment extends AbstractDlgActivity {
	private EditText etComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_comment);
		etComment = (EditText) findViewById(R.id.dlg_comment_nr);
		findViewById(R.id.dlg_comment_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact empty string is rejected; text made only of spaces passes.
				if (etComment.getText().toString().equals("")) {
					Toast.makeText(DlgComment.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					back(1);
				}
			}
		});
		backOnClick(R.id.dlg_comment_cancel, 0);
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_comment_layout).setClickable(true);
	}

	@Override
	protected void putResult(Intent data) {
		data.putExtra("nr", etComment.getText().toString());
		// Defaults to 0 when the caller passed no "index".
		data.putExtra("index", getIntent().getIntExtra("index", 0));
	}
}
