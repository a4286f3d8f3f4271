package com.talrora.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView with an {@link IndexScroller} on its right edge once fast scroll is enabled.
 * Touches that start on the letter bar go to the scroller only, so they neither scroll the list
 * nor reach its item touch listeners.
 */
public class IndexableRecyclerView extends RecyclerView {

	private IndexScroller scroller;

	public IndexableRecyclerView(Context context) {
		super(context);
	}

	public IndexableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFastScrollEnabled(boolean enabled) {
		if (enabled) {
			if (scroller == null) {
				scroller = new IndexScroller(getContext(), this);
				scroller.onSizeChanged(getWidth(), getHeight());
			}
			setWillNotDraw(false);
		} else {
			scroller = null;
		}
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (scroller != null) {
			scroller.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scroller != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && scroller.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scroller != null && scroller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scroller != null) {
			scroller.onSizeChanged(w, h);
		}
	}
}
