/*
 * Draws a vertical letter bar inside the right edge of a RecyclerView and scrolls the list to the
 * section under a touch on it. The owning view passes its size through onSizeChanged, its canvas
 * through draw and its touches through onTouchEvent, and barRect stays null until onSizeChanged
 * has run. Section letters and start positions come from the adapter when it implements
 * SectionIndexer, otherwise from the static lists set by notifyChanges. While a drag is in
 * progress, a large preview of the current letter is drawn in the middle of the list.
 */
package com.talrora.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import com.talrora.util.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar on the right edge of an {@link IndexableRecyclerView}. It draws one letter per
 * section of the list's adapter; touching or dragging over a letter scrolls that section to the
 * top. Adapters that are a {@link SectionIndexer} give their own sections (they follow the
 * search filter); for any other adapter the letters and positions last passed to
 * {@link #notifyChanges(List, List)} are used.
 */
public class IndexScroller {

	private static final String TAG = "IndexScroller";

	/**
	 * Static, so one notifyChanges call sets the letters for every scroller at once; each call
	 * replaces both lists with new ArrayList copies, so later changes to the caller's lists do not
	 * show here.
	 */
	private static List<String> sectionNames = new ArrayList<>();
	private static List<Integer> sectionPositions = new ArrayList<>();

	private final RecyclerView recyclerView;
	private final float density;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float barWidth;
	private final float margin;
	private RectF barRect;
	private boolean indexing;
	/**
	 * Index of the section last scrolled to, or -1 when no drag is under way; scrollToSection
	 * skips repeats of it, and draw shows the preview only for an index in range.
	 */
	private int currentSection = -1;

	public IndexScroller(Context context, RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		density = context.getResources().getDisplayMetrics().density;
		// The bar is 20dp wide and inset 4dp from the right, top and bottom; on density 2 a
		// 1080px-wide view gets a bar from x 1032 to x 1072.
		barWidth = 20 * density;
		margin = 4 * density;
		barPaint.setColor(Color.argb(48, 0, 0, 0));
		letterPaint.setColor(Color.DKGRAY);
		letterPaint.setTextAlign(Paint.Align.CENTER);
		letterPaint.setTextSize(11 * density);
		previewPaint.setColor(Color.argb(160, 0, 0, 0));
		previewTextPaint.setColor(Color.WHITE);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
		previewTextPaint.setTextSize(40 * density);
	}

	/**
	 * Keeps the section letters and the list positions where they start, for adapters that do not
	 * index their own sections.
	 */
	public static void notifyChanges(List<String> names, List<Integer> positions) {
		sectionNames = new ArrayList<>(names);
		sectionPositions = new ArrayList<>(positions);
	}

	public void onSizeChanged(int w, int h) {
		// Rebuilt on each size change; before the first call barRect is null, which contains, draw
		// and sectionForY all treat as no bar.
		barRect = new RectF(w - margin - barWidth, margin, w - margin, h - margin);
	}

	public boolean contains(float x, float y) {
		return barRect != null && barRect.contains(x, y);
	}

	public void draw(Canvas canvas) {
		String[] sections = getSections();
		if (barRect == null || sections.length == 0) return;
		canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, barPaint);
		// Each letter gets an equal slice of the bar's height and is drawn at the slice's middle;
		// drawText takes a baseline, so subtracting the mean of ascent and descent centers the
		// glyph vertically.
		float cellHeight = barRect.height() / sections.length;
		float textOffset = (letterPaint.descent() + letterPaint.ascent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i], barRect.centerX(), barRect.top + cellHeight * (i + 0.5f) - textOffset, letterPaint);
		}
		// The range check matters because the sections can shrink, e.g. after a filter, while
		// currentSection still holds an older index.
		if (indexing && currentSection >= 0 && currentSection < sections.length) {
			float size = 64 * density;
			float cx = recyclerView.getWidth() / 2f;
			float cy = recyclerView.getHeight() / 2f;
			RectF preview = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
			canvas.drawRoundRect(preview, 8 * density, 8 * density, previewPaint);
			float previewOffset = (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
			canvas.drawText(sections[currentSection], cx, cy - previewOffset, previewTextPaint);
		}
	}

	/**
	 * Returns true while the touch belongs to the bar: from a press inside it until it is released.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (contains(ev.getX(), ev.getY())) {
					indexing = true;
					// A press inside the bar claims the whole gesture; later moves are followed
					// even outside the bar, because sectionForY clamps the index.
					scrollToSection(sectionForY(ev.getY()));
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (indexing) {
					scrollToSection(sectionForY(ev.getY()));
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (indexing) {
					indexing = false;
					currentSection = -1;
					recyclerView.invalidate();
					return true;
				}
				return false;
			default:
				// Other actions, such as a second pointer, are claimed exactly while a drag is
				// under way.
				return indexing;
		}
	}

	private int sectionForY(float y) {
		int count = getSections().length;
		if (count == 0 || barRect == null) return -1;
		// Divides the offset from the bar's top by one slice height: 26 sections on a 520px bar
		// give 20px slices, so y 105 with a top of 8 gives 97 / 20, truncated to 4; the clamp maps
		// touches above or below the bar to the first or last section.
		int section = (int) ((y - barRect.top) / (barRect.height() / count));
		return Math.max(0, Math.min(count - 1, section));
	}

	private void scrollToSection(int section) {
		// Skipping the current section avoids re-scrolling and re-logging on every move within one
		// slice.
		if (section < 0 || section == currentSection) return;
		currentSection = section;
		int position = getPositionForSection(section);
		if (position >= 0) {
			ILog.d(TAG, "Section " + getSections()[section] + " at position " + position);
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			// With offset 0, scrollToPositionWithOffset puts the section's first row at the top,
			// while plain scrollToPosition only brings it into view.
			if (layoutManager instanceof LinearLayoutManager) {
				((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
			} else {
				recyclerView.scrollToPosition(position);
			}
		}
		// Invalidates even when no position was found, so the preview letter still updates.
		recyclerView.invalidate();
	}

	private String[] getSections() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			Object[] sections = ((SectionIndexer) adapter).getSections();
			// A null array from the adapter counts as no sections; each section object becomes its
			// String.valueOf text.
			String[] names = new String[sections == null ? 0 : sections.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = String.valueOf(sections[i]);
			}
			return names;
		}
		return sectionNames.toArray(new String[sectionNames.size()]);
	}

	private int getPositionForSection(int section) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			return ((SectionIndexer) adapter).getPositionForSection(section);
		}
		// Stored positions are capped at the adapter's last row; with no items the cap is -1, so
		// scrollToSection does not scroll.
		if (adapter == null || section >= sectionPositions.size()) return -1;
		return Math.min(sectionPositions.get(section), adapter.getItemCount() - 1);
	}
}
