package com.talrora.customviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.vo.CountryList;

import java.util.ArrayList;

/**
 * Country list with a letter header before each run of names sharing a first letter. The list
 * given is expected sorted (IndexComparator). Item rows (R.layout.cv_country_item) hold
 * R.id.countryname and R.id.countrycode; header rows hold neither.
 */
public class CountryNamesAdapter extends IndexedNamesAdapter<CountryList> {

	private static final String TAG = "CountryNamesAdapter";

	public CountryNamesAdapter(Context context, int headerDisplay, ArrayList<CountryList> countries, String selected) {
		super(context, TAG, "countries", R.layout.cv_country_item, R.id.countryname);
		refresh(context, headerDisplay, countries, selected);
	}

	@Override
	protected IndexedNamesAdapter.ViewHolder createItemHolder(View itemView) {
		return new CountryHolder(itemView);
	}

	@Override
	protected void bindItem(IndexedNamesAdapter.ViewHolder holder, CountryList country) {
		((CountryHolder) holder).countryCode.setText(country.countryCode);
	}

	static class CountryHolder extends IndexedNamesAdapter.ViewHolder {

		final TextView countryCode;

		CountryHolder(View itemView) {
			super(itemView, R.id.countryname);
			countryCode = (TextView) itemView.findViewById(R.id.countrycode);
		}
	}
}
