/*
 * A text view that passes itself to ei4's guochongshixiao890006 from all three constructors,
 * whether it is built in code or inflated from XML attributes.
 */
package com.obraren.sceneadsdk.adcore.ad.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ei4;

public class RegularTextView extends AppCompatTextView {

	public RegularTextView(Context context) {
		super(context);
		applyRegularFont();
	}

	/**
	 * Called after super returns, so ei4 receives a view whose XML attributes have already been
	 * applied.
	 */
	private void applyRegularFont() {
		ei4.guochongshixiao890006(this);
	}

	public RegularTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyRegularFont();
	}

	public RegularTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyRegularFont();
	}
}
