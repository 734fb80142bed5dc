package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingActivity: its window holds a SlidingMenu, with
 * the activity's content view above and the behind content view as the menu. Both are in the
 * window, so findViewById finds the views of either.
 */
public class SlidingActivity extends Activity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	/**
	 * This call is optional here, while the library throws in onPostCreate when onCreate set no
	 * behind view.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	/**
	 * Back closes an open menu; with the menu closed it is the activity's back: the fragment back
	 * stack is popped first, as Android's Activity does (Robolectric's only finishes).
	 */
	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			toggle();
		} else if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}
}
