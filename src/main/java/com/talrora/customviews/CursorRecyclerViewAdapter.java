package com.talrora.customviews;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * RecyclerView adapter backed by a Cursor. Subclasses bind one row in onBindViewHolderCursor,
 * with the cursor already moved to that row.
 *
 * A held cursor that gets closed (for example by the loader that made it) counts as 0 rows, so
 * the list empties instead of reading a closed cursor.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<VH> implements Filterable {

	private Cursor mCursor;
	private boolean mDataValid;
	private final DataSetObserver mDataSetObserver = new NotifyingDataSetObserver();
	private CursorFilter mFilter;

	public CursorRecyclerViewAdapter(Cursor cursor) {
		mCursor = cursor;
		mDataValid = cursor != null;
		if (cursor != null) {
			cursor.registerDataSetObserver(mDataSetObserver);
		}
	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getItemCount() {
		if (mDataValid && mCursor != null) {
			return mCursor.getCount();
		}
		return 0;
	}

	public abstract void onBindViewHolderCursor(VH holder, Cursor cursor, int position);

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		onBindViewHolderCursor(holder, mCursor, position);
	}

	/**
	 * Changes the underlying cursor to a new one. The old cursor is closed.
	 */
	public void changeCursor(Cursor cursor) {
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Swaps in a new cursor and returns the old one, which is not closed. Returns null if the
	 * new cursor is the one already held.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		if (oldCursor != null) {
			oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		mCursor = newCursor;
		if (newCursor != null) {
			newCursor.registerDataSetObserver(mDataSetObserver);
			mDataValid = true;
		} else {
			mDataValid = false;
		}
		notifyDataSetChanged();
		return oldCursor;
	}

	/**
	 * Runs on the filter's worker thread. The default gives back the current cursor, which
	 * leaves the list as it is; subclasses return a filtered cursor, or null to keep the
	 * current one.
	 */
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return mCursor;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new CursorFilter();
		}
		return mFilter;
	}

	private class CursorFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Cursor cursor = runQueryOnBackgroundThread(constraint);
			FilterResults results = new FilterResults();
			// results.count is left unset: the cursor may be the one the list shows, which belongs
			// to the UI thread, and publishResults does not need the count.
			results.values = cursor;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Cursor oldCursor = mCursor;
			if (results.values != null && results.values != oldCursor) {
				changeCursor((Cursor) results.values);
			}
		}
	}

	private class NotifyingDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			mDataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mDataValid = false;
			notifyDataSetChanged();
		}
	}
}
