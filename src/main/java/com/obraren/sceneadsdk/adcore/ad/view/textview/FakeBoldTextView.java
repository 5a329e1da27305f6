/*
 * A text view that passes itself to ei4's guochongshixiao890002 from all three constructors,
 * whether it is built in code or inflated from XML attributes.
 */
package com.obraren.sceneadsdk.adcore.ad.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ei4;

public class FakeBoldTextView extends AppCompatTextView {


	public FakeBoldTextView(Context context) {
		super(context);
		applyFakeBold();
	}

	public FakeBoldTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyFakeBold();
	}

	public FakeBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyFakeBold();
	}

	/**
	 * Called after super returns, so ei4 receives a view whose XML attributes have already been
	 * applied.
	 */
	private void applyFakeBold() {
		ei4.guochongshixiao890002(this);
	}

}
