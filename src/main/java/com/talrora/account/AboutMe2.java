/*
 * Runs the profile "About me" screen. It loads the stored profile from the local database, or
 * fetches it from the server when none is held, and shows each chosen master-data value in its
 * row. Tapping a row opens a searchable checklist popup for that property type. Picks become
 * property entries marked "c" to create or "d" to delete. Single-choice types go straight into
 * profileDetails.properties. Types 9, 10 and 11 allow several picks: they are collected in
 * propertyTempListFinal and copied to a per-type list when Done is pressed. Finish merges those
 * lists back, validates the rows, sends the profile with an async task and caches the server's
 * reply in the database.
 */
package com.talrora.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.db.DBAdapter;
import com.talrora.util.AES256Cipher;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.CheckBoxModel;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AboutMe2 extends BaseFragment implements View.OnClickListener,AccountConstants{

    /**
     * Key passed to AES256Cipher for both directions: decrypting stored values in
     * setSelectedValues and encrypting free text in setOthersDescribeView.
     */
    private static final String PROFILE_ENCRYPTION_KEY = "YOUR_PROFILE_ENCRYPTION_KEY";

    /**
     * Root view inflated in onCreateView. Every getter at the end of the class searches it, so
     * none of them may run before onCreateView.
     */
    private View view;
    /**
     * Profile being edited. Its properties list holds single-choice picks directly, and
     * multi-choice picks once invokeUpdateProfileTask has merged them in.
     */
    private UserProfileDetails profileDetails;
    /**
     * Captured in onCreateOptionsMenu. hideOption and showOption dereference it, so they depend on
     * the options menu having been created.
     */
    private Menu menu;
    /**
     * Type id of the list open in the popup. openSelectionDialog sets it, and the Done handler,
     * the adapter click handler and processMasterDataSelection read it.
     */
    private String typeId;
    /**
     * List the adapter displays. For type 5 its "Other" row may have been removed, and filter
     * clears and refills this same list object.
     */
    private ArrayList<UserProfileDetails.Properties> property;
    /**
     * Ids ticked in the open popup. openSelectionDialog resets it, and the adapter constructor
     * pre-fills it. It stays null until the first popup, which makes Done do nothing.
     */
    private ArrayList<String> selectedItem = null;
    /**
     * Unfiltered copy of the current type's master data. It maps picked ids back to their labels,
     * whatever filter or the type-5 removal did to property.
     */
    private ArrayList<UserProfileDetails.Properties> propertyOrginal;
    private CustomSelectionAdapter selectionAdapter;
    /**
     * Per multi-choice type id, true once Done has been confirmed for it. setSelectedValues then
     * lets the first value of a batch replace the row text instead of appending to it.
     */
    private HashMap<String,Boolean> propertyAlreadyexitCheck = null;
    /**
     * Set to false before each Done batch. The first value written sets it to true, so the later
     * values of the same batch are appended.
     */
    private boolean setDataVal = false;
    /**
     * Comma-joined text of the non-Other treatment-type values, or "" when the row was empty
     * before the first value. setOthersDescribeView appends it after the free text.
     */
    private String treatmentTypeValue;
    /**
     * Working list for the multi-choice type being edited. It is seeded from
     * profileDetails.properties when the row is tapped, then changed by processMasterDataSelection
     * and the Done handler.
     */
    private ArrayList<UserProfileDetails.Properties> propertyTempListFinal = new ArrayList<UserProfileDetails.Properties>();
    /**
     * Snapshot of the whole working list taken at Done for type 9. invokeUpdateProfileTask keeps
     * only its type-9 entries.
     */
    private ArrayList<UserProfileDetails.Properties> propertyTempListTreatmentType = new ArrayList<UserProfileDetails.Properties>();
    /**
     * Snapshot taken at Done for type 10; only its type-10 entries are merged.
     */
    private ArrayList<UserProfileDetails.Properties> propertyTempListSideEffects = new ArrayList<UserProfileDetails.Properties>();
    /**
     * Snapshot taken at Done for type 11; only its type-11 entries are merged.
     */
    private ArrayList<UserProfileDetails.Properties> propertyTempListConcerns = new ArrayList<UserProfileDetails.Properties>();
    /**
     * Side-effect counterpart of treatmentTypeValue.
     */
    private String sideEffectValue;
    /**
     * Concern counterpart of treatmentTypeValue.
     */
    private String concernValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.edit_profile_2, container, false);
        // On recreation, state comes from the bundle rather than the database, so picks that have
        // not been sent yet survive a rotation.
        if (savedInstanceState != null){
            getRetainSaveInstance(savedInstanceState);
        }
        else {
            initProfileDetails();
            // Rows are filled from the stored profile only after registration is complete. During
            // registration they keep the layout's placeholder texts, and validate compares against
            // those texts.
            if (PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
                setAboutMeView();
            }
        }
        // Runs on both paths, so listeners, the menu flag and the caregiver-row visibility are
        // always set up.
        initView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        setSaveState(savedInstanceState);
    }

    @Override
    // Here you can hide left navigation drawer's swipe option
    protected boolean showUpButton() {
        // While registration is unfinished, the navigation drawer is locked closed so the user
        // cannot leave this step through it. The method returns true in both cases.
        if (!PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")){
            baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        return true;
    }

    private void initView(){
        // Dismisses any keyboard left open by the previous screen.
        hideSoftKeyboard();
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        // The popup RecyclerView needs a layout manager before openSelectionDialog attaches an
        // adapter to it.
        getPopupList().setLayoutManager(layoutManager);

        // Without this flag onCreateOptionsMenu is not called, menu stays null and
        // hideOption/showOption would fail.
        setHasOptionsMenu(true);
        setToolbarTitle("About me");

        // One listener, onClick, serves all eight rows and dispatches on the view id.
        getPrimaryCancerLinear().setOnClickListener(this);
        getCancerStageLinear().setOnClickListener(this);
        getIamLinear().setOnClickListener(this);
        getTreatmentStageLinear().setOnClickListener(this);
        getTreatmenttypeLinear().setOnClickListener(this);
        getSideEffectLinear().setOnClickListener(this);
        getConcernLinear().setOnClickListener(this);
        getCareGiverTypeLinear().setOnClickListener(this);

        // A patient/survivor has no caregiver type, so that row and its divider are hidden.
        // setSelectedValues toggles them again whenever type 5 changes.
        if (Util.getText(getSurvivor()).equals("Patient/Survivor")){
            getCareGiverTypeLinear().setVisibility(View.GONE);
            getCareGiverTypeDividerLinear().setVisibility(View.GONE);
        }
    }

    private void initProfileDetails(){
        DBAdapter adapter = new DBAdapter((baseActivity));
        // Any database error is swallowed, and the checks below replace a missing profile with an
        // empty one.
        try {
            profileDetails = adapter.getUserDetails(PreferenceUtil.getUsername((baseActivity)));
        }catch (Exception e){
            e.printStackTrace();
        }
        // After these two checks profileDetails and its properties list are never null, which
        // processMasterDataSelection and the onClick seeding rely on.
        if (profileDetails == null){
            profileDetails = new UserProfileDetails();
        }
        if (profileDetails.properties == null){
            profileDetails.properties = new ArrayList<UserProfileDetails.Properties>();
        }
        // Starts with no type confirmed, so setSelectedValues appends to any text already in a
        // row.
        propertyAlreadyexitCheck = new HashMap<String,Boolean>();
    }

    private void setAboutMeView(){
        // After initProfileDetails this is non-null, so the fetch in the else branch runs only
        // when a null profile is passed in through processGetProfileResponse.
        if (profileDetails != null){

            if (profileDetails.properties != null){
                for (UserProfileDetails.Properties property : profileDetails.properties){
                    // Each stored entry is turned into its master-data label by a database lookup
                    // on its type id and value id.
                    String value = getPropertyTypeValue(property.propertyTypeId, property.id);
                    // For the Other option the user's stored free text is shown instead of the
                    // label. setSelectedValues then decrypts it where that type is decrypted.
                    if (value.equalsIgnoreCase("Other (Please Explain)")){
                        value = property.other;
                    }
                    setSelectedValues(value, property.propertyTypeId);
                }
            }
            // "1" turns a switch on and any other value turns it off, matching the "1"/"0" written
            // by setNewsUpdateValues.
            if (profileDetails.talroraNewsUpdate.equals("1")){
                getTalroraNewsUpdate().setChecked(true);
            }
            else {
                getTalroraNewsUpdate().setChecked(false);
            }

            // Same encoding for the second news switch.
            if (profileDetails.stupidCancerNews.equals("1")){
                getStupidCancerNewsUpdate().setChecked(true);
            }
            else {
                getStupidCancerNewsUpdate().setChecked(false);
            }
        }
        else{
            invokeGetProfileTask();
        }
    }

    /**
     * Returns the label found by the database, or null if the lookup throws.
     */
    private String getPropertyTypeValue(String propertyTypeId, String propertyId){
        String typeValue = null;
        DBAdapter adapter = new DBAdapter((baseActivity));
        try {
            typeValue = adapter.getMasterDataTypeValue(propertyTypeId, propertyId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return typeValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Finish sends the whole profile. Validation happens inside invokeUpdateProfileTask.
            case R.id.action_finish:
                invokeUpdateProfileTask();
                break;
            // Done confirms a multi-choice popup. onCreateOptionsMenu hides it, and only the
            // adapter's click handler shows it, for types 9, 10 and 11.
            case R.id.action_done:
                if (selectedItem != null){
                    // With no ticks the popup stays open and an error toast is shown instead.
                    if (selectedItem.size()>0){
                        getPopupView().setVisibility(View.GONE);
                        setToolbarTitle("About me");
                        showOption(R.id.action_finish);
                        // Multi-choice path: apply every ticked id, then mark for deletion the
                        // entries that are no longer ticked.
                        if (typeId.equals("9") || typeId.equals("10") || typeId.equals("11")){
                            // Marks the type as confirmed so its row text is replaced, not
                            // appended, by the first value below.
                            propertyAlreadyexitCheck.put(typeId, true);
                            setDataVal = false;
                            if (selectedItem != null){
                                // Each ticked id is resolved to its label through propertyOrginal;
                                // if no match is found the label stays "".
                                for (String selected : selectedItem) {
                                    String valueId = selected;
                                    String value = "";
                                    for (UserProfileDetails.Properties prop : propertyOrginal){
                                        if (prop.id.equals(valueId)){
                                            value = prop.value;
                                            break;
                                        }
                                    }
                                    hideOption(R.id.action_done);
                                    // For types 9 to 11 this updates the row text and
                                    // propertyTempListFinal only, never profileDetails.properties.
                                    processMasterDataSelection(valueId,value, typeId);
                                }
                            }
                            // Working entries of the open type whose id is no longer ticked are
                            // swapped for a copy marked "d". Example: stored ids 40 and 41, user
                            // leaves only 41 ticked, so 40 becomes a "d" entry and 41 stays. The
                            // copy carries id, value and type, but not the free text.
                            boolean propPresent = false;
                            ArrayList<UserProfileDetails.Properties> listtoDelete = new ArrayList<UserProfileDetails.Properties>();
                            ArrayList<UserProfileDetails.Properties> listtoAdd = new ArrayList<UserProfileDetails.Properties>();
                            for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListFinal.iterator(); iterator.hasNext();)
                            {
                                UserProfileDetails.Properties propertyTemp = iterator.next();
                                if(propertyTemp.propertyTypeId.equals("9") || propertyTemp.propertyTypeId.equals("10") || propertyTemp.propertyTypeId.equals("11")){
                                    // propPresent is recomputed for each entry: it is true on the
                                    // first matching id, otherwise false. selectedItem is
                                    // non-empty here, so the flag is always assigned.
                                    for (String selected : selectedItem) {
                                        if (selected.equals(propertyTemp.id)){
                                            propPresent = true;
                                            break;
                                        }
                                        else
                                            propPresent = false;
                                    }
                                    if (!propPresent && propertyTemp.propertyTypeId.equals(typeId))
                                    {
                                        UserProfileDetails.Properties newProperty = new UserProfileDetails.Properties();
                                        newProperty.recordStatus = "d";
                                        newProperty.id = propertyTemp.id;
                                        newProperty.value = propertyTemp.value;
                                        newProperty.propertyTypeId = typeId;
                                        listtoDelete.add(propertyTemp);
                                        listtoAdd.add(newProperty);
                                    }
                                }
                            }
                            // Removal and re-adding happen after the scan through separate lists,
                            // because changing propertyTempListFinal while iterating it would
                            // throw ConcurrentModificationException.
                            if (listtoDelete != null) {
                                for(Iterator<UserProfileDetails.Properties> iterator = listtoDelete.iterator(); iterator.hasNext();)
                                {
                                    UserProfileDetails.Properties propertyTemp = iterator.next();
                                    propertyTempListFinal.remove(propertyTemp);

                                }
                            }
                            if (listtoAdd != null) {
                                for(Iterator<UserProfileDetails.Properties> iterator = listtoAdd.iterator(); iterator.hasNext();)
                                {
                                    UserProfileDetails.Properties propertyTemp = iterator.next();
                                    propertyTempListFinal.add(propertyTemp);
                                }
                            }
                            // The whole working list replaces the type's list, including entries of
                            // other types. invokeUpdateProfileTask later takes from each per-type
                            // list only the entries of its own type id.
                            if (typeId.equals("9")){
                                propertyTempListTreatmentType.clear();
                                propertyTempListTreatmentType.addAll(propertyTempListFinal);
                            }
                            if (typeId.equals("10")){
                                propertyTempListSideEffects.clear();
                                propertyTempListSideEffects.addAll(propertyTempListFinal);
                            }
                            if (typeId.equals("11")){
                                propertyTempListConcerns.clear();
                                propertyTempListConcerns.addAll(propertyTempListFinal);
                            }
                            // Debug log of the working list with each entry's status.
                            for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListFinal.iterator(); iterator.hasNext();)
                            {
                                UserProfileDetails.Properties propertyTemp = iterator.next();
                                ILog.d("Temp List ",
                                        "Name = " + propertyTemp.value + " " + propertyTemp.id + " " + "Status = " + propertyTemp.recordStatus);
                            }
                        }
                        else {
                            // Other types have their ticked ids applied one by one, with no
                            // deletion marking.
                            hideOption(R.id.action_done);
                            if (selectedItem != null){
                                for (String selected : selectedItem) {
                                    String valueId = selected;
                                    String value = "";
                                    for (UserProfileDetails.Properties prop : propertyOrginal){
                                        if (prop.id.equals(valueId)){
                                            value = prop.value;
                                            break;
                                        }
                                    }
                                    processMasterDataSelection(valueId, value, typeId);
                                }
                            }
                        }
                    }
                    else{
                        // Shown when Done is pressed with nothing ticked.
                        showErrorToast(getResources().getString(R.string.empty_option_error));
                    }
                    // Swaps the popup's close icon back to the back arrow.
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored so the popup logic can toggle the two actions later. Done starts hidden until a
        // multi-choice row is ticked.
        this.menu = menu;
        inflater.inflate(R.menu.menu_done, menu);
        hideOption(R.id.action_done);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each row opens the popup with its type id and its current text split into labels,
            // which the adapter uses to pre-tick matching options.
            case R.id.i_am_linear:
                openSelectionDialog("5", getString(R.string.edit_i_am), Util.getTextList(getSurvivor()));
                break;
            case R.id.caregiver_type:
                openSelectionDialog("16", getString(R.string.edit_caregiver_type), Util.getTextList(getCareGiverTypeDetails()));
                break;
            case R.id.primary_cancer_linear:
                openSelectionDialog("6", getString(R.string.edit_primary_cancer), Util.getTextList(getPrimaryCancerDetails()));
                break;
            case R.id.cancer_stage_linear:
                openSelectionDialog("7", getString(R.string.edit_cancer_stage), Util.getTextList(getCancerStageDetails()));
                break;
            case R.id.treatmentstage_linear:
                openSelectionDialog("8", getString(R.string.edit_treatmentstage), Util.getTextList(getCancerTreatmentStageDetails()));
                break;
            case R.id.treatmenttype_linear:
                // Discards working changes from the previous multi-choice popup that were never
                // confirmed, and rebuilds the list from the saved properties. The summary text is
                // reset so setOthersDescribeView does not append stale text.
                if (propertyTempListFinal != null){
                    propertyTempListFinal.clear();
                    treatmentTypeValue = null;
                }
                propertyTempListFinal = new ArrayList<UserProfileDetails.Properties>();
                propertyTempListFinal.addAll(profileDetails.properties);
                openSelectionDialog("9", getString(R.string.edit_treatmenttype), Util.getTextList(getCancerTreatmentTypeDetails()));
                break;
            case R.id.side_effect_linear:
                // Same reset for side effects.
                if (propertyTempListFinal != null){
                    propertyTempListFinal.clear();
                    sideEffectValue = null;
                }
                propertyTempListFinal = new ArrayList<UserProfileDetails.Properties>();
                propertyTempListFinal.addAll(profileDetails.properties);
                openSelectionDialog("10", getString(R.string.edit_side_effects), Util.getTextList(getCancerSideEffectDetail()));
                break;
            case R.id.concern_linear:
                // Same reset for concerns.
                if (propertyTempListFinal != null){
                    propertyTempListFinal.clear();
                    concernValue = null;
                }
                propertyTempListFinal = new ArrayList<UserProfileDetails.Properties>();
                propertyTempListFinal.addAll(profileDetails.properties);
                openSelectionDialog("11", getString(R.string.edit_concern), Util.getTextList(getConcernDetails()));
                break;
        }
    }

    private void openSelectionDialog(String typeId, String title, ArrayList<String> selected){
        // Must exist before the adapter is built, because the adapter's constructor adds the
        // pre-ticked ids to it.
        selectedItem = new ArrayList<String>();
        // The close icon shows that back will dismiss the popup; onBackPressed and Done restore
        // the back arrow.
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
        this.typeId = typeId;
        // Both actions stay hidden until a row is tapped in the popup.
        hideOption(R.id.action_finish);
        hideOption(R.id.action_done);
        setToolbarTitle(title);
        getPopupView().setVisibility(View.VISIBLE);
        DBAdapter adapter = new DBAdapter((baseActivity));
        property = adapter.getTypeMasterData(typeId);
        // Separate list, so the id-to-label lookups keep every option after the type-5 removal
        // below or after filtering.
        propertyOrginal = new ArrayList<UserProfileDetails.Properties>();
        propertyOrginal.addAll(property);
        if (typeId.equalsIgnoreCase("5") && (property.size() == 3)){
            if (property.get(2).value.trim().equals("Other (Please Explain)".trim())){
                property.remove(2);
            }
        }
        selectionAdapter = new CustomSelectionAdapter(property,selected);
        // Sets the same list and labels the constructor already holds.
        selectionAdapter.refresh(property,selected);
        getPopupList().setAdapter(selectionAdapter);
        // The search starts empty, so the list opens unfiltered.
        getSearchEdit().getText().clear();
        getSearchEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the adapter's filter on the new text.
                AboutMe2.this.selectionAdapter.filter(s.toString());
            }
        });
    }

    /**
     * Renders one picked value into its field. Values of the types that take free text are first
     * passed through decrypt_profile; when that throws, the value is shown as received.
     */
    private void setSelectedValues(String typeValue, String typeId){
        // Stored values of these three types are decrypted before display; on failure the text is
        // shown as received.
        if (typeId.equalsIgnoreCase("5") || typeId.equalsIgnoreCase("16") || typeId.equalsIgnoreCase("6")){
            try {
                typeValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Type 5 also decides the caregiver row: it is hidden for patient/survivor and shown for
        // any other value.
        if (typeId.equalsIgnoreCase("5")){
            getIam().setVisibility(View.VISIBLE);
            getSurvivor().setVisibility(View.VISIBLE);
            getSurvivor().setText(typeValue);
            if (typeValue.equals("Patient/Survivor")){
                getCareGiverTypeLinear().setVisibility(View.GONE);
                getCareGiverTypeDividerLinear().setVisibility(View.GONE);
            }
            else{
                getCareGiverTypeLinear().setVisibility(View.VISIBLE);
                getCareGiverTypeDividerLinear().setVisibility(View.VISIBLE);
            }
        }
        else if(typeId.equalsIgnoreCase("16")){
            getCareGiverType().setVisibility(View.VISIBLE);
            getCareGiverTypeDetails().setText(typeValue);
        }
        else if(typeId.equalsIgnoreCase("6")){
            getPrimaryCancer().setVisibility(View.VISIBLE);
            getPrimaryCancerDetails().setText(typeValue);
        }
        else if(typeId.equalsIgnoreCase("7")){
            getProfileCancerStage().setVisibility(View.VISIBLE);
            // Types 7 and 8 decrypt into a separate variable and fall back to the raw value.
            String decryptedValue = typeValue;
            try {
                decryptedValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getCancerStageDetails().setText(decryptedValue);
        }
        else if(typeId.equalsIgnoreCase("8")){
            getTreatStage().setVisibility(View.VISIBLE);
            String decryptedValue = typeValue;
            try {
                decryptedValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getCancerTreatmentStageDetails().setText(decryptedValue);
        }
        else if(typeId.equalsIgnoreCase("9")){
            getTreatmentType().setVisibility(View.VISIBLE);
            // The current row text is the base, so values of one batch can be joined with commas.
            String typeVal = getCancerTreatmentTypeDetails().getText().toString();
            Boolean noValcase = false;
            try {
                typeValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Other label itself is never written. The free text is shown later by
            // setOthersDescribeView, and the row stays unchanged.
            if (!typeValue.equals("Other (Please Explain)")){
                // An empty row simply takes the value. noValcase then sets the summary to "", so
                // any Other text is later shown alone.
                if ((typeVal ==null) || typeVal.isEmpty()){
                    typeVal = typeValue;
                    noValcase = true;
                }
                else if (propertyAlreadyexitCheck.get(typeId) != null && propertyAlreadyexitCheck.get(typeId) == true){
                    if (setDataVal == false){
                        typeVal = typeValue;
                        setDataVal = true;
                    }
                    else {
                        typeVal = typeVal+","+typeValue;
                    }
                }
                else{
                    // Before any Done confirmation, the placeholder text is replaced and anything
                    // else is appended. Example: row "A", pick "B" gives "A,B".
                    if (typeVal.equals("Treatment Type")){
                        typeVal = typeValue;
                    }
                    else{
                        typeVal = typeVal+","+typeValue;
                    }
                }
                // Saves the joined text for setOthersDescribeView, or "" in the empty-row case.
                if (noValcase){
                    treatmentTypeValue = "";
                }
                else{
                    treatmentTypeValue = typeVal;
                }
            }
            getCancerTreatmentTypeDetails().setText(typeVal);
        }
        else if(typeId.equalsIgnoreCase("10")){
            getProfileSideTreatEffect().setVisibility(View.VISIBLE);
            String sideEffectVal = getCancerSideEffectDetail().getText().toString();
            Boolean noValcase = false;
            try {
                typeValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same joining rules as type 9, with the placeholder "Side Effects".
            if (!typeValue.equals("Other (Please Explain)")){
                if ((sideEffectVal ==null) || sideEffectVal.isEmpty()){
                    sideEffectVal = typeValue;
                    noValcase = true;
                }
                else if (propertyAlreadyexitCheck.get(typeId) != null && propertyAlreadyexitCheck.get(typeId) == true){
                    if (setDataVal == false){
                        sideEffectVal = typeValue;
                        setDataVal = true;
                    }
                    else {
                        sideEffectVal = sideEffectVal+","+typeValue;
                    }
                }
                else{
                    // The placeholder text is replaced rather than appended to.
                    if (sideEffectVal.equals("Side Effects")){
                        sideEffectVal = typeValue;
                    }
                    else{
                        sideEffectVal = sideEffectVal+","+typeValue;
                    }
                }
                if (noValcase){
                    sideEffectValue = "";
                }
                else{
                    sideEffectValue = sideEffectVal;
                }
            }
            getCancerSideEffectDetail().setText(sideEffectVal);
        }
        else if(typeId.equalsIgnoreCase("11")){
            getConcern().setVisibility(View.VISIBLE);
            String concernVal = getConcernDetails().getText().toString();
            Boolean noValcase = false;
            try {
                typeValue = AES256Cipher.decrypt_profile(PROFILE_ENCRYPTION_KEY, typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same joining rules as type 9, with the placeholder "Concerns".
            if (!typeValue.equals("Other (Please Explain)")){
                if ((concernVal ==null) || concernVal.isEmpty()){
                    concernVal = typeValue;
                    noValcase = true;
                }
                else if (propertyAlreadyexitCheck.get(typeId) != null && propertyAlreadyexitCheck.get(typeId) == true){
                    if (setDataVal == false){
                        concernVal = typeValue;
                        setDataVal = true;
                    }
                    else {
                        concernVal = concernVal+","+typeValue;
                    }
                }
                else{
                    // The placeholder text is replaced rather than appended to.
                    if (concernVal.equals("Concerns")){
                        concernVal = typeValue;
                    }
                    else{
                        concernVal = concernVal+","+typeValue;
                    }
                }
                if (noValcase){
                    concernValue = "";
                }
                else{
                    concernValue = concernVal;
                }
            }
            getConcernDetails().setText(concernVal);
        }
    }

    /**
     * Called once the user has entered Other text: it shows the text in the row, stores it
     * encrypted in property.other and files the property in the list for its type.
     */
    private void setOthersDescribeView(UserProfileDetails.Properties property, String otherValue){
        String typeId = property.propertyTypeId;

        if (typeId.equalsIgnoreCase("5")){
            getIam().setVisibility(View.VISIBLE);
            getSurvivor().setVisibility(View.VISIBLE);
            getSurvivor().setText(otherValue);
        }
        else if(typeId.equalsIgnoreCase("16")){
            getCareGiverType().setVisibility(View.VISIBLE);
            getCareGiverTypeDetails().setText(otherValue);
        }
        else if(typeId.equalsIgnoreCase("6")){
            getPrimaryCancer().setVisibility(View.VISIBLE);
            getPrimaryCancerDetails().setText(otherValue);
        }
        else if(typeId.equalsIgnoreCase("7")){
            getProfileCancerStage().setVisibility(View.VISIBLE);
            // Type 7 is also encrypted in this branch. The common encryption below runs afterwards
            // with the same input and sets the same field.
            getCancerStageDetails().setText(otherValue);
            try {
                property.other = AES256Cipher.encrypt(PROFILE_ENCRYPTION_KEY, otherValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }
        else if(typeId.equalsIgnoreCase("8")){
            getTreatStage().setVisibility(View.VISIBLE);
            getCancerTreatmentStageDetails().setText(otherValue);
        }
        else if(typeId.equalsIgnoreCase("9")){
            getTreatmentType().setVisibility(View.VISIBLE);
            // The free text is put first and the other picks follow. Example: summary "A,B" and
            // text "X" give "X,A,B".
            if (treatmentTypeValue == null || treatmentTypeValue.isEmpty()){
                getCancerTreatmentTypeDetails().setText(otherValue);
            }
            else{
                getCancerTreatmentTypeDetails().setText(otherValue+","+treatmentTypeValue);
            }
        }
        else if(typeId.equalsIgnoreCase("10")){
            getProfileSideTreatEffect().setVisibility(View.VISIBLE);
            if (sideEffectValue == null || sideEffectValue.isEmpty()){
                getCancerSideEffectDetail().setText(otherValue);
            }
            else{
                getCancerSideEffectDetail().setText(otherValue+","+sideEffectValue);
            }
        }
        else if(typeId.equalsIgnoreCase("11")){
            getConcern().setVisibility(View.VISIBLE);
            if (concernValue == null || concernValue.isEmpty()){
                getConcernDetails().setText(otherValue);
            }
            else{
                getConcernDetails().setText(otherValue+","+concernValue);
            }
        }
        // If encryption fails the exception is printed and property.other keeps whatever it held
        // before.
        try {
            property.other = AES256Cipher.encrypt(PROFILE_ENCRYPTION_KEY, otherValue);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Multi-choice entries also go straight into their per-type list, because this dialog is
        // answered after Done has already copied the working list.
        if (typeId == "10" || typeId == "9" || typeId == "11"){
            propertyTempListFinal.add(property);
            if (typeId == "10"){
                propertyTempListSideEffects.add(property);
            }
            else if (typeId == "9"){
                propertyTempListTreatmentType.add(property);
            }
            else if (typeId == "11"){
                propertyTempListConcerns.add(property);
            }
        }
        else{
            // Single-choice entries join the main list directly, replacing nothing here;
            // processMasterDataSelection already removed the old entries of this type.
            profileDetails.properties.add(property);
        }
    }

    /**
     * Asks for the free text behind an Other pick. The dialog cannot be cancelled, and OK with
     * empty text opens a fresh dialog, so it closes only once some text is entered.
     */
    private void othersAlertBox(final UserProfileDetails.Properties property){
        LayoutInflater li = LayoutInflater.from(baseActivity);
        final View view = li.inflate(R.layout.alert_others_layout, null);
        final EditText othersTxt = (EditText) view.findViewById(R.id.race_ethother_edt);
        AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
        alert.setView(view);
        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String otherValue = Util.getText(othersTxt);
                if (!TextUtils.isEmpty(otherValue)){
                    setOthersDescribeView(property, otherValue);
                    // Closes the keyboard raised by the text field before the dialog is dismissed.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(othersTxt.getWindowToken(), 0);
                    dialog.cancel();
                }
                else{
                    othersAlertBox(property);
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Applies one picked option to the working lists. Single-choice types replace every entry of
     * their type in profileDetails.properties. Multi-choice types (9, 10, 11) only touch
     * propertyTempListFinal and return early. An "Other (Please Explain)" pick is not added here;
     * othersAlertBox adds it after the free text is entered.
     */
    public void processMasterDataSelection(String typeValueId, String typeValue, String typeId) {
        // The row text is updated first on every path, including the Other label, which
        // setSelectedValues ignores.
        setSelectedValues(typeValue, typeId);
        String regStatus = PreferenceUtil.getRegistrationStatus((baseActivity));
        UserProfileDetails.Properties oldProperty = new UserProfileDetails.Properties();
        // Iterates over a copy so entries can be removed from profileDetails.properties during the
        // scan.
        List<UserProfileDetails.Properties> propertyList = new ArrayList<UserProfileDetails.Properties>(profileDetails.properties);
        UserProfileDetails.Properties properties;
        // After registration the server already holds values, so replaced single-choice entries
        // are sent back marked "d". During registration they are simply dropped.
        if (regStatus.equals("Reg Completed")){
            if (typeId == "10" || typeId == "9" || typeId == "11") {
                boolean propPresent = false;
                for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListFinal.iterator(); iterator.hasNext();)
                {
                    UserProfileDetails.Properties propertyTemp = iterator.next();
                    // Re-picking an id already in the working list swaps it for a fresh "c" entry.
                    // If the old entry carried free text it is kept, marked "d", so the server
                    // removes that text.
                    if (propertyTemp.id.equals(typeValueId)){
                        propPresent = true;
                        properties = new UserProfileDetails.Properties();
                        properties.recordStatus = "c";
                        properties.id = typeValueId;
                        properties.value = typeValue;
                        properties.propertyTypeId = typeId;
                        if (propertyTemp.other != null) {
                            propertyTempListFinal.remove(propertyTemp);
                            propertyTemp.recordStatus = "d";
                            propertyTempListFinal.add(propertyTemp);
                        } else {
                            propertyTempListFinal.remove(propertyTemp);
                        }
                        // For Other, the entry is added by othersAlertBox after the text is typed,
                        // not here.
                        if (typeValue.equals("Other (Please Explain)")) {
                            othersAlertBox(properties);
                        } else {
                            propertyTempListFinal.add(properties);
                        }
                        break;
                    }
                }
                // An id not yet in the working list is added as a new "c" entry.
                if(!propPresent ) {
                    properties = new UserProfileDetails.Properties();
                    properties.id = typeValueId;
                    properties.value = typeValue;
                    properties.propertyTypeId = typeId;
                    properties.recordStatus = "c";
                    if (typeValue.equals("Other (Please Explain)")){
                        othersAlertBox(properties);
                    }
                    else{
                        propertyTempListFinal.add(properties);
                    }
                }
                // Multi-choice types stop here and never touch profileDetails.properties in this
                // method.
                return;
            }
            // Every entry of this type leaves the main list. Entries still marked "c" were never
            // sent, so they are dropped outright; any other entry becomes the candidate for
            // deletion.
            for(Iterator<UserProfileDetails.Properties> iterator = propertyList.iterator(); iterator.hasNext();)
            {
                UserProfileDetails.Properties property =iterator.next();
                if(property.propertyTypeId.equals(typeId))
                {
                    profileDetails.properties.remove(property);
                    if (property.recordStatus != null && property.recordStatus.equals("c")){
                        // newly created entries are not marked for deletion
                    }
                    else{
                        oldProperty = property;
                    }
                }
            }
            // Re-added with status "d" so the server removes the previous value of this type. Only
            // the last stored match is kept. If none matched, oldProperty is still the blank instance
            // created above, and the id check keeps it out of the list.
            oldProperty.recordStatus = "d";
            if (oldProperty.id != null){
                profileDetails.properties.add(oldProperty);
            }
            properties = new UserProfileDetails.Properties();
            properties.id = typeValueId;
            properties.value = typeValue;
            properties.propertyTypeId = typeId;
            properties.recordStatus = "c";
            // The type-6 pick is tagged with level "Primary".
            if (typeId == "6"){
                properties.level = "Primary";
            }
            if (typeValue.equals("Other (Please Explain)")){
                othersAlertBox(properties);
            }
            else{
                profileDetails.properties.add(properties);
            }
        }
        else{
            // Registration path: the same steps, but old entries are removed without any "d"
            // marking.
            properties = new UserProfileDetails.Properties();
            if (typeId == "10" || typeId == "9" || typeId == "11"){
                boolean propPresent = false;
                for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListFinal.iterator(); iterator.hasNext();)
                {
                    UserProfileDetails.Properties propertyTemp = iterator.next();
                    if (propertyTemp.id.equals(typeValueId)){
                        propPresent = true;
                        properties = new UserProfileDetails.Properties();
                        properties.recordStatus = "c";
                        properties.id = typeValueId;
                        properties.value = typeValue;
                        properties.propertyTypeId = typeId;
                        // Re-picking an id simply replaces its entry here; earlier free text is
                        // not kept.
                        propertyTempListFinal.remove(propertyTemp);
                        if (typeValue.equals("Other (Please Explain)")) {
                            othersAlertBox(properties);
                        } else {
                            propertyTempListFinal.add(properties);
                        }
                        break;
                    }
                }
                if(!propPresent){
                    properties = new UserProfileDetails.Properties();
                    properties.id = typeValueId;
                    properties.value = typeValue;
                    properties.propertyTypeId = typeId;
                    properties.recordStatus = "c";
                    if (typeValue.equals("Other (Please Explain)")){
                        othersAlertBox(properties);
                    }
                    else{
                        propertyTempListFinal.add(properties);
                    }
                }
                return;
            }
            // All previous entries of this single-choice type are dropped before the new one is
            // added.
            for(Iterator<UserProfileDetails.Properties> iterator = propertyList.iterator(); iterator.hasNext();)
            {
                UserProfileDetails.Properties property =iterator.next();
                if(property.propertyTypeId.equals(typeId))
                    profileDetails.properties.remove(property);
            }
            if (typeId == "6"){
                properties.level = "Primary";
            }
            properties.id = typeValueId;
            properties.value = typeValue;
            properties.propertyTypeId = typeId;
            properties.recordStatus = "c";
            if (typeValue.equals("Other (Please Explain)")){
                othersAlertBox(properties);
            }
            else{
                profileDetails.properties.add(properties);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            }
        }
    }

    /**
     * Compares each row's text with its placeholder string; a row still showing its placeholder
     * counts as unset. The first unset row, in a fixed order, supplies the toast message, and the
     * method returns false.
     */
    private boolean validate(){
        boolean isValid = true;
        String msg = null;
        String primaryCancer = Util.getText(getPrimaryCancerDetails());
        String cancerStage = Util.getText(getCancerStageDetails());
        String treatmentStage = Util.getText(getCancerTreatmentStageDetails());
        String cancerTreatmentType = Util.getText(getCancerTreatmentTypeDetails());
        String cancerConcern = Util.getText(getConcernDetails());
        String sideEffect = Util.getText(getCancerSideEffectDetail());
        String survivor = Util.getText(getSurvivor());
        String caregiverType = Util.getText(getCareGiverTypeDetails());
        if (survivor.equalsIgnoreCase(getString(R.string.edit_i_am))){
            isValid = false;
            msg = getString(R.string.valid_iam);
        }
        else{
            // A patient/survivor must set the cancer, stage, treatment stage, treatment type,
            // side-effect and concern rows; anyone else needs only the caregiver type.
            if (survivor.equals("Patient/Survivor")){
                if (primaryCancer.equalsIgnoreCase(getString(R.string.edit_primary_cancer))){
                    isValid = false;
                    msg = getString(R.string.valid_primary_cancer);
                }
                else if (cancerStage.equalsIgnoreCase(getString(R.string.edit_cancer_stage))){
                    isValid = false;
                    msg = getString(R.string.valid_cancer_stage);
                }
                else if (treatmentStage.equalsIgnoreCase(getString(R.string.edit_treatmentstage))){
                    isValid = false;
                    msg = getString(R.string.valid_trearment_stage);
                }
                else if (cancerTreatmentType.equalsIgnoreCase(getString(R.string.edit_treatmenttype))){
                    isValid = false;
                    msg = getString(R.string.valid_trearment_type);
                }
                else if (sideEffect.equalsIgnoreCase(getString(R.string.edit_side_effects))){
                    isValid = false;
                    msg = getString(R.string.valid_side_effect);
                }
                else if (cancerConcern.equalsIgnoreCase(getString(R.string.edit_concern))){
                    isValid = false;
                    msg = getString(R.string.valid_concern);
                }
            }
            else{
                if (caregiverType.equalsIgnoreCase(getString(R.string.edit_caregiver_type))){
                    isValid = false;
                    msg = getString(R.string.valid_caregiver_type);
                }
            }
        }
        // At most one message is shown, the first failure found.
        if (msg != null){
            showErrorToast(msg);
        }
        return isValid;
    }

    private void setNewsUpdateValues(){
        // Writes the same "1"/"0" encoding that setAboutMeView reads.
        if (getTalroraNewsUpdate().isChecked()){
            profileDetails.talroraNewsUpdate = "1";
        }
        else{
            profileDetails.talroraNewsUpdate = "0";
        }

        if (getStupidCancerNewsUpdate().isChecked()){
            profileDetails.stupidCancerNews = "1";
        }
        else{
            profileDetails.stupidCancerNews = "0";
        }
    }

    // Initiate the Profile service task
    private void invokeGetProfileTask(){
        // Source id 8 makes AboutMeTaskListener pass the result to processGetProfileResponse.
        String username = PreferenceUtil.getUsername((baseActivity));
        String sessionKey = PreferenceUtil.getSessionKey((baseActivity));
        TalroraAsyncTask getProfileAsyncTask = new TalroraAsyncTask((baseActivity), 8, new AboutMeTaskListener());
        getProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);
    }

    // Initiate the update Profile service task
    private void invokeUpdateProfileTask(){
        // All type 9, 10 and 11 entries are collected first and removed in a second pass, since
        // removing during iteration would throw ConcurrentModificationException.
        ArrayList<UserProfileDetails.Properties> tempListforDelete = new ArrayList<UserProfileDetails.Properties>();
        for(Iterator<UserProfileDetails.Properties> iterator = profileDetails.properties.iterator(); iterator.hasNext();)
        {
            UserProfileDetails.Properties propertyTemp = iterator.next();
            if ((propertyTemp.propertyTypeId.equals("9")) || (propertyTemp.propertyTypeId.equals("10")) || (propertyTemp.propertyTypeId.equals("11"))){
                {
                    tempListforDelete.add(propertyTemp);
                }
            }
        }
        for(Iterator<UserProfileDetails.Properties> iterator = tempListforDelete.iterator(); iterator.hasNext();)
        {
            UserProfileDetails.Properties propertyTemp = iterator.next();
            if ((propertyTemp.propertyTypeId.equals("9")) || (propertyTemp.propertyTypeId.equals("10")) || (propertyTemp.propertyTypeId.equals("11"))){
                {
                    profileDetails.properties.remove(propertyTemp);
                }
            }
        }
        // The per-type lists are snapshots of the whole working list, so each one gives back only
        // entries of its own type id. This avoids duplicating entries of other types.
        for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListTreatmentType.iterator(); iterator.hasNext();)
        {
            UserProfileDetails.Properties propertyTemp = iterator.next();
            if (propertyTemp.propertyTypeId.equals("9")){
                profileDetails.properties.add(propertyTemp);
            }
        }
        for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListSideEffects.iterator(); iterator.hasNext();)
        {
            UserProfileDetails.Properties propertyTemp = iterator.next();
            if (propertyTemp.propertyTypeId.equals("10")){
                profileDetails.properties.add(propertyTemp);
            }
        }
        for(Iterator<UserProfileDetails.Properties> iterator = propertyTempListConcerns.iterator(); iterator.hasNext();)
        {
            UserProfileDetails.Properties propertyTemp = iterator.next();
            if (propertyTemp.propertyTypeId.equals("11")){
                profileDetails.properties.add(propertyTemp);
            }
        }
        // Merging runs before validation, so a failed validation still leaves the merged list in
        // profileDetails for the next attempt.
        if(validate()){
            setNewsUpdateValues();
            profileDetails.userName = PreferenceUtil.getUsername((baseActivity));
            // A completed registration is sent as still completed; otherwise the request carries
            // "About Me 1".
            if (PreferenceUtil.getRegistrationStatus((baseActivity)).equals("Reg Completed")){
                profileDetails.regStatusName = "Reg Completed";
            }
            else{
                profileDetails.regStatusName = "About Me 1";
            }
            profileDetails.sessionKey = PreferenceUtil.getSessionKey((baseActivity));
            // Source id 6 makes the listener pass the result to processUpdateProfileResponse.
            TalroraAsyncTask updateProfileAsyncTask = new TalroraAsyncTask((baseActivity), 6, new AboutMeTaskListener());
            updateProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileDetails);
        }
    }

    private void processGetProfileResponse(UserProfileDetails userProfileDetails){
        // The server copy replaces the local profile and is written to the database. A database
        // failure is printed, and the rows are filled anyway.
        profileDetails = userProfileDetails;
        try {
            DBAdapter adapter = new DBAdapter(baseActivity);
            adapter.updateUserDetails(userProfileDetails);
        }catch (Exception e){
            e.printStackTrace();
        }
        setAboutMeView();
    }

    private void processUpdateProfileResponse(UserProfileDetails profileResponse){
        showSuccessToast("Profile details updated successfully.");
        // The registration status returned by the server becomes the stored status and decides the
        // navigation below.
        PreferenceUtil.setRegistrationStatus((baseActivity), profileResponse.regStatusName);
        // The property count is stored only when it is non-null, non-empty and not "0".
        if (profileResponse.propertyIdCount != null && !(profileResponse.propertyIdCount.equals("0")) && !(profileResponse.propertyIdCount.isEmpty())){
            PreferenceUtil.setPropertyCount((baseActivity), profileResponse.propertyIdCount);
        }
        DBAdapter adapter = new DBAdapter(baseActivity);
        try {
            // Updates the cached profile if one exists for this user name, otherwise inserts it.
            UserProfileDetails userProfileDetails = adapter.getUserDetails(profileResponse.userName);
            if (userProfileDetails != null){
                adapter.updateUserDetails(profileResponse);
            }
            else{
                adapter.saveUserDetails(profileResponse);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // With registration complete, two back-stack entries are popped. Otherwise the flow goes
        // on to the first filter-settings screen.
        if (PreferenceUtil.getRegistrationStatus((baseActivity)).equals("Reg Completed")){
            baseActivity.popBackstack();
            baseActivity.popBackstack();
        }
        else{
            baseActivity.startFragmentWithoutAnimation(new FilterSettingsStep1(), "Filter Setting1", false);
        }
    }

    private void hideOption(int id){
        // menu must already be set by onCreateOptionsMenu.
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id){
        // menu must already be set by onCreateOptionsMenu.
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    @Override
    public boolean onBackPressed() {
        // While the popup is open, back only closes it and restores the toolbar; ticks not yet
        // applied are not processed.
        if (getPopupView().getVisibility() == View.VISIBLE){
            getPopupView().setVisibility(View.GONE);
            setToolbarTitle("About me");
            hideOption(R.id.action_done);
            showOption(R.id.action_finish);
            setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        }
        else{
            baseActivity.popBackstack();
        }
        // Returns the base result on both paths.
        return super.onBackPressed();
    }

    /**
     * One listener serves both server calls and uses the source id to choose the handler.
     */
    public class AboutMeTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            // The progress view is looked up when the task starts, and onTaskComplete relies on
            // this having run first.
            progress = (RelativeLayout) AboutMe2.this.view.findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask authTask, Object[] params, int source, boolean isSuccess, Object result) {
            progress.setVisibility(View.GONE);
            // On success the result is a UserProfileDetails for both source ids.
            if(isSuccess){
                switch (source){
                    case 6:
                        processUpdateProfileResponse((UserProfileDetails) result);
                        break;
                    case 8:
                        processGetProfileResponse((UserProfileDetails) result);
                        break;
                }
            }
            else{
                // On failure the result is treated as a Response that carries the server's error
                // text.
                String msg = ((Response) result).serverErrorMessage;
                AboutMe2.this.showErrorToast(msg);
            }
        }
    }

    // Adapter for the selectable master data list
    private class CustomSelectionAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        /**
         * Same list object as the fragment's property field, so filter changes that list in place.
         */
        private ArrayList<UserProfileDetails.Properties> propertyList;
        /**
         * Full copy of the options, used to restore the list when the search is cleared.
         */
        private ArrayList<UserProfileDetails.Properties> fullPropertyList = new ArrayList<UserProfileDetails.Properties>();
        /**
         * Tick state, matched by position to propertyList.
         */
        private ArrayList<CheckBoxModel.Check> SelectedItems = new ArrayList<CheckBoxModel.Check>();
        /**
         * Labels that should appear ticked. They are compared with option values, not ids.
         */
        private ArrayList<String> selected;

        public CustomSelectionAdapter(ArrayList<UserProfileDetails.Properties> properties, ArrayList<String> selected) {
            this.propertyList = properties;
            this.selected = selected;

            this.fullPropertyList.addAll(properties);

            // Every option starts unticked.
            for (UserProfileDetails.Properties wp : fullPropertyList)
            {
                CheckBoxModel.Check obj = new CheckBoxModel.Check();
                obj.id = wp.id;
                obj.value = wp.value;
                obj.checked = false;
                SelectedItems.add(obj);
            }
            // An option is ticked if its value equals any label. The else branch resets it on a
            // mismatch, and break stops at the first match. Example: labels ["B"] with options A
            // (id 1) and B (id 2) tick B and add "2" to the fragment's selectedItem.
            for (int i = 0; i < SelectedItems.size(); i++) {
                for (int j = 0; j < selected.size(); j++) {
                    if (SelectedItems.get(i).value.equals(selected.get(j))) {
                        SelectedItems.get(i).checked = true;
                        selectedItem.add(SelectedItems.get(i).id);
                        break;
                    }
                    else{
                        SelectedItems.get(i).checked = false;
                    }
                }
            }
        }

        /*
           * This method will refresh properties list
           * */
        public void refresh(ArrayList<UserProfileDetails.Properties> properties, ArrayList<String> selected) {
            this.propertyList = properties;
            this.selected = selected;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.custom_listview_row, viewGroup, false);
            return new CustomViewHolder(view);
        }

        public void filter(String charText) {
            // Case-insensitive substring match using the default locale. Empty text brings back
            // every option.
            charText = charText.toLowerCase(Locale.getDefault());
            propertyList.clear();
            if (charText.length() == 0) {
                propertyList.addAll(fullPropertyList);
            }
            else
            {
                for (UserProfileDetails.Properties wp : fullPropertyList)
                {
                    if (wp.value.toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        propertyList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
            // Tick states are rebuilt for the filtered list from the labels, so ticks follow the
            // value rather than the old position.
            SelectedItems.clear();
            for (UserProfileDetails.Properties wp : propertyList)
            {
                CheckBoxModel.Check obj = new CheckBoxModel.Check();
                obj.id = wp.id;
                obj.value = wp.value;
                obj.checked = false;
                SelectedItems.add(obj);
            }
            for (int i = 0; i < SelectedItems.size(); i++) {
                for (int j = 0; j < selected.size(); j++) {
                    if (SelectedItems.get(i).value.equals(selected.get(j))) {
                        SelectedItems.get(i).checked = true;
                        break;
                    }
                    else{
                        SelectedItems.get(i).checked = false;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return propertyList.size();
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder viewHolder, final int position) {
            // The row's tick comes from SelectedItems at the same position.
            viewHolder.propertiesValue.setText(propertyList.get(position).value);
            viewHolder.checkBox.setChecked(SelectedItems.get(position).checked);
            viewHolder.listBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a ticked row unticks it and drops its id from selectedItem.
                    if (viewHolder.checkBox.isChecked()) {
                        selectedItem.remove((propertyList.get(position)).id);
                        (SelectedItems.get(position)).checked = false;
                        viewHolder.checkBox.setChecked((SelectedItems.get(position)).checked);
                    } else {
                        // Single-choice types clear any earlier id, so at most one id is ticked.
                        if (!typeId.equals("9") && !typeId.equals("10") && !typeId.equals("11")){
                            selectedItem.clear();
                        }
                        selectedItem.add((propertyList.get(position)).id);
                        (SelectedItems.get(position)).checked = true;
                        viewHolder.checkBox.setChecked((SelectedItems.get(position)).checked);
                    }
                    // A TreeSet removes duplicate ids and sorts them as strings, so picks are
                    // applied in that order, for example "10" before "9".
                    Set<String> set = new TreeSet<String>();
                    set.addAll(selectedItem);
                    selectedItem = new ArrayList<String>(set);

                    // The texts that filter() uses for check marks become the labels of all
                    // picked ids.
                    ArrayList<String> selectedLabels = new ArrayList<>();
                    for (UserProfileDetails.Properties prop : propertyOrginal){
                        if (selectedItem.contains(prop.id)){
                            selectedLabels.add(prop.value);
                        }
                    }
                    // The adapter gets the labels of every ticked id, so a later filter keeps the
                    // same ticks.
                    selectionAdapter.refresh(property,selectedLabels);

                    showOption(R.id.action_finish);
                    // Multi-choice picks wait for Done. Single-choice picks close the popup and
                    // are applied at once.
                    if (typeId.equals("9") || typeId.equals("10") || typeId.equals("11")){
                        showOption(R.id.action_done);
                        hideOption(R.id.action_finish);
                    }
                    else{
                        getPopupView().setVisibility(View.GONE);
                        setToolbarTitle("About me");
                        // For single-choice types this applies the one ticked id.
                        if (selectedItem != null){
                            for (String selected : selectedItem) {
                                String valueId = selected;
                                String value = "";
                                for (UserProfileDetails.Properties prop : propertyOrginal){
                                    if (prop.id.equals(valueId)){
                                        value = prop.value;
                                        break;
                                    }
                                }
                                processMasterDataSelection(valueId,value, typeId);
                            }
                        }
                    }
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
                }
            });
        }
    }

    // ViewHolder used in recyclerview adapter
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView propertiesValue;
        private RelativeLayout listBg;

        /**
         * Looks up the three child views once per row view, so binding does not search the layout
         * again.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            propertiesValue = (TextView) itemView.findViewById(R.id.properties_value);
            checkBox = (CheckBox)itemView. findViewById(R.id.checkBox);
            listBg = (RelativeLayout)itemView. findViewById(R.id.list_bg);
        }
    }

    /**
     * Each getter searches the root view on every call and casts to the type the layout declares.
     */
    private TextView getIam(){
        return (TextView)view.findViewById(R.id.i_am_a_txt);
    }

    private TextView getSurvivor(){
        return (TextView)view.findViewById(R.id.i_am_a);
    }

    private TextView getPrimaryCancerDetails(){
        return (TextView)view.findViewById(R.id.profile__primary_cancerDetails);
    }

    private LinearLayout getPrimaryCancerLinear(){
        return (LinearLayout)view.findViewById(R.id.primary_cancer_linear);
    }

    private LinearLayout getCancerStageLinear(){
        return (LinearLayout)view.findViewById(R.id.cancer_stage_linear);
    }

    private LinearLayout getIamLinear(){
        return (LinearLayout)view.findViewById(R.id.i_am_linear);
    }

    private LinearLayout getCareGiverTypeLinear(){
        return (LinearLayout)view.findViewById(R.id.caregiver_type);
    }

    private LinearLayout getCareGiverTypeDividerLinear(){
        return (LinearLayout)view.findViewById(R.id.caregiver_type_divider);
    }

    private TextView getCareGiverType(){
        return (TextView)view.findViewById(R.id.profile_caregiver_type);
    }

    private TextView getCareGiverTypeDetails(){
        return (TextView)view.findViewById(R.id.profile_caregiver_typeDetails);
    }

    private TextView getPrimaryCancer(){
        return (TextView)view.findViewById(R.id.profile_primary_cancer);
    }

    private TextView getCancerStageDetails(){
        return (TextView)view.findViewById(R.id.profile__edit_cancer_stage_Details);
    }

    private LinearLayout getSideEffectLinear(){
        return (LinearLayout)view.findViewById(R.id.side_effect_linear);
    }

    private TextView getCancerTreatmentStageDetails(){
        return (TextView)view.findViewById(R.id.profile_treatmentstage__Details);
    }
    private LinearLayout getTreatmentStageLinear(){
        return (LinearLayout)view.findViewById(R.id.treatmentstage_linear);
    }
    private LinearLayout getTreatmenttypeLinear(){
        return (LinearLayout)view.findViewById(R.id.treatmenttype_linear);
    }
    private LinearLayout getConcernLinear(){
        return (LinearLayout)view.findViewById(R.id.concern_linear);
    }
    private TextView getCancerTreatmentTypeDetails(){
        return (TextView)view.findViewById(R.id.profile_treatmenttype__Details);
    }

    private TextView getCancerSideEffectDetail(){
        return (TextView)view.findViewById(R.id.profile_side_effect__Details);
    }

    private TextView getTreatStage(){
        return (TextView)view.findViewById(R.id.profile_treatmentstage);
    }

    private TextView getConcernDetails(){
        return (TextView)view.findViewById(R.id.profile_concern__Details);
    }

    private TextView getProfileCancerStage(){
        return (TextView)view.findViewById(R.id.profile_cancer_stage);
    }

    private TextView getTreatmentType(){
        return (TextView)view.findViewById(R.id.profile_treatmenttype);
    }

    private TextView getConcern(){
        return (TextView)view.findViewById(R.id.profile_concern);
    }

    private TextView getProfileSideTreatEffect(){
        return (TextView)view.findViewById(R.id.profile_side_effect);
    }

    private SwitchCompat getTalroraNewsUpdate(){
        return (SwitchCompat) view.findViewById(R.id.talrora_news_update_switch_selector);
    }

    private SwitchCompat getStupidCancerNewsUpdate(){
        return (SwitchCompat)view.findViewById(R.id.profile_stupid_news_selector);
    }

    /**
     * Overlay that holds the search box and the option list; its visibility marks the popup as
     * open.
     */
    public RelativeLayout getPopupView(){
        return (RelativeLayout)view.findViewById(R.id.popupView);
    }

    public RecyclerView getPopupList(){
        return (RecyclerView)view.findViewById(R.id.list_recyclerView);
    }

    public EditText getSearchEdit(){
        return (EditText)view.findViewById(R.id.searchEditText);
    }

    private void setSaveState(Bundle saveState){
        // Saves which label views are visible, plus the profile and every working list, under keys
        // that getRetainSaveInstance reads back.
        if (saveState != null) {
            if (getIam() != null && getIam().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("iam",true);
            }
            if (getCareGiverType() != null && getCareGiverType().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("caregivertype",true);
            }
            if (getPrimaryCancer() != null && getPrimaryCancer().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("primaryCancer",true);
            }
            if (getProfileCancerStage() != null && getProfileCancerStage().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("cancerStage",true);
            }
            if (getTreatStage() != null && getTreatStage().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("cancerTreatmentStage",true);
            }
            if (getTreatmentType() != null && getTreatmentType().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("TreatmentType",true);
            }
            if (getProfileSideTreatEffect() != null && getProfileSideTreatEffect().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("SideEffects",true);
            }
            if (getConcern() != null && getConcern().getVisibility() == View.VISIBLE) {
                saveState.putBoolean("concerns",true);
            }
            saveState.putSerializable("profileDetails", profileDetails);
            // The property list is saved under its own key and reassigned to profileDetails when
            // restored.
            saveState.putSerializable("property", profileDetails.properties);
            saveState.putSerializable("propertyTempListTreatmentType", propertyTempListTreatmentType);
            saveState.putSerializable("propertyTempListSideEffects", propertyTempListSideEffects);
            saveState.putSerializable("propertyTempListConcerns", propertyTempListConcerns);
            saveState.putSerializable("propertyAlreadyexitCheck", propertyAlreadyexitCheck);
            saveState.putSerializable("propertyTempListFinal", propertyTempListFinal);
        }
    }

    private void getRetainSaveInstance(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            // A missing key reads as false, so that label keeps the visibility set in the layout.
            if (savedInstanceState.getBoolean("iam")) {
                getIam().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("caregivertype")) {
                getCareGiverType().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("primaryCancer")) {
                getPrimaryCancer().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("cancerStage")) {
                getProfileCancerStage().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("cancerTreatmentStage")) {
                getTreatStage().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("TreatmentType")) {
                getTreatmentType().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("SideEffects")) {
                getProfileSideTreatEffect().setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getBoolean("concerns")) {
                getConcern().setVisibility(View.VISIBLE);
            }
            //handling existing value data
            profileDetails = (UserProfileDetails) savedInstanceState.getSerializable("profileDetails");
            // The profile, its property list, the per-type lists, the confirmation map and the
            // working list come back from the bundle. typeId, selectedItem and propertyOrginal are
            // not saved, and openSelectionDialog sets them again.
            profileDetails.properties = (ArrayList)savedInstanceState.getSerializable("property");
            propertyTempListSideEffects = (ArrayList<UserProfileDetails.Properties>)savedInstanceState.getSerializable("propertyTempListSideEffects");
            propertyTempListConcerns = (ArrayList<UserProfileDetails.Properties>)savedInstanceState.getSerializable("propertyTempListConcerns");
            propertyTempListTreatmentType = (ArrayList<UserProfileDetails.Properties>)savedInstanceState.getSerializable("propertyTempListTreatmentType");
            propertyAlreadyexitCheck = (HashMap<String,Boolean>) savedInstanceState.getSerializable("propertyAlreadyexitCheck");
            propertyTempListFinal = (ArrayList<UserProfileDetails.Properties>)savedInstanceState.getSerializable("propertyTempListFinal");
        }
    }
}
