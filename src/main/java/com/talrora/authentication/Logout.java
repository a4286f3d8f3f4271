/*
 * Logs the current user out through a background task that sends the stored user name and session
 * key. On success the listener clears login preferences, wipes all local data, unregisters push
 * messaging and restarts the login screen with the expiry flag and alert message. On failure it
 * only shows the server's error, so local state stays intact.
 */
package com.talrora.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talrora.activity.SplashLogin;
import com.talrora.db.DBWipe;
import com.talrora.pushnotification.GCMService;
import com.talrora.util.BaseActivity;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.Response;

/**
 * The context must be a BaseActivity, because the error toast and finish() cast it to that type.
 */
public class Logout {
  private Context context;

  public Logout(Context context) {
    this.context = context;
  }

  public void invokeLogoutTask(Boolean isExpired, String alert) {
    String username = PreferenceUtil.getUsername(context);
    String sessionKey = PreferenceUtil.getSessionKey(context);
    TalroraAsyncTask logoutAsyncTask = new TalroraAsyncTask(context,
        TalroraAsyncTask.TASK_LOGOUT, new LogoutTaskListener(isExpired, alert));
    logoutAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        username, sessionKey);
  }

  public class LogoutTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
    Boolean isExpired;
    String alert;

    public LogoutTaskListener(Boolean isExpired, String alert) {
      this.isExpired = isExpired;
      this.alert = alert;
    }

    @Override
    public void onTaskBegin(int source) {
      super.onTaskBegin(source);
    }

    @Override
    public void onTaskComplete(TalroraAsyncTask talroraAsyncTask,
        Object[] params, int source, boolean isSuccess, Object result) {
      if (isSuccess) {
        switch (source) {
          case TalroraAsyncTask.TASK_LOGOUT:
            processLogoutResponse(isExpired, alert);
            break;
        }
      } else {
        // Nothing is cleared on failure, so the user stays signed in on the device.
        String msg = ((Response) result).serverErrorMessage;
        ((BaseActivity) context).showErrorToast(msg);
      }
    }
  }

  /**
   * Starts the login screen and finishes the current activity
   */
  private void startLogin(Boolean isExpired, String alert) {
    Intent i = new Intent(context, SplashLogin.class);
    i.putExtra("isExpired", isExpired);
    i.putExtra("message", alert);
    // NEW_TASK lets the start work from the given context, and CLEAR_TOP removes activities above
    // any existing login screen.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
    ((BaseActivity) context).finish();
  }

  private void processLogoutResponse(Boolean isExpired, String alert) {
    // Local state is cleared before the login screen starts, so that screen opens signed out.
    PreferenceUtil.clearLoginPref(context);
    DBWipe dbWipe = new DBWipe(context);
    dbWipe.wipeWholeData();
    GCMService.unregister(context);
    startLogin(isExpired, alert);
  }
}
