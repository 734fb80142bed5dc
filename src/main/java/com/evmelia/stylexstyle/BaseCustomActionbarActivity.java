/*
 * Base for activities with a left sliding menu and a custom action bar. onCreate sets the base
 * layout, then builds the sliding menu before the action bar, so subclasses overriding
 * setupCustomActionBar can already find the menu's views. The action bar helpers switch a title
 * that can show the logo, a right icon and a right text action. Fragments in the content container
 * are either pushed with loadFragment, which hides the previous one and records a back stack
 * entry, or dropped with clearFragmentBackStack; mCurrFragment tracks the one on screen.
 */
package com.evmelia.stylexstyle;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.valnedor.stylexstyle.R;

public abstract class BaseCustomActionbarActivity extends SlidingActivity {
    
	/**
	 * Resource id 0 passed to setBackgroundResource clears the title background.
	 */
	private static final int REMOVE_BACKGROUND = 0;
	
    protected TextView mTitle, tvRightAction;
    protected ImageView mBtnMenuLeft, ivRightIcon;
	protected LayoutInflater mLayoutInflater;
	protected SlidingMenu menu;
	
	/**
	 * Fragment last shown in the content container, set by loadFragment and by subclass
	 * navigation.
	 */
	protected Fragment mCurrFragment;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupSlidingMenu();
        setupCustomActionBar();
    }
	
	protected void setupSlidingMenu() {
        menu = getSlidingMenu();
    	menu.setMode(SlidingMenu.LEFT);
        menu.setSelectorDrawable(R.drawable.drawer_handle_selector);
        menu.setSelectorEnabled(true);
        // Margin touch mode lets the menu be swiped open only from the screen edge.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        setBehindContentView(R.layout.sliding_menu);
	}
	
	@SuppressWarnings("deprecation")
    protected void setupCustomActionBar() {
    	ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_1px));
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        View customActionBar = mLayoutInflater.inflate(R.layout.actionbar_base, null);
        mTitle = (TextView) customActionBar.findViewById(R.id.tv_actionbar_title);
        mBtnMenuLeft = (ImageView) customActionBar.findViewById(R.id.iv_drawer_handle);
        
        ivRightIcon = (ImageView) customActionBar.findViewById(R.id.ivRightIcon);
        tvRightAction = (TextView) customActionBar.findViewById(R.id.tv_right_action);
        
        actionbar.setCustomView(customActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionbar.setDisplayShowCustomEnabled(true);
    }
	
	/**
	 * A plain title also clears the right icon, right action text and logo, so screens must re-add
	 * them after each call.
	 */
	public void setActionBarTitle(String title) {
	    mTitle.setText(title);
	    
	    hideRightRightIcon();
	    hideRightActionText();
	    inNewsFeed(false);
    }
	
	/**
	 * True shows the logo as the title background with empty text and hides the right text; false
	 * only removes the background.
	 */
	public void inNewsFeed(boolean inNewsFeed) {
	    if(inNewsFeed) {
	        mTitle.setBackgroundResource(R.drawable.logo_header);
            mTitle.setText("");
            hideRightActionText();
        } else {
            mTitle.setBackgroundResource(REMOVE_BACKGROUND);
        }
	}
	
	public void hideRightRightIcon() {
	    ivRightIcon.setVisibility(View.GONE);
    }
	
	public void showRightRightIcon(Drawable icon, View.OnClickListener listener) {
	    ivRightIcon.setVisibility(View.VISIBLE);
	    ivRightIcon.setImageDrawable(icon);
	    ivRightIcon.setOnClickListener(listener);
    }
	
	public void hideRightActionText() {
	    tvRightAction.setVisibility(View.GONE);
    }
	
	public void showRightActionText(String text, View.OnClickListener listener) {
	    tvRightAction.setVisibility(View.VISIBLE);
	    tvRightAction.setText(text);
	    tvRightAction.setOnClickListener(listener);
    }
	
	/**
	 * Hides the handle and stops swipe gestures; enableSlidingMenu restores edge swiping.
	 */
	public void disableSlidingMenu() {
	    mBtnMenuLeft.setVisibility(View.GONE);
	    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	public void enableSlidingMenu() {
	    mBtnMenuLeft.setVisibility(View.VISIBLE);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }
	
	protected void clearFragmentBackStack() {
		// A null name with the inclusive flag pops every entry on the back stack.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Adds the fragment only if not yet added, hides the current one instead of removing it so its
	 * state survives, and records the step on the back stack so Back reverses it.
	 */
	public void loadFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        mCurrFragment = fm.findFragmentById(R.id.content_fragment);
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.content_fragment, fragment);
        }

        if (mCurrFragment != null) {
            ft.hide(mCurrFragment);
        }
        mCurrFragment = fragment;
        ft.show(fragment).addToBackStack(null).commit();
    }
}
