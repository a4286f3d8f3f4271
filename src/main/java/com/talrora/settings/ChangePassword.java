/*
 * Lets the signed-in user change their password through a three-field form submitted from the
 * toolbar menu. validate requires all fields and a matching confirmation. The current and new
 * passwords are then encrypted with AES256Cipher and sent with the username and session key on a
 * background task created with source code 1. On success the stored password is updated through
 * DBAdapter. If the preference password flag is "Y", the flag is cleared and Messages opens;
 * otherwise the back stack is popped. The same flag locks the navigation drawer closed while this
 * screen is shown.
 */
package com.talrora.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrora.activity.R;
import com.talrora.chat.Messages;
import com.talrora.db.DBAdapter;
import com.talrora.util.AES256Cipher;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.ChangePasswordRequest;
import com.talrora.vo.Response;

public class ChangePassword extends BaseFragment {

    private View view;
    private RelativeLayout progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the change action appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.change_password, container,
                false);
        initView();
        return this.view;
    }

    @Override
    protected boolean showUpButton() {
        // While the flag is "Y" the drawer is locked closed, so the drawer is not a way off this
        // screen. The base result is returned unchanged.
        if (PreferenceUtil.getPasswordFlag(baseActivity).equalsIgnoreCase("Y")) {
            baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        return super.showUpButton();
    }

    private void initView() {
        // Kept in a field because the task listener shows and hides it.
        progress = (RelativeLayout) view
                .findViewById(R.id.progress_bar_layout);
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
        setToolbarTitle("Change Password");
        Util.setPasswordView(getCurrentPasswordTxt());
        Util.setPasswordView(getNewPasswordTxt());
        Util.setPasswordView(getConfirmPasswordTxt());
    }

    private EditText getCurrentPasswordTxt() {
        return (EditText) view.findViewById(R.id.current_password);
    }

    private EditText getNewPasswordTxt() {
        return (EditText) view.findViewById(R.id.new_password);
    }

    private EditText getConfirmPasswordTxt() {
        return (EditText) view.findViewById(R.id.confirm_password);
    }

    /**
     * The keyboard is hidden first; nothing is sent when validate returns false.
     */
    private void initChangePassword() {
        hideSoftKeyboard();

        if (validate()) {
            // The confirm field is never sent; it is used only inside validate.
            String currentPassword = Util.getText(getCurrentPasswordTxt());
            String newPassword = Util.getText(getNewPasswordTxt());
            try {
                // Both values are encrypted with the same key string, and the request carries the
                // encrypted forms.
                currentPassword = AES256Cipher.encrypt("<ENCRYPTION_KEY>", currentPassword);
                newPassword = AES256Cipher.encrypt("<ENCRYPTION_KEY>", newPassword);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
            changePasswordRequest.userName = PreferenceUtil.getUsername(baseActivity);
            changePasswordRequest.password = currentPassword;
            changePasswordRequest.newPassword = newPassword;
            changePasswordRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
            invokeChangePasswordTask(changePasswordRequest);
        }
    }

    private void invokeChangePasswordTask(
            ChangePasswordRequest changePasswordRequest) {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity,
                1, new ChangePasswordTaskListener());
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,changePasswordRequest);
    }

    private boolean validate() {
        boolean allIsWell = true;
        String msg = null;
        String currentPassword = Util.getText(getCurrentPasswordTxt());
        String newPassword = Util.getText(getNewPasswordTxt());
        String confirmPassword = Util.getText(getConfirmPasswordTxt());

        // The first failing check wins. For example, new "abc" with an empty confirm field reports
        // the mandatory message, not the mismatch, and no field is cleared.
        if (TextUtils.isEmpty(currentPassword)
                || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(confirmPassword)) {
            msg = getString(R.string.valid_mandatory);
            allIsWell = false;
        } else if (!newPassword.equals(confirmPassword)) {
            msg = getString(R.string.valid_mismatch_password);
            getNewPasswordTxt().setText("");
            getConfirmPasswordTxt().setText("");
            allIsWell = false;
        }
        // At most one toast is shown per validation.
        if (msg != null) {
            showErrorToast(msg);
        }
        return allIsWell;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_change is handled; every item still goes to super, and its result is
        // returned.
        switch (item.getItemId()) {
            case R.id.action_change:
                initChangePassword();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.change, menu);
    }

    public class ChangePasswordTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            // Depends on initView having already set progress.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess, Object result) {
            progress.setVisibility(View.GONE);
            if (isSuccess) {
                switch (source) {
                    case 1:
                        // The successful result is cast back to the request and used for the local
                        // password update.
                        ChangePasswordRequest changePasswordRequest = (ChangePasswordRequest) result;
                        processChangePasswordResponse(changePasswordRequest);
                        break;
                }
            } else {
                Response response = (Response) result;
                String msg = response.serverErrorMessage;
                showErrorToast(msg);
            }

        }
    }

    private void processChangePasswordResponse(
            ChangePasswordRequest changePasswordRequest) {

        // A local database failure is only logged; navigation and the success toast still happen.
        DBAdapter mDbAdapter = new DBAdapter(baseActivity);
        try {
            mDbAdapter.updatePassword(changePasswordRequest);
        } catch (Exception ex) {
            ILog.e("Password updation failed   " + ex.toString());
        }

        // Clearing the flag stops showUpButton from locking the drawer on later visits, and the
        // user goes on to Messages instead of back.
        if (PreferenceUtil.getPasswordFlag(baseActivity).equalsIgnoreCase("Y")) {
            PreferenceUtil.setPasswordFlag(baseActivity, "N");
            baseActivity.startFragmentWithoutAnimation(
                    new Messages(), "Change Password", false);
        } else {
            baseActivity.popBackstack();
        }

        // Shown after navigation in both branches.
        showSuccessToast(getString(R.string.change_password_success));
    }
}
