/*
 * Makes the span use a given Typeface object. Both the draw and the measure paths set it, so the
 * text is laid out with the same font metrics it is drawn with.
 */
package com.evmelia.stylexstyle.helpers;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text in the given Typeface (for instance one made
 * from a font in the assets) rather than in a font family looked up by name.
 */
public class TypefaceSpanHelper extends TypefaceSpan {

	private final Typeface typeface;

	public TypefaceSpanHelper(String family, Typeface typeface) {
		// The family name goes only to the superclass. Neither override calls super, so the name
		// never chooses the font.
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(typeface);
	}
}
