package com.talrora.customviews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the user scrolls down to within a few rows of the end of the list. The
 * first page is 1, so the first call gets 2. After a call it waits until the list has grown
 * before it asks again, so one page is requested at a time and an exhausted list stops asking.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	// Rows left below the last visible one when the next page is asked for
	private static final int VISIBLE_THRESHOLD = 5;

	private final LinearLayoutManager linearLayoutManager;
	private int previousTotal = 0;
	private boolean loading = true;
	private int currentPage = 1;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.linearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = linearLayoutManager.getItemCount();
		int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

		// A shorter list (a search result, a new cursor) starts the count again.
		if (totalItemCount < previousTotal) {
			previousTotal = totalItemCount;
		}
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// Only a scroll down by the user asks for more; the layout pass reports dy 0.
		if (!loading && dy > 0
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			currentPage++;
			onLoadMore(currentPage);
			loading = true;
		}
	}

	public abstract void onLoadMore(int currentPage);
}
