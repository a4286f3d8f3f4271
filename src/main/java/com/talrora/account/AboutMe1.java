/*
 * Lets the user edit the first profile screen: names, about text, birthday, gender, relationship,
 * parental, orientation and ethnicity choices, country, city, zip code, avatar and a location
 * switch. The profile comes from the local database through DBAdapter, or from the server when no
 * stored properties exist, and is held in one UserProfileDetails object that selections and the
 * Next step update. Choice lists open as popups inside the same layout: master-data types use
 * CustomSelectionAdapter, while countries and cities share one indexed RecyclerView with letter
 * sections. Pressing Next validates the form, copies it into the profile and sends it through
 * TalroraAsyncTask, and AboutMeTaskListener routes each result by its source code 8, 32 or 6.
 * Toolbar items are shown and hidden throughout, so most flows rely on the options menu having
 * been created first.
 */
package com.talrora.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.activity.Constants;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.customviews.CityNamesAdapter;
import com.talrora.customviews.CountryNamesAdapter;
import com.talrora.customviews.GridSLM;
import com.talrora.customviews.IndexComparator;
import com.talrora.customviews.IndexScroller;
import com.talrora.customviews.IndexableRecyclerView;
import com.talrora.customviews.ItemDecorator;
import com.talrora.customviews.LayoutManager;
import com.talrora.customviews.LinearSLM;
import com.talrora.customviews.RecyclerItemClickListener;
import com.talrora.db.DBAdapter;
import com.talrora.util.AES256Cipher;
import com.talrora.util.BaseFragment;
import com.talrora.util.GPSTracker;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.CityList;
import com.talrora.vo.CountryList;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Handles taps on the form rows and the avatar through View.OnClickListener; constant names used
 * without qualification, such as REQUEST_AVATAR_SELECTION, come from the implemented constants
 * interfaces. The view getters below look views up in the inflated root on every call, so they
 * only work after onCreateView has set view.
 */
public class AboutMe1 extends BaseFragment implements View.OnClickListener, AccountConstants, Constants {
    /**
     * Root of the inflated edit_profile layout; every view getter calls findViewById on it.
     */
    private View view;
    /**
     * Options menu captured in onCreateOptionsMenu; hideOption and showOption dereference it, so
     * they must not run before the menu exists.
     */
    private Menu menu;
    /**
     * Adapter of the master-data popup that is currently open; its row clicks call back into this
     * fragment.
     */
    private CustomSelectionAdapter selectionAdapter;
    /**
     * Working copy of the profile: loaded from the database, the server or saved state, changed by
     * each selection, and sent whole by the update task.
     */
    private UserProfileDetails profileDetails;
    /**
     * Master-data type id of the open selection popup, such as "2" for the relationship row; it is
     * passed to processMasterDataSelection when a row is chosen.
     */
    private String typeId;
    /**
     * Index into property of the row picked in the open popup, or -1 when none; each popup opening
     * resets it to -1.
     */
    private int selectedItem = -1;
    /**
     * Master-data list for the open popup. CustomSelectionAdapter keeps this same list object and
     * its filter clears and refills it, so after a search the indexes here match the visible rows.
     */
    private ArrayList<UserProfileDetails.Properties> property;
    private CountryNamesAdapter mAdapter;
    private CityNamesAdapter cityAdapter;
    List propertyList1;
    /**
     * Whether the country and city adapters keep fixed margins; set in onViewCreated from saved
     * state or a boolean resource.
     */
    private boolean mAreMarginsFixed;
    /**
     * Header display flags handed to the country and city adapters; set in onViewCreated, then
     * partly replaced through setHeaderMode or setCityHeaderMode.
     */
    private int mHeaderDisplay;
    /** The watcher of the search field and the list's divider and tap listener, shared by the country and city popups. */
    private TextWatcher searchCountryWatcher;
    private ItemDecorator placesDecor;
    private RecyclerItemClickListener placesClickListener;


    /**
     * Inflates the form, then fills it from one of three sources: saved state after recreation, a
     * default avatar while registration is unfinished, or the stored profile otherwise.
     * initProfileDetails must run before either of the last two because both write into
     * profileDetails. initView runs last in every case, so listeners and layout managers are
     * attached to the freshly inflated views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.edit_profile, container, false);
        ILog.i("SaveInstance",""+savedInstanceState);

        // After recreation the Bundle written by setSaveState supplies the profile and which
        // labels were visible; the database is not read again.
        if (savedInstanceState != null) {
            getRetainSaveInstance(savedInstanceState);
        } else {
            initProfileDetails();
            // Registration status is compared with the exact string "Reg Completed"; any other
            // value, including the name of an earlier step, counts as unfinished.
            if (!(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed"))) {
                setDefaultAvatarImage();
            } else {
                setAboutMeView();
            }
        }

        initView();

        return view;
    }

    /**
     * Writes this fragment's keys before calling the superclass, so they sit in the same Bundle
     * that onCreateView and onViewCreated receive later.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true unconditionally; while registration is unfinished it also locks the activity's
     * drawer closed, so the drawer can't be opened from this screen.
     */
    @Override
    protected boolean showUpButton() {
        if (!(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed"))) {
            baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        return true;
    }

    /**
     * Keeps bits 8 and 16 (0x10) of mHeaderDisplay and ORs in mode. Example: with mHeaderDisplay
     * 26 (16+8+2) and mode 1, the result is 8 | 1 | 16 = 25, so bit 2 is dropped. Does nothing
     * before a country adapter exists.
     */
    public void setHeaderMode(int mode) {
        if (mAdapter == null) return;
        mHeaderDisplay = (mHeaderDisplay & 8) | mode | (mHeaderDisplay & 0x10);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
    }
    /**
     * Same bit merge as setHeaderMode, but pushes the result to the city adapter; both adapters
     * share the one mHeaderDisplay field, so a city call also changes the value the country list
     * will use next.
     */
    public void setCityHeaderMode(int mode) {
        if (cityAdapter == null) return;
        mHeaderDisplay = (mHeaderDisplay & 8) | mode | (mHeaderDisplay & 0x10);
        cityAdapter.setHeaderDisplay(mHeaderDisplay);
    }
    /**
     * Wires every tappable row to onClick, sets the layout managers of the two popup lists and
     * asks for an options menu so onCreateOptionsMenu will run. The toolbar title set here is what
     * every popup close path restores.
     */
    private void initView() {

        hideSoftKeyboard();
        // The master-data popup uses a plain LinearLayoutManager, while the country and city list
        // below needs the custom LayoutManager for its sectioned rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        getPopupList().setLayoutManager(layoutManager);
        setHasOptionsMenu(true);
        setToolbarTitle("About me");
        getBirthday().setOnClickListener(this);
        getRaceEthnicityLinear().setOnClickListener(this);
        getSexualOrientationLinear().setOnClickListener(this);
        getParentalStatusLinear().setOnClickListener(this);
        getCityLinear().setOnClickListener(this);
        getGender().setOnClickListener(this);
        getAvatar().setOnClickListener(this);
        getCountryLinear().setOnClickListener(this);
        getRelationshipStatusLinear().setOnClickListener(this);
        setLocationChangeListener();

        // Hide the keyboard when a change of 19 characters is entered at once
        getFirstName().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence txtWatcherStr, int start, int before, int count) {

                // Typing one character at a time gives count 1 on each call, so ordinary typing
                // never reaches this branch.
                if (count == 19) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(baseActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getFirstName().getWindowToken(), 0);
                }

            }

            @Override
            public void afterTextChanged(Editable txtWatcherStr) {
            }
        });
        // Same 19-character rule as the first-name field, applied to the last name.
        getLastName().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence txtWatcherStr, int start, int before, int count) {

                if (count == 19) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(baseActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getLastName().getWindowToken(), 0);
                }

            }

            @Override
            public void afterTextChanged(Editable txtWatcherStr) {
            }
        });
        // Same 19-character rule, applied to the screen name.
        getScreenName().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence txtWatcherStr, int start, int before, int count) {

                if (count == 19) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(baseActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getScreenName().getWindowToken(), 0);
                }

            }

            @Override
            public void afterTextChanged(Editable txtWatcherStr) {
            }
        });

        // Country and city popups share this one RecyclerView; each opening swaps its adapter,
        // divider and touch listener.
        LayoutManager placesLayoutManager = new LayoutManager(baseActivity);
        getIndexableRecycleListview().setLayoutManager(placesLayoutManager);

    }

    /**
     * Reacts only when the switch is turned on: if GPSTracker reports that location can't be read,
     * its settings prompt is shown, and the switch stays on either way. The switch value is read
     * later by getLocation and invokeUpdateProfileTask.
     */
    private void setLocationChangeListener() {
        getLocationStatus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SwitchCompat) v).isChecked()) {
                    GPSTracker gpsTracker = new GPSTracker(baseActivity);
                    if (!gpsTracker.canGetLocation()) {
                        gpsTracker.showSettingsAlert();
                    }
                }
            }
        });
    }

    /**
     * Reads the stored profile for the saved username; a failed read is logged and treated like a
     * missing row. Afterwards neither profileDetails nor its properties list is null, which
     * processMasterDataSelection, setSaveState and the alert boxes depend on.
     */
    private void initProfileDetails() {
        DBAdapter adapter = new DBAdapter(baseActivity);
        try {
            profileDetails = adapter.getUserDetails(PreferenceUtil.getUsername(baseActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (profileDetails == null) {
            profileDetails = new UserProfileDetails();
        }
        if (profileDetails.properties == null) {
            profileDetails.properties = new ArrayList<>();
        }
    }

    /**
     * Picks the avatar for a user still registering: the database's default avatar, or, if that
     * lookup throws or returns null, the first master-data entry of type "13". Its id goes into
     * the profile so the update sends it, and its value is appended to the avatar base URL to load
     * the image.
     */
    private void setDefaultAvatarImage() {
        DBAdapter dbadapter = new DBAdapter(baseActivity);
        UserProfileDetails.Properties property = null;
        try {
            property = dbadapter.getDefaultAvatar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (property == null) {
            property = dbadapter.getTypeMasterData("13").get(0);
        }

        profileDetails.avatarImageId = property.id;
        String imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity) + property.value;

        setAvatarImage(imgPath);
    }

    /**
     * Fills the form from profileDetails when it holds at least one property; otherwise requests
     * the profile from the server, whose success handler calls this method again only when the
     * response brings properties.
     */
    private void setAboutMeView() {
        if (profileDetails != null && profileDetails.properties != null && profileDetails.properties.size() > 0) {
            getFirstName().setText(profileDetails.firstName);
            getLastName().setText(profileDetails.lastName);
            getScreenName().setText(profileDetails.displayName);
            getAboutMe().setText(profileDetails.aboutMe);
            Log.i("Date", profileDetails.dateOfBirth);


            // Stored birthdays are day-first and the form shows them month-first: "25-12-1990"
            // stored becomes "12-25-1990" on screen, and invokeUpdateProfileTask converts back
            // before sending.
            getBirthday().setText(Util.dateFormat(profileDetails.dateOfBirth, "dd-MM-yyyy", "MM-dd-yyyy"));
            getCountry().setText(profileDetails.country);
            getCity().setText(profileDetails.city);
            ILog.i("propertyDetails", "" + profileDetails.properties);

            // A failed country-code lookup is ignored, leaving the code text set to null.
            String countryCode = null;
            DBAdapter dbAdapter = new DBAdapter(baseActivity);
            try {
                countryCode = dbAdapter.getCountryCode(profileDetails.country);
            } catch (Exception e) {
            }

            getCountryCodeTxt().setText(countryCode);
            Util.getLatitudeAndLongitudeFromGoogleMapForAddress(baseActivity,profileDetails.city);

            // Each detail view keeps the visibility the layout gives it when its value is null.
            if (profileDetails.country != null) {
                getCountryDetails().setVisibility(View.VISIBLE);
            }
            if (profileDetails.city != null) {
                getCityDetails().setVisibility(View.VISIBLE);
            }

            // The zip code is used only for Canada and the United States, matched ignoring case;
            // for any other non-null country the field is hidden and validate skips it.
            if (profileDetails.country != null) {
                if (profileDetails.country.equalsIgnoreCase("canada") || profileDetails.country.equalsIgnoreCase("united states")) {
                    getZipCode().setText(profileDetails.zipCode);
                    getZipCode().setVisibility(View.VISIBLE);
                }else {
                    getZipCode().setVisibility(View.GONE);
                }
            }
            if (profileDetails.properties != null) {
                // Each stored property is turned from its id into display text; an "Other (Please
                // Explain)" entry shows the user's own text kept in property.other instead.
                for (UserProfileDetails.Properties property : profileDetails.properties) {
                    String value = getPropertyTypeValue(property.propertyTypeId, property.id);
                    if (value.equalsIgnoreCase("Other (Please Explain)")) {
                        value = property.other;
                    }
                    setSelectedValues(value, property.propertyTypeId);
                }
            }
            // Only "N", ignoring case, turns the switch off; any other non-null flag turns it on,
            // and a null flag leaves the switch as the layout set it. invokeUpdateProfileTask
            // writes back "Y" or "N".
            if (profileDetails.locationFlag != null) {
                if (profileDetails.locationFlag.equalsIgnoreCase("N")) {
                    getLocationStatus().setChecked(false);
                } else {
                    getLocationStatus().setChecked(true);
                }
            }
            // The avatar id is resolved through master-data type "13" into the file name appended
            // to the base URL; no image is requested when the lookup yields null.
            String value = getPropertyTypeValue("13", profileDetails.avatarImageId);
            if (value != null) {
                String imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity) + value;
                setAvatarImage(imgPath);
            }

        } else {
            invokeGetProfileTask();
        }
    }

    /**
     * Loads the avatar into a 100 dp square; applyDimension converts dp to pixels, e.g. 200 px at
     * density 2.0. AQuery is asked to use its memory and file caches, with ic_avatar5 as the
     * fallback image. The callback scales any returned bitmap to width by width, which stretches a
     * non-square image, and leaves the view alone when the bitmap is null.
     */
    private void setAvatarImage(String imgPath) {
        AQuery aQuery = new AQuery(baseActivity);
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        aQuery.id(getAvatar()).image(imgPath, true, true, width, R.drawable.ic_avatar5,
                new BitmapAjaxCallback() {

                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (bm != null) {
                            getAvatar().setImageBitmap(Bitmap.createScaledBitmap(bm, width, width, true));
                        }
                    }
                });
    }

    /**
     * Routes taps to the avatar dialog, the date picker, a master-data popup or the country or
     * city list. Each master-data row passes its type id ("1" gender, "2" relationship, "15"
     * parental status, "4" sexual orientation, "14" race/ethnicity), a popup title and the row's
     * current text, which the popup uses to check the matching entry.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_pic:
                startAvatarDialog();
                break;
            case R.id.profile_gender:
                startAboutMeSelectionFragment("1", getString(R.string.edit_profile_gender), Util.getText(getGender()));
                break;

            case R.id.profile__birthday:
                setBirthDate();
                break;

            case R.id.ly_relationship_status:
                startAboutMeSelectionFragment("2", getString(R.string.edit_profile_relationship_status), Util.getText(getRelationShipStatusDetails()));
                break;

            case R.id.ly_parental_status:
                startAboutMeSelectionFragment("15", getString(R.string.edit_profile_children_status), Util.getText(getParentalStatusDetails()));
                break;
            case R.id.ly_sexual_orientation:
                startAboutMeSelectionFragment("4", getString(R.string.edit_profile_sexual_orientation), Util.getText(getSexualOrientationDetails()));
                break;
            case R.id.ly_race_ethnicity:
                startAboutMeSelectionFragment("14", getString(R.string.edit_profile_race_ethnicity), Util.getText(getRaceEthnicityDetails()));
                break;
            // Country and city rows share one method; the title string alone decides which list
            // opens.
            case R.id.ly_country:
                startAboutMeCountrySelectionFragment("Country", Util.getText(getCountry()));
                break;
            case R.id.ly_city:
                startAboutMeCountrySelectionFragment("City", Util.getText(getCity()));
                break;
            default:
                break;
        }
    }


    /**
     * action_done closes whichever popup is open and, when a row index was recorded, applies that
     * row as the selection; action_next starts validation and the upload. The superclass result is
     * returned in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                getPopupView().setVisibility(View.GONE);
                getPopupViewCountry().setVisibility(View.GONE);
                setToolbarTitle("About me");
                showOption(R.id.action_next);
                hideOption(R.id.action_done);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
                if (selectedItem != -1) {
                    // Both the id and the display value come from the master-data list of the
                    // popup opened last.
                    String valueId = property.get(selectedItem).id;
                    String value = property.get(selectedItem).value;
                    processMasterDataSelection(valueId, value, typeId);

                }
                break;
            case R.id.action_next:
                invokeUpdateProfileTask();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu for later hideOption and showOption calls and hides Done at first, so only
     * Next shows on the main form.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_next, menu);
        hideOption(R.id.action_done);
    }

    /**
     * Applies one master-data choice: shows it in the form, then rewrites the profile's property
     * list so each type keeps at most one new entry marked "c". With registration finished, a
     * replaced entry not marked "c" is kept and marked "d". For types "4" and "14", "Other (Please
     * Explain)" is not added here; the free-text dialog adds it once the user types a value.
     */
    public void processMasterDataSelection(String typeValueId, String typeValue, String typeId) {

        ILog.i("Values Fixed 11", typeValue);
        setSelectedValues(typeValue, typeId);
        String regStatus = PreferenceUtil.getRegistrationStatus(baseActivity);

        UserProfileDetails.Properties oldProperty = new UserProfileDetails.Properties();
        // The loops iterate over this copy and remove from the original list; removing from the
        // list being iterated would make its iterator fail.
        List propertyList = new ArrayList(profileDetails.properties);
        if (regStatus.equals("Reg Completed")) {

            // Example: properties hold {type "2", id "7", status null}; choosing id "9" leaves
            // {type "2", id "7", status "d"} and {type "2", id "9", status "c"}. An earlier entry
            // already marked "c", made in this session, is dropped without a "d" record. When
            // several entries match, the last one not marked "c" becomes the deletion record.
            for (Iterator<UserProfileDetails.Properties> iterator = propertyList.iterator(); iterator.hasNext(); ) {
                UserProfileDetails.Properties property = iterator.next();
                if (property.propertyTypeId.equals(typeId)) {
                    profileDetails.properties.remove(property);
                    if (property.recordStatus == null || !property.recordStatus.equals("c")) {
                        oldProperty = property;
                    }
                }
            }

            // If no stored entry matched, oldProperty is still the blank instance created above,
            // and it is not added.
            oldProperty.recordStatus = "d";
            if (oldProperty.id != null) {
                profileDetails.properties.add(oldProperty);
            }

            UserProfileDetails.Properties newProperty = new UserProfileDetails.Properties();
            newProperty.id = typeValueId;
            newProperty.value = typeValue;
            newProperty.propertyTypeId = typeId;
            newProperty.recordStatus = "c";
            // Exact, case-sensitive match; for types other than "4" and "14" this value is neither
            // added nor prompted for, so that type ends with no new entry.
            if (typeValue.equals("Other (Please Explain)")) {
                if (typeId.equalsIgnoreCase("4")) {
                    sexualOrientationAlertBox(newProperty);
                } else if (typeId.equalsIgnoreCase("14")) {
                    raceAlertBox(newProperty);
                }
            } else {
                profileDetails.properties.add(newProperty);
            }


        } else {
            // While registration is unfinished, matching entries are removed outright and no "d"
            // records are produced.
            UserProfileDetails.Properties properties = new UserProfileDetails.Properties();
            for (Iterator<UserProfileDetails.Properties> iterator = propertyList.iterator(); iterator.hasNext(); ) {
                UserProfileDetails.Properties property = iterator.next();
                if (property.propertyTypeId.equals(typeId)) {
                    profileDetails.properties.remove(property);
                }
            }
            properties.id = typeValueId;
            properties.value = typeValue;
            properties.propertyTypeId = typeId;
            properties.recordStatus = "c";
            if (typeValue.equals("Other (Please Explain)")) {
                if (typeId.equalsIgnoreCase("4")) {
                    sexualOrientationAlertBox(properties);
                } else if (typeId.equalsIgnoreCase("14")) {
                    raceAlertBox(properties);
                }
            } else {
                profileDetails.properties.add(properties);
            }
        }
    }

    /**
     * Reads the avatar URL and id from the dialog's result Intent; a missing id keeps the current
     * one, while the image is reloaded from whatever path the extra holds. Null data leaves
     * everything unchanged.
     */
    private void processAvatarSelection(Intent data) {
        if (data != null) {
            String imgPath = data.getStringExtra("selectedAvatar");
            String selectedAvatarImageId = data.getStringExtra("selectedAvatarImageId");
            if (selectedAvatarImageId != null) {
                profileDetails.avatarImageId = selectedAvatarImageId;
            }
            setAvatarImage(imgPath);
        }
    }

    /**
     * Only a RESULT_OK carrying the request code given to the avatar dialog in startAvatarDialog
     * is handled; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AVATAR_SELECTION:
                    processAvatarSelection(data);
                    break;

            }

        }
    }

    /**
     * Each getter repeats the findViewById lookup on view instead of caching the result, and
     * returns null for an id that isn't in the layout.
     */
    private EditText getFirstName() {
        return (EditText) view.findViewById(R.id.profile__firstname);
    }

    private EditText getLastName() {
        return (EditText) view.findViewById(R.id.profile__lastname);
    }

    private EditText getScreenName() {
        return (EditText) view.findViewById(R.id.profile__screenname);
    }

    /**
     * Label made visible once a relationship value is set; the value itself goes into
     * getRelationShipStatusDetails.
     */
    private TextView getRelationShipStatus() {
        return (TextView) view.findViewById(R.id.relationship_status_txt);
    }

    private EditText getAboutMe() {
        return (EditText) view.findViewById(R.id.profile_aboutme);
    }

    private TextView getGender() {
        return (TextView) view.findViewById(R.id.profile_gender);
    }

    private TextView getSexualOrientation() {
        return (TextView) view.findViewById(R.id.sexual_orientation_txt);
    }

    private TextView getCountry() {
        return (TextView) view.findViewById(R.id.country_txt);
    }

    private TextView getCountryCodeTxt() {
        return (TextView) view.findViewById(R.id.country_code);
    }

    /**
     * View with id country, made visible once a country is known; the country name itself goes
     * into country_txt.
     */
    private TextView getCountryDetails() {
        return (TextView) view.findViewById(R.id.country);
    }

    private TextView getCity() {
        return (TextView) view.findViewById(R.id.city_txt);
    }

    private TextView getParentalStatus() {
        return (TextView) view.findViewById(R.id.parental_status_txt);
    }

    /**
     * View with id city, made visible once a city is chosen; the city name goes into city_txt.
     */
    private TextView getCityDetails() {
        return (TextView) view.findViewById(R.id.city);
    }

    private TextView getBirthday() {
        return (TextView) view.findViewById(R.id.profile__birthday);
    }

    private TextView getRelationShipStatusDetails() {
        return (TextView) view.findViewById(R.id.relationship_status);
    }

    private TextView getParentalStatusDetails() {
        return (TextView) view.findViewById(R.id.parental_status);
    }

    private LinearLayout getParentalStatusLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_parental_status);
    }

    private LinearLayout getRaceEthnicityLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_race_ethnicity);
    }

    private LinearLayout getCityLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_city);
    }

    private LinearLayout getRelationshipStatusLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_relationship_status);
    }

    private LinearLayout getCountryLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_country);
    }

    private LinearLayout getSexualOrientationLinear() {
        return (LinearLayout) view.findViewById(R.id.ly_sexual_orientation);
    }

    private TextView getSexualOrientationDetails() {
        return (TextView) view.findViewById(R.id.sexual_orientation);
    }

    private TextView getRaceEthnicityDetails() {
        return (TextView) view.findViewById(R.id.race_ethnicity);
    }

    private TextView getProfileRaceEthnicity() {
        return (TextView) view.findViewById(R.id.race_ethnicity_txt);
    }

    private SwitchCompat getLocationStatus() {
        return (SwitchCompat) view.findViewById(R.id.location_switch_selector);
    }

    private EditText getZipCode() {
        return (EditText) view.findViewById(R.id.profile__zipocode);
    }

    private ImageView getAvatar() {
        return (ImageView) view.findViewById(R.id.profile_pic);
    }

    /**
     * Opens a date picker that starts 20 years before today, or at the date already shown. The
     * shown text must be month-first with dashes: "07-04-1995" gives month 6 (Calendar months
     * start at 0), day 4 and year 1995. Future dates can't be picked.
     */
    private void setBirthDate() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - (20);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String profileBirthday = Util.getText(getBirthday());
        if (!TextUtils.isEmpty(profileBirthday)) {
            // The month-first text on screen is copied into the profile here;
            // invokeUpdateProfileTask overwrites it with the day-first form before sending.
            profileDetails.dateOfBirth = Util.getText(getBirthday());
              String[] date = profileDetails.dateOfBirth.split("-");
            month = Integer.valueOf(date[0]) - 1;
            day = Integer.valueOf(date[1]);
            year = Integer.valueOf(date[2]);
        }

        DatePickerDialog dialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // onDateSet months are zero-based, so January 5, 2000 arrives as monthOfYear 0 and
                // builds "1/5/2000"; Util.dateFormat then rewrites it from the MM/dd/yyyy pattern
                // into the MM-dd-yyyy form that setBirthDate and validate read.
                String date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                getBirthday().setText(Util.dateFormat(date, "MM/dd/yyyy", "MM-dd-yyyy"));
                // Clears any error marker left on the field.
                getBirthday().setError(null);

            }
        }, year, month, day);

        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.setTitle("Date");
        dialog.show();
    }

    /**
     * Runs after onCreateView and before any popup can be opened by a tap, so the adapters receive
     * an initialised mHeaderDisplay. Values are read under "key_header_mode" and
     * "key_margins_fixed", falling back to the integer and boolean resources when the keys are
     * absent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            mHeaderDisplay = savedInstanceState.getInt("key_header_mode", getResources().getInteger(R.integer.default_header_display));
            mAreMarginsFixed = savedInstanceState.getBoolean("key_margins_fixed", getResources().getBoolean(R.bool.default_margins_fixed));
        } else {
            mHeaderDisplay = getResources().getInteger(R.integer.default_header_display);
            mAreMarginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);
        }

    }


    /**
     * For "Country", opens the indexed popup over the countries in the local database; for "City",
     * asks the server for the chosen country's cities and lets processGetCityResponse open the
     * same popup. Any other title does nothing. selected is the row text to check.
     */
    private void startAboutMeCountrySelectionFragment(String title, String selected) {
        try {
            if (title.equalsIgnoreCase("Country")) {
                // The master-data row index is cleared so a later Done can't apply a stale
                // master-data choice.
                selectedItem = -1;
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
                hideOption(R.id.action_next);
                hideOption(R.id.action_done);
                setToolbarTitle(title);
                getSearchCountry().setText("");

                getPopupViewCountry().setVisibility(View.VISIBLE);
                DBAdapter adapter = new DBAdapter(baseActivity);
                final ArrayList<CountryList> countryList = adapter.getCountry();

                // Sorting must come first, because the section builder below relies on names with
                // the same first letter being adjacent.
                Collections.sort(countryList, new IndexComparator());

                List<String> sectionName = new ArrayList<>();
                List<Integer> sectionPos = new ArrayList<>();

                // Builds one section per first letter, with sectionPos holding the index where
                // each new letter starts. Example: sorted "Albania", "Algeria", "Belgium", "Chad"
                // give sectionName A, B, C and sectionPos 0, 2, 3.
                sectionName.add(countryList.get(0).countryName.substring(0, 1));
                sectionPos.add(0);
                for (int i = 0; i < countryList.size(); i++) {
                    if (i != countryList.size() - 1) {
                        String firstLetter1 = countryList.get(i).countryName.substring(0, 1);
                        String firstLetter2 = countryList.get(i + 1).countryName.substring(0, 1);
                        if (!firstLetter1.equals(firstLetter2)) {
                            sectionName.add(firstLetter2);
                            sectionPos.add(i + 1);
                        }

                    }

                }


                // The previous divider, click listener and search watcher are removed before new
                // ones are added, because the list and search field outlive each popup opening and
                // would otherwise pile them up.
                getIndexableRecycleListview().removeItemDecoration(placesDecor);
                placesDecor = new ItemDecorator.Builder(getActivity())
                        .setDrawableBelow(R.drawable.divider_horizontal, 1)
                        .decorateSlm(LinearSLM.ID)
                        .decorateSlm(GridSLM.ID)
                        .build();
                getIndexableRecycleListview().addItemDecoration(placesDecor);

                // refresh right after construction passes the same data again; setHeaderMode(1)
                // then merges mode 1 into mHeaderDisplay and passes it on.
                mAdapter = new CountryNamesAdapter(baseActivity, mHeaderDisplay, countryList, selected);
                mAdapter.refresh(baseActivity, mHeaderDisplay, countryList, selected);
                setHeaderMode(1);

                // IndexScroller takes the sections through a static call, so whichever list called
                // it last supplies the fast-scroll index.
                IndexScroller.notifyChanges(sectionName, sectionPos);
                mAdapter.setMarginsFixed(mAreMarginsFixed);
                mAdapter.setHeaderDisplay(mHeaderDisplay);

                getIndexableRecycleListview().setFastScrollEnabled(true);

                getIndexableRecycleListview().setAdapter(mAdapter);

                getIndexableRecycleListview().removeOnItemTouchListener(placesClickListener);
                // On a tap the zip field follows the same country rule as setAboutMeView, the city
                // is reset to the "Nearest Major City" prompt because an earlier city belongs to
                // the old country, and the country code goes into country_code for the next city
                // request. Taps on rows lacking either view are ignored.
                placesClickListener = new RecyclerItemClickListener(baseActivity, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                TextView countryName = (TextView) view.findViewById(R.id.countryname);
                                TextView countryCode = (TextView) view.findViewById(R.id.countrycode);
                                if (countryName!=null && countryCode!=null) {
                                    if (Util.getText(countryName).equalsIgnoreCase("canada") || Util.getText(countryName).equalsIgnoreCase("united states")) {
                                        getZipCode().setVisibility(View.VISIBLE);
                                    } else {
                                        getZipCode().setVisibility(View.GONE);
                                    }
                                    getCity().setText("Nearest Major City");
                                    getCityDetails().setVisibility(View.GONE);
                                    getCountryDetails().setVisibility(View.VISIBLE);
                                    getCountry().setText(Util.getText(countryName));
                                    getCountryCodeTxt().setText(Util.getText(countryCode));
                                    setToolbarTitle("About me");
                                    showOption(R.id.action_next);
                                    hideOption(R.id.action_done);
                                    mAdapter.refresh(baseActivity, mHeaderDisplay, countryList, Util.getText(countryName));
                                    getPopupViewCountry().setVisibility(View.GONE);
                                }
                            }
                        });
                getIndexableRecycleListview().addOnItemTouchListener(placesClickListener);


                getSearchCountry().removeTextChangedListener(searchCountryWatcher);
                // Filtering reruns on every edit; the section lists sent to IndexScroller are the
                // ones built from the full sorted list, not from the filtered rows.
                searchCountryWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mAdapter.filter(baseActivity, mHeaderDisplay, s.toString());
                        IndexScroller.notifyChanges(sectionName, sectionPos);
                    }
                };
                getSearchCountry().addTextChangedListener(searchCountryWatcher);


            }else if(title.equalsIgnoreCase("City")){
                // While country_code still reads "Country", no request is made and a toast asks
                // for a country.
                if(!Util.getText(getCountryCodeTxt()).equalsIgnoreCase("Country")) {
                    invokeGetCityTask(Util.getText(getCountryCodeTxt()));
                }else
                {
                    showErrorToast("Please select country");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private EditText getSearchCountry() {
        return (EditText) view.findViewById(R.id.searchCountryEditText);
    }

    private IndexableRecyclerView getIndexableRecycleListview() {
        return (IndexableRecyclerView) view.findViewById(R.id.recycler_view);
    }


    /**
     * Opens the master-data popup for typeId: loads its entries from the database, checks the
     * entry equal to selected and offers a search field, hidden for type "15". Picking a row
     * closes the popup and applies the choice at once through the adapter's click handler.
     */
    private void startAboutMeSelectionFragment(String typeId, String title, String selected) {
        hideSoftKeyboard();

        selectedItem = -1;
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));

        this.typeId = typeId;
        hideOption(R.id.action_next);
        hideOption(R.id.action_done);
        setToolbarTitle(title);
        getPopupView().setVisibility(View.VISIBLE);
        DBAdapter adapter = new DBAdapter(baseActivity);
        // This list object is handed to the adapter, which filters it in place, so property and
        // the adapter's rows stay index-aligned.
        property = adapter.getTypeMasterData(typeId);
        selectionAdapter = new CustomSelectionAdapter(property, selected);
        selectionAdapter.refresh(property, selected);
        getPopupList().setAdapter(selectionAdapter);
        getSearchEdit().setText("");
        if (typeId.equalsIgnoreCase("15")) {
            getSearchEdit().setVisibility(View.GONE);
        } else {
            getSearchEdit().setVisibility(View.VISIBLE);
            getSearchEdit().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectionAdapter.filter(s.toString());
                }
            });
        }

    }

    /**
     * Passes the current avatar id under "Avatar id" and registers this fragment as target with
     * REQUEST_AVATAR_SELECTION, which is how onActivityResult receives the choice.
     */
    private void startAvatarDialog() {
        Bundle args = new Bundle();
        args.putString("Avatar id", profileDetails.avatarImageId);
        AboutMeAvatarDialog dialog = new AboutMeAvatarDialog();
        dialog.setTargetFragment(this, REQUEST_AVATAR_SELECTION);
        dialog.setArguments(args);
        baseActivity.showDialogFragment(dialog);
    }


    /**
     * Returns the location as "latitude,longitude" text, e.g. "12.5,77.25", from GPS when location
     * can be read and the switch is on, and otherwise from the city name through Util's geocoding
     * helper.
     */
    private String getLocation() {
        GPSTracker gpsTracker = new GPSTracker(baseActivity);
        ILog.i("GpsTraker" + gpsTracker.canGetLocation());
        String location;
        if (gpsTracker.canGetLocation() && getLocationStatus().isChecked()) {
            String stringLongitude = String.valueOf(gpsTracker.getLongitude());
            String stringLatitude = String.valueOf(gpsTracker.getLatitude());
            // No GPS fix yet: fall back to the city's coordinates
            if("0.0".equals(stringLongitude) && "0.0".equals(stringLatitude))
            {
                location =  Util.getLatitudeAndLongitudeFromGoogleMapForAddress(baseActivity,Util.getText(getCity()));
            }else
            location = stringLatitude + "," + stringLongitude;
            ILog.i("GpsTraker location"+location+gpsTracker.getLongitude());

        } else {
            location = Util.getLatitudeAndLongitudeFromGoogleMapForAddress(baseActivity,Util.getText(getCity()));
        }
        return location;
    }


    /**
     * Shows a chosen value in the row for its type id. Types "2", "15", "4" and "14" also make
     * their label visible, which setSaveState records. Values for "4" and "14" go through
     * AES256Cipher.decrypt_profile first, and are shown as given if that throws. An unknown type
     * id changes nothing.
     */
    private void setSelectedValues(String typeValue, String typeId) {
        ILog.i("Values Fixed", typeValue);
        if (typeId.equalsIgnoreCase("2")) {
            getRelationShipStatus().setVisibility(View.VISIBLE);
            getRelationShipStatusDetails().setVisibility(View.VISIBLE);
            getRelationShipStatusDetails().setText(typeValue);

        } else if (typeId.equalsIgnoreCase("1")) {
            getGender().setText(typeValue);
        } else if (typeId.equalsIgnoreCase("15")) {
            getParentalStatusDetails().setText(typeValue);
            getParentalStatus().setVisibility(View.VISIBLE);
        } else if (typeId.equalsIgnoreCase("4")) {
            try {
                typeValue = AES256Cipher.decrypt_profile("PROFILE_KEY_PLACEHOLDER", typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getSexualOrientationDetails().setText(typeValue);
            getSexualOrientation().setVisibility(View.VISIBLE);
        } else if (typeId.equalsIgnoreCase("14")) {
            try {
                typeValue = AES256Cipher.decrypt_profile("PROFILE_KEY_PLACEHOLDER", typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getRaceEthnicityDetails().setText(typeValue);
            getProfileRaceEthnicity().setVisibility(View.VISIBLE);
        } else if (typeId.equalsIgnoreCase("15")) {
            getParentalStatusDetails().setText(typeValue);
            getParentalStatus().setVisibility(View.VISIBLE);
        }


    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast. Text
     * fields fail when empty; selection rows fail while their text still equals the prompt string
     * resource, such as edit_profile_gender. The zip code is checked only while visible, first for
     * presence, then with Util.isValidUsandCanadainZipcode against the country. Example: an empty
     * last name and an unset gender give only the last-name message.
     */
    private boolean validate() {

        boolean isValid = true;

        String profileFirstName = Util.getText(getFirstName());
        String profileLastName = Util.getText(getLastName());
        String profileScreenName = Util.getText(getScreenName());
        String profileAboutMe = Util.getText(getAboutMe());
        String profileBirthday = Util.getText(getBirthday());
        String profileGender = Util.getText(getGender());
        String relationshipStatus = Util.getText(getRelationShipStatusDetails());
        String parentalStatusDetails = Util.getText(getParentalStatusDetails());
        String sexualOrientationDetails = Util.getText(getSexualOrientationDetails());
        String raceEthnicityDetails = Util.getText(getRaceEthnicityDetails());
        String country = Util.getText(getCountry());
        String city = Util.getText(getCity());
        String zipCode = Util.getText(getZipCode());

        String msg = null;
        if(TextUtils.isEmpty(profileFirstName)) {
            msg = getString(R.string.valid_firstname);
            isValid=false;
        }else if (TextUtils.isEmpty(profileLastName)) {
            msg = getString(R.string.valid_lastname);
            isValid=false;
        } else if (TextUtils.isEmpty(profileScreenName)) {
            msg = getString(R.string.valid_screenname);
            isValid=false;
        } else if (TextUtils.isEmpty(profileAboutMe)) {
            msg = getString(R.string.valid_about_me);
            isValid=false; }
        else if (profileGender.equalsIgnoreCase(getString(R.string.edit_profile_gender))) {
            isValid=false;
            msg = getString(R.string.valid_gender);
        } else if (TextUtils.isEmpty(profileBirthday)) {
            isValid=false;
            msg = getString(R.string.valid_birthday);
        } else if (relationshipStatus.equalsIgnoreCase(getString(R.string.edit_profile_relationship_status))) {
            isValid=false;
            msg = getString(R.string.valid_relationalship_status);
        } else if (parentalStatusDetails.equalsIgnoreCase(getString(R.string.edit_profile_children_status))) {
            isValid=false;
            msg = getString(R.string.valid_Patential_status);
        } else if (sexualOrientationDetails.equalsIgnoreCase(getString(R.string.edit_profile_sexual_orientation))) {
            isValid=false;
            msg = getString(R.string.valid_Sextialorientation_status);
        } else if (raceEthnicityDetails.equalsIgnoreCase(getString(R.string.edit_profile_race_ethnicity))) {
            isValid=false;
            msg = getString(R.string.valid_RaceEthincity_status);
        } else if (country.equalsIgnoreCase(getString(R.string.edit_profile_country))) {
            isValid=false;
            msg = getString(R.string.valid_country);
        } else if (city.equalsIgnoreCase(getString(R.string.edit_profile_city))) {
            isValid=false;
            msg = getString(R.string.valid_city);
        } else if(getZipCode().getVisibility() == View.VISIBLE && TextUtils.isEmpty(zipCode)) {
            isValid = false;
            msg = getString(R.string.valid_zipcode); }
        else if(getZipCode().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(zipCode) && !(Util.isValidUsandCanadainZipcode(zipCode,country))) {
            isValid = false;
            msg=getString(R.string.valid_us_canada_zipcode); }


        if (msg != null) {
            showErrorToast(msg);
        }
        return isValid;
    }


    /**
     * Resolves a stored property id to its display text through the master data; returns null if
     * the lookup throws.
     */
    private String getPropertyTypeValue(String propertyTypeId, String propertyId) {
        DBAdapter adapter = new DBAdapter(baseActivity);
        String typeValue = null;
        try {
            typeValue = adapter.getMasterDataTypeValue(propertyTypeId, propertyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeValue;
    }

    /**
     * Asks for the free text behind "Other (Please Explain)" for type "14". The dialog can't be
     * cancelled, and OK with empty input opens a fresh dialog, so the user must enter something.
     * On OK the text is shown, stored in property.other through AES256Cipher.encrypt, and only
     * then is the property added to the profile.
     */
    private void raceAlertBox(final UserProfileDetails.Properties property) {
        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        View view = inflater.inflate(R.layout.alert_others_layout, null);
        final EditText edtOthers = (EditText) view.findViewById(R.id.race_ethother_edt);
        AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
        alert.setView(view);
        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String otherValue = Util.getText(edtOthers);
                if (!TextUtils.isEmpty(otherValue)) {
                    getRaceEthnicityDetails().setText(otherValue);
                    getProfileRaceEthnicity().setVisibility(View.VISIBLE);
                    try {
                        // If encryption throws, the error is logged and the property is still
                        // added, with other left as before.
                        property.other = AES256Cipher.encrypt("PROFILE_KEY_PLACEHOLDER", otherValue);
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
                    profileDetails.properties.add(property);

                    // The keyboard is hidden twice: once through the base helper and once with the
                    // dialog field's window token, since the dialog has its own window.
                    hideSoftKeyboard();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtOthers.getWindowToken(), 0);
                    dialog.cancel();
                } else {
                    raceAlertBox(property);
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Same flow as raceAlertBox for type "4", filling the sexual-orientation row instead.
     */
    private void sexualOrientationAlertBox(final UserProfileDetails.Properties property) {
        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        View view = inflater.inflate(R.layout.alert_others_layout, null);
        final EditText edtOthers = (EditText) view.findViewById(R.id.race_ethother_edt);
        AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
        alert.setView(view);
        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String otherValue = Util.getText(edtOthers);
                if (!TextUtils.isEmpty(otherValue)) {
                    getSexualOrientationDetails().setText(otherValue);
                    getSexualOrientation().setVisibility(View.VISIBLE);
                    try {
                        property.other = AES256Cipher.encrypt("PROFILE_KEY_PLACEHOLDER", otherValue);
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
                    profileDetails.properties.add(property);
                    hideSoftKeyboard();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtOthers.getWindowToken(), 0);

                    dialog.cancel();
                } else {
                    sexualOrientationAlertBox(property);
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Source code 8 tells AboutMeTaskListener to pass the result to processGetProfileResponse;
     * username and session key are the task parameters.
     */
    private void invokeGetProfileTask() {
        String username = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        TalroraAsyncTask getProfileAsyncTask = new TalroraAsyncTask(baseActivity, 8, new AboutMeTaskListener());
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them.
        getProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);
    }
    /**
     * Source code 32 routes the city list to processGetCityResponse; the parameters are the
     * country code and session key.
     */
    private void invokeGetCityTask(String countryCode) {

        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);

        TalroraAsyncTask getCityAsyncTask = new TalroraAsyncTask(baseActivity, 32,
                 new AboutMeTaskListener());
        getCityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryCode, sessionKey);
    }

    /**
     * Does nothing unless validate passes. It then copies the form into profileDetails, adds
     * username, session key, registration step ("About Me 1" until registration is complete),
     * location flag and coordinates, and sends the whole object with source code 6, whose success
     * goes to processUpdateProfileResponse. Property changes are already in profileDetails from
     * processMasterDataSelection and the alert boxes.
     */
    private void invokeUpdateProfileTask() {
        if (validate()) {
            profileDetails.userName = PreferenceUtil.getUsername(baseActivity);
            if (PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed")) {
                profileDetails.regStatusName = "Reg Completed";
            } else {
                profileDetails.regStatusName = "About Me 1";
            }
            if (getLocationStatus().isChecked()) {
                profileDetails.locationFlag = "Y";
            } else {
                profileDetails.locationFlag = "N";
            }
            profileDetails.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
            // The month-first birthday on screen is turned back into the day-first form that
            // setAboutMeView reads.
            profileDetails.dateOfBirth = Util.dateFormat(Util.getText(getBirthday()),"MM-dd-yyy","dd-MM-yyyy");
            profileDetails.firstName = Util.getText(getFirstName());
            profileDetails.lastName = Util.getText(getLastName());
            profileDetails.aboutMe = Util.getText(getAboutMe());
            profileDetails.displayName = Util.getText(getScreenName());
            // getLocation may geocode the city text read from the form, which is the same text
            // stored into profileDetails.city below.
            profileDetails.location = getLocation();
            profileDetails.country = Util.getText(getCountry());
           profileDetails.city = Util.getText(getCity());
             if (profileDetails.zipCode != ""){
            profileDetails.zipCode = Util.getText(getZipCode());
            }

            TalroraAsyncTask updateProfileTask = new TalroraAsyncTask(baseActivity, 6, new AboutMeTaskListener());
            updateProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileDetails);
        }
    }

    /**
     * The server copy replaces the in-memory profile and is written to the local database before
     * the view is refilled. A copy without properties is not refilled, since setAboutMeView would
     * fetch it again.
     */
    private void processGetProfileResponse(UserProfileDetails userProfileDetails) {
        profileDetails = userProfileDetails;

        try {
            DBAdapter adapter = new DBAdapter(baseActivity);
            // A database write failure is logged; the view is still refilled from the server copy.
            adapter.updateUserDetails(userProfileDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profileDetails.properties != null && profileDetails.properties.size() > 0) {
            setAboutMeView();
        }
    }


    /**
     * Opens the shared place popup with the server's cities for the chosen country, reusing the
     * country popup view, its search field and the indexed list. The row equal to the current city
     * text is checked.
     */
    private void processGetCityResponse(final ArrayList< CityList > cityList) {

        selectedItem = -1;
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
        hideOption(R.id.action_next);
        hideOption(R.id.action_done);
        setToolbarTitle("City");
        getPopupViewCountry().setVisibility(View.VISIBLE);

        getSearchCountry().setText("");


        // Sorting must precede the section builder below, as for countries.
        Collections.sort(cityList, new IndexComparator());

        List<String> sectionName = new ArrayList<>();
        List<Integer> sectionPos = new ArrayList<>();

        // Same section building as for countries, each name non-empty; an empty list has no
        // sections. sectionPos holds the index where each new first letter begins.
        if (!cityList.isEmpty()) {
            sectionName.add(cityList.get(0).cityName.substring(0, 1));
            sectionPos.add(0);
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (i != cityList.size() - 1) {
                String firstLetter1 = cityList.get(i).cityName.substring(0, 1);
                String firstLetter2 = cityList.get(i + 1).cityName.substring(0, 1);
                if (!firstLetter1.equals(firstLetter2)) {
                    sectionName.add(firstLetter2);
                    sectionPos.add(i + 1);
                }

            }

        }


        getIndexableRecycleListview().removeItemDecoration(placesDecor);
        placesDecor = new ItemDecorator.Builder(getActivity())
                .setDrawableBelow(R.drawable.divider_horizontal, 1)
                .decorateSlm(LinearSLM.ID)
                .decorateSlm(GridSLM.ID)
                .build();
        getIndexableRecycleListview().addItemDecoration(placesDecor);

        // Mode 1 is merged through setCityHeaderMode after construction, as for countries.
        cityAdapter = new CityNamesAdapter(baseActivity, mHeaderDisplay, cityList, Util.getText(getCity()));
        cityAdapter.refresh(baseActivity, mHeaderDisplay, cityList, Util.getText(getCity()));
        setCityHeaderMode(1);

        IndexScroller.notifyChanges(sectionName, sectionPos);
        cityAdapter.setMarginsFixed(mAreMarginsFixed);
        cityAdapter.setHeaderDisplay(mHeaderDisplay);

        getIndexableRecycleListview().setFastScrollEnabled(true);

        getIndexableRecycleListview().setAdapter(cityAdapter);

        getIndexableRecycleListview().removeOnItemTouchListener(placesClickListener);
        // Row text of one character or less is ignored; otherwise the city is set, its detail view
        // shown and the popup closed, leaving country and zip code unchanged.
        placesClickListener = new RecyclerItemClickListener(baseActivity, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TextView cityName = (TextView) view.findViewById(R.id.cityname);

                        if (cityName != null && Util.getText(cityName).length() >1) {

                            getCity().setText(Util.getText(cityName));
                            getCityDetails().setVisibility(View.VISIBLE);
                            cityAdapter.refresh(baseActivity, mHeaderDisplay, cityList, Util.getText(cityName));
                            getPopupViewCountry().setVisibility(View.GONE);
                            setToolbarTitle("About me");
                            showOption(R.id.action_next);
                            hideOption(R.id.action_done);
                        }
                    }
                });
        getIndexableRecycleListview().addOnItemTouchListener(placesClickListener);


        getSearchCountry().removeTextChangedListener(searchCountryWatcher);
        // Unlike the country watcher, this one doesn't re-send sections to IndexScroller after
        // filtering.
        searchCountryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cityAdapter.filter(baseActivity, mHeaderDisplay, s.toString());
            }
        };
        getSearchCountry().addTextChangedListener(searchCountryWatcher);


    }

    /**
     * Saves the registration step returned by the server, then the property count when it is
     * non-null, non-empty and not "0"; the null test comes first, so the later string calls can't
     * fail. The local copy is updated when a row for the user exists, with baseActivity cast to
     * HomeContainer to rebuild its drawer view, or inserted otherwise. Database errors are logged
     * and don't stop the move to AboutMe2.
     */
    private void processUpdateProfileResponse(UserProfileDetails profileResponse) {
        PreferenceUtil.setRegistrationStatus(baseActivity, profileResponse.regStatusName);
        if (!(profileResponse.propertyIdCount == null) && !profileResponse.propertyIdCount.equals("0") && !profileResponse.propertyIdCount.isEmpty()) {
            PreferenceUtil.setPropertyCount(baseActivity, profileResponse.propertyIdCount);
        }

        DBAdapter adapter = new DBAdapter(baseActivity);
        try {
            UserProfileDetails userProfileDetails = adapter.getUserDetails(profileResponse.userName);
            if (userProfileDetails != null) {
                String firstName = profileResponse.firstName;
                String lastName = profileResponse.lastName;
                String avatarImgId = profileResponse.avatarImageId;
                String userName = PreferenceUtil.getUsername(baseActivity);
                adapter.updateLoginUserDetails(firstName, lastName, avatarImgId, userName);
                adapter.updateUserDetails(profileResponse);

                ((HomeContainer) baseActivity).setDrawerView();

            } else {
                adapter.saveUserDetails(profileResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status is read back after the save above, so a response reporting completion already
        // opens AboutMe2 with isAddToBackStack true; an unfinished registration opens it with
        // false.
        boolean isAddToBackStack = true;
        if (!(PreferenceUtil.getRegistrationStatus(baseActivity).equals("Reg Completed"))) {
            isAddToBackStack = false;
        }
            baseActivity.startFragmentWithoutAnimation(new AboutMe2(), "About Me2", isAddToBackStack);
    }

    /**
     * menu.findItem is called directly; calling before onCreateOptionsMenu, while menu is null,
     * throws.
     */
    private void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    /**
     * Back first closes an open master-data popup, then an open place popup; only when neither is
     * visible does it pop the activity's back stack. The superclass result is returned in all
     * three cases.
     */
    @Override
    public boolean onBackPressed() {
        if (getPopupView().getVisibility() == View.VISIBLE) {
            getPopupView().setVisibility(View.GONE);
            hideSoftKeyboard();
            setToolbarTitle("About me");
            hideOption(R.id.action_done);
            showOption(R.id.action_next);
            setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        } else if (getPopupViewCountry().getVisibility() == View.VISIBLE) {
            getPopupViewCountry().setVisibility(View.GONE);
            setToolbarTitle("About me");
            hideSoftKeyboard();
            hideOption(R.id.action_done);
            showOption(R.id.action_next);
            setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        }else {

            baseActivity.popBackstack();
        }

        return super.onBackPressed();
    }

    /**
     * Container of the master-data popup; its visibility is what onBackPressed tests first.
     */
    public RelativeLayout getPopupView() {
        return (RelativeLayout) view.findViewById(R.id.popupView);
    }

    public RelativeLayout getPopupViewCountry() {
        return (RelativeLayout) view.findViewById(R.id.popupViewCountry);
    }

    public RecyclerView getPopupList() {
        return (RecyclerView) view.findViewById(R.id.list_recyclerView);
    }

    public EditText getSearchEdit() {
        return (EditText) view.findViewById(R.id.searchEditText);
    }

    /**
     * Hides the keyboard with the focused view's window token, and only when something in the
     * activity has focus.
     */
    public void hideSoftKeyboard1() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * One instance is created per task. onTaskBegin shows the progress overlay and keeps it in a
     * field, and onTaskComplete hides it, so begin must run before complete on the same instance.
     * Results are routed by the source code the task was built with: 32 for the city list, 8 for
     * the profile fetch, 6 for the profile update.
     */
    public class AboutMeTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask authTask, Object[] params, int source, boolean isSuccess, Object result) {
            progress.setVisibility(View.GONE);
            if (isSuccess) {
                switch (source) {

                    case 32:
                        processGetCityResponse((ArrayList<CityList>)result);
                        break;
                    case 8:
                        processGetProfileResponse((UserProfileDetails) result);
                        break;
                    case 6:
                        processUpdateProfileResponse((UserProfileDetails) result);
                        break;

                }

            } else {
                // On failure the result is read as a Response and its server message is shown in a
                // toast.
                String msg = ((Response) result).serverErrorMessage;
                showErrorToast(msg);
            }

        }
    }

    /**
     * Holds the value text, checkbox and clickable background of one custom_listview_row.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView propertiesValue;
        private CheckBox checkBox;
        private RelativeLayout listBg;

        public CustomViewHolder(View itemView) {
            super(itemView);

            propertiesValue = (TextView) itemView.findViewById(R.id.properties_value);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            listBg = (RelativeLayout) itemView.findViewById(R.id.list_bg);
        }
    }

    /**
     * Lists master-data entries with a checkbox on the entry whose value equals selected.
     * propertyList is the caller's list, not a copy, so filtering also changes the fragment's
     * property list.
     */
    public class CustomSelectionAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        private ArrayList<UserProfileDetails.Properties> propertyList;
        private String selected;
        /**
         * The full unfiltered set; filter() rebuilds the visible list from it.
         */
        private ArrayList<UserProfileDetails.Properties> fullPropertyList = new ArrayList<>();

        public CustomSelectionAdapter(ArrayList<UserProfileDetails.Properties> properties, String selected) {
            this.propertyList = properties;
            this.selected = selected;
            // Keep a full copy of the data set for filtering.
            fullPropertyList.addAll(properties);
        }

        /**
         * Replaces the list reference and the checked value and redraws; the unfiltered copy that
         * filter reads is not updated.
         */
        public void refresh(ArrayList<UserProfileDetails.Properties> properties, String selected) {
            this.propertyList = properties;
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_listview_row, viewGroup, false);
            return new CustomViewHolder(view);
        }

        /**
         * Case-insensitive substring match in the default locale; an empty query restores every
         * entry. Example: "sin" keeps "Single". The visible list is cleared and refilled in place.
         */
        public void filter(String charText) {
            final String s = charText.toLowerCase(Locale.getDefault());
            this.propertyList.clear();
            if (s.length() == 0) {
                propertyList.addAll(fullPropertyList);
            } else {
                for (UserProfileDetails.Properties wp : fullPropertyList) {
                    if (wp.value.toLowerCase(Locale.getDefault()).contains(s)) {
                        this.propertyList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return propertyList.size();
        }

        @Override
        public void onBindViewHolder(CustomViewHolder viewHolder, final int position) {
            viewHolder.propertiesValue.setText(propertyList.get(position).value);
            // Exact, case-sensitive comparison with the selected text, so only an entry matching
            // it character for character is checked.
            if (propertyList.get(position).value.equals(selected)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The position captured at bind time indexes property; since the adapter's list is
            // that same object, it names the tapped entry even after a search.
            viewHolder.listBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click applies the choice immediately: the list is redrawn with the new
                    // check, both popups are closed, the toolbar is restored and
                    // processMasterDataSelection gets the entry's id and value with the popup's
                    // typeId.
                    selectedItem = position;
                    selectionAdapter.refresh(property, property.get(position).value);
                    getPopupView().setVisibility(View.GONE);
                    getPopupViewCountry().setVisibility(View.GONE);
                    setToolbarTitle("About me");
                    showOption(R.id.action_next);
                    hideOption(R.id.action_done);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
                    if (selectedItem != -1) {
                        String valueId = property.get(selectedItem).id;
                        String value = property.get(selectedItem).value;
                        processMasterDataSelection(valueId, value, typeId);

                    }
                    hideSoftKeyboard();
                }
            });
        }
    }

    /**
     * Stores which selection labels and place detail views are visible, the profile object, its
     * properties under a separate key and the avatar URL. The keys must match those read in
     * getRetainSaveInstance. Only visible views write a flag, so absent keys read back as false.
     */
    private void setSaveState(Bundle outState) {
        if (outState != null) {
            ILog.e("outState",""+outState);
            if(getRelationShipStatus()!= null) {
                if (getRelationShipStatus().getVisibility() == View.VISIBLE) {
                    outState.putBoolean("Relationship Status", true);
                }
            }
            if (getParentalStatus().getVisibility() == View.VISIBLE) {
                outState.putBoolean("Parential Status", true);
            }
            if (getSexualOrientation().getVisibility() == View.VISIBLE){
                outState.putBoolean("Sexual Orientation", true);

            }
            if (getProfileRaceEthnicity().getVisibility() == View.VISIBLE){
                outState.putBoolean("Race/Ethnicity",true);
            }
            if(getCountryDetails().getVisibility() == View.VISIBLE){
                outState.putBoolean("Country", true);
            }
            if(getCityDetails().getVisibility() == View.VISIBLE){
                outState.putBoolean("City", true);
            }
            outState.putSerializable("profileDetails",profileDetails);
            outState.putSerializable("property",profileDetails.properties);

            // The avatar URL is rebuilt from the type "13" lookup rather than read from the image
            // view.
            String values = getPropertyTypeValue("13", profileDetails.avatarImageId);
            String imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity) + values;
            outState.putString("profilePic",imgPath);
        }
    }

    /**
     * Reverses setSaveState: saved flags make their views visible again, the profile and its
     * properties come from the Bundle and the avatar is reloaded from the saved URL. Views without
     * a saved flag keep the layout's visibility.
     */
    private void getRetainSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if(savedInstanceState.getBoolean("Relationship Status")){
                getRelationShipStatus().setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.getBoolean("Parential Status")){
                getParentalStatus().setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.getBoolean("Sexual Orientation") ){
                getSexualOrientation().setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.getBoolean("Race/Ethnicity")){
                getProfileRaceEthnicity().setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.getBoolean("Country")){
                getCountryDetails().setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.getBoolean("City")){
                getCityDetails().setVisibility(View.VISIBLE);
            }
            profileDetails = (UserProfileDetails) savedInstanceState.getSerializable("profileDetails");
            // The properties list is set from its own key after the profile object is restored.
            profileDetails.properties =  (ArrayList<UserProfileDetails.Properties> )savedInstanceState.getSerializable("property");
            String imagePath = savedInstanceState.getString("profilePic");
            setAvatarImage(imagePath);

        }
    }
}
