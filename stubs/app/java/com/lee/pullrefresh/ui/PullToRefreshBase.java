/*
 * Stand-in for the com.lee.pullrefresh pull-to-refresh library, which is not served: a small
 * working replacement with only what the app uses. A vertical container: a small header text, the
 * refreshable view, a small footer text. Pulling down at the top and letting go past a short
 * distance calls onPullDownToRefresh; pulling up at the end (pull loading enabled) calls
 * onPullUpToRefresh; the complete calls end those states.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private T refreshableView;
	private TextView header, footer;
	private OnRefreshListener<T> refreshListener;
	private boolean pullLoadEnabled = false;
	private boolean refreshingDown = false, refreshingUp = false;
	private CharSequence lastUpdatedLabel;
	private int pullMode = PULL_NONE;
	private float startY;
	private final int touchSlop;
	private final int releaseDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = makeText(context);
		footer = makeText(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView makeText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(12);
		text.setTextColor(Color.GRAY);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(GONE);
		return text;
	}

	/** Makes the view that is pulled (the ListView of PullToRefreshListView). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its end. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/** Loading on scrolling to the end: the app only ever turns it off, so nothing is kept. */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		if (header.getVisibility() == VISIBLE) {
			showHeader(refreshingDown ? "正在刷新..." : "下拉刷新");
		}
	}

	public void onPullDownRefreshComplete() {
		refreshingDown = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		refreshingUp = false;
		footer.setVisibility(GONE);
	}

	private boolean isRefreshing() {
		return refreshingDown || refreshingUp;
	}

	private void showHeader(String state) {
		if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
			header.setText(state + "\n最后更新：" + lastUpdatedLabel);
		} else {
			header.setText(state);
		}
		header.setVisibility(VISIBLE);
	}

	private void showFooter(String state) {
		footer.setText(state);
		footer.setVisibility(VISIBLE);
	}

	/** Starts loading more, as if pulled up at the end. */
	private void startLoading() {
		if (isRefreshing()) {
			return;
		}
		refreshingUp = true;
		showFooter("正在加载...");
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		refreshingDown = true;
		showHeader("正在刷新...");
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	// Decides on a move whether this gesture becomes a pull.
	private boolean checkPull(float y) {
		float dy = y - startY;
		if (!isRefreshing() && pullMode == PULL_NONE) {
			if (dy > touchSlop && isReadyForPullDown()) {
				pullMode = PULL_DOWN;
			} else if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
				pullMode = PULL_UP;
			}
			if (pullMode != PULL_NONE) {
				startY = y;
			}
		}
		return pullMode != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return checkPull(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullMode = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!checkPull(ev.getY())) {
				return true;
			}
			dy = ev.getY() - startY;
			if (pullMode == PULL_DOWN) {
				showHeader(dy > releaseDistance ? "松开刷新" : "下拉刷新");
			} else {
				showFooter(-dy > releaseDistance ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > releaseDistance;
			if (pullMode == PULL_DOWN) {
				if (release && dy > 0) {
					startRefreshing();
				} else {
					header.setVisibility(GONE);
				}
			} else if (pullMode == PULL_UP) {
				if (release && dy < 0) {
					startLoading();
				} else {
					footer.setVisibility(GONE);
				}
			}
			pullMode = PULL_NONE;
			return true;
		}
		return false;
	}
}
