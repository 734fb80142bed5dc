/*
 * A Button whose text is drawn in the Gotham Book font from the app's assets. Both constructors
 * end in init, which sets the typeface after the superclass has applied the XML attributes.
 */
package com.evmelia.stylexstyle.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonGothamBook extends Button {

	public ButtonGothamBook(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The platform's default Button style is passed on, so the view keeps the look and the
	 * behaviour of a plain Button.
	 */
	public ButtonGothamBook(Context context, AttributeSet attrs) {
		
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	private void init() {
		
		// The font file is read from the assets again for every button built, and the plain style
		// is applied.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham_Book.otf");
		setTypeface(tf, Typeface.NORMAL);
	}
}
