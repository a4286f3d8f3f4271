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
import com.talrora.vo.CityList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * City list with a letter header before each run of names sharing a first letter. The list given
 * is expected sorted (IndexComparator). Item rows hold R.id.cityname; header rows do not. The
 * sections are what {@link IndexScroller} draws and jumps to, and
 * they follow the search filter.
 */
public class CityNamesAdapter extends RecyclerView.Adapter<CityNamesAdapter.ViewHolder> implements SectionIndexer {

	private static final String TAG = "CityNamesAdapter";

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	/** Header display bits: a header row of its own, or one aligned at the start or end beside the items. */
	private static final int HEADER_INLINE = 1;
	private static final int HEADER_ALIGN_END = 4;

	private final LayoutInflater inflater;
	private final int fixedMargin;
	private ArrayList<CityList> cities = new ArrayList<>();
	private String selected;
	private String query = "";
	private int headerDisplay;
	private boolean marginsFixed;

	/** Rows as shown: a String for a header letter, a CityList for an item. */
	private final List<Object> rows = new ArrayList<>();
	private final List<String> sections = new ArrayList<>();
	private final List<Integer> sectionStarts = new ArrayList<>();

	public CityNamesAdapter(Context context, int headerDisplay, ArrayList<CityList> cities, String selected) {
		inflater = LayoutInflater.from(context);
		fixedMargin = Math.round(56 * context.getResources().getDisplayMetrics().density);
		refresh(context, headerDisplay, cities, selected);
	}

	/**
	 * Replaces the data set and the selected name; the current search text stays applied.
	 */
	public void refresh(Context context, int headerDisplay, ArrayList<CityList> cities, String selected) {
		this.headerDisplay = headerDisplay;
		this.cities = new ArrayList<>(cities);
		this.selected = selected;
		buildRows();
		notifyDataSetChanged();
	}

	/**
	 * Shows only the cities whose name contains the text, ignoring case; empty text shows all.
	 */
	public void filter(Context context, int headerDisplay, String text) {
		this.headerDisplay = headerDisplay;
		query = text == null ? "" : text.toLowerCase(Locale.getDefault());
		buildRows();
		ILog.d(TAG, "Filter \"" + query + "\": " + (rows.size() - sections.size()) + " cities");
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
		for (CityList city : cities) {
			if (query.length() > 0 && !city.cityName.toLowerCase(Locale.getDefault()).contains(query)) {
				continue;
			}
			String letter = String.valueOf(city.getFirstChar());
			if (!letter.equals(section)) {
				section = letter;
				sections.add(letter);
				sectionStarts.add(rows.size());
				rows.add(letter);
			}
			rows.add(city);
		}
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
		int layout = viewType == VIEW_TYPE_HEADER ? R.layout.cv_index_header : R.layout.cv_city_item;
		return new ViewHolder(inflater.inflate(layout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Object row = rows.get(position);
		if (row instanceof String) {
			holder.header.setText((String) row);
			holder.header.setGravity(Gravity.CENTER_VERTICAL
					| ((headerDisplay & HEADER_ALIGN_END) != 0 ? Gravity.END : Gravity.START));
			return;
		}
		CityList city = (CityList) row;
		holder.cityName.setText(city.cityName);
		holder.cityName.setTypeface(null, city.cityName.equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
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
		final TextView cityName;

		ViewHolder(View itemView) {
			super(itemView);
			cityName = (TextView) itemView.findViewById(R.id.cityname);
			header = cityName == null ? (TextView) itemView : null;
		}
	}
}
