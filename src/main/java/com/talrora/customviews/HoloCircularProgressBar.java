/*
 * Draws a circular progress ring. setProgress clamps and stores the fraction and requests a
 * redraw; onDraw fits the largest circle into the padded content area, paints a faint full ring,
 * then paints an arc from the top sweeping clockwise by the fraction.
 */
package com.talrora.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: a faint full circle with an arc over the progress,
 * a fraction from 0 to 1.
 */
public class HoloCircularProgressBar extends View {

	/**
	 * The same color as the arc at alpha 64 of 255, so the unfilled track shows faintly.
	 */
	private static final int BACKGROUND_COLOR = Color.argb(64, 0x33, 0xB5, 0xE5);
	private static final int PROGRESS_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private final float strokeWidth;
	private float progress;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 6 dp in pixels: at density 2 the stroke is 12 px.
		strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(BACKGROUND_COLOR);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(PROGRESS_COLOR);
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * @param progress a fraction, clamped to 0..1
	 */
	public void setProgress(float progress) {
		// Out-of-range input is clamped, so 1.5 draws a full ring and -0.2 an empty one.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the path, so its width is taken off: a 100 by 100 view without
		// padding and a 12 px stroke gets an 88 px circle whose stroke reaches the edges exactly.
		float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - strokeWidth;
		if (diameter <= 0) return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		arcBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
		canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
		// -90 degrees is the top; a progress of 0.25 sweeps 90 degrees to the right-hand side.
		canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
	}
}
