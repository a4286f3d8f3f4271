package com.talrora.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.util.ILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Name list with a letter header before each run of names sharing a first letter
 * ({@link IndexString#getFirstChar()}); names are {@link IndexString#getString()}. The list given is
 * expected sorted (IndexComparator). Item rows use the subclass's layout and hold its name view;
 * header rows do not. The sections are what {@link IndexScroller} draws and jumps to, and they
 * follow the search filter.
 */
public abstract class IndexedNamesAdapter<T extends IndexString> extends RecyclerView.Adapter<IndexedNamesAdapter.ViewHolder> implements SectionIndexer {

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	/** Header display bits: a header row of its own, or one aligned at the start or end beside the items. */
	private static final int HEADER_INLINE = 1;
	private static final int HEADER_ALIGN_END = 4;

	private final String tag;
	private final String itemsName;
	private final int itemLayout;
	private final int nameId;
	private final LayoutInflater inflater;
	private final int fixedMargin;
	private ArrayList<T> items = new ArrayList<>();
	private String selected;
	private String query = "";
	private int headerDisplay;
	private boolean marginsFixed;

	/** Rows as shown: a String for a header letter, a T for an item. */
	private final List<Object> rows = new ArrayList<>();
	private final List<String> sections = new ArrayList<>();
	private final List<Integer> sectionStarts = new ArrayList<>();

	/**
	 * @param tag log tag
	 * @param itemsName what the items are called in the log, e.g. "cities"
	 * @param itemLayout layout of an item row
	 * @param nameId the name's TextView in itemLayout
	 */
	protected IndexedNamesAdapter(Context context, String tag, String itemsName, int itemLayout, int nameId) {
		this.tag = tag;
		this.itemsName = itemsName;
		this.itemLayout = itemLayout;
		this.nameId = nameId;
		inflater = LayoutInflater.from(context);
		fixedMargin = Math.round(56 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the data set and the selected name; the current search text stays applied.
	 */
	public void refresh(Context context, int headerDisplay, ArrayList<T> items, String selected) {
		this.headerDisplay = headerDisplay;
		this.items = new ArrayList<>(items);
		this.selected = selected;
		buildRows();
		notifyDataSetChanged();
	}

	/**
	 * Shows only the items whose name contains the text, ignoring case; empty text shows all.
	 */
	public void filter(Context context, int headerDisplay, String text) {
		this.headerDisplay = headerDisplay;
		query = text == null ? "" : text.toLowerCase(Locale.getDefault());
		buildRows();
		ILog.d(tag, "Filter \"" + query + "\": " + (rows.size() - sections.size()) + " " + itemsName);
		notifyDataSetChanged();
	}

	public void setHeaderDisplay(int headerDisplay) {
		this.headerDisplay = headerDisplay;
		notifyDataSetChanged();
	}

	public void setMarginsFixed(boolean marginsFixed) {
		this.marginsFixed = marginsFixed;
		notifyDataSetChanged();
	}

	private void buildRows() {
		rows.clear();
		sections.clear();
		sectionStarts.clear();
		String section = null;
		for (T item : items) {
			if (query.length() > 0 && !item.getString().toLowerCase(Locale.getDefault()).contains(query)) {
				continue;
			}
			String letter = String.valueOf(item.getFirstChar());
			if (!letter.equals(section)) {
				section = letter;
				sections.add(letter);
				sectionStarts.add(rows.size());
				rows.add(letter);
			}
			rows.add(item);
		}
	}

	/** Makes the holder of an item row; a subclass whose rows hold more views returns its own. */
	protected ViewHolder createItemHolder(View itemView) {
		return new ViewHolder(itemView, nameId);
	}

	/** Binds what an item row shows besides its name; nothing by default. */
	protected void bindItem(ViewHolder holder, T item) {
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			return new ViewHolder(inflater.inflate(R.layout.cv_index_header, parent, false), nameId);
		}
		return createItemHolder(inflater.inflate(itemLayout, parent, false));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(ViewHolder holder, int position) {
		Object row = rows.get(position);
		if (row instanceof String) {
			holder.header.setText((String) row);
			holder.header.setGravity(Gravity.CENTER_VERTICAL
					| ((headerDisplay & HEADER_ALIGN_END) != 0 ? Gravity.END : Gravity.START));
			return;
		}
		T item = (T) row;
		holder.name.setText(item.getString());
		bindItem(holder, item);
		holder.name.setTypeface(null, item.getString().equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
		// Beside a non-inline header, fixed margins keep every item at the same inset.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
		params.leftMargin = (headerDisplay & HEADER_INLINE) == 0 && marginsFixed ? fixedMargin : 0;
		holder.itemView.setLayoutParams(params);
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionStarts.isEmpty()) return 0;
		return sectionStarts.get(Math.max(0, Math.min(sectionIndex, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < sectionStarts.size() && sectionStarts.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView header;
		final TextView name;

		protected ViewHolder(View itemView, int nameId) {
			super(itemView);
			name = (TextView) itemView.findViewById(nameId);
			header = name == null ? (TextView) itemView : null;
		}
	}
}
