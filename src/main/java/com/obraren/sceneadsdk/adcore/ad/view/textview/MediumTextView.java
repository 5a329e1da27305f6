/*
 * A text view that passes itself to ei4's guochongshixiao890004 from all three constructors,
 * whether it is built in code or inflated from XML attributes.
 */
package com.obraren.sceneadsdk.adcore.ad.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ei4;

public class MediumTextView extends AppCompatTextView {

	public MediumTextView(Context context) {
		super(context);
		applyMediumFont();
	}

	/**
	 * Called after super returns, so ei4 receives a view whose XML attributes have already been
	 * applied.
	 */
	private void applyMediumFont() {
		ei4.guochongshixiao890004(this);
	}

	public MediumTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyMediumFont();
	}

	public MediumTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyMediumFont();
	}
}
