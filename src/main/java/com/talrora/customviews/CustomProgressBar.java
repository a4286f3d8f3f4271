package com.talrora.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The match wheel on a profile: a {@link HoloCircularProgressBar} that fills up to a new
 * progress over a short animation instead of jumping to it.
 */
public class CustomProgressBar extends HoloCircularProgressBar {

	private static final long FILL_DURATION_MS = 1000;

	private ValueAnimator animator;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setProgress(final float progress) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(getProgress(), progress);
		animator.setDuration(FILL_DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				CustomProgressBar.super.setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
