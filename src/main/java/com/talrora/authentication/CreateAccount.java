/*
 * A sign-up screen that collects an email, phone number, password and country, checks them locally
 * and submits them through an AuthAsyncTask. Each time the view is built it saves a country list
 * into the local database. Tapping the country field opens a CountrySelectionDialoge aimed at this
 * fragment, and its result arrives in onActivityResult, which sets the region codes that validate
 * uses to parse the phone number. Both the button and the keyboard's done action go through
 * initCreateAccount, which validates, encrypts the password and starts the task. The listener then
 * shows a progress layout and, on success, stores the username and opens VerifyAccount.
 */
package com.talrora.authentication;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrora.account.CountrySelectionDialoge;
import com.talrora.activity.Constants;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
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
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.CountryList;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateAccount extends Fragment implements View.OnClickListener,
		AuthConstants,Constants {

	/**
	 * Host set in onAttach and cast to SplashLogin; toasts, keyboard hiding, the toolbar and
	 * navigation all go through it, so any other host activity fails at the cast.
	 */
	private SplashLogin activity;
	/**
	 * Root of the inflated layout; every view getter calls findViewById on it each time, so none
	 * of them may run before onCreateView assigns it.
	 */
	private View view;
	/**
	 * Built only in startAboutMeCountrySelectionFragment; setHeaderMode does nothing while this is
	 * null.
	 */
	private CountryNamesAdapter mAdapter;
	private boolean mAreMarginsFixed;
	/**
	 * Bit flags passed to the adapter; setHeaderMode replaces the low bits and keeps bits 8 and
	 * 0x10.
	 */
	private int mHeaderDisplay;
	private int selectedItem = -1;
	private String selectedCountry = "";
	/**
	 * Comma-separated region codes from the country dialog; before a pick it is empty, and split
	 * then yields one empty code, so validate parses against an empty region.
	 */
	private String selectedCountryCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.create_account, container, false);
		// initView must follow inflation because every getter it calls reads from view.
		initView();
		// Saves CountryList.getCountryList() into the database each time the view is created.
		processRequestCountry(CountryList.getCountryList());
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SplashLogin) activity;
	}

	private void initView() {
		Util.setPasswordView(getPasswordTxt());
		Util.setPasswordView(getConfirmPasswordTxt());
		getTermsAndPoliciesTxt()
				.setText(
						Html.fromHtml("By creating an account, I accept Exampleapp's <br/> <a href=http://legal.example/terms/terms_inapp.html>Terms of Service</a>   and <a href=http://legal.example/terms/terms_inapp.html>Privacy Policy</a>  "));
		// LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps; without it
		// the links render but do nothing.
		getTermsAndPoliciesTxt().setMovementMethod(
				LinkMovementMethod.getInstance());
		Button createAccountBtn = (Button) view
				.findViewById(R.id.create_account_button);
		TextView alreadyHaveAccount = (TextView) view
				.findViewById(R.id.already_have_account_txt);
		alreadyHaveAccount.setOnClickListener(this);
		createAccountBtn.setOnClickListener(this);
		// The sign-up screen runs without the toolbar, unlike ForgotPassword, which shows it.
		activity.showToolbar(false);
		getConfirmPasswordTxt().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Either the IME done action or a hardware Enter key submits; returning
						// true consumes the event, while any other action returns false so default
						// handling continues.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							actionDoneClicked(view);
							handled = true;
						}
						return handled;
					}
				});

		getCountryTxt().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// The dialog opens on finger lift only. Request code 0 from setTargetFragment is
				// the one onActivityResult matches.
				case MotionEvent.ACTION_UP:
					DialogFragment newFragment = CountrySelectionDialoge
							.newInstance("");
					newFragment.setTargetFragment(CreateAccount.this, 0);
					newFragment.show(getFragmentManager(), "");
					break;
				}
				// Returning false lets the EditText still process the touch itself.
				return false;
			}
		});
		getCountryTxt().setRawInputType(InputType.TYPE_CLASS_TEXT);
		getCountryTxt().setTextIsSelectable(true);
		new LayoutManager(getActivity());
	}


	private EditText getUsernameTxt() {
		return (EditText) view.findViewById(R.id.signup_ed_username);
	}

	private EditText getPasswordTxt() {
		return (EditText) view.findViewById(R.id.signup_ed_password);
	}

	private IndexableRecyclerView getIndexableRecycleListview() {
		return (IndexableRecyclerView) view.findViewById(R.id.recycler_view);
	}
	public RelativeLayout getPopupViewCountry() {
		return (RelativeLayout) view.findViewById(R.id.popupViewCountry);
	}
	private EditText getCountryTxt() {
		return (EditText) view.findViewById(R.id.signup_ed_country);
	}

	private EditText getConfirmPasswordTxt() {
		return (EditText) view.findViewById(R.id.signup_ed_confirmpassword);
	}

	private EditText getPhoneTxt() {
		return (EditText) view.findViewById(R.id.signup_ed_phone);
	}

	private TextView getTermsAndPoliciesTxt() {
		return (TextView) view.findViewById(R.id.accept_terms_txt);
	}

	@Override
	public void onClick(View v) {
		// The link pops back to the previous screen; the button runs the same submission as the
		// keyboard done action.
		switch (v.getId()) {
		case R.id.already_have_account_txt:
			activity.popBackStack();
			break;
		case R.id.create_account_button:
			initCreateAccount();
			break;
		}
	}

	private void actionDoneClicked(View view) {
		initCreateAccount();
	}

	private void initCreateAccount() {
		activity.hideSoftKeyboard();
		// validate returns null when every check passes, otherwise the message to show.
		String msg = validate();
		if (msg == null) {
			CreateAccountDetails createAccountDetails = new CreateAccountDetails();
			// The username text is used for both userName and email, so the user's email doubles
			// as the account name.
			createAccountDetails.userName = Util
					.getText(getUsernameTxt());
			createAccountDetails.email = Util
					.getText(getUsernameTxt());
			createAccountDetails.phone = Util
					.getText(getPhoneTxt());

			String password = Util.getText(getPasswordTxt());
			try {
				// If encryption throws, the trace is printed and the task still runs with password
				// left unset.
				createAccountDetails.password = AES256Cipher.encrypt("PASSWORD_KEY_PLACEHOLDER", password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			invokeCreateAccountTask(createAccountDetails);
		} else {
			activity.showErrorToast(msg);
		}
	}

	private void invokeCreateAccountTask(
			CreateAccountDetails createAccountDetails) {
		AuthAsyncTask createAccountAsyncTask = new AuthAsyncTask(activity,
				AuthAsyncTask.TASK_CREATE_ACCOUNT, new CreateAccountTaskListener());
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
		// behind them on the serial default.
		createAccountAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, createAccountDetails);
	}

	/**
	 * Returns the first failing check in this order: an empty field, a bad email, the country or
	 * phone, then a password mismatch. Phone parsing runs before the emptiness check.
	 */
	private String validate() {
		String username = Util.getText(getUsernameTxt());
		String phoneNo = Util.getText(getPhoneTxt());
		String password = Util.getText(getPasswordTxt());
		String confirmPassword = Util.getText(getConfirmPasswordTxt());
		String msg = null;

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber numberProto = null;
		boolean isPhoneValid = false;
		String[] countryCodes = selectedCountryCode.split(",");
		// Tries each region code in turn and stops at the first that gives a valid number; for
		// example, with "US,CA" a number invalid for US is retried against CA.
		for(int i=0; i < countryCodes.length; i++)
		{
			try {
				numberProto = phoneUtil.parse(phoneNo, countryCodes[i]);
			} catch (NumberParseException e) {
				// A parse failure is only logged, and the loop moves on to the next code.
				System.err.println("NumberParseException was thrown: "
						+ e.toString());
			}
			if (numberProto != null) {
				isPhoneValid = phoneUtil.isValidNumber(numberProto);
			}
			if(isPhoneValid){
				break;
			}
		}
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
				&& !TextUtils.isEmpty(confirmPassword)
				&& !TextUtils.isEmpty(phoneNo)) {
			if (!Util.isValidEmail(username)) {
				msg = getString(R.string.valid_email);
			} else if (!isPhoneValid) {
				// An invalid phone with an empty country field reports the missing country
				// instead, since no region was picked to parse against.
				if(TextUtils.isEmpty(Util.getText(getCountryTxt()))){
					msg = getString(R.string.valid_country_valid);
				}else{
				msg = getString(R.string.valid_phone_no);
				}
			} else if (!confirmPassword.equals(password)) {
				msg = getString(R.string.valid_mismatch_password);
			}
		} else {
			msg = getString(R.string.valid_mandatory);
		}

		return msg;
	}

	/**
	 * onTaskComplete hides the layout that onTaskBegin looked up, so it relies on onTaskBegin
	 * having run first.
	 */
	public class CreateAccountTaskListener extends
			AuthAsyncTask.AuthenticateAsyncTaskListener {
		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) CreateAccount.this.view
					.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(AuthAsyncTask authTask, Object[] params,
				int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				switch (source) {
				case AuthAsyncTask.TASK_CREATE_ACCOUNT:
					processCreateAccountResponse((CreateAccountDetails) result);
					break;
				}
			} else {
				// On failure, the result is expected to be a Response carrying the server's
				// message.
				String msg = ((Response)result).serverErrorMessage;
				activity.showErrorToast(msg);
			}
		}
	}

	private void processCreateAccountResponse(CreateAccountDetails result) {
		activity.trackEvent("New Accounts",
				"New_Accounts_Created_Count",
				"New_Accounts_Created_Count");
		activity.showSuccessToast(getString(R.string.txt_signup_success));
		// Stores the account name so the verification screen opened next can read it from
		// preferences.
		PreferenceUtil.setUsername(activity, result.userName);
		activity.startFragmentWithoutAnimation(new VerifyAccount(),
				"Verification", true);
	}

	/**
	 * Only the "Country" title builds anything; it requires a non-empty country list whose names
	 * are non-empty, because the first name's initial is taken without a check and substring(0, 1)
	 * fails on an empty name.
	 */
	private void startAboutMeCountrySelectionFragment(String title,
			String selected) {
		try {
			if (title.equalsIgnoreCase("Country")) {
				selectedItem = -1;
				getCountryTxt().setText("");
				getPopupViewCountry().setVisibility(View.VISIBLE);
				DBAdapter adapter = new DBAdapter(getActivity());
				ArrayList<CountryList> countryList = adapter.getCountry();
				Collections.sort(countryList, new IndexComparator());
				final List<String> sectionName = new ArrayList<String>();
				final List<Integer> sectionPos = new ArrayList<Integer>();
				sectionName.add(countryList.get(0).countryName.substring(0, 1));
				sectionPos.add(0);
				// Records the index where each new initial starts; sorted names Albania, Algeria,
				// Belgium give sectionName [A, B] and sectionPos [0, 2].
				for (int i = 0; i < countryList.size(); i++) {

					if (i != (countryList.size() - 1)) {
						String firstLetter1 = countryList.get(i).countryName
								.substring(0, 1);
						String firstLetter2 = countryList.get(i + 1).countryName
								.substring(0, 1);
						if (!firstLetter1.equals(firstLetter2)) {
							sectionName.add(firstLetter2);
							sectionPos.add(i + 1);
						}
					}

				}

				ItemDecorator decor = new ItemDecorator.Builder(getActivity())
						.setDrawableBelow(R.drawable.divider_horizontal,
								1)
						.decorateSlm(LinearSLM.ID).decorateSlm(GridSLM.ID)
						.build();
				getIndexableRecycleListview().addItemDecoration(decor);

				mAdapter = new CountryNamesAdapter(getActivity(),
						mHeaderDisplay, countryList, selected);
				mAdapter.refresh(getActivity(), mHeaderDisplay, countryList,
						selected);
				setHeaderMode(1);
				IndexScroller.notifyChanges(sectionName, sectionPos);
				mAdapter.setMarginsFixed(mAreMarginsFixed);
				mAdapter.setHeaderDisplay(mHeaderDisplay);
				getIndexableRecycleListview().setFastScrollEnabled(true);
				getIndexableRecycleListview().setAdapter(mAdapter);

				getIndexableRecycleListview().addOnItemTouchListener(
						new RecyclerItemClickListener(
								getActivity(),
								new RecyclerItemClickListener.OnItemClickListener() {
									@Override
									public void onItemClick(View view,
											int position) {

									}
								}));
				// Each edit filters the adapter, then re-sends the section lists computed above,
				// which are not rebuilt for the filtered rows.
				getCountryTxt().addTextChangedListener(new TextWatcher() {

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

						mAdapter.filter(getActivity(), mHeaderDisplay,
								s.toString());
						IndexScroller.notifyChanges(sectionName, sectionPos);
					}
				});
			} else if (title.equalsIgnoreCase("City")) {
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Since & binds tighter than |, this is mode | (h & 8) | (h & 0x10); with h = 0x1A and mode 1
	 * the result is 1 | 8 | 16 = 0x19.
	 */
	public void setHeaderMode(final int mode) {
		if (mAdapter != null) {
			mHeaderDisplay = mode
					| mHeaderDisplay
							& 8
					| mHeaderDisplay
							& 0x10;
			mAdapter.setHeaderDisplay(mHeaderDisplay);
		}
	}

	/**
	 * Inserts dashes while typing a phone number of the form ddd-ddd-dddd.
	 */
	private class UsPhoneNumberFormatter implements TextWatcher {
		private EditText text;

		public UsPhoneNumberFormatter(EditText text) {
			this.text = text;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A key listener is installed on each text change. On any key except delete, when
			// length + 1 is a multiple of 4 and fewer than three segments exist, it appends "-":
			// "555" becomes "555-", and "555-555" becomes "555-555-", but "555-555-555" is left
			// alone.
			text.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode != KeyEvent.KEYCODE_DEL)
							&& ((text.getText().length() + 1) % 4) == 0) {
						if (text.getText().toString().split("-").length <= 2) {
							text.setText(text.getText() + "-");
							text.setSelection(text.getText().length());
						}
					}
					return false;
				}
			});
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 0:
			if (resultCode == Activity.RESULT_OK) {

				// The dialog returns the display name under "country" and the region codes under
				// "country_code"; the codes feed validate's phone parsing.
				Bundle b = data.getExtras();
				if (b != null) {

					selectedCountry = b.getString("country");
					selectedCountryCode = b.getString("country_code");
					getCountryTxt().setText(b.getString("country"));
				}
			}
			break;

		}
	}

	/**
	 * Fetches the country list remotely; CountryTaskListener saves the result through
	 * processRequestCountry.
	 */
	private void invokeRequestCountryTask() {
		AuthAsyncTask countryTask = new AuthAsyncTask(activity, AuthAsyncTask.TASK_COUNTRY_LIST,
				new CountryTaskListener());
		countryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void processRequestCountry(ArrayList<CountryList> countryList) {
		DBAdapter adapter = new DBAdapter(activity);
		try {
			// Save failures are printed and otherwise ignored, so a failed save does not stop the
			// screen from loading.
			adapter.saveCountryList(countryList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class CountryTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener {
		RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) CreateAccount.this.view.findViewById(
					R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(AuthAsyncTask authTask, Object[] params,
				int source, boolean isSuccess, Object result) {
			// The progress layout is hidden on failure and on a successful TASK_COUNTRY_LIST.
			if (isSuccess) {
				switch (source) {
				case AuthAsyncTask.TASK_COUNTRY_LIST:
					processRequestCountry((ArrayList<CountryList>) result);
					progress.setVisibility(View.GONE);
					break;
				}
			} else {
				progress.setVisibility(View.GONE);
				String msg = ((Response)result).serverErrorMessage;
				activity.showErrorToast(msg);
			}
		}
	}

}
