/*
 * A list whose header is pulled down to ask for a refresh. `init` measures the header once and
 * hides it above the list with a negative top padding equal to its height. `onScroll` records the
 * first visible position, so a pull only starts while the list is at the top. `onTouchEvent` turns
 * the finger's travel into header padding and moves through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. `changeHeaderViewByState` then updates the arrow, progress
 * bar and tip text for the new state. Releasing past the threshold calls `onRefresh`, and the
 * header stays open until the caller calls `onRefreshComplete`.
 */
package talvanix.babyteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import talvanix.babyteacher.util.UtilAndroid;

/**
 * 下拉刷新、底部加载更多的列表。底部加载更多来自 MyListView。
 * Activities that set their own scroll listener must forward onScroll here, so the list knows
 * whether it is at the top.
 */
public class CustomListView extends MyListView implements AbsListView.OnScrollListener {
	/**
	 * Header states; DONE is the resting state, in which the header is hidden above the list.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Natural header height measured in init; it is both the hidden offset and the pull distance
	 * needed to reach RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;

	private int state = DONE;
	/** 本次触摸是否已记下起点（只在列表顶部记录） */
	private boolean isRecored = false;
	/**
	 * Finger Y where the current pull began; pull distance is measured from here.
	 */
	private int startY;
	/**
	 * Set by onScroll; 0 means the header row is the first visible item, which is the only case
	 * where a pull can start.
	 */
	private int firstItemIndex = 0;
	/** 从"松开刷新"退回"下拉刷新"，箭头要转回去 */
	private boolean isBack = false;

	private OnRefreshListener refreshListener = null;
	/** "lastendtime" 保存在这个用户名下 */
	private String userid = null;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * In the layout editor nothing is inflated, so headView stays null and onTouchEvent skips all
	 * pull handling.
	 */
	private void init(Context context) {
		if (isInEditMode()) {
			return;
		}
		headView = LayoutInflater.from(context).inflate(R.layout.custom_list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring with UNSPECIFIED gives the header's natural height before any layout has run.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// 头部先藏在列表上方
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as not selectable, so it cannot be selected as an item.
		addHeaderView(headView, null, false);
		// Activities may replace this listener with their own and forward onScroll.
		setOnScrollListener(this);

		// The arrow turns from 0 to -180 degrees about its own centre when release is reached;
		// reverseAnimation turns it back, and fillAfter keeps each final angle.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// Starts in DONE, so the header begins hidden and shows the default tip.
		changeHeaderViewByState();
	}

	/** 设置适配器，并显示该用户上次刷新的时间 */
	public void setAdapter(ListAdapter adapter, String userid) {
		// userid must be set before showLastTime, which reads the saved time under it.
		this.userid = userid;
		showLastTime();
		setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成，头部收起；列表又从第一页开始，可以再加载更多 */
	public void onRefreshComplete() {
		// DONE restores the hiding padding, so the header closes.
		state = DONE;
		showLastTime();
		changeHeaderViewByState();
		hasmovedata = true;
		onLoadComplete();
	}

	/** 没有更多数据了 */
	public void onLoadFinished() {
		hasmovedata = false;
		onLoadComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the position matters for the pull; scroll states are not used.
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, or in edit mode, pulls are ignored and the event only goes
		// to the parent list.
		if (refreshListener != null && headView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded once per gesture, and only when the list is already
				// at its top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the threshold closes the header; releasing past it starts the
				// refresh. A release in REFRESHING or DONE changes nothing.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// If the finger went down while the list was scrolled and the list reaches its top
				// during the move, the pull starts from here.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Finger travel is divided by RATIO. Example: with a 60 px header, moving 300
					// px gives pull 100, which is at least 60, so the state becomes
					// RELEASE_TO_REFRESH with a top padding of 40. Moving 120 px gives pull 40,
					// which stays PULL_TO_REFRESH with a padding of -20, leaving 20 px hidden.
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// 拉动时保持列表在顶部
						setSelection(0);
						// Pushing back to or above the start closes at once; falling below the
						// threshold returns to PULL_TO_REFRESH with isBack set, so the arrow turns
						// back.
						if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (pull < headContentHeight) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (pull > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					// Padding follows the finger only in the two pull states; DONE and REFRESHING
					// set fixed padding in changeHeaderViewByState.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The parent list still receives every event, so normal scrolling and clicks keep working
		// during a pull.
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			// Clearing first makes the rotation restart even if an earlier one is still running.
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			showLastTime();
			// isBack is consumed here, so the reverse turn plays once per return from release.
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding shows the header at exactly its natural height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/** 显示 UtilAndroid.savedatePref(ctx,"lastendtime",time,userid) 保存的时间，没有则不显示 */
	private void showLastTime() {
		// Guards the edit-mode case, in which the header was never inflated.
		if (lastUpdatedTextView == null) {
			return;
		}
		// Without a userid the label is hidden.
		String time = userid == null ? "" : UtilAndroid.loaddatePref(getContext(), "lastendtime", userid);
		if (time.equals("")) {
			lastUpdatedTextView.setVisibility(View.GONE);
		} else {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText("最近更新:" + time);
		}
	}

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
