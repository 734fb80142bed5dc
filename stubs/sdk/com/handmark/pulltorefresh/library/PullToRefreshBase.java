package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshBase: a refreshable view under a progress
 * indicator. When the view is at its top, a finger pulled down by more than PULL_DISTANCE_DP
 * starts a refresh: the indicator shows and the listener is told, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final int PULL_DISTANCE_DP = 64;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar indicator;
	private final int touchSlop;
	private final float pullDistance;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		indicator = new ProgressBar(context);
		indicator.setVisibility(View.GONE);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(indicator, indicatorParams);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		// This hides at once, while the library's header returns with an animation.
		refreshing = false;
		indicator.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return false;
		}
		// once the finger goes down from the top, the pull is this view's, not the list's
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isPulled(event, touchSlop)) {
			checkPull(event);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else {
			checkPull(event);
		}
		return true;
	}

	private void checkPull(MotionEvent event) {
		if (isPulled(event, pullDistance)) {
			// This refreshes as soon as a move passes the distance, while the library refreshes
			// only when the finger is released past it.
			refreshing = true;
			indicator.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
		}
	}

	private boolean isPulled(MotionEvent event, float distance) {
		return !refreshing && event.getY() - downY > distance && isReadyForPull();
	}
}
