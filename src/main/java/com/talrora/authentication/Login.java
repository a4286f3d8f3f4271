/*
 * Runs the sign-in screen. It checks the email and password, encrypts the password and, once a
 * device token is stored, starts a chain of background tasks in which each result handler starts
 * the next task. A successful login saves the session to preferences and the database. It then
 * fetches master data only when none is stored, then online status, the country list and the build
 * version, and for "Reg Completed" users the request counts, before opening the home screen. Every
 * step shares one listener type that routes results by task source, and a failed step hides the
 * progress overlay and shows the server's message.
 */
package com.talrora.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.TalroraApplication;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBWipe;
import com.talrora.util.AES256Cipher;
import com.talrora.util.ILog;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.BuildVersionRequest;
import com.talrora.vo.CountryList;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;

import java.util.ArrayList;

/**
 * Must be attached to a SplashLogin activity, because onAttach casts to it and the screen relies
 * on that activity for its toolbar, keyboard, toast and fragment navigation helpers.
 */
public class Login extends Fragment implements View.OnClickListener, AuthConstants {

  private View view;
  private SplashLogin activity;
  /**
   * Holds the most recent step of the chain and is overwritten as each step starts the next, so
   * onPause can cancel only the step held here.
   */
  private AuthAsyncTask task;
  private RelativeLayout progress;
  /**
   * Created on the main thread with the fragment, so device-token retry runnables run on the UI
   * thread and can all be dropped in onDestroy.
   */
  private Handler handler = new Handler();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    view = inflater.inflate(R.layout.splash_login, container, false);
    TalroraApplication.setActivityStatus(true);
    // Play the intro animation only once per arguments bundle
    Bundle bundle = getArguments();
    if (bundle != null && bundle.getBoolean("isStartAnim")) {
      // The flag is cleared in the same arguments bundle, so a view recreated later, for example
      // on return from sign-up, skips the animation.
      bundle.putBoolean("isStartAnim", false);
      startAnimation();
    }
    initView();
    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException under any other activity; initView and every task depend on this
    // field, which onAttach sets before onCreateView runs.
    this.activity = (SplashLogin) activity;
  }

  /**
   * Method to start the initial animation
   */
  private void startAnimation() {
    getPoweredByImg().setVisibility(View.VISIBLE);
    ImageView logo = (ImageView) view.findViewById(R.id.login_img_logo);
    ImageView logoText = (ImageView) view.findViewById(R.id.login_img_logotext);
    View sep1 = view.findViewById(R.id.divider);
    View sep2 = view.findViewById(R.id.divider2);
    // One fade-in instance is shared by the fields, buttons and dividers so they fade together,
    // while the logo and its text share the translate animation.
    Animation animTranslate = AnimationUtils.loadAnimation(
        activity.getApplicationContext(), R.anim.logo_translate);
    Animation animFadeIn = AnimationUtils.loadAnimation(
        activity.getApplicationContext(), R.anim.fade_in);
    Animation animFadeInout = AnimationUtils.loadAnimation(
        activity.getApplicationContext(), R.anim.fade_in_out);
    // set animation to the views
    getUsernameTxt().startAnimation(animFadeIn);
    getPasswordTxt().startAnimation(animFadeIn);
    getLoginBtn().startAnimation(animFadeIn);
    getSignUpBtn().startAnimation(animFadeIn);
    getForgotPwdTxt().startAnimation(animFadeIn);
    sep1.startAnimation(animFadeIn);
    sep2.startAnimation(animFadeIn);
    getPoweredByImg().startAnimation(animFadeInout);
    logo.startAnimation(animTranslate);
    logoText.startAnimation(animTranslate);
  }

  /**
   * Method to initialize the view
   */
  private void initView() {
    activity.showToolbar(false);
    progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
    Util.setPasswordView(getPasswordTxt());
    Button loginBtn = (Button) view.findViewById(R.id.login_btn_signin);
    Button signUpBtn = (Button) view.findViewById(R.id.login_btn_signup);
    TextView forgotPasswordTxt = (TextView) view
        .findViewById(R.id.login_txv_forgotpass);
    loginBtn.setOnClickListener(this);
    signUpBtn.setOnClickListener(this);
    forgotPasswordTxt.setOnClickListener(this);
    // Pressing Done or Enter on the password field submits exactly like the sign-in button.
    getPasswordTxt().setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView view, int actionId,
              KeyEvent event) {
            boolean handled = false;
            // A hardware Enter key can arrive with a null event or a non-Done action id, so both
            // conditions are checked and the null check guards getKeyCode.
            if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
              actionDoneClicked(view);
              handled = true;
            }
            return handled;
          }
        });
  }

  /**
   * Each getter looks the view up again in the inflated layout instead of caching it, so the
   * getters work only after onCreateView has set view.
   */
  private ImageView getPoweredByImg() {
    return (ImageView) view.findViewById(R.id.login_img_powered);
  }

  private Button getLoginBtn() {
    return (Button) view.findViewById(R.id.login_btn_signin);
  }

  private Button getSignUpBtn() {
    return (Button) view.findViewById(R.id.login_btn_signup);
  }

  private TextView getForgotPwdTxt() {
    return (TextView) view.findViewById(R.id.login_txv_forgotpass);
  }

  private EditText getUsernameTxt() {
    return (EditText) view.findViewById(R.id.login_ed_username);
  }

  private EditText getPasswordTxt() {
    return (EditText) view.findViewById(R.id.login_ed_password);
  }

  @Override
  public void onClick(View v) {
    // Sign-up opens the terms screen first, sign-in runs validation and the login chain, and
    // forgot password opens its own screen.
    switch (v.getId()) {
      case R.id.login_btn_signup:
        activity.startFragmentWithoutAnimation(new TermsAndPolicies(),
            "Terms and Policies", true);
        break;
      case R.id.login_btn_signin:
        initLogin();
        break;
      case R.id.login_txv_forgotpass:
        activity.startFragmentWithoutAnimation(new ForgotPassword(),
            "Forgot password", true);
        break;
      default:
        break;
    }
  }

  /**
   * The order of the chain lives in the process methods: each successful result is routed by its
   * task source to a handler that stores it and usually starts the next task.
   */
  public class LoginTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener {
    @Override
    public void onTaskBegin(int source) {
      super.onTaskBegin(source);
      progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskComplete(AuthAsyncTask authTask, Object[] params,
        int source, boolean isSuccess, Object result) {
      if (isSuccess) {
        switch (source) {
          case AuthAsyncTask.TASK_LOGIN:
            processLoginResponse((LoginResponse) result);
            break;
          case AuthAsyncTask.TASK_MASTER_DATA_FETCH:
            processMasterDataResponse((MasterDataResponse) result);
            break;
          case AuthAsyncTask.TASK_ONLINE_STATUS:
            processOnlineStatusResponse((UserProfileDetails) result);
            break;
          case AuthAsyncTask.TASK_UPDATE_BUILD_VERSION:
            processUpdateBuildResponse();
            break;
          case AuthAsyncTask.TASK_REQUEST_COUNT:
            processRequestCountResponse((RequestCountResponse) result);
            break;
          case AuthAsyncTask.TASK_COUNTRY_LIST:
            // Unchecked cast that relies on the country task returning this list type.
            processRequestCountry((ArrayList<CountryList>) result);
            break;
        }
      } else {
        // A failure at any step ends the chain here; on success the overlay simply stays visible
        // until the home screen replaces this activity.
        progress.setVisibility(View.GONE);
        // On failure the result is expected to be a Response that carries serverErrorMessage.
        String msg = ((Response) result).serverErrorMessage;
        activity.showErrorToast(msg);
      }
    }
  }

  @Override
  public void onPause() {
    ILog.i("Login", "On pause called");
    // Only the task held in task is cancelled, and the overlay is hidden so the user can sign in
    // again; a cancelled chain is not resumed when the screen returns.
    if (task != null) {
      task.cancel(true);
      progress.setVisibility(View.GONE);
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // A pending device-token retry must not sign in for a screen that is gone.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  // For Login Button
  private void initLogin() {
    activity.hideSoftKeyboard();
    final String username = Util.getText(getUsernameTxt());
    String password = Util.getText(getPasswordTxt());
    // validate returns null for acceptable input and otherwise the localized message to show.
    final String msg = validate(username, password);
    if (msg == null) {
      // Only the password is encrypted with AES256Cipher; the username is sent as typed.
      try {
        password = AES256Cipher.encrypt("AES_KEY_PLACEHOLDER", password);
      } catch (Exception e) {
        ILog.i("Login", "" + e);
      }
      invokeLoginTask(username, password);
    } else {
      activity.showErrorToast(msg);
    }
  }

  // to validate the username and password
  private String validate(String username, String password) {
    String msg = null;
    // The empty check comes first, so a blank field always gets valid_mandatory; username "abc"
    // with an empty password gets valid_mandatory, not valid_email.
    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
      if (!Util.isValidEmail(username)) {
        msg = getResources().getString(R.string.valid_email);
      }
    } else {
      msg = getResources().getString(R.string.valid_mandatory);
    }
    return msg;
  }

  /**
   * The parameters are final so the retry runnable can capture them and call this method again
   * unchanged.
   */
  private void invokeLoginTask(final String username, final String password) {
    LoginRequest request = new LoginRequest();
    request.userName = username;
    request.password = password;
    // The task starts only once a device token is stored. Until then the call reposts itself every
    // 100 ms with no retry limit, until the screen is destroyed.
    if (PreferenceUtil.getDeviceTokenId(activity) != null
        && !"".equals(PreferenceUtil.getDeviceTokenId(activity))) {
      request.deviceToken = PreferenceUtil.getDeviceTokenId(activity);
      request.deviceTypeName = "android";
      task = new AuthAsyncTask(activity, AuthAsyncTask.TASK_LOGIN, new LoginTaskListener());
      // The thread pool executor keeps the chained steps from queuing behind other AsyncTasks on
      // the default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    } else {
      // Device token not available yet, retry shortly
      handler.postDelayed(new Runnable() {
        public void run() {
          invokeLoginTask(username, password);
        }
      }, 100);
    }
  }

  private void invokeMasterDataTask() {
    task = new AuthAsyncTask(activity, AuthAsyncTask.TASK_MASTER_DATA_FETCH, new LoginTaskListener());
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void invokeOnlineStatusTask() {
    UserProfileDetails request = new UserProfileDetails();
    // Reads the user name, status and session key that processLoginResponse stored, so this step
    // must run after a successful login.
    request.userName = PreferenceUtil.getUsername(activity);
    request.regStatusName = PreferenceUtil.getRegistrationStatus(activity);
    request.connectionStatusId = "1";
    request.sessionKey = PreferenceUtil.getSessionKey(activity);
    task = new AuthAsyncTask(activity, AuthAsyncTask.TASK_ONLINE_STATUS,
        new LoginTaskListener());
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
  }

  private void invokeBuildVersionTask() {
    BuildVersionRequest request = new BuildVersionRequest();
    request.sessionKey = PreferenceUtil.getSessionKey(activity);
    request.userName = PreferenceUtil.getUsername(activity);
    request.deviceModel = android.os.Build.MODEL;
    request.osVersion = android.os.Build.VERSION.RELEASE;
    // The major version is fixed here, while the minor version comes from the string resource
    // txt_build_minor_version.
    request.buildMajorVersion = "2.7";
    request.buildMinorVersion = getResources().getString(
        R.string.txt_build_minor_version);
    // Kept only in a local variable, so while this step runs, onPause cancels the previous step
    // still held in task instead of this one.
    AuthAsyncTask updateBuildVersion = new AuthAsyncTask(activity,
        AuthAsyncTask.TASK_UPDATE_BUILD_VERSION, new LoginTaskListener());
    updateBuildVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        request);
  }

  private void invokeRequestCountTask() {
    String username = PreferenceUtil.getUsername(activity);
    String sessionKey = PreferenceUtil.getSessionKey(activity);
    task = new AuthAsyncTask(activity, AuthAsyncTask.TASK_REQUEST_COUNT,
        new LoginTaskListener());
    // The user name and session key are passed as two separate string parameters, not as a request
    // object.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username,
        sessionKey);
  }

  private void invokeRequestCountryTask() {
    task = new AuthAsyncTask(activity, AuthAsyncTask.TASK_COUNTRY_LIST,
        new LoginTaskListener());
    task.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));

  }

  private void startHomeContainer() {
    Intent i = new Intent(activity, HomeContainer.class);
    // CLEAR_TOP together with finish() leaves the home screen without this login activity behind
    // it.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
    activity.finish();
  }

  // Process to store the login response in shared preference
  private void processLoginResponse(LoginResponse loginResponse) {
    DBAdapter adapter = new DBAdapter(activity);
    Cursor cursor = null;
    try {
      // A failed save is only printed; the preference writes and the rest of the chain still go
      // on.
      adapter.saveLoginDetails(loginResponse);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ILog.i("Login" + loginResponse.searchQryString);
    PreferenceUtil.setSessionKey(activity, loginResponse.sessionKey);
    PreferenceUtil.setRegistrationStatus(activity,
        loginResponse.regStatusName);
    PreferenceUtil.setPasswordFlag(activity, loginResponse.resetPasswordFlag);
    PreferenceUtil.setSearchQuery(activity, loginResponse.searchQryString);
    // Read before setUsername overwrites it, so the account switch check below compares against
    // the previous user.
    String previoususer = PreferenceUtil.getUsername(activity);
    PreferenceUtil.setUsername(activity, loginResponse.userName);
    // The passcode and property count are stored only for completed registrations; for any other
    // status the earlier values remain.
    if (PreferenceUtil.getRegistrationStatus(activity).equals("Reg Completed")) {
      PreferenceUtil.setPassCode(activity, loginResponse.screenLockPin);
      PreferenceUtil.setPropertyCount(activity, loginResponse.propertyIdCount);
    }

    try {
      cursor = adapter.getMasterData();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null cursor or an empty one means no master data is stored, so it is fetched and its
    // handler continues with online status; otherwise the chain goes straight to online status.
    if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
      invokeMasterDataTask();
    } else {
      // Signing in as a different account clears the connection and favourite lists, which
      // belonged to the previous user.
      if (!previoususer.equals(loginResponse.userName)) {
        DBWipe dbWipe = new DBWipe(activity);
        dbWipe.clearConnectionList();
        dbWipe.clearFavList();
      }
      invokeOnlineStatusTask();
    }
    // The cursor is closed after the branch because only its count was needed.
    if (cursor != null) {
      cursor.close();
    }

  }

  private void processMasterDataResponse(MasterDataResponse masterData) {
    try {
      DBAdapter adapter = new DBAdapter(activity);
      adapter.saveMasterData(masterData);
      // Stored only once the master data is saved, so a failed save is fetched again.
      PreferenceUtil
          .setMasterDataVersion(activity, masterData.masterDataVersion);
      PreferenceUtil.setAvatarBaseUrl(activity, masterData.avatarImageUrl);
      invokeOnlineStatusTask();
    } catch (Exception e) {
      e.printStackTrace();
      // A failed save stops the chain here with a generic error instead of going on to online
      // status.
      activity.showErrorToast(getString(R.string.error_303));
    }

  }

  private void processOnlineStatusResponse(UserProfileDetails profileDetails) {
    // The server's registration status replaces the one stored at login;
    // processUpdateBuildResponse later reads it to choose the final step.
    PreferenceUtil.setRegistrationStatus(activity,
        profileDetails.regStatusName);
    DBAdapter adapter = new DBAdapter(activity);
    UserProfileDetails userProfileDetails;
    try {
      userProfileDetails = adapter.getUserDetails(profileDetails.userName);
      // An existing row gets only its connection status, name and registration status refreshed;
      // when no row exists, the server's profile is inserted whole.
      if (userProfileDetails != null) {
        userProfileDetails.connectionStatusId = profileDetails.connectionStatusId;
        userProfileDetails.userName = profileDetails.userName;
        userProfileDetails.regStatusName = profileDetails.regStatusName;
        adapter.updateUserDetails(userProfileDetails);
      } else {
        adapter.saveUserDetails(profileDetails);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Database errors are only printed, and the chain goes on to the country list either way.
    invokeRequestCountryTask();
  }

  private void processUpdateBuildResponse() {
    String registrationStatus = PreferenceUtil
        .getRegistrationStatus(activity);
    // Completed registrations fetch request and message counts before opening home, while any
    // other status opens home directly.
    if (registrationStatus.equals("Reg Completed")) {
      invokeRequestCountTask();
    } else {
      // Login status is set to true only at the two exits of the chain, just before the home
      // screen opens.
      PreferenceUtil.setLoginStatus(activity, true);
      startHomeContainer();
    }

  }

  private void processRequestCountResponse(RequestCountResponse request) {
    // The two counts are stored under the separate keys "requestCount" and "messageCount".
    PreferenceUtil.setRequestCount(activity, "requestCount",
        request.requestCount);
    PreferenceUtil.setRequestCount(activity, "messageCount",
        request.unreadMsgCount);
    PreferenceUtil.setLoginStatus(activity, true);
    startHomeContainer();
  }

  private void processRequestCountry(ArrayList<CountryList> countryList) {
    DBAdapter adapter = new DBAdapter(activity);
    try {
      adapter.saveCountryList(countryList);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The chain continues to the build version step even when saving the countries failed.
    invokeBuildVersionTask();
  }

  /**
   * The view is ignored; the editor shortcut and the sign-in button both end in initLogin.
   */
  private void actionDoneClicked(View v) {
    initLogin();
  }
}
