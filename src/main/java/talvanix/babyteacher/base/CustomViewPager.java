/*
 * A ViewPager that never swipes: both touch methods return false, so touches go to the views
 * inside the pages and pages change only through setCurrentItem. The two constructors cover
 * creation from code and from XML.
 */
package talvanix.babyteacher.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的 ViewPager，页面只由底部按钮切换（setCurrentItem）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 不拦截，触摸事件交给页面里的控件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 不处理滑动
		return false;
	}
}
