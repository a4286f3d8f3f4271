/*
 * Shows a full dialog that lists countries from a content provider sorted by name, with a search
 * box that narrows the list. A CursorLoader with id 200 supplies the cursor, and onLoadFinished
 * hands it to a CursorRecyclerViewAdapter. Each edit in the search box runs the adapter's filter.
 * Its background query hook posts a restart of the same loader, with a LIKE selection, to the UI
 * thread. Tapping a row sends the country's name and code to the target fragment's
 * onActivityResult with RESULT_OK and dismisses the dialog.
 */
package com.talrora.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.Constants;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.db.DBConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the countries with a search box; the picked country is
 * returned to the target fragment.
 */
public class CountrySelectionDialoge extends DialogFragment implements Constants,LoaderManager.LoaderCallbacks<Cursor>{
	

	/**
	 * Static, so the title from the latest newInstance call is shared by every instance of the
	 * dialog.
	 */
	static String thisTitle;
	
	public static CountrySelectionDialoge newInstance(String title) {
		thisTitle = title;
		return new CountrySelectionDialoge();
	}


	  private RecyclerView getRecyclerview(){
		  return (RecyclerView)v.findViewById(R.id.country_recyclerView);
	  }

	
    /**
     * Root of the inflated layout. The recycler view and search box are found inside it, so both
     * lookups work only after onCreateView.
     */
    View v;
	CountryAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		v = inflater.inflate(R.layout.dialogfragment_country, container, false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

		getRecyclerview().setLayoutManager(layoutManager);
		// The adapter starts with no cursor; rows appear once onLoadFinished passes in the
		// loader's cursor.
		mAdapter = new CountryAdapter(null);


		getRecyclerview().setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Null args select the unfiltered query. Using the same id lets restartLoader replace this
		// loader during a search.
		getLoaderManager().initLoader(200, null, this);

		getSearchEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Each edit goes through the adapter's filter, which reaches
				// runQueryOnBackgroundThread and then restarts the loader.
				mAdapter.getFilter().filter(s.toString());

			}
		});

		
		return v;
	}
	
	private EditText getSearchEditText(){
		return (EditText)v.findViewById(R.id.searchCountryEditText);
	}
	
	/**
	 * The title bar must be removed here, because requestFeature fails once the window's content
	 * has been added.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// no title bar
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}


	@Override
	public void onStart() {
		super.onStart();
		Dialog d = getDialog();
		if (d != null) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int x = size.x;
			int y = size.y;
		}
	}
	



	/**
	 * Both branches sort by country_name in ascending order. Only a Bundle that contains the
	 * search key adds a filter.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl=null;
		if (args != null && args.containsKey("BUNDLE_SEARCH_PARAM")) {
			String searchQuery = args.getString("BUNDLE_SEARCH_PARAM");

			String searchString = "country_name"
					+ " LIKE ? ";

			// The search text is a bound argument wrapped in wildcards: "ind" gives "%ind%", which
			// matches any name containing it, and an empty search gives "%%", which matches every
			// row.
			String[] selectionArgs = new String[] { "%" + searchQuery
					+ "%" };

			String sortOrder = "country_name"
					+ " ASC";
			cl = new CursorLoader(
					getActivity(), DBConstant.COUNTRY_REQUEST_URI,
					null, searchString, selectionArgs, sortOrder);
		} else {

			String sortOrder = "country_name"
					+ " ASC";
			cl = new CursorLoader(
					getActivity(), DBConstant.COUNTRY_REQUEST_URI,
					null, null, null, sortOrder);

		}

		return cl;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The displayed rows are replaced by the new cursor from this load.
		mAdapter.changeCursor(cursor);

		cursor.getCount();

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		mAdapter.swapCursor(null);
	}


	public class CountryAdapter extends CursorRecyclerViewAdapter<CountryAdapter.CountryItem> {

		/**
		 * Adapter positions marked by toggleSelection. A position is present only while it is
		 * selected.
		 */
		private SparseBooleanArray selectedItems;

		public CountryAdapter(Cursor cursor) {
			super(cursor);

			selectedItems = new SparseBooleanArray();
		}

		@Override
		public CountryItem onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.country_fragment_item, parent, false);
			return new CountryItem(itemView);

		}

		public void remove(int position) {
			notifyItemRemoved(position);
		}

		/**
		 * The first call marks a position and a second call unmarks it. Only that row is rebound.
		 */
		public void toggleSelection(int pos) {
			if (selectedItems.get(pos, false)) {
				selectedItems.delete(pos);
			} else {
				selectedItems.put(pos, true);
			}
			notifyItemChanged(pos);
		}

		public void clearSelections() {

			// The full redraw happens only when something was selected.
			if (getSelectedItemCount() > 0) {
				selectedItems.clear();
				notifyDataSetChanged();
			}
		}

		public int getSelectedItemCount() {
			return selectedItems.size();
		}

		/**
		 * Positions come back in ascending order, since SparseBooleanArray keeps its keys sorted.
		 */
		public List<Integer> getSelectedItems() {
			List<Integer> items = new ArrayList<Integer>(selectedItems.size());
			for (int i = 0; i < selectedItems.size(); i++) {
				items.add(selectedItems.keyAt(i));
			}
			return items;
		}

	
		@Override
		public void onBindViewHolderCursor(CountryItem holder, Cursor cursor,
				int position) {

			
			// Name and code are copied from the current cursor row now, because the cursor will
			// have moved by the time the listener runs.
			final String name =cursor.getString(cursor.getColumnIndex("country_name"));
			
			final String code =cursor.getString(cursor.getColumnIndex("country_code"));

			holder.name.setText(name);
			
			// The click goes on the row container, so a tap anywhere in the row picks that
			// country.
			holder.holder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent i=new Intent().putExtra("country",name).putExtra("country_code",code);
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
					dismiss();
				}
			});
		}
		/**
		 * The filter's own cursor comes from super; the rows on screen come from the loader
		 * restarted below.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {

			// The loader belongs to the UI thread, so the search restarts it there.
			v.post(new Runnable() {
				@Override
				public void run() {
					initSearchLoader(constraint.toString());
				}
			});
			return super.runQueryOnBackgroundThread(constraint);

		}

		/**
		 * Restarting id 200 with the search Bundle discards the old query. onCreateLoader then
		 * takes its LIKE branch, and onLoadFinished swaps in the result.
		 */
		private void initSearchLoader(String searchQuery) {

			Bundle args = new Bundle();
			args.putString("BUNDLE_SEARCH_PARAM", searchQuery);
			getLoaderManager().restartLoader(200, args,
					CountrySelectionDialoge.this);
		}
        public class CountryItem extends RecyclerView.ViewHolder {

			
			private TextView name;

			private RelativeLayout holder;

			public CountryItem(View itemView) {

				super(itemView);
				name = (TextView) itemView.findViewById(R.id.countryname);
				holder=(RelativeLayout)itemView.findViewById(R.id.holder);

			}

		}
		
		
	}

}
