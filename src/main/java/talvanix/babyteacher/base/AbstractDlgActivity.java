/*
 * Gives dialog-style screens one way to close. Buttons registered through backOnClick call back
 * with their code, and back builds a RESULT_OK intent carrying "isok", lets the subclass add
 * extras through putResult, then pops the screen. Any touch that no child view consumes reaches
 * onTouchEvent and cancels with 0, which is why subclasses mark their content layout clickable.
 */
package talvanix.babyteacher.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 对话框式界面的共同部分：总是返回 RESULT_OK，"isok" 为按下的选项；
 * 点击窗口外部或按返回键为取消（isok 0）。
 */
public abstract class AbstractDlgActivity extends AbstractTemplateActivity {

	/**
	 * 点击该控件时以 isok 返回
	 */
	protected void backOnClick(int id, final int isok) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(isok);
			}
		});
	}

	/**
	 * 点击窗口外部关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		back(0);
		// Returning true consumes the touch, so the event goes no further once the cancel has
		// started.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for repeat count 0 reacts only to the first back-key event, so holding the key
		// does not call back repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 子类在这里放入要带回的其他数据
	 */
	protected void putResult(Intent data) {
	}

	/**
	 * 返回
	 */
	protected void back(int isok) {
		Intent data = new Intent();
		data.putExtra("isok", isok);
		// Runs after "isok" is written, so an extra that a subclass puts under the same key would
		// replace it.
		putResult(data);
		// The result is set before the screen is popped so that it is already in place when the
		// screen closes.
		this.setResult(Activity.RESULT_OK, data);
		screenManger.popactivity(this);
	}
}
