/*
 * A horizontal AdapterView that creates only the children overlapping the visible width. A drag
 * from the gesture detector, or a running fling on the Scroller, changes mScrollPos and requests
 * layout. onLayout then calls fill to remove children that left the view and add those that
 * entered, and places them edge to edge starting from mFirstLeft - mScrollPos. Removed children go
 * into per-view-type queues, and obtainView hands one back to the adapter's getView as the view to
 * reuse. A data change marks mDataChanged, so the next layout recycles every child and restarts
 * from position 0.
 */
package talvanix.babyteacher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表：只创建屏幕上看得见的子项，移出屏幕的子项回收再用，支持惯性滑动。
 * Item taps go to the standard OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 第一个子 View 对应的适配器位置 */
	private int mFirstPosition = 0;
	/** 第一个子 View 左边在内容中的横坐标 */
	private int mFirstLeft = 0;
	/** 当前滚动到的内容横坐标 */
	private int mScrollPos = 0;
	/** 最大滚动距离，最后一项排出来之前未知 */
	private int mMaxScroll = Integer.MAX_VALUE;
	private boolean mDataChanged = false;
	/** 每种 item 类型一个回收队列 */
	private List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Both callbacks only mark the data as changed; the rebuild is done in the next
			// onLayout.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling, so a tap or drag takes over immediately.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps the parent from taking over once scrolling starts. distanceX is the
				// previous X minus the current X, so a finger moving left raises mScrollPos and
				// moves the content left.
				getParent().requestDisallowInterceptTouchEvent(true);
				mScrollPos += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because the content offset moves opposite to the finger;
				// the fling is bounded to 0..mMaxScroll.
				mScroller.fling(mScrollPos, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The hit test uses X only; child index i is adapter position mFirstPosition + i.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// Old queues are discarded rather than reused, since the new adapter may have different
		// view types.
		mRecycled.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mRecycled.add(new LinkedList<View>());
			}
		}
		// reset removes children without recycling them, because they belong to the old adapter.
		reset();
		requestLayout();
	}

	/** 没有选中项的概念 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** 没有选中项的概念，不做处理 */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		// Removes children without requesting another layout, and returns to position 0 with an
		// unknown maximum scroll.
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mScrollPos = 0;
		mMaxScroll = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Each child is recycled by its old position before reset removes it, so the adapter can
		// reuse those views after a data change.
		if (mDataChanged) {
			mDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				recycle(mFirstPosition + i, getChildAt(i));
			}
			reset();
		}
		// Advances a running fling; mScrollPos follows the scroller until it finishes.
		if (mScroller.computeScrollOffset()) {
			mScrollPos = mScroller.getCurrX();
		}
		fill();
		// 最后一项排出来后才知道最大滚动距离，超出时退回来重新排
		if (mScrollPos > mMaxScroll || mScrollPos < 0) {
			mScrollPos = Math.max(0, Math.min(mScrollPos, mMaxScroll));
			mScroller.forceFinished(true);
			fill();
		}
		// Example: with mFirstLeft 200, mScrollPos 250 and no padding, the first child starts at x
		// = -50, partly off the left edge.
		int x = mFirstLeft - mScrollPos + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
			x += width;
		}
		// While a fling continues, another layout is posted so the next frame moves it on.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/** 去掉移出可见区的子项，补上进入可见区的子项 */
	private void fill() {
		// The steps run in a fixed order: drop children on the left, compute the right edge, drop
		// children on the right, then add on the left and add on the right.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		// 左边移出
		while (getChildCount() > 0
				&& mFirstLeft + getChildAt(0).getMeasuredWidth() - mScrollPos <= 0) {
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			removeViewInLayout(child);
			recycle(mFirstPosition, child);
			mFirstPosition++;
		}
		// right is the content X of the last child's right edge.
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		// 右边移出
		while (getChildCount() > 0) {
			View child = getChildAt(getChildCount() - 1);
			// The last child stays as long as its left edge is inside the visible width.
			if (right - child.getMeasuredWidth() - mScrollPos < width) {
				break;
			}
			right -= child.getMeasuredWidth();
			removeViewInLayout(child);
			// After removal, mFirstPosition + getChildCount() is exactly the removed child's
			// position.
			recycle(mFirstPosition + getChildCount(), child);
		}
		// 左边补上
		while (mFirstLeft - mScrollPos > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addChild(child, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
		// 右边补上
		int next = mFirstPosition + getChildCount();
		while (right - mScrollPos < width && next < count) {
			View child = obtainView(next);
			addChild(child, -1);
			right += child.getMeasuredWidth();
			next++;
		}
		// The last item has been placed, so right is the full content width. Max scroll is the
		// overflow past the visible width, or 0 when everything fits or the adapter is empty.
		if (next >= count) {
			mMaxScroll = Math.max(0, right - width);
		}
	}

	private View obtainView(int position) {
		// poll returns null when the queue is empty, which asks the adapter to create a new view.
		LinkedList<View> queue = mRecycled.get(mAdapter.getItemViewType(position));
		return mAdapter.getView(position, queue.poll(), this);
	}

	private void recycle(int position, View child) {
		// The position check covers data that shrank. View types outside the queue range are
		// dropped instead of queued.
		if (position < mAdapter.getCount()) {
			int type = mAdapter.getItemViewType(position);
			if (type >= 0 && type < mRecycled.size()) {
				mRecycled.get(type).offer(child);
			}
		}
	}

	private void addChild(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adding in layout avoids another layout pass; the child is then measured against the
		// padded height.
		addViewInLayout(child, index, params, true);
		measureItem(child, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	/** 宽度按子项自己的大小；高度给定了就用给定的，否则不超过 height */
	private void measureItem(View child, int height) {
		LayoutParams params = child.getLayoutParams();
		// An exact width in the layout params is used as is; otherwise the child takes its natural
		// width. Height is exact when given, else at most the padded height.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first. The detector still sees every event, so scrolling works
		// even when a child handles the touch.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
