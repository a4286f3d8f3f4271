package com.talrora.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talrora.activity.R;

/**
 * RecyclerView whose rows can be swiped sideways. A row has a front view, which slides, lying
 * over action views, which the slide reveals: in connection_item the front is connection_layout
 * over the delete button, in message_list_item it is msg_layout_front over the favourite, delete
 * and clear buttons. A row slides at most as far as its action views reach under the front, on
 * the side they sit, and on release it stays open if it went past half of that, otherwise it
 * closes. One row is open at a time; touching another row closes it.
 */
public class SwipeRecyclerView extends RecyclerView {

	private static final int[] FRONT_IDS = { R.id.connection_layout, R.id.msg_layout_front };
	private static final int[] ACTION_IDS = { R.id.button_message_list_delete, R.id.relativeLayout9,
			R.id.relativeLayout10, R.id.relativeLayout11 };
	private static final long ANIMATION_DURATION = 200;

	private final int touchSlop;
	private float downX, downY;
	// Front view of the row under the finger, and of the row left open
	private View touchedFront;
	private View openedFront;
	private boolean swiping;
	private float startTranslation;
	// How far the touched front may slide left (negative) and right (positive)
	private float minTranslation, maxTranslation;

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Slides the open row, if any, back to closed.
	 */
	public void closeOpenedItems() {
		if (openedFront != null) {
			openedFront.animate().translationX(0).setDuration(ANIMATION_DURATION);
			openedFront = null;
		}
	}

	/**
	 * Closes every visible row at once, without animation.
	 */
	public void resetAll(LinearLayoutManager layoutManager) {
		int first = layoutManager.findFirstVisibleItemPosition();
		int last = layoutManager.findLastVisibleItemPosition();
		if (first != NO_POSITION) {
			for (int position = first; position <= last; position++) {
				View front = findFrontView(layoutManager.findViewByPosition(position));
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
				}
			}
		}
		openedFront = null;
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		View front = findFrontView(child);
		if (front != null) {
			// A clickable front takes the whole touch, so the row's touch listener sees the
			// finger go up and the closed actions under it are not hit.
			front.setClickable(true);
		}
	}

	@Override
	public void onChildDetachedFromWindow(View child) {
		super.onChildDetachedFromWindow(child);
		// A recycled row comes back closed.
		View front = findFrontView(child);
		if (front != null) {
			front.animate().cancel();
			front.setTranslationX(0);
			if (front == openedFront) {
				openedFront = null;
			}
			if (front == touchedFront) {
				touchedFront = null;
				swiping = false;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			swiping = false;
			touchedFront = findFrontView(findChildViewUnder(downX, downY));
			if (openedFront != null && openedFront != touchedFront) {
				closeOpenedItems();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && touchedFront != null && getScrollState() != SCROLL_STATE_DRAGGING) {
				float dx = e.getX() - downX;
				float dy = e.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && startSwipe(e.getX())) {
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!swiping) {
			return super.onTouchEvent(e);
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float translation = startTranslation + e.getX() - downX;
			touchedFront.setTranslationX(Math.max(minTranslation, Math.min(maxTranslation, translation)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			swiping = false;
			break;
		}
		return true;
	}

	/**
	 * Works out how far the touched front may slide. Returns false if the row has nothing to
	 * reveal.
	 */
	private boolean startSwipe(float x) {
		View row = findRow(touchedFront);
		if (!(row instanceof ViewGroup)) {
			return false;
		}
		Rect front = rectInRow((ViewGroup) row, touchedFront);
		float revealRight = 0;
		float revealLeft = 0;
		for (int id : ACTION_IDS) {
			View action = row.findViewById(id);
			if (action == null || action.getVisibility() != View.VISIBLE || action.getWidth() == 0
					|| isInside(action, touchedFront)) {
				continue;
			}
			Rect rect = rectInRow((ViewGroup) row, action);
			if (rect.centerX() >= front.centerX()) {
				// Revealed by sliding the front to the left
				revealRight = Math.max(revealRight, front.right - rect.left);
			} else {
				revealLeft = Math.max(revealLeft, rect.right - front.left);
			}
		}
		if (revealRight <= 0 && revealLeft <= 0) {
			return false;
		}
		minTranslation = -revealRight;
		maxTranslation = revealLeft;
		touchedFront.animate().cancel();
		startTranslation = touchedFront.getTranslationX();
		// The slide follows the finger from here, so it does not jump by the touch slop.
		downX = x;
		swiping = true;
		return true;
	}

	/**
	 * On release the row opens fully towards the side it was pulled to if it went past half the
	 * way, and closes otherwise.
	 */
	private void settle() {
		float translation = touchedFront.getTranslationX();
		float target = 0;
		if (translation < 0 && translation < minTranslation / 2) {
			target = minTranslation;
		} else if (translation > 0 && translation > maxTranslation / 2) {
			target = maxTranslation;
		}
		touchedFront.animate().translationX(target).setDuration(ANIMATION_DURATION);
		openedFront = target != 0 ? touchedFront : null;
	}

	/**
	 * The front view of a row, looked up by the ids the row layouts give it.
	 */
	private View findFrontView(View row) {
		if (row == null) {
			return null;
		}
		for (int id : FRONT_IDS) {
			View front = row.findViewById(id);
			if (front != null) {
				return front;
			}
		}
		return null;
	}

	/**
	 * Whether the view is the container or lies inside it; such a view slides with the front
	 * and is never revealed.
	 */
	private boolean isInside(View view, View container) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == container) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The direct child of this list that holds the given view.
	 */
	private View findRow(View view) {
		View row = view;
		while (row != null && row.getParent() != this) {
			row = row.getParent() instanceof View ? (View) row.getParent() : null;
		}
		return row;
	}

	/**
	 * Untranslated bounds of a view inside its row, in the row's coordinates.
	 */
	private Rect rectInRow(ViewGroup row, View view) {
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		if (view != row) {
			row.offsetDescendantRectToMyCoords(view, rect);
		}
		return rect;
	}
}
