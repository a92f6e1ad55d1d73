/*
 * Vertical LinearLayout that wraps one content child between an inflated header and footer, and
 * moves both by changing the header's top margin. A margin of -headerHeight hides the header, 0
 * shows it fully, and values below -headerHeight reveal the footer. Touches move the state from
 * IDLE to a pull state and then to a refreshing state. A refresh ends only when the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete, which reset the margin and texts. While
 * refreshing, this view declines touches so they stay with the content.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solriza.android.R;

/**
 * 下拉刷新、上拉加载: a header, the list or scroll view declared inside it, and a footer. The header
 * is hidden by a negative top margin; pulling moves that margin.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * A pull state begins once the drag passes touch slop at an edge. The refreshing states block
	 * further pulls until reset.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, HEADER_REFRESHING = 3, FOOTER_REFRESHING = 4;

	private View header, footer, content;
	private TextView headerText, footerText;
	/**
	 * Taken from the layout heights of the inflated bars. These must be fixed pixel heights for
	 * the margin arithmetic to work.
	 */
	private int headerHeight, footerHeight;
	private int state = IDLE;
	private boolean footershow = true;
	/**
	 * Raw screen y of the last handled event, so content moving under the finger does not distort
	 * the delta.
	 */
	private float lastY;
	private final int touchSlop;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		footerText = (TextView) footer.findViewById(R.id.pull_to_refresh_text);
		headerHeight = header.getLayoutParams().height;
		footerHeight = footer.getLayoutParams().height;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the only child declared in XML. It is captured before the header is
		// inserted at index 0.
		content = getChildAt(0);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to the header's height lifts the header out of view.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// Applies any setFootershow call made before inflation finished.
		footer.setVisibility(footershow ? VISIBLE : GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	/** Turns pulling up to load more on or off. */
	public void setFootershow(boolean show) {
		footershow = show;
		// Also keeps startPull from entering PULL_UP while the footer is off.
		footer.setVisibility(show ? VISIBLE : GONE);
	}

	/** Shows the refreshing header and calls the header listener now. */
	public void headerRefreshing() {
		state = HEADER_REFRESHING;
		setHeaderMargin(0);
		setText(header, headerText, "正在刷新...", true);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		state = FOOTER_REFRESHING;
		// Shifts everything up by the footer height beyond the hidden header, so the footer shows
		// below the content.
		setHeaderMargin(-headerHeight - footerHeight);
		setText(footer, footerText, "正在加载...", true);
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		state = IDLE;
		// This is the margin onFinishInflate set, which hides the header and leaves the footer
		// below the content.
		setHeaderMargin(-headerHeight);
		setText(header, headerText, "下拉刷新", false);
		setText(footer, footerText, "上拉加载更多", false);
	}

	private void setText(View bar, TextView text, String s, boolean progress) {
		text.setText(s);
		bar.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? VISIBLE : GONE);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	private int headerMargin() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private boolean atTop() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first item must be showing, with
			// its top not above the list's top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// A ScrollView is at the top when it is not scrolled, and any other content always counts
		// as at the top.
		return !(content instanceof ScrollView) || content.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			// At the end when the last item is visible and its bottom is within the list's bottom
			// padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			// The bottom of the ScrollView's child must fit inside the window scrolled to.
			return child == null || child.getBottom() <= content.getScrollY() + content.getHeight();
		}
		return true;
	}

	/** Decides on a move whether the gesture is a pull down at the top or a pull up at the end. */
	private boolean startPull(MotionEvent e) {
		// dy is measured from the ACTION_DOWN position, because lastY does not change while idle.
		// For example, with a touch slop of 16, a 20 px move down with the content at its top
		// gives PULL_DOWN.
		float dy = e.getRawY() - lastY;
		if (dy > touchSlop && atTop()) {
			state = PULL_DOWN;
		} else if (dy < -touchSlop && footershow && atBottom()) {
			state = PULL_UP;
		}
		// Also true when a pull state was already set, so later moves stay intercepted.
		return state == PULL_DOWN || state == PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (state == HEADER_REFRESHING || state == FOOTER_REFRESHING) {
			return false;
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = e.getRawY();
		}
		// Intercepting a move takes the rest of the gesture from the content and sends it to
		// onTouchEvent.
		return e.getAction() == MotionEvent.ACTION_MOVE && startPull(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (state == HEADER_REFRESHING || state == FOOTER_REFRESHING) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Also reached when the content did not take the touch at all. The same threshold then
			// decides whether this is a pull.
			if (state == IDLE && !startPull(e)) {
				break;
			}
			// Halving the finger's movement makes the bar trail the finger. lastY then advances,
			// so each move adds only its own change.
			float dy = (e.getRawY() - lastY) / 2;
			lastY = e.getRawY();
			if (state == PULL_DOWN) {
				// The floor of -headerHeight means a downward pull never reveals the footer. For
				// example, with header 100 and margin -100, a 60 px move down gives dy 30 and
				// margin -70. The text switches to the release prompt once the margin reaches 0.
				int m = Math.max(-headerHeight, (int) (headerMargin() + dy));
				setHeaderMargin(m);
				headerText.setText(m >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// The ceiling of -headerHeight means an upward pull only makes the margin more
				// negative. The release prompt shows once the whole footer is exposed.
				int m = Math.min(-headerHeight, (int) (headerMargin() + dy));
				setHeaderMargin(m);
				footerText.setText(m <= -headerHeight - footerHeight ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh and keeps the bar showing. A shorter
			// pull snaps back through reset, and IDLE means there is nothing to undo.
			if (state == PULL_DOWN && headerMargin() >= 0) {
				headerRefreshing();
			} else if (state == PULL_UP && headerMargin() <= -headerHeight - footerHeight) {
				footerRefreshing();
			} else if (state != IDLE) {
				reset();
			}
			break;
		}
		// Returning true keeps the moves of this gesture coming here.
		return true;
	}
}
