package com.talrora.account;

import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrora.activity.R;
import com.talrora.chat.Matches;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.Response;

/**
 * used for the filters settings screen
 *
 */
public class FilterSettingsStep2 extends BaseFragment implements View.OnClickListener
{
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.filter_settings2, container, false);
        initView();
        return view;
    }

    @Override
    protected boolean showUpButton() {
        if (!PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        return true;
    }

    private Button getDoneBtn()
    {
        return (Button) view.findViewById(R.id.filter_btn_done);
    }

    /**
     * initialize the view
     */
    private void initView()
    {
        setToolbarTitle("Filter Settings");
        if(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            loadInitialView();
        }
        getDoneBtn().setOnClickListener(this);
    }

    private void loadInitialView(){
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try
        {
            FilterSettingsRequest filterSettingsRequest = dbAdapter.getFilterSettings();
            if( filterSettingsRequest.myGender!=null && filterSettingsRequest.myGender.equalsIgnoreCase("y") )
                getFilterGenderStatus().setChecked(true);
            if( filterSettingsRequest.myRelationshipStatus!=null && filterSettingsRequest.myRelationshipStatus.equalsIgnoreCase("y") )
                getFilterRelationshipStatus().setChecked(true);
            if( filterSettingsRequest.myParentalStatus!=null && filterSettingsRequest.myParentalStatus.equalsIgnoreCase("y") )
                getFilterParentalStatus().setChecked(true);
            if( filterSettingsRequest.mySexualOrientation!=null && filterSettingsRequest.mySexualOrientation.equalsIgnoreCase("y") )
                getFilterSexualOrientationStatus().setChecked(true);
            if( filterSettingsRequest.myRace!=null && filterSettingsRequest.myRace.equalsIgnoreCase("y") )
                getFilterEthnicityStatus().setChecked(true);
            if( filterSettingsRequest.myCancerType!=null && filterSettingsRequest.myCancerType.equalsIgnoreCase("y") )
                getFilterCancerTypeStatus().setChecked(true);
            if( filterSettingsRequest.myCancerStage!=null && filterSettingsRequest.myCancerStage.equalsIgnoreCase("y") )
                getFilterCancerStageStatus().setChecked(true);
            if( filterSettingsRequest.myTreatmentStage!=null && filterSettingsRequest.myTreatmentStage.equalsIgnoreCase("y") )
                getFilterTreatmentStageStatus().setChecked(true);
            if( filterSettingsRequest.myTreatmentType!=null && filterSettingsRequest.myTreatmentType.equalsIgnoreCase("y") )
                getFilterTreatmentTypeStatus().setChecked(true);
            if( filterSettingsRequest.mySideEffects!=null && filterSettingsRequest.mySideEffects.equalsIgnoreCase("y") )
                getFilterSideEffectsStatus().setChecked(true);
            if( filterSettingsRequest.myConcerns!=null && filterSettingsRequest.myConcerns.equalsIgnoreCase("y") )
                getFilterConcernsStatus().setChecked(true);
        }
        catch ( Exception e )
        {
            ILog.e("Error getting filter settings");
        }
    }

    @Override
    public void onClick(View view)
    {
        switch ( view.getId() )
        {
            case R.id.filter_btn_done:
                initFilterSettings();
                break;
        }
    }

    /**
     * Save filter settings
     */
    private void initFilterSettings()
    {
        getDoneBtn().setClickable(false);
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        FilterSettingsRequest filterSettingsRequest=null;
        try
        {
            filterSettingsRequest = dbAdapter.getFilterSettings();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        if( filterSettingsRequest==null )
        {
            filterSettingsRequest = new FilterSettingsRequest();
        }

        filterSettingsRequest.userName = PreferenceUtil.getUsername(baseActivity);
        filterSettingsRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        if(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            filterSettingsRequest.regStatusName = "Reg Completed";
        }else {
            filterSettingsRequest.regStatusName = "Filter 2";
        }

        if( getFilterGenderStatus().isChecked() )
            filterSettingsRequest.myGender = "y";
        else
            filterSettingsRequest.myGender = "n";
        if( getFilterRelationshipStatus().isChecked() )
            filterSettingsRequest.myRelationshipStatus = "y";
        else
            filterSettingsRequest.myRelationshipStatus = "n";
        if( getFilterParentalStatus().isChecked() )
            filterSettingsRequest.myParentalStatus = "y";
        else
            filterSettingsRequest.myParentalStatus = "n";
        if( getFilterSexualOrientationStatus().isChecked() )
            filterSettingsRequest.mySexualOrientation = "y";
        else
            filterSettingsRequest.mySexualOrientation = "n";
        if( getFilterEthnicityStatus().isChecked() )
            filterSettingsRequest.myRace = "y";
        else
            filterSettingsRequest.myRace = "n";
        if( getFilterCancerTypeStatus().isChecked() )
            filterSettingsRequest.myCancerType = "y";
        else
            filterSettingsRequest.myCancerType = "n";
        if( getFilterCancerStageStatus().isChecked() )
            filterSettingsRequest.myCancerStage = "y";
        else
            filterSettingsRequest.myCancerStage = "n";
        if( getFilterTreatmentStageStatus().isChecked() )
            filterSettingsRequest.myTreatmentStage = "y";
        else
            filterSettingsRequest.myTreatmentStage = "n";
        if( getFilterTreatmentTypeStatus().isChecked() )
            filterSettingsRequest.myTreatmentType = "y";
        else
            filterSettingsRequest.myTreatmentType = "n";
        if( getFilterSideEffectsStatus().isChecked() )
            filterSettingsRequest.mySideEffects = "y";
        else
            filterSettingsRequest.mySideEffects = "n";
        if( getFilterConcernsStatus().isChecked() )
            filterSettingsRequest.myConcerns = "y";
        else
            filterSettingsRequest.myConcerns = "n";

        invokeFilterSettingsTask( filterSettingsRequest );
    }



    /**
     * Invoke filter settings background task
     * @param filterSettingsRequest
     */
    private void invokeFilterSettingsTask(FilterSettingsRequest filterSettingsRequest)
    {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, 4,new FilterSettingsTaskListener());
        talroraAsyncTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, filterSettingsRequest );
    }

    /**
     * Callback listener for filter settings background task
     */
    public class FilterSettingsTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener
    {
        private RelativeLayout progress;

        @Override
        public void onTaskBegin( int source )
        {
            super.onTaskBegin( source );
            progress = (RelativeLayout) view.findViewById( R.id.progress_bar_layout );
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete( TalroraAsyncTask talroraTask, Object[] params, int source, boolean isSuccess, Object result )
        {
            progress.setVisibility(View.GONE);
            getDoneBtn().setClickable(true);
            if ( isSuccess )
            {
                switch (source)
                {
                    case 4:
                        processFilterSettingsResponse((FilterSettingsRequest) result);
                        break;
                }
            }
            else
            {
                String msg = ((Response)result).serverErrorMessage;
                Toast.makeText( baseActivity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * @return Gender
     */
    private SwitchCompat getFilterGenderStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_gender_status);
    }

    /**
     * @return relationship
     */
    private SwitchCompat getFilterRelationshipStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_relationship_status);
    }

    /**
     * Parential status filter
     */
    private SwitchCompat getFilterParentalStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_parential_status);
    }

    /**
     * Orientation status filter
     */
    private SwitchCompat getFilterSexualOrientationStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_sexual_orientation_status);
    }

    /**
     * Ethnicity filter
     */
    private SwitchCompat getFilterEthnicityStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_race_status);
    }

    /**
     * Cancer type filter
     */
    private SwitchCompat getFilterCancerTypeStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_cancer_type_state);
    }

    /**
     * Cancer stage filter
     */
    private SwitchCompat getFilterCancerStageStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_cancer_stage_status);
    }

    /**
     * filter on the treatment stage
     */
    private SwitchCompat getFilterTreatmentStageStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_treat_stage_status);
    }

    /**
     * filter on the treatment type
     */
    private SwitchCompat getFilterTreatmentTypeStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_treat_type_status);
    }

    /**
     * Side effects filter
     */
    private SwitchCompat getFilterSideEffectsStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_side_effect_status);
    }

    /**
     * Concerns filter
     */
    private SwitchCompat getFilterConcernsStatus()
    {
        return (SwitchCompat) view.findViewById(R.id.filter_concerns_status);
    }

    /**
     * Store the saved filter settings and move on to the next screen
     * @param filterSettingsResponse
     */
    private void processFilterSettingsResponse(FilterSettingsRequest filterSettingsResponse)
    {
        updateDb( filterSettingsResponse );
        PreferenceUtil.setSearchQuery(baseActivity, filterSettingsResponse.searchQryString);
        if(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
            baseActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            baseActivity.startFragmentWithoutAnimation(new Matches(), "Filter Setting2", false);
        }else {
            PreferenceUtil.setRegistrationStatus(baseActivity, "Filter 2");
            baseActivity.startFragmentWithoutAnimation(new CreatePasscode(), "create passcode", false);
        }
        PreferenceUtil.setPropertyCount(baseActivity, filterSettingsResponse.propertyIdCount);
    }

    /**
     * Update the DB
     * @param filterSettingsResponse
     */
    private void updateDb(FilterSettingsRequest filterSettingsResponse)
    {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try
        {
            FilterSettingsRequest filterSettingsRequest = dbAdapter.getFilterSettings();

            if( filterSettingsRequest==null )
            {
                filterSettingsRequest = new FilterSettingsRequest();
            }

            filterSettingsRequest.myGender = filterSettingsResponse.myGender;
            filterSettingsRequest.myRelationshipStatus = filterSettingsResponse.myRelationshipStatus;
            filterSettingsRequest.myParentalStatus = filterSettingsResponse.myParentalStatus;
            filterSettingsRequest.mySexualOrientation = filterSettingsResponse.mySexualOrientation;
            filterSettingsRequest.myRace = filterSettingsResponse.myRace;
            filterSettingsRequest.myCancerType = filterSettingsResponse.myCancerType;
            filterSettingsRequest.myCancerStage = filterSettingsResponse.myCancerStage;
            filterSettingsRequest.myTreatmentStage = filterSettingsResponse.myTreatmentStage;
            filterSettingsRequest.myTreatmentType = filterSettingsResponse.myTreatmentType;
            filterSettingsRequest.mySideEffects = filterSettingsResponse.mySideEffects;
            filterSettingsRequest.myConcerns = filterSettingsResponse.myConcerns;

            dbAdapter.saveFilterSettings( filterSettingsRequest );
        }
        catch ( Exception e )
        {
            ILog.e( "Error getting filter settings "+ e.toString() );
        }
    }

}
