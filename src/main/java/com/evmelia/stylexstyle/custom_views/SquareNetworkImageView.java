/*
 * Forces a network image view to a square, taking its side from the width that layout gives it.
 */
package com.evmelia.stylexstyle.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView as tall as it is wide.
 */
public class SquareNetworkImageView extends NetworkImageView {

	public SquareNetworkImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	public SquareNetworkImageView(Context context) {
		
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height spec is dropped after the normal measure. A view measured 320 wide ends up
		// 320 by 320, whatever height was offered.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
