package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Panel animation duration defaults to 300 ms unless the layout attribute sets it.
 */
public class SlidingPanel extends LinearLayout {

	// animation duration
	private int animationDuration = 300;
	// keep track of whether it is open
	private boolean isOpen = false;

	private Animation fadeAnimation = null;	


	Animation.AnimationListener animationListener = new PanelAnimationListener(this);


	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);

		// first attribute of the SlidingPanel styleable
		animationDuration = attributes.getInt(0, 300);

		/*
		 * Release the TypedArray so that it can be reused.
		 */
		attributes.recycle();

		// The fade animation is loaded once per panel.
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
}


}
