package talvanix.babyteacher.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.ui.R;

/**
 * 评论输入框。传入 "index"；总是返回 RESULT_OK，"isok" 为 1 时带回 "nr"（评论内容）和原样的 "index"。
 */
public class DlgComment extends AbstractTemplateActivity {
	private EditText etComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_comment);
		etComment = (EditText) findViewById(R.id.dlg_comment_nr);
		findViewById(R.id.dlg_comment_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etComment.getText().toString().equals("")) {
					Toast.makeText(DlgComment.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					back(1);
				}
			}
		});
		findViewById(R.id.dlg_comment_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		// 点击窗口内部不关闭
		findViewById(R.id.dlg_comment_layout).setClickable(true);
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
		ff.putExtra("nr", etComment.getText().toString());
		ff.putExtra("index", getIntent().getIntExtra("index", 0));
		this.setResult(Activity.RESULT_OK, ff);
		screenManger.popactivity(this);
	}
}
