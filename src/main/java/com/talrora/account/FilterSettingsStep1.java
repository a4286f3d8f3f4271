package com.talrora.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.authentication.AuthAsyncTask;
import com.talrora.customviews.RangeSeekBar;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.Response;

/**
 * The Class FilterSettingsStep1.
 * <p>
 * This fragment is used for the step1 filtering settings
 */
public class FilterSettingsStep1 extends BaseFragment implements View.OnClickListener {

    /**
     * The view.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.filter_settings1, container, false);
        // initView and every view getter use the view field, so it must be inflated first.
        initView();
        return view;
    }

    @Override
    protected boolean showUpButton() {
        // Only a user who has finished registration gets the drawer. Until then it is locked
        // closed and the up button is shown instead.
        if (PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            return false;
        } else {
            // If the user has not completed the registration stage, remove
            // menu drawer.
            baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return true;
        }
    }

    /**
     * Returns the next button
     *
     * @return the  next btn
     */
    private Button getNextBtn() {
        return (Button) view.findViewById(R.id.filter_btn_next);
    }

    /**
     * Initernal method to perform UI initialization.
     */
    private void initView() {
        setToolbarTitle("Filter Settings");
        if (PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            // In this path the stored settings are applied before the switch listeners below are
            // attached, so setChecked does not fire them. That is why setFilterView hides the
            // layouts itself for switches left off.
            loadInitialView();
        } else {
            // Get age & location layouts
            getAgeLayout().setVisibility(View.GONE);
            getLocationLayout().setVisibility(View.GONE);

            // Set age range seekbar
            addAgeSeekBar(13, 99);
            // Set location range seekbar
            addLocationSeekBar(10);
        }
        // Set click listener for next button
        getNextBtn().setOnClickListener(this);

        // Set check changed listeners on the switches
        getFilterAgeStatus().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            getAgeLayout().setVisibility(View.VISIBLE);
                        } else {
                            getAgeLayout().setVisibility(View.GONE);
                        }
                    }
                });

        getFilterLocationStatus().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            getLocationLayout().setVisibility(View.VISIBLE);
                        } else {
                            getLocationLayout().setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Internal method to set the initial view.
     */
    private void loadInitialView() {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try {
            FilterSettingsRequest filterSettingsRequest = dbAdapter.getFilterSettings();
            if (filterSettingsRequest == null) {
                // Nothing is stored locally yet, so the settings are fetched from the server.
                // processGetFilterSettingsResponse saves them and then draws the view.
                invokeGetFilterSettingsTask();
            } else {
                setFilterView();
            }
        } catch (Exception e) {
            ILog.e("Error getting filter settings");
        }
    }

    /**
     * Internal method to set the filter view.
     */
    private void setFilterView() {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try {
            // Get filter settings from the database
            FilterSettingsRequest filterSettingsRequest = dbAdapter.getFilterSettings();
            if (filterSettingsRequest != null) {
                // Set some of the filter switches as per the data in
                // the database.
                ILog.i("Patient filter", filterSettingsRequest.patients);
                // The switch is on only when the stored value equals the code that
                // initFilterSettings sends for a checked switch. An empty string leaves it off.
                if (filterSettingsRequest.patients != null
                        && filterSettingsRequest.patients
                        .equalsIgnoreCase("24")) {
                    getFilterPatientStatus().setChecked(true);
                }
                // Same rule as patients, with the caregivers code.
                if (filterSettingsRequest.caregivers != null
                        && filterSettingsRequest.caregivers
                        .equalsIgnoreCase("25")) {
                    getFilterCaregiversStatus().setChecked(true);
                }
                if (filterSettingsRequest.filterByLocation != null
                        && filterSettingsRequest.filterByLocation
                        .equalsIgnoreCase("y")) {
                    getFilterLocationStatus().setChecked(true);
                } else {
                    // Set location layout hidden.
                    getLocationLayout().setVisibility(View.GONE);
                }
                if (filterSettingsRequest.filterByAge != null
                        && filterSettingsRequest.filterByAge
                        .equalsIgnoreCase("y")) {
                    getFilterAgeStatus().setChecked(true);
                } else {
                    // Set age layout hidden.
                    getAgeLayout().setVisibility(View.GONE);
                }

                // Set age range seekbar
                if (filterSettingsRequest.lowerAgeLimit != null
                        && filterSettingsRequest.upperAgeLimit != null) {
                    addAgeSeekBar(getIntValue(filterSettingsRequest.lowerAgeLimit),
                            getIntValue(filterSettingsRequest.upperAgeLimit));
                } else {
                    addAgeSeekBar(13, 99);
                }

                // Set location range seekbar. "Unlimited" is saved as an empty distance.
                if (!TextUtils.isEmpty(filterSettingsRequest.distance)) {
                    addLocationSeekBar(getIntValue(filterSettingsRequest.distance));
                } else if (filterSettingsRequest.filterByLocation
                        .equalsIgnoreCase("n")) {
                    addLocationSeekBar(300);
                } else {
                    addLocationSeekBar(10);
                }
            }
        } catch (Exception e) {
            // Set age range seekbar
            addAgeSeekBar(13, 99);

            // Set location range seekbar
            addLocationSeekBar(10);
            ILog.e("Error getting filter settings");
        }
    }

    /**
     * Get the int value from string.
     *
     * @param value the value
     * @return the int value
     */
    private int getIntValue(String value) {
        // Throws NumberFormatException on a non-numeric string; setFilterView passes an empty
        // distance ("Unlimited") on as 300 instead.
        return Integer.parseInt(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_btn_next:
                initFilterSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Internal method to initialize & invoke filter settings task
     */
    private void initFilterSettings() {
        // Set next button to un-clickable state
        getNextBtn().setClickable(false);
        FilterSettingsRequest filterSettingsRequest = new FilterSettingsRequest();
        filterSettingsRequest.userName = PreferenceUtil.getUsername(baseActivity);
        filterSettingsRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);

        // Before registration completes, the request reports the "Filter 1" stage, matching the
        // status that processFilterSettingsResponse stores.
        if (PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            filterSettingsRequest.regStatusName = "Reg Completed";
        } else {
            filterSettingsRequest.regStatusName = "Filter 1";
        }

        // A checked switch sends its code, and an unchecked one sends an empty string, which
        // setFilterView reads back as off.
        if (getFilterPatientStatus().isChecked()) {
            filterSettingsRequest.patients = "24";
        } else {
            filterSettingsRequest.patients = "";
        }

        if (getFilterCaregiversStatus().isChecked()) {
            filterSettingsRequest.caregivers = "25";
        } else {
            filterSettingsRequest.caregivers = "";
        }

        // If age status is "ON"
        if (getFilterAgeStatus().isChecked()) {
            // Send flag as true.
            filterSettingsRequest.filterByAge = "y";
        } else {
            filterSettingsRequest.filterByAge = "n";
        }

        // If location status is "ON"
        if (getFilterLocationStatus().isChecked()) {
            // Send flag as true.
            filterSettingsRequest.filterByLocation = "y";
        } else {
            filterSettingsRequest.filterByLocation = "n";
        }

        // Get distance from the text view
        String[] distance = getLocationRangeTxt().getText().toString().trim().split(" ");
        ILog.i("Distance 1", distance[0]);

        // Get distance & set distance range.
        String distanceMax = distance[0];
        // If value is unlimited, send an empty distance and set
        // ByLocation flag as false
        if (distance[0].equalsIgnoreCase("Unlimited")) {
            distanceMax = "";
            filterSettingsRequest.filterByLocation = "n";
        }
        ILog.i("Distance 2", distanceMax);
        filterSettingsRequest.distance = distanceMax;
        ILog.i("Distance 3", filterSettingsRequest.distance);
        // Get Age range from seekbar.
        String[] maxMin = getAgeRangeTxt().getText().toString().trim().split("-");
        filterSettingsRequest.lowerAgeLimit = maxMin[0];
        filterSettingsRequest.upperAgeLimit = maxMin[1];

        // Set search query saved in preferences.
        filterSettingsRequest.searchQryString = PreferenceUtil.getSearchQuery(baseActivity);
        invokeFilterSettingsTask(filterSettingsRequest);
    }

    /**
     * Internal method to invoke get filter settings task
     */
    private void invokeGetFilterSettingsTask() {
        String username = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        // Source 7 is routed to processGetFilterSettingsResponse by FilterSettingsTaskListener.
        TalroraAsyncTask getFilterSettingsTask = new TalroraAsyncTask(baseActivity,
                7, new FilterSettingsTaskListener());

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        getFilterSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username,
                sessionKey);

    }

    /**
     * Internal method to invoke filter settings task
     *
     * @param filterSettingsRequest
     */
    private void invokeFilterSettingsTask(FilterSettingsRequest filterSettingsRequest) {
        // Source 4 is routed to processFilterSettingsResponse by FilterSettingsTaskListener.
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity,
                4, new FilterSettingsTaskListener());

        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filterSettingsRequest);
    }

    /**
     * Get the view for patient filter status
     *
     * @return the filter patient status
     */
    private SwitchCompat getFilterPatientStatus() {
        return (SwitchCompat) view.findViewById(R.id.patients_status);
    }

    /**
     * Get the view for caregiver filter status
     *
     * @return the filter caregivers status
     */
    private SwitchCompat getFilterCaregiversStatus() {
        return (SwitchCompat) view.findViewById(R.id.caregivers_status);
    }

    /**
     * Get the view for age filter status
     *
     * @return the filter age status
     */
    private SwitchCompat getFilterAgeStatus() {
        return (SwitchCompat) view.findViewById(R.id.filter_age_status);
    }

    /**
     * Get location filter status.
     *
     * @return the filter location status
     */
    private SwitchCompat getFilterLocationStatus() {
        return (SwitchCompat) view.findViewById(R.id.filter_location_status);
    }

    /**
     * Get the age range text.
     *
     * @return the age range txt
     */
    private TextView getAgeRangeTxt() {
        return (TextView) view.findViewById(R.id.age_range_value);
    }

    /**
     * Get the location range text.
     *
     * @return the location range txt
     */
    private TextView getLocationRangeTxt() {
        return (TextView) view.findViewById(R.id.location_range);
    }

    /**
     * Get the container linear layout for age seekbar
     *
     * @return the age container
     */
    private LinearLayout getAgeContainer() {
        return (LinearLayout) view.findViewById(R.id.age_seekbar);
    }

    /**
     * Get the  container linear layout for location seekbar
     *
     * @return the location container
     */
    private LinearLayout getLocationContainer() {
        return (LinearLayout) view.findViewById(R.id.location_seekbar);
    }

    /**
     * Get relative layout for location
     *
     * @return the location layout
     */
    private RelativeLayout getLocationLayout() {
        return (RelativeLayout) view.findViewById(R.id.location_range_layout);
    }

    /**
     * Get relative layout for age
     *
     * @return the age layout
     */
    private RelativeLayout getAgeLayout() {
        return (RelativeLayout) view.findViewById(R.id.age_range_layout);
    }

    /**
     * Internal method to add the seekbar for age
     *
     * @param min the min
     * @param max the max
     */
    private void addAgeSeekBar(int min, int max) {
        // Add age seekbar,
        RangeSeekBar<Integer> ageSeekBar = new RangeSeekBar<>(13, 99, baseActivity);
        ageSeekBar.setSelectedMinValue(min);
        ageSeekBar.setSelectedMaxValue(max);
        getAgeRangeTxt().setText(
                String.valueOf(ageSeekBar.getSelectedMinValue()) + "-"
                        + String.valueOf(ageSeekBar.getSelectedMaxValue()));
        ageSeekBar.setNotifyWhileDragging(true);

        // Set on change listener for when age seekbar values are changed.
        ageSeekBar
                .setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
                                                            Integer maxValue) {
                        getAgeRangeTxt().setText(minValue + "-" + maxValue);
                    }
                });
        // Each call appends a new bar to the container, so it must run once per view.
        getAgeContainer().addView(ageSeekBar);
    }

    /**
     * Internal method to add the seekbar for location
     *
     * @param min the min
     */
    private void addLocationSeekBar(int min) {
        // Add location seekbar
        RangeSeekBar<Integer> locationSeekBar = new RangeSeekBar<>(1, 300, baseActivity, false);
        locationSeekBar.setSelectedMinValue(min);

        String maxValue;
        // If min value is >250 set max value as "Unlimited"
        if (locationSeekBar.getSelectedMinValue() > 250) {
            maxValue = "Unlimited";
        } else {
            // Set max value as per the min value.
            maxValue = String.valueOf(locationSeekBar.getSelectedMinValue()) + " Miles";
        }

        getLocationRangeTxt().setText(maxValue);
        locationSeekBar.setNotifyWhileDragging(true);

        // Set on change listener for when location seekbar values are changed.
        locationSeekBar
                .setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
                                                            Integer maxValue) {
                        String distance;
                        // If min value is >250 set max value as "Unlimited"
                        if (minValue > 250) {
                            distance = "Unlimited";
                        } else {
                            // Set max value as per the min value.
                            distance = minValue + " Miles";
                        }
                        getLocationRangeTxt().setText(distance);
                    }
                });
        // Each call appends a new bar to the container, so it must run once per view.
        getLocationContainer().addView(locationSeekBar);
    }

    /**
     * Internal method to process filter settings response
     *
     * @param filterSettingsRequest
     */
    private void processFilterSettingsResponse(FilterSettingsRequest filterSettingsRequest) {
        boolean isAddToBackStack = true;
        // The query from the response replaces the saved one before the database copy is updated.
        PreferenceUtil.setSearchQuery(baseActivity, filterSettingsRequest.searchQryString);
        // Update database from filter settings response object
        updateDb(filterSettingsRequest);

        // During registration, step 2 is not added to the back stack, so Back does not return to
        // this step. Once registration is complete, it is.
        if (!PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            // Set registration status as "Filter 1"
            PreferenceUtil.setRegistrationStatus(baseActivity, "Filter 1");
            isAddToBackStack = false;
        }

        // The count from the response is stored before moving to step 2.
        PreferenceUtil.setPropertyCount(baseActivity, filterSettingsRequest.propertyIdCount);

        // Start filter settings 2 fragment
        baseActivity.startFragmentWithoutAnimation(new FilterSettingsStep2(), "Filter Setting1",
                isAddToBackStack);

    }

    /**
     * Internal method to process the get filter settings response
     *
     * @param filterSettingsRequest
     */
    private void processGetFilterSettingsResponse(FilterSettingsRequest filterSettingsRequest) {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try {
            // Insert filter settings to DB
            dbAdapter.saveFilterSettings(filterSettingsRequest);
            // Set filter view painting the fetched data
            setFilterView();
        } catch (Exception e) {
            ILog.e("Failed to insert in db");
        }

        // Compare the local master data version & master data version in response
        // string
        String currentMasterDataVersion = PreferenceUtil.getMasterDataVersion(baseActivity);
        String retreivedMasterDataVersion = filterSettingsRequest.masterDataVersion;
        // If version in response is different from the version saved in
        // shared preferences, invoke master data task.
        if (!currentMasterDataVersion.equals(retreivedMasterDataVersion)) {
            invokeMasterDataTask();
        }
    }

    /**
     * Internal method to update database
     *
     * @param filterSettingsRequest
     */
    private void updateDb(FilterSettingsRequest filterSettingsRequest) {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try {
            // Only the filter fields are overwritten. Any other stored columns keep their values,
            // and a new object is created only when nothing is stored yet.
            FilterSettingsRequest retrievedDataFromDB = dbAdapter.getFilterSettings();
            if (retrievedDataFromDB == null) {
                retrievedDataFromDB = new FilterSettingsRequest();
            }
            retrievedDataFromDB.patients = filterSettingsRequest.patients;
            retrievedDataFromDB.caregivers = filterSettingsRequest.caregivers;
            retrievedDataFromDB.filterByAge = filterSettingsRequest.filterByAge;
            retrievedDataFromDB.upperAgeLimit = filterSettingsRequest.upperAgeLimit;
            retrievedDataFromDB.lowerAgeLimit = filterSettingsRequest.lowerAgeLimit;
            retrievedDataFromDB.filterByLocation = filterSettingsRequest.filterByLocation;
            retrievedDataFromDB.distance = filterSettingsRequest.distance;
            retrievedDataFromDB.searchQryString = filterSettingsRequest.searchQryString;
            ILog.i("QUERY String" + filterSettingsRequest.searchQryString);
            ILog.i("distance" + retrievedDataFromDB.distance);
            ILog.i("filterByLocation " + retrievedDataFromDB.filterByLocation);
            // Save filter settings to the data base.
            dbAdapter.saveFilterSettings(retrievedDataFromDB);
        } catch (Exception e) {
            ILog.e("Error getting filter settings " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Internal method to invoke the master data task
     */
    private void invokeMasterDataTask() {
        // Source 6 is the only one MasterDataTaskListener handles.
        AuthAsyncTask task = new AuthAsyncTask(baseActivity, AuthAsyncTask.TASK_MASTER_DATA_FETCH,
                new MasterDataTaskListener());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Internal method to process the master data response
     *
     * @param masterData the master data
     */
    private void processMasterDataResponse(MasterDataResponse masterData) {
        try {
            DBAdapter dbAdapter = new DBAdapter(baseActivity);
            dbAdapter.saveMasterData(masterData);
            // Save avatar base url in shared preferences
            PreferenceUtil.setAvatarBaseUrl(baseActivity, masterData.avatarImageUrl);
            // Recorded only once the master data is saved, so a failed save is fetched again.
            PreferenceUtil.setMasterDataVersion(baseActivity, masterData.masterDataVersion);
        } catch (Exception e) {
            e.printStackTrace();
            baseActivity.showErrorToast(getString(R.string.error_303));
        }

    }

    /**
     * The listener for AsyncTask callback of master data.
     */
    public class MasterDataTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener {
        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
        }

        @Override
        public void onTaskComplete(AuthAsyncTask authTask, Object[] params, int source,
                                   boolean isValid, Object result) {
            if (isValid) {
                switch (source) {
                    case AuthAsyncTask.TASK_MASTER_DATA_FETCH:
                        processMasterDataResponse((MasterDataResponse) result);
                        break;
                    default:
                        break;
                }
            } else {
                // On failure, result is expected to be a Response carrying the server message.
                String msg = ((Response) result).serverErrorMessage;
                baseActivity.showErrorToast(msg);
            }
        }
    }

    /**
     * Listener for AsyncTask Callback
     */
    public class FilterSettingsTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            // progress is assigned only here, and onTaskComplete assumes this callback has already
            // run.
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] params, int source,
                                   boolean isValid, Object result) {
            // Both the fetch (7) and the save (4) share this listener, so the button is re-enabled
            // for either.
            progress.setVisibility(View.GONE);
            // Set next button to clickable state
            getNextBtn().setClickable(true);
            if (isValid) {
                switch (source) {
                    case 4:
                        processFilterSettingsResponse((FilterSettingsRequest) result);
                        break;
                    case 7:
                        processGetFilterSettingsResponse((FilterSettingsRequest) result);
                        break;
                    default:
                        break;
                }
            } else {
                // On failure, result is expected to be a Response carrying the server message.
                String msg = ((Response) result).serverErrorMessage;
                showErrorToast(msg);
            }

        }
    }
}
