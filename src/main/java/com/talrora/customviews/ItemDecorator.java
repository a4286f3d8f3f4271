package com.talrora.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SectionIndexer;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws a drawable (a divider) below the rows of an indexed list. The flags given with the
 * drawable choose the rows: 1 for content items, 2 for section headers. A header is the first row
 * of its section, as told by the adapter's {@link SectionIndexer}; without one every row is an
 * item. Rows are decorated only if the section layout they use ({@link LinearSLM}, the one
 * {@link LayoutManager} uses) was passed to {@link Builder#decorateSlm(int)}.
 */
public class ItemDecorator extends RecyclerView.ItemDecoration {

	private static final int ITEMS = 1;
	private static final int HEADERS = 2;

	private final Drawable below;
	private final int belowFlags;
	private final Set<Integer> slms;

	private ItemDecorator(Builder builder) {
		below = builder.below;
		belowFlags = builder.belowFlags;
		slms = builder.slms;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, 0);
		if (isDecorated(view, parent)) {
			outRect.bottom = dividerHeight();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (below == null) return;
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!isDecorated(child, parent)) continue;
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
			below.setBounds(left, top, right, top + dividerHeight());
			below.draw(c);
		}
	}

	private int dividerHeight() {
		int height = below.getIntrinsicHeight();
		return height > 0 ? height : 1;
	}

	private boolean isDecorated(View view, RecyclerView parent) {
		if (below == null || !slms.contains(LinearSLM.ID)) return false;
		int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION) return false;
		int kind = isHeader(parent.getAdapter(), position) ? HEADERS : ITEMS;
		return (belowFlags & kind) != 0;
	}

	private static boolean isHeader(RecyclerView.Adapter adapter, int position) {
		if (!(adapter instanceof SectionIndexer)) return false;
		SectionIndexer indexer = (SectionIndexer) adapter;
		return indexer.getPositionForSection(indexer.getSectionForPosition(position)) == position;
	}

	public static class Builder {

		private final Context context;
		private Drawable below;
		private int belowFlags;
		private final Set<Integer> slms = new HashSet<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDrawableBelow(int drawableRes, int flags) {
			below = context.getResources().getDrawable(drawableRes);
			belowFlags = flags;
			return this;
		}

		public Builder decorateSlm(int slmId) {
			slms.add(slmId);
			return this;
		}

		public ItemDecorator build() {
			return new ItemDecorator(this);
		}
	}
}
