/*
 * Lets the user type a numeric verification code on an on-screen custom keyboard and submit it, or
 * ask for a new code to be sent. The host is stored in onAttach, and initView then sets up the
 * toolbar and keyboard. Each key press goes through onKey and createPasscode into the code field.
 * The verify menu action checks that the code is not empty, pairs it with the stored username and
 * starts an AuthAsyncTask. The resend link starts a task with only the username. Both tasks report
 * to VerifyAccountTaskListener, which toggles a progress overlay and picks the outcome by task
 * source.
 */
package com.talrora.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.customviews.CustomKeyboard;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.Response;
import com.talrora.vo.VerifyAccountRequest;

public class VerifyAccount extends Fragment implements View.OnClickListener,
        KeyboardView.OnKeyboardActionListener {

    private View view;
    private SplashLogin activity;
    private Keyboard keyboard;
    private CustomKeyboard keyboardView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never gets onCreateOptionsMenu or onOptionsItemSelected,
        // so the verify action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.verify_account, container, false);

        initView();

        return this.view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // initView and both task methods read this field, which works because onAttach runs before
        // onCreateView; a host that is not a SplashLogin fails here with a ClassCastException.
        this.activity = (SplashLogin)activity;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_verify:
                invokeVerifyAccountTask();
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, the verify action included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_verify, menu);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.resend_verification:
                invokeResendVerifyTask();
                break;
            default:
                break;
        }
    }

    private void initView() {

        activity.showToolbar(true);
        // Removing the navigation icon leaves this screen's toolbar with no back arrow.
        activity.toolbar.setNavigationIcon(null);
        activity.setActionBarTitle("Activate Account");

        getResendVerifyCodeTxt().setOnClickListener(this);

        // The key layout comes from XML. Key previews are turned off so no popup appears over
        // keys, and this fragment receives key events through onKey.
        keyboard = new Keyboard(getActivity(), R.xml.custom_number_keyboard);
        keyboardView = (CustomKeyboard) view.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
        showKeyboardWithAnimation();
    }

    private void invokeVerifyAccountTask() {

        String verificationCode = Util.getText(getVerifyCodeTxt());

        if(validate(verificationCode)) {

            VerifyAccountRequest verifyAccountRequest = new VerifyAccountRequest();
            // The username saved in preferences is sent together with the typed code.
            verifyAccountRequest.userName = PreferenceUtil.getUsername(activity);
            verifyAccountRequest.verificationCode = verificationCode;

            // source 3: verify account
            AuthAsyncTask verifyAccountAsyncTask = new AuthAsyncTask(activity,
                                                    AuthAsyncTask.TASK_VERIFY_CODE,
                                                    new VerifyAccountTaskListener()
            );

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            verifyAccountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    verifyAccountRequest);

        }

    }

    private void invokeResendVerifyTask() {

        String userName = PreferenceUtil.getUsername(activity);

        // source 4: resend verification code
        AuthAsyncTask resendVerifyAccountAsyncTask = new AuthAsyncTask(activity,
                AuthAsyncTask.TASK_RESEND_VERIFY_CODE,
                new VerifyAccountTaskListener()
        );

        // The username string is the task's only parameter.
        resendVerifyAccountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                userName);

    }

    /**
     * The field is looked up in the inflated view on every call rather than cached, so onKey calls
     * this three times per key.
     */
    private EditText getVerifyCodeTxt() {
        return (EditText)view.findViewById(R.id.verify_code);
    }

    private TextView getResendVerifyCodeTxt() {
        return (TextView)view.findViewById(R.id.resend_verification);
    }

    /**
     * Non-empty is the only rule checked here; an empty code shows an error toast and returns
     * false, so no request is sent.
     */
    private boolean validate(String verificationCode) {

        boolean isValid = true;

        if(TextUtils.isEmpty(verificationCode)) {

            activity.showErrorToast(getString(R.string.valid_verify_code));
            isValid = false;
        }

        return isValid;

    }

    private void processVerifyResponse() {

        activity.showSuccessToast(getString(R.string.verification_success_txt));

        activity.fragmentManager.getBackStackEntryAt(0);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, emptying the fragment back
        // stack after a successful verification.
        activity.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        if (getVerifyCodeTxt() != null) {
            // The current text and the key code give the new text: "12" plus key '3' becomes
            // "123", and delete on "12" becomes "1".
            String text = createPasscode(getVerifyCodeTxt().getText().toString(), primaryCode);
            getVerifyCodeTxt().setText(text);
        }
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    private void showKeyboardWithAnimation() {
        // The animation only plays when the keyboard is GONE; a keyboard that is already visible
        // or invisible is left unchanged.
        if (keyboardView.getVisibility() == View.GONE) {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.abc_slide_in_bottom);
            keyboardView.showWithAnimation(animation);
        }
    }

    /**
     * Digit keys '0' to '9' append their character and KEYCODE_DELETE drops the last character;
     * delete on an empty string returns "" unchanged, and any other key code returns the input as
     * is.
     */
    private String createPasscode(String passscode, int code) {
        switch (code) {
            case Keyboard.KEYCODE_DELETE:
                int length = passscode.length();
                if (length > 0)
                    passscode = passscode.substring(0, length - 1);
                break;
            case '0':
                passscode = passscode + '0';
                break;
            case '1':
                passscode = passscode + '1';
                break;
            case '2':
                passscode = passscode + '2';
                break;
            case '3':
                passscode = passscode + '3';
                break;
            case '4':
                passscode = passscode + '4';
                break;
            case '5':
                passscode = passscode + '5';
                break;
            case '6':
                passscode = passscode + '6';
                break;
            case '7':
                passscode = passscode + '7';
                break;
            case '8':
                passscode = passscode + '8';
                break;
            case '9':
                passscode = passscode + '9';
                break;
            default:
                break;
        }

        return passscode;
    }

    /**
     * One listener class serves both the verify and the resend tasks. onTaskBegin sets the
     * progress field that onTaskComplete later hides, so begin has to run before complete.
     */
    public class VerifyAccountTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener {

        private RelativeLayout progress;

        @Override
        public void onTaskBegin(final int source) {
            super.onTaskBegin(source);

            // The progress overlay is looked up in the fragment's view when the task starts and
            // stays visible until completion.
            progress = (RelativeLayout)view.findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(final AuthAsyncTask authTask, final Object[] params,
                                   final int source, final boolean isSuccess,
                                   final Object result) {

            progress.setVisibility(View.GONE);

            if (isSuccess) {

                // The source constant given to the task's constructor is what tells a verify
                // result apart from a resend result here.
                switch (source) {

                    case AuthAsyncTask.TASK_VERIFY_CODE:
                        processVerifyResponse();
                        break;

                    case AuthAsyncTask.TASK_RESEND_VERIFY_CODE:
                        activity.showSuccessToast(getString(R.string.verification_resent_txt));
                        break;
                }

            }
            else {
                // On failure the result is read as a Response, and its server error message is
                // shown as a toast.
                String msg = ((Response) result).serverErrorMessage;
                activity.showErrorToast(msg);
            }
        }
    }
}
