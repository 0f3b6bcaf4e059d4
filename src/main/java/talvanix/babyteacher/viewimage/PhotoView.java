/*
 * An ImageView in matrix mode whose image matrix is mBaseMatrix, which fits the drawable centred
 * inside the padded view, followed by mSuppMatrix for the user's zoom and pan. Touches feed two
 * detectors. The platform detector handles a single tap, which finishes the set Activity, and a
 * double tap, which switches between 1x and 2x. ScaleDragDetector turns pinch, drag and fling into
 * onScale, onDrag and onFling calls on this view. Each change to mSuppMatrix passes through
 * checkAndDisplayMatrix, which shifts the image to stay centred or fill the view and updates the
 * edge flags that let a parent take horizontal drags. FlingRunnable repeats that path once per
 * frame, and a new drawable or size resets the zoom.
 */
package talvanix.babyteacher.viewimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 可缩放的图片：双指缩放，放大后拖动、惯性滑动，双击放大/还原，单击关闭所在的 Activity。
 * It stays a plain ImageView for the image loader: every new drawable is fitted to the view again.
 */
public class PhotoView extends ImageView implements OnGestureListener {
	/**
	 * Zoom bounds for mSuppMatrix alone; 1.0 means the fitted image.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	/** 图片在视图里居中适配的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch product of base and user matrices, rebuilt in getDisplayRect and
	 * checkAndDisplayMatrix.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, which returns this same object, so its contents change on every
	 * call.
	 */
	private final RectF mDisplayRect = new RectF();
	/**
	 * Buffer for getScale.
	 */
	private final float[] mValues = new float[9];

	private GestureDetector mScaleDragDetector;
	/** 单击、双击 */
	private android.view.GestureDetector mTapDetector;
	private FlingRunnable mFling;
	/** 图片是否已到左/右边缘，到了就把横向拖动交给外层（ViewPager） */
	private boolean mAtLeftEdge = true;
	private boolean mAtRightEdge = true;
	private Activity mActivity;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Matrix mode is set through super so that setImageMatrix is what positions the image.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mActivity != null) {
							mActivity.finish();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below 2x, a double tap zooms to 2x about the tap point; at 2x or more,
						// including 2.5 after a pinch, it returns to 1x.
						if (getScale() < MID_SCALE) {
							zoomTo(MID_SCALE, e.getX(), e.getY());
						} else {
							zoomTo(MIN_SCALE, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	/** 单击时关闭这个 Activity */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable has a new intrinsic size, so the fit is recomputed and the zoom reset.
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The base fit depends on the view size.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drawable, touches get the default ImageView handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先不让外层拦截，拖到边缘时再放开
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (mFling != null) {
				mFling.cancel();
				mFling = null;
			}
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// here.
		mTapDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Drags are ignored during a pinch, so translation does not fight the focus-based scaling.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		// checkAndDisplayMatrix may undo part of the move; at 1x, for example, any horizontal drag
		// is centred straight back.
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		// 没放大或已拖到边缘时，让 ViewPager 翻页
		ViewParent parent = getParent();
		// Example: on a fitted image both flags are true, so a drag of 1 px or more to the right
		// lets the parent intercept and take the swipe. Smaller moves are ignored as jitter.
		if (parent != null && ((mAtLeftEdge && dx >= 1f) || (mAtRightEdge && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		mFling = new FlingRunnable(getContext());
		// FlingRunnable works in content offsets, which move opposite to the finger, so both
		// velocities are negated.
		mFling.fling(-velocityX, -velocityY);
		// Runs on the next animation frame; a later ACTION_DOWN cancels it.
		postOnAnimation(mFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at scale 2.8 with factor 1.2, the target 3.36 is clamped to 3, so the matrix is
		// scaled by 3 / 2.8, about 1.07.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only scaling and translation are applied to mSuppMatrix, so its X scale is the current
		// zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// The factor is relative to the current zoom, so the result lands exactly on the requested
		// scale.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	/** 新图片或新尺寸：图片居中完整显示，缩放还原 */
	private void updateBaseMatrix() {
		// ImageView 的构造函数可能在本类字段初始化前就设置图片
		if (mSuppMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mBaseMatrix.reset();
		// Before layout, or when the drawable has no positive intrinsic size, the base stays
		// identity; onSizeChanged refits it later.
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER scales uniformly so the whole image fits. Example: a 1000×500 image in a
			// 500×800 view is scaled by 0.5 to 500×250 and offset 275 px from the top.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		// The user zoom and pan are reset with every refit.
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	/** 图片比视图小时居中，比视图大时不留空边，然后显示 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float deltaX = 0, deltaY = 0;
			// Example: in an 800 px high view, an image 250 px high at top 100 gets deltaY = 275 -
			// 100 = 175, which centres it. A taller image is instead pulled so no empty band shows
			// above or below.
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			// The same rule applies horizontally, and it also records which horizontal edges are
			// reached. Example: in a 500 px view, a 1000 px wide image at left 30 is shifted by
			// -30 and marked at its left edge only.
			if (rect.width() <= viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
				mAtLeftEdge = true;
				mAtRightEdge = true;
			} else if (rect.left >= 0) {
				deltaX = -rect.left;
				mAtLeftEdge = true;
				mAtRightEdge = false;
			} else if (rect.right <= viewWidth) {
				deltaX = viewWidth - rect.right;
				mAtLeftEdge = false;
				mAtRightEdge = true;
			} else {
				mAtLeftEdge = false;
				mAtRightEdge = false;
			}
			// The correction goes into mSuppMatrix, so it persists into later drags and zooms.
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	/** 图片当前在视图里的位置，没有图片时为 null */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The result is the image's bounding box in the view's padded content coordinates.
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 松手后的惯性滑动 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		public FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		/** 速度按内容坐标给出（与手指方向相反） */
		public void fling(float velocityX, float velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			// The offset is the distance scrolled into the image. Example: rect.left = -200 gives
			// startX = 200, with a range of 0 to width minus viewWidth.
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			// An axis where the image fits keeps min equal to max, so it never moves.
			int minX = startX, maxX = startX, minY = startY, maxY = startY;
			if (rect.width() > viewWidth) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			}
			if (rect.height() > viewHeight) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			}
			mCurrentX = startX;
			mCurrentY = startY;
			// When neither axis can move, no fling starts; the scroller stays finished and run
			// exits on its first call.
			if (minX != maxX || minY != maxY) {
				mScroller.fling(startX, startY, Math.round(velocityX), Math.round(velocityY),
						minX, maxX, minY, maxY, 0, 0);
			}
		}

		public void cancel() {
			mScroller.forceFinished(true);
		}

		@Override
		public void run() {
			// Stops when the fling ends or is cancelled; otherwise it applies one frame's
			// movement.
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int newX = mScroller.getCurrX();
			int newY = mScroller.getCurrY();
			// A growing offset means the image moves left or up, hence current minus new.
			mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
			checkAndDisplayMatrix();
			mCurrentX = newX;
			mCurrentY = newY;
			// Posts itself again each frame until the scroller is done.
			postOnAnimation(this);
		}
	}

	/** 用 ScaleGestureDetector 和 VelocityTracker 实现本包的 GestureDetector：拖动、惯性、缩放 */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastTouchX, mLastTouchY;
		private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

		public ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float factor = detector.getScaleFactor();
							// Non-finite factors are skipped, so they never reach the matrix.
							if (Float.isNaN(factor) || Float.isInfinite(factor)) {
								return false;
							}
							mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
							return true;
						}
					});
			// 双击由 PhotoView 处理，不用双击拖动缩放
			mScaleDetector.setQuickScaleEnabled(false);
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mScaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				// A new tracker is taken for each gesture and the drag flag is cleared.
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				int index = activeIndex(ev);
				float x = ev.getX(index);
				float y = ev.getY(index);
				float dx = x - mLastTouchX;
				float dy = y - mLastTouchY;
				if (!mIsDragging) {
					// Until the slop is passed, the last point is not updated, so dx and dy stay
					// measured from the down point. Example: with a slop of 8, moves of 5 and then
					// 4 px start the drag at 9, and the first onDrag carries all 9 px.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					mListener.onDrag(dx, dy);
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// 抬起的是当前手指时，换另一根手指继续拖
				int index = ev.getActionIndex();
				if (ev.getPointerId(index) == mActivePointerId) {
					// The other of the first two pointers takes over the drag, so the image does
					// not jump when the active finger lifts.
					int newIndex = index == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newIndex);
					mLastTouchX = ev.getX(newIndex);
					mLastTouchY = ev.getY(newIndex);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					int index = activeIndex(ev);
					mLastTouchX = ev.getX(index);
					mLastTouchY = ev.getY(index);
					mVelocityTracker.addMovement(ev);
					// Units of 1000 give velocity in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity();
					float vy = mVelocityTracker.getYVelocity();
					// A fling needs either axis to reach the system's minimum fling velocity;
					// slower releases just stop.
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
						mListener.onFling(mLastTouchX, mLastTouchY, vx, vy);
					}
				}
				// The tracker is recycled on every up and cancel, and the next down takes a new
				// one.
				releaseTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				releaseTracker();
				break;
			}
			return true;
		}

		private int activeIndex(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			return index < 0 ? 0 : index;
		}

		private void releaseTracker() {
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		}
	}
}
