/*
 * Horizontal range selector that draws itself and handles its own touches. Both thumb values are
 * kept as fractions from 0 to 1 in normalizedMin and normalizedMax; toScreen and
 * screenToNormalized convert them to and from x pixels inside a padding at each end, and
 * toNormalized and toValue convert to and from the caller's number type. A touch picks a thumb on
 * down and moves it during the drag, with min kept at or below max; the listener hears on release,
 * and also during the drag when notifyWhileDragging is on. With one thumb normalizedMax stays at 1
 * and the active line runs from the left end to the min thumb.
 */
package com.talrora.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over [absoluteMin, absoluteMax] with a min and a max thumb, or with the min thumb
 * alone. Dragging a thumb changes its value and tells the listener, while dragging if
 * {@link #setNotifyWhileDragging(boolean)} is on, and always on release. Values are kept as
 * fractions of the range and given back in the number type of absoluteMin, rounded for whole types.
 */
public class RangeSeekBar<T extends Number> extends View {

	private static final int LINE_COLOR = Color.LTGRAY;
	private static final int ACTIVE_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

	private enum Thumb { MIN, MAX }

	/**
	 * Kept only to pick the number type in toValue; all arithmetic uses the double copies absMin
	 * and absMax.
	 */
	private final T absoluteMin;
	private final double absMin;
	private final double absMax;
	/**
	 * When false, nearestThumb always picks MIN and setSelectedMaxValue does nothing, so the max
	 * value stays at the top of the range.
	 */
	private final boolean twoThumbs;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;
	private final float padding;

	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private Thumb pressedThumb;
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		this(absoluteMin, absoluteMax, context, true);
	}

	/**
	 * @param twoThumbs false shows the min thumb alone; the max value then stays at absoluteMax
	 */
	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, boolean twoThumbs) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absMin = absoluteMin.doubleValue();
		this.absMax = absoluteMax.doubleValue();
		this.twoThumbs = twoThumbs;
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 3 * density;
		// The padding leaves room for a full 12dp thumb plus 4dp at each end of the line; the
		// default height is twice this, 32dp.
		padding = thumbRadius + 4 * density;
		setFocusable(true);
	}

	public void setSelectedMinValue(T value) {
		// With one thumb min may reach the top of the range; with two it is capped at the current
		// max, so when raising both, set max first.
		normalizedMin = Math.min(toNormalized(value), twoThumbs ? normalizedMax : 1d);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		if (!twoThumbs) return;
		// A value below the current min is raised to it, so min never exceeds max.
		normalizedMax = Math.max(toNormalized(value), normalizedMin);
		invalidate();
	}

	public T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging) {
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width falls back to 200dp; the height is 2 * padding unless given
		// exactly, so an AT_MOST height spec also gets 2 * padding.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Math.round(200 * getResources().getDisplayMetrics().density)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = Math.round(2 * padding);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(lineHeight);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setColor(LINE_COLOR);
		canvas.drawLine(padding, cy, getWidth() - padding, cy, paint);

		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);
		paint.setColor(ACTIVE_COLOR);
		// With two thumbs the colored line spans between them; with one it runs from the left end
		// of the line to the min thumb.
		canvas.drawLine(twoThumbs ? minX : padding, cy, twoThumbs ? maxX : minX, cy, paint);

		drawThumb(canvas, minX, cy, pressedThumb == Thumb.MIN);
		if (twoThumbs) {
			drawThumb(canvas, maxX, cy, pressedThumb == Thumb.MAX);
		}
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setColor(ACTIVE_COLOR);
		// A pressed thumb is drawn at full radius and others at three quarters, each with a white
		// dot of 0.3 times the radius.
		canvas.drawCircle(x, y, pressed ? thumbRadius : thumbRadius * 0.75f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, thumbRadius * 0.3f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = nearestThumb(event.getX());
				setPressed(true);
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the drag away as the finger moves.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// On down the chosen thumb jumps to the touch point at once.
				trackTouch(event.getX());
				if (notifyWhileDragging) notifyListener();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					trackTouch(event.getX());
					if (notifyWhileDragging) notifyListener();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pressedThumb != null) {
					trackTouch(event.getX());
					pressedThumb = null;
					setPressed(false);
					invalidate();
					// The listener is told on every release, after the pressed state has cleared.
					notifyListener();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel keeps the values reached so far but does not notify the listener.
				pressedThumb = null;
				setPressed(false);
				invalidate();
				break;
		}
		// True for every action while enabled, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/**
	 * The thumb closer to x; when both sit on the same spot, the one that can move toward x.
	 */
	private Thumb nearestThumb(float x) {
		if (!twoThumbs) return Thumb.MIN;
		float minDistance = Math.abs(x - toScreen(normalizedMin));
		float maxDistance = Math.abs(x - toScreen(normalizedMax));
		if (minDistance == maxDistance) {
			// On a tie, as when both thumbs sit at x 100 after min was dragged up to max, a touch
			// at 90 picks MIN and one at 110 picks MAX, so the chosen thumb can move toward the
			// finger instead of being stopped by the other.
			return x < toScreen(normalizedMin) ? Thumb.MIN : Thumb.MAX;
		}
		return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
	}

	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		if (pressedThumb == Thumb.MIN) {
			// Each thumb stops at the other's value rather than crossing it.
			normalizedMin = twoThumbs ? Math.min(value, normalizedMax) : value;
		} else if (pressedThumb == Thumb.MAX) {
			normalizedMax = Math.max(value, normalizedMin);
		}
		invalidate();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	private float toScreen(double normalized) {
		// A 300px-wide view with 32px padding has a 236px track, so the fraction 0.5 maps to x
		// 150.
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	private double screenToNormalized(float screenX) {
		float width = getWidth() - 2 * padding;
		// Returns 0 while there is no room for a track, e.g. before layout.
		if (width <= 0) return 0d;
		return Math.max(0d, Math.min(1d, (screenX - padding) / width));
	}

	private double toNormalized(T value) {
		// An empty range maps every value to 0, which avoids dividing by zero.
		if (absMax == absMin) return 0d;
		return Math.max(0d, Math.min(1d, (value.doubleValue() - absMin) / (absMax - absMin)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// For an Integer range 0 to 10, the fraction 0.46 gives 4.6, returned as 5; Float and
		// Double are not rounded, and other Number types throw.
		double value = absMin + normalized * (absMax - absMin);
		if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
		if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
		if (absoluteMin instanceof Short) return (T) Short.valueOf((short) Math.round(value));
		if (absoluteMin instanceof Byte) return (T) Byte.valueOf((byte) Math.round(value));
		if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
		if (absoluteMin instanceof Double) return (T) Double.valueOf(value);
		throw new IllegalArgumentException("Unsupported number type " + absoluteMin.getClass().getName());
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T min, T max);
	}
}
