package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: holds the content (above) and the menu
 * (behind). Showing the menu lays it over the content from the left edge, leaving the behind
 * offset of the content uncovered and faded by the fade degree; hiding it takes it away. The menu
 * is always on the left and is opened by its callers alone: mode, touch mode, selector and shadow
 * go unused.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private View content;
	private View menu;
	private int behindOffset;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// the menu takes the touches that land on it, none fall through to the content
		menu.setClickable(true);
		menu.setVisibility(View.GONE);
		addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
		applyBehindOffset();
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	/** There is no slide animation: the menu shows or hides at once. */
	public void toggle(boolean animate) {
		if (menu == null) {
			return;
		}
		boolean show = !isMenuShowing();
		// The library slides the content aside to reveal the menu behind it; here the menu just
		// appears over the content.
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
		if (content != null) {
			content.setAlpha(show ? 1f - fadeDegree : 1f);
		}
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setSelectorDrawable(int resId) {
	}

	public void setSelectorEnabled(boolean enabled) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindOffset();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	private void applyBehindOffset() {
		if (menu != null) {
			((FrameLayout.LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}
}
