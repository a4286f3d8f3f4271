package com.talrora.customviews;

import android.content.Context;

import com.talrora.activity.R;
import com.talrora.vo.CityList;

import java.util.ArrayList;

/**
 * City list with a letter header before each run of names sharing a first letter. The list given
 * is expected sorted (IndexComparator). Item rows (R.layout.cv_city_item) hold R.id.cityname;
 * header rows do not.
 */
public class CityNamesAdapter extends IndexedNamesAdapter<CityList> {

	private static final String TAG = "CityNamesAdapter";

	public CityNamesAdapter(Context context, int headerDisplay, ArrayList<CityList> cities, String selected) {
		super(context, TAG, "cities", R.layout.cv_city_item, R.id.cityname);
		refresh(context, headerDisplay, cities, selected);
	}
}
