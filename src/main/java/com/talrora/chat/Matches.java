/*
 * Lists matched users in a RecyclerView whose rows come only from a CursorLoader (id 102) on the
 * local matches provider URI, with the sort order or first-name filter chosen by the Bundle passed
 * to that loader. A network query for matches is started on first load, on swipe refresh and when
 * scrolling reaches the list end; its listener only manages progress indicators, errors and the
 * walkthrough overlay. Typing in the search view goes through the adapter's filter, which restarts
 * loader 102 with a search key, while the sort popup restarts it with a sort key. Tapping a row
 * reads that row from the adapter's cursor and opens a Profile fragment.
 */
package com.talrora.chat;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.account.Profile;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.customviews.EndlessRecyclerOnScrollListener;
import com.talrora.customviews.RecyclerItemClickListener;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.util.AES256Cipher;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.URIUtil;
import com.talrora.util.Util;
import com.talrora.vo.MatchesDataDocs;
import com.talrora.vo.MatchesDataResponse;
import com.talrora.vo.Response;

import java.util.ArrayList;

import org.apache.commons.httpclient.URIException;

/*
 * This Matches class is Used to list out all 
 * the matches using RecyclerView to view 
 * and has infinite scroll to load more data when reaches end
 * using searchView to filter 
 * and onClick view children operations
 */
public class Matches extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, ChatConstants {

	/**
	 * Starts with no cursor and receives one in onLoadFinished; refresh reads its item count and
	 * row clicks read its cursor, so both depend on the loader having delivered data.
	 */
	private CustomMatchesAdapter matchesAdapter;
    /**
     * Root of the inflated layout; every view helper below looks up from it on each call, so none
     * of them may run before onCreateView assigns it.
     */
    private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.matches, container, false);

		// Must follow the inflate, because initView and the helpers it calls read the view field.
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    protected boolean showUpButton() {
        return false;
    }

	/**
	 * Sets the layout manager, starts the first network fetch, attaches an empty adapter, then
	 * starts loader 102 with percentage sorting so the initial list is ordered by
	 * matches_percentage descending.
	 */
	private void initView() {
		setHasOptionsMenu(true);

		setToolbarTitle("Matches");

		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity);

		getRecyclerView().setLayoutManager(linearLayoutManager);

		invokeSearchQueryMatches(START_PAGE, END_PAGE, MATCHES_INIT_LOAD);

		// A null cursor keeps the list empty until onLoadFinished hands over real rows.
		matchesAdapter = new CustomMatchesAdapter(null);
		getRecyclerView().setAdapter(matchesAdapter);
		matchesAdapter.notifyDataSetChanged();

		Bundle percentageSortBundle = new Bundle();
		percentageSortBundle.putString("sortBy", "percentageSortBundle");

		getLoaderManager().initLoader(102, percentageSortBundle, this);

		// While the walkthrough overlay is visible, a tap only hides it and stores "false" in the
		// walkthrough preference; the profile opens only on a tap made after that.
		getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
			public void onItemClick(View view, int position) {
				if (((HomeContainer) baseActivity).getWalkThroughRelative().getVisibility() == View.VISIBLE){
					PreferenceUtil.setWalkThrough(baseActivity,"false");
					((HomeContainer) baseActivity).getWalkThroughRelative().setVisibility(View.GONE);
				}else {
					initiateProfileView(position);
				}
			}
		}));
        ((HomeContainer) baseActivity).getWalkThroughRelative().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((HomeContainer) baseActivity).getWalkThroughRelative().setVisibility(View.GONE);
                PreferenceUtil.setWalkThrough(baseActivity,"false");
                return true;
            }
        });

		getSwipeContainer().setColorScheme(R.color.brand_color);
		getSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				int startPage = START_PAGE;
				// A refresh re-requests from the start as many rows as the adapter currently
				// holds, and at least the first page, so an empty list can fill.
				int endPage = Math.max(matchesAdapter.getItemCount(), END_PAGE);

				invokeSearchQueryMatches(startPage, endPage, MATCHES_REFRESH);

			}
		});

		// The listener works from the same layout manager the list uses, so its page count follows
		// the rows actually shown.
		getRecyclerView().setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

			@Override
			public void onLoadMore(int current_Page) {
				// startPage fills the <startValue> placeholder and endPage fills <rowsValue>, so
				// endPage is a row count, not a last page. Page n of 30 rows starts at row
				// (n - 1) * 30. For example, page 3 requests start 60 with 30 rows.
				invokeSearchQueryMatches((current_Page - 1) * 30, 30, MATCHES_PAGINATION);
			}
		});


	}

	/**
	 * The sort item only opens the popup; the event is still passed to the superclass, so its
	 * result decides what is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_sort:
			showPopup();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The popup is anchored to the sort action's view; each choice restarts loader 102 with a
	 * sortBy value that onCreateLoader turns into an ORDER BY clause and a header text, dropping
	 * any search filter in force.
	 */
	public void showPopup() {

		View menuItemView = getActivity().findViewById(R.id.action_sort);

		PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
		MenuInflater inflate = popup.getMenuInflater();
		inflate.inflate(R.menu.popup_menu_matches, popup.getMenu());
		popup.show();

		// The listener can be attached after show() because menu clicks arrive later on the main
		// thread.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.action_name_sort:
					Bundle nameSortBundle = new Bundle();
					nameSortBundle.putString("sortBy", "nameSortBundle");
					getLoaderManager().restartLoader(102, nameSortBundle, Matches.this);
					break;
				case R.id.action_age_sort:
					Bundle ageSortBundle = new Bundle();
					ageSortBundle.putString("sortBy", "ageSortBundle");
					getLoaderManager().restartLoader(102, ageSortBundle, Matches.this);
					break;
				case R.id.action_nearyby_sort:
					Bundle distSortBundle = new Bundle();
					distSortBundle.putString("sortBy", "distSortBundle");
					getLoaderManager().restartLoader(102, distSortBundle, Matches.this);
					break;
				case R.id.action_book_mark:
					Bundle bookMarkSortBundle = new Bundle();
					bookMarkSortBundle.putString("sortBy", "bookMarkBundle");
					getLoaderManager().restartLoader(102, bookMarkSortBundle, Matches.this);
					break;
				case R.id.action_match_percentage:
					Bundle percentageSortBundle = new Bundle();
					percentageSortBundle.putString("sortBy", "percentageSortBundle");
					getLoaderManager().restartLoader(102, percentageSortBundle, Matches.this);
					break;
				case R.id.action_match_heart:
					Bundle heartSortBundle = new Bundle();
					heartSortBundle.putString("sortBy", "heartSortBundle");
					getLoaderManager().restartLoader(102, heartSortBundle, Matches.this);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Opens the profile for the tapped row using email, bookmark flag and match percentage read
	 * from the adapter's current cursor.
	 */
	private void initiateProfileView(int position) {
		Profile profile = new Profile();
		Bundle bundle = new Bundle();
		Cursor cursor = matchesAdapter.getCursor();

		float property_count;
		// A position outside the cursor makes moveToPosition return false, so nothing opens.
		if (cursor.moveToPosition(position)) {

			String username = cursor.getString(cursor.getColumnIndex("matches_user_email"));
            String bookmarkStatus = cursor.getString(cursor.getColumnIndex("matches_user_bookmarked"));
            String matchesPercent = cursor.getString(cursor.getColumnIndex("matches_percentage"));
            String propertyIdCount = PreferenceUtil.getPropertyCount(baseActivity);

			// When a property count is stored, the raw percentage value is turned into a share of
			// it: for example 6 / 8 = 0.75, rounded from 75 to "75"; with a null, empty or "0"
			// count the raw value is passed unchanged.
			if (propertyIdCount != null && !propertyIdCount.equals("0") && !propertyIdCount.isEmpty()){
                property_count = Float.parseFloat(matchesPercent)/Float.parseFloat(propertyIdCount);
                matchesPercent = String.valueOf(Math.round(property_count*100));
            }
            bundle.putString("button_action", "connect");
            bundle.putString("username", username);
            bundle.putString("bookmark", bookmarkStatus);
			bundle.putString("matches_percentage", matchesPercent);
			profile.setArguments(bundle);
            baseActivity.startFragmentWithoutAnimation(profile, "Matches", true);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_sort, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// Without a submit button, filtering is driven only by text changes.
		searchView.setSubmitButtonEnabled(false);
		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Returning true marks submit as handled, so the keyboard action does nothing further.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		return true;
	}

	// Autocompleting query results
	@Override
	public boolean onQueryTextChange(String newText) {
		// The filter ends in runQueryOnBackgroundThread, which restarts the loader instead of
		// returning a cursor.
		matchesAdapter.getFilter().filter(newText);
		return true;
	}

	/**
	 * A SearchKey takes priority over sortBy: it gives a prefix match on first name with no
	 * ordering, e.g. "Jo" becomes "Jo%". Otherwise sortBy picks the ORDER BY; an unknown value
	 * leaves sort null and the header on the name text. A null bundle queries all rows unsorted.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		String sort = null;

		String[] selectionArgs = null;

		String selection = null;

		if (bundle != null) {

			if (bundle.containsKey("SearchKey")) {
				selection = "matches_user_firstname LIKE ? ";
				selectionArgs = new String[] { bundle.getString("SearchKey") + "%" };

			} else {
				String matchesBy = getString(R.string.matches_header_name);
				String sortBy = bundle.getString("sortBy");

				if (sortBy.equals("nameSortBundle")) {
					sort = "matches_user_firstname ASC ";
					matchesBy = getString(R.string.matches_header_name);
				} else if (sortBy.equals("ageSortBundle")) {
					sort = "matches_user_age ASC ";
					matchesBy = getString(R.string.matches_header_age);
				} else if (sortBy.equals("distSortBundle")) {
					sort = "matches_user_distance ASC ";
					matchesBy = getString(R.string.matches_header_near_by);
				} else if (sortBy.equals("percentageSortBundle")) {
					sort = "matches_percentage DESC ";
					matchesBy = getString(R.string.matches_header_percentage);
				} else if (sortBy.equals("heartSortBundle")) {
					sort = "matches_user_heartcount ASC ";
					matchesBy = getString(R.string.matches_header_heart_count);
				} else if (sortBy.equals("bookMarkBundle")) {
					sort = "matches_user_bookmarked DESC ";
					matchesBy = getString(R.string.matches_header_bookmark);
				}

				// The header is updated here, when the loader is created, not when its data
				// arrives.
				getMatchesBy().setText(matchesBy);
			}
		}

		return new CursorLoader(view.getContext(), DBConstant.MATCHES_USERS_URI, null, selection, selectionArgs, sort);
	}

	/**
	 * A null or empty result does not replace the adapter's cursor, so rows already bound stay in
	 * the adapter while the empty view is made visible.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (data != null && data.getCount() > 0) {
			matchesAdapter.changeCursor(data);
		}
		if (data == null || data.getCount() == 0) {
			getEmptyView().setVisibility(View.VISIBLE);
		} else
			getEmptyView().setVisibility(View.GONE);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so it holds no cursor once the loader is reset.
		matchesAdapter.swapCursor(null);
	}

	/**
	 * Each of these helpers calls findViewById on every use rather than caching the view.
	 */
	private SwipeRefreshLayout getSwipeContainer() {
		return (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
	}


	private TextView getMatchesBy() {
		return (TextView) view.findViewById(R.id.matches_header);
	}

	private RecyclerView getRecyclerView() {
		return (RecyclerView) view.findViewById(R.id.matches_recyclerView);
	}

	/**
	 * Looks up the image value for the avatar id through DBAdapter; if the lookup throws, the
	 * value stays empty and the returned URL is the avatar base URL alone.
	 */
	private String getAvatarUrl(String avatarImageId) {

		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		String imageValue = "";
		try {
			imageValue = dbAdapter.getMasterDataTypeValue("13", avatarImageId);
		} catch (Exception e) {

		}
		return PreferenceUtil.getAvatarBaseUrl(baseActivity) + imageValue;
	}

	private RelativeLayout getEmptyView() {
		return (RelativeLayout) view.findViewById(R.id.empty_view);
	}

	// Adapter class
	private class CustomMatchesAdapter extends CursorRecyclerViewAdapter<CustomMatchesAdapter.CustomViewHolder> {

		/**
		 * The cursor may be null, as initView passes at first.
		 */
		public CustomMatchesAdapter(Cursor cursor) {
			super(cursor);

		}


		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.matches_list_item, viewGroup, false);
			return new CustomViewHolder(view);
		}

		/**
		 * Builds every text of a row from the cursor's current row. Each of the four encrypted
		 * fields is decrypted in its own try, so a failure leaves only that field empty, and empty
		 * fields are then shown as the not_available string.
		 */
		@Override
		public void onBindViewHolderCursor(final CustomViewHolder viewHolder, Cursor cursor, int position) {

			AQuery aq = new AQuery(baseActivity);

			String imgPath = getAvatarUrl(cursor.getString(cursor.getColumnIndex("matches_user_avatar_image_id")));

            String firstName =  cursor.getString(cursor.getColumnIndex("matches_user_firstname"));
            String lastName = cursor.getString(cursor.getColumnIndex("matches_user_lastname"));
            String displayName = Util.getDisplayName(firstName,lastName);

			String user_gender= "";
			String user_cancer_stage="";
			String user_iam="";
			String user_primary_cancer = "";
			try {
				user_gender = AES256Cipher.decrypt("YOUR_PROFILE_CIPHER_KEY", cursor.getString(cursor.getColumnIndex("matches_user_gender")));
			} catch (Exception e ) {
				e.printStackTrace();
			}
			try {
				String [] split_cancer;
				String user_cancer_array = cursor.getString(cursor.getColumnIndex("matches_user_cancer_stage"));
				// A stage stored as "prefix::cipher" splits into exactly two parts and only the
				// second is decrypted; any other shape is decrypted whole.
				split_cancer = user_cancer_array.split("::");
				if (split_cancer.length == 2){
					user_cancer_stage = AES256Cipher.decrypt_profile("YOUR_PROFILE_CIPHER_KEY", split_cancer[1] );
				}else {
					user_cancer_stage = AES256Cipher.decrypt_profile("YOUR_PROFILE_CIPHER_KEY", user_cancer_array );
				}
			} catch (Exception e ) {
				e.printStackTrace();
			}
			try {
				user_iam = AES256Cipher.decrypt("YOUR_PROFILE_CIPHER_KEY", cursor.getString(cursor.getColumnIndex("matches_user_iam")));
			} catch (Exception e ) {
				e.printStackTrace();
			}
			try {
				user_primary_cancer = AES256Cipher.decrypt("YOUR_PROFILE_CIPHER_KEY", cursor.getString(cursor.getColumnIndex("matches_user_primarycancer")));
			} catch (Exception e ) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(user_primary_cancer))
                user_primary_cancer = getResources().getString(R.string.not_available);
			if (TextUtils.isEmpty(user_cancer_stage))
                user_cancer_stage = getResources().getString(R.string.not_available);
			if (TextUtils.isEmpty(user_iam))
                user_iam = getResources().getString(R.string.not_available);
			if (TextUtils.isEmpty(user_gender))
                user_gender = getResources().getString(R.string.not_available);

            String isLocationOn = cursor.getString(cursor.getColumnIndex("matches_is_location_on"));
            String locationString;
            // With matches_is_location_on null, the location is city and country joined by a
            // comma; otherwise the text of that column is shown as the location.
            if (isLocationOn == null){
                locationString = cursor.getString(cursor.getColumnIndex("matches_user_city"));
                String countryName = cursor.getString(cursor.getColumnIndex("matches_user_country"));
                locationString = locationString+","+countryName;
            } else {
                locationString=isLocationOn;
            }

			String user_age = cursor.getString(cursor.getColumnIndex("matches_user_age"));
			// Gives text such as "34 F | city,country" for the age, gender and location line.
			String age_gen = user_age +" "+user_gender + " | " + locationString;

            viewHolder.userId.setText(displayName);
			viewHolder.distance.setText(cursor.getString(cursor.getColumnIndex("matches_user_distance")));
			// The join date is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy" and put
			// after the join-date label.
			viewHolder.date.setText(getString(R.string.matches_join_date_txt)+ " " + Util.dateFormat(cursor.getString(cursor.getColumnIndex("matches_user_join_date")),"yyyy-MM-dd HH:mm:ss","MM/dd/yyyy"));
			viewHolder.ageGenderLocation.setText(age_gen);
			viewHolder.heartCount.setText(cursor.getString(cursor.getColumnIndex("matches_user_heartcount")));
			viewHolder.cancerStageAndType.setText(user_primary_cancer + " | " + user_cancer_stage);
			viewHolder.patientAndSurviours.setText(user_iam);
			ILog.i("matches percentage", cursor.getString(cursor.getColumnIndex("matches_percentage")));
			float property_count;


            String matchesPercent = cursor.getString(cursor.getColumnIndex("matches_percentage"));
            String propertyIdCount = PreferenceUtil.getPropertyCount(baseActivity);

            // Same rescaling as initiateProfileView, so the list and the opened profile show the
            // same percentage.
            if (propertyIdCount != null && !propertyIdCount.equals("0") && !propertyIdCount.isEmpty()){
                property_count = Float.parseFloat(matchesPercent)/Float.parseFloat(propertyIdCount);
                matchesPercent = String.valueOf(Math.round(property_count*100));
            }

            viewHolder.matchesPercentage.setText(matchesPercent+ " %");
            // Converts 65 dp to pixels for the current density; at density 2.0 this is 130 px,
            // used for both the request size and the square scaling.
            final int avatar_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());

			(aq.id(viewHolder.avatarPic)).image(imgPath, true, true, avatar_size, R.drawable.ic_avatar5, new BitmapAjaxCallback() {

                // Only a non-null bitmap replaces the image, scaled to an avatar_size square.
                @Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                    if (bm != null) {
                        viewHolder.avatarPic.setImageBitmap(Bitmap.createScaledBitmap(bm, avatar_size, avatar_size, true));
					}

                }
			});

			// The status dot is green only when matches_user_status equals "Online" ignoring case;
			// null or any other value gives grey.
			if (cursor.getString(cursor.getColumnIndex("matches_user_status")) != null && cursor.getString(cursor.getColumnIndex("matches_user_status")).equalsIgnoreCase("Online")) {
				// mutate() gives this view its own drawable state, so recoloring one row's dot
				// does not change dots in other rows that share the same background.
				GradientDrawable shapeDrawable = (GradientDrawable) viewHolder.status.getBackground().mutate();
				shapeDrawable.setColor(getResources().getColor(R.color.online));
				shapeDrawable.invalidateSelf();

			} else {
				GradientDrawable shapeDrawable = (GradientDrawable) viewHolder.status.getBackground().mutate();
				shapeDrawable.setColor(getResources().getColor(R.color.grey_light));
				shapeDrawable.invalidateSelf();
			}

            // A bookmark value of "y", in either case, shows the ticked icon; any other value
            // shows the plain one.
            if (cursor.getString(cursor.getColumnIndex("matches_user_bookmarked")).equalsIgnoreCase("y")) {
				viewHolder.bookMark.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_tick));
			} else {
				viewHolder.bookMark.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark));
			}

		}

		/**
		 * Returns null because results reach the adapter through the restarted loader, not through
		 * the filter; an empty search text gives the pattern "%", which matches every non-null
		 * first name.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

			final Bundle bundle = new Bundle();

			bundle.putString("SearchKey", constraint.toString());

			// The loader manager is used on the main thread only.
			baseActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLoaderManager().restartLoader(102, bundle, Matches.this);
				}
			});
			return null;
		}


		/**
		 * Looks up the row's child views once when a row is inflated. patientSurviour and
		 * patientAndSurviours both hold the view with id patient_surviour, and bind writes the
		 * I-am text through the latter.
		 */
		public class CustomViewHolder extends RecyclerView.ViewHolder {

			private ImageView avatarPic,bookMark;
			private TextView userId, distance,date,ageGenderLocation,heartCount,cancerStageAndType,patientAndSurviours,matchesPercentage,patientSurviour;
            private View status;

			public CustomViewHolder(View itemView) {

                super(itemView);

				avatarPic = (ImageView) itemView.findViewById(R.id.profile_pic);
				userId = (TextView) itemView.findViewById(R.id.userid);
                patientSurviour = (TextView) itemView.findViewById(R.id.patient_surviour);
                date = (TextView) itemView.findViewById(R.id.date);
                heartCount = (TextView) itemView.findViewById(R.id.heart_count);
                status = itemView.findViewById(R.id.matches_status);
                ageGenderLocation = (TextView) itemView.findViewById(R.id.gender_age);
				cancerStageAndType = (TextView) itemView.findViewById(R.id.cancer_stage_and_type);
                patientAndSurviours = (TextView) itemView.findViewById(R.id.patient_surviour);
				matchesPercentage = (TextView) itemView.findViewById(R.id.matches_percentage);
				bookMark = (ImageView) itemView.findViewById(R.id.book_mark);
				distance = (TextView) itemView.findViewById(R.id.dist);

			}
		}

	}

    /**
     * The response only decides whether to show the walkthrough overlay: it appears when at least
     * one match came back and the walkthrough preference is still empty, which dismissing the
     * overlay prevents by storing "false".
     */
    private void processMatchesResponse(MatchesDataResponse response)
    {
        ArrayList<MatchesDataDocs> matchesDataDoc = response.matchDocs;
        if (matchesDataDoc.size() != 0){
            if (TextUtils.isEmpty(PreferenceUtil.getWalkThrough(baseActivity))) {
                ((HomeContainer) baseActivity).getWalkThroughRelative().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onTaskBegin must run before onTaskComplete, because progress is assigned only there.
     */
    public class GetMatchesTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener
    {
        private RelativeLayout progress;
        @Override
        public void onTaskBegin(int taskid)
        {
            super.onTaskBegin(taskid);
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            // During a swipe refresh the refresh spinner is already visible, so the full progress
            // layout stays hidden.
            if (getSwipeContainer().isRefreshing())
                progress.setVisibility(View.GONE);
            else
                progress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTaskComplete(TalroraAsyncTask task, Object[] params, int taskid, boolean status, Object response)
        {
            String msg = "";
            progress.setVisibility(View.GONE);
            // Stops the refresh spinner after every task, whether it succeeded or failed.
            getSwipeContainer().setRefreshing(false);
            if (status)
            {
                switch (taskid)
                {
                    case TalroraAsyncTask.TASK_MATCHED_QUERY:
                    	processMatchesResponse((MatchesDataResponse) response);
                        break;
                }
            }
            else
            {
                // On failure the response is read as a Response to get the server's error message
                // for the toast.
                msg = ((Response) response).serverErrorMessage;
                showErrorToast(msg);
            }

        }
    }
    /**
     * Fills the stored search query template: the server placeholder is replaced with the host,
     * <startValue> with startPage and <rowsValue> with endPage, so start 60 and 30 rows put "60"
     * and "30" there. With no stored query the url stays null; if encoding fails the unencoded url
     * is kept.
     */
    private void invokeSearchQueryMatches(int startPage, int endPage, int queryType) {

        String searchQueryForMatches = PreferenceUtil.getSearchQuery(baseActivity);

        String url = null;

        if(searchQueryForMatches!=null){

            url = searchQueryForMatches.replace("https://<server>:<port>", "https://mobile.peerchat.example:443").replace("<startValue>", startPage + "").replace("<rowsValue>",endPage+"");
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
                e.printStackTrace();
            }

        }

        TalroraAsyncTask getMatchesAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_MATCHED_QUERY, new GetMatchesTaskListener());
        // The thread pool executor lets this fetch run alongside other tasks; the url and
        // queryType are the task's parameters.
        getMatchesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, queryType);


    }

	/**
	 * Loader 102 is destroyed before the view goes away, so no loader callback reaches a view that
	 * is no longer attached.
	 */
	@Override
	public void onDestroyView() {
		getLoaderManager().destroyLoader(102);
		super.onDestroyView();
	}
}
