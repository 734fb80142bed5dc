/*
 * Text view that draws in one of three bundled font weights, chosen by an integer code given
 * either in XML attributes or to the code constructor. The three typefaces are loaded once, in a
 * static block, from the application instance's assets, so StyleXStyleApplication.appInstance must
 * be set before the class is first used. Every constructor ends in setTypeface(int, boolean),
 * which looks the code up in fontMap.
 */
package com.evmelia.stylexstyle.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.StyleXStyleApplication;

import java.util.HashMap;

public class CustomTextView extends TextView {

	public static final int INVALID = -1;
	public static final int FONT_1 = 0, FONT_2 = 1, FONT_3 = 2;
	
	/**
	 * Keys are FONT_1 to FONT_3; INVALID and any other code have no entry.
	 */
	private static HashMap<Integer, Typeface> fontMap = new HashMap<Integer, Typeface>();
	private static Typeface tf1, tf2, tf3;
	
	static {
		
		tf1 = Typeface.createFromAsset(StyleXStyleApplication.appInstance.getAssets(), "fonts/Gotham_Book.otf");
		tf2 = Typeface.createFromAsset(StyleXStyleApplication.appInstance.getAssets(), "fonts/Gotham_Medium.otf");
		tf3 = Typeface.createFromAsset(StyleXStyleApplication.appInstance.getAssets(), "fonts/Gotham_Light.otf");
		
		fontMap.put(FONT_1, tf1);
		fontMap.put(FONT_2, tf2);
		fontMap.put(FONT_3, tf3);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);		
	}
	
	public CustomTextView(Context context, int fontType, boolean isBold) {
		
		super(context);
		setTypeface(fontType, isBold);
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyle, 0);
		// A missing font attribute gives INVALID.
		int fontType = typedArray.getInt(R.styleable.CustomTextView_fontType, INVALID);
		boolean isBold = typedArray.getBoolean(R.styleable.CustomTextView_isBold, false);
		typedArray.recycle();
		setTypeface(fontType, isBold);
	}
	
	/**
	 * An unknown code, such as INVALID from a missing XML attribute, leaves the current typeface
	 * untouched, and isBold then has no effect either.
	 */
	public void setTypeface(int type, boolean isBold) {
		
		Typeface tf = fontMap.get(type);
		if(tf != null)
			super.setTypeface(tf, isBold ? Typeface.BOLD : Typeface.NORMAL);
	}
	
	@Override
	public boolean isInEditMode() {
	
		return super.isInEditMode();
	}
}
