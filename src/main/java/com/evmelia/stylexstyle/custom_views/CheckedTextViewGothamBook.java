package com.evmelia.stylexstyle.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextViewGothamBook extends CheckedTextView {

	public CheckedTextViewGothamBook(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		init();
	}

	public CheckedTextViewGothamBook(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);
	}

	public CheckedTextViewGothamBook(Context context) {
		
		super(context, null);
		init();
	}
	
	/**
	 * The font asset is loaded on each construction. The two-argument constructor gets here
	 * through the three-argument one.
	 */
	private void init() {
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham_Book.otf");
		setTypeface(tf, Typeface.NORMAL);
	}
}
