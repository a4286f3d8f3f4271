package com.talrora.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted and centred, zooms with a pinch (1x to 4x of the fitted
 * size) and pans a zoomed image with one finger, without letting it leave the view.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private Matrix matrix;
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	private boolean dragging;
	// Zoom relative to the fitted image
	private float saveScale = 1f;
	// Size of the image when fitted, at zoom 1
	private float origWidth, origHeight;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setScaleType(ScaleType.MATRIX);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor sets android:src before this class has its matrix.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view, centres it and resets the zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float drawableWidth = drawable.getIntrinsicWidth();
		float drawableHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
		origWidth = drawableWidth * scale;
		origHeight = drawableHeight * scale;
		saveScale = 1f;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(x, y);
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress()) {
				float deltaX = dragDelta(x - last.x, getWidth(), origWidth * saveScale);
				float deltaY = dragDelta(y - last.y, getHeight(), origHeight * saveScale);
				matrix.postTranslate(deltaX, deltaY);
				fixTranslation();
			}
			last.set(x, y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger may be a different pointer, so panning waits for a new touch
			// instead of jumping.
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * An image no larger than the view on an axis does not move on that axis.
	 */
	private float dragDelta(float delta, float viewSize, float contentSize) {
		return contentSize <= viewSize ? 0 : delta;
	}

	/**
	 * Moves the image back so it covers the view on each axis where it is larger than the view,
	 * and stays inside the view where it is smaller.
	 */
	private void fixTranslation() {
		matrix.getValues(values);
		float fixX = fixTrans(values[Matrix.MTRANS_X], getWidth(), origWidth * saveScale);
		float fixY = fixTrans(values[Matrix.MTRANS_Y], getHeight(), origHeight * saveScale);
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	private float fixTrans(float trans, float viewSize, float contentSize) {
		float minTrans;
		float maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > maxTrans) {
			return maxTrans - trans;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return getDrawable() != null && origWidth > 0;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= factor;
			if (saveScale > MAX_SCALE) {
				saveScale = MAX_SCALE;
				factor = MAX_SCALE / origScale;
			} else if (saveScale < MIN_SCALE) {
				saveScale = MIN_SCALE;
				factor = MIN_SCALE / origScale;
			}
			// While the image still fits the view it zooms around the view's centre, and once it
			// is larger, around the fingers.
			if (origWidth * saveScale <= getWidth() || origHeight * saveScale <= getHeight()) {
				matrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
			} else {
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			}
			fixTranslation();
			setImageMatrix(matrix);
			return true;
		}
	}
}
