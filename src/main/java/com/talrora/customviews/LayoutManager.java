package com.talrora.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout of an indexed list: each section header row is followed by the items of its
 * section, all stacked with {@link LinearSLM}. Extending LinearLayoutManager lets
 * {@link IndexScroller} put a section at the top with scrollToPositionWithOffset.
 */
public class LayoutManager extends LinearLayoutManager {

	public LayoutManager(Context context) {
		super(context, VERTICAL, false);
	}

}
