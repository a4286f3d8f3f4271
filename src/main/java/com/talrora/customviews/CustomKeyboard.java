package com.talrora.customviews;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * In-app number keyboard. Screens declare it in XML as GONE and slide it in with
 * showWithAnimation.
 */
public class CustomKeyboard extends KeyboardView {

	public CustomKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes the keyboard visible and plays the given animation on it.
	 */
	public void showWithAnimation(Animation animation) {
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}
}
