package com.talrora.util;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrora.account.Inbox;
import com.talrora.activity.LockScreen;
import com.talrora.activity.R;
import com.talrora.activity.TalroraApplication;
import com.talrora.authentication.AuthAsyncTask;
import com.talrora.listeners.UpdateReceiver;
import com.talrora.vo.RequestCountResponse;

import java.util.Arrays;
import java.util.List;

/**
 * Base of the app's activities. Its layout holds a Toolbar with id toolbar and a container with
 * id host_container; screens are android.app fragments replaced in that container.
 */
public class BaseActivity extends AppCompatActivity {

	public FragmentManager fragmentManager;
	public Toolbar toolbar;
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	private UpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getFragmentManager();
		// Count, logout and push broadcasts go to the activities that listen for them.
		if (this instanceof UpdateReceiver.UpdateListener) {
			updateReceiver = new UpdateReceiver((UpdateReceiver.UpdateListener) this);
			registerReceiver(updateReceiver, new IntentFilter("com.talrora.activity.COUNTUPDATED"));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initActionBar();
	}

	/**
	 * Runs right after the layout is set. Subclasses with their own toolbar set-up override it.
	 */
	protected void initActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			// Set after setSupportActionBar, which installs its own navigation listener.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onToolbarUp();
				}
			});
		}
	}

	/**
	 * Toolbar up or close icon. Screens that override BaseFragment.onBackPressed (AboutMe1,
	 * AboutMe2) close their popups or pop themselves there; any other screen is popped here.
	 */
	protected void onToolbarUp() {
		BaseFragment fragment = getFragment();
		if (fragment != null && overridesBackPressed(fragment)) {
			fragment.onBackPressed();
		} else {
			popBackstack();
		}
	}

	private boolean overridesBackPressed(BaseFragment fragment) {
		try {
			return fragment.getClass().getMethod("onBackPressed").getDeclaringClass() != BaseFragment.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalroraApplication.setActivityStatus(true);
		// LockScreenTaskService sets the lock while the app was away; the passcode is asked here.
		if (PreferenceUtil.getLockStatus(this) && !LockScreen.active) {
			startActivity(new Intent(this, LockScreen.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalroraApplication.setActivityStatus(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	public void startFragmentWithoutAnimation(Fragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.host_container, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		// Screens are often switched from task callbacks, which may arrive after the state is saved.
		transaction.commitAllowingStateLoss();
	}

	public void popBackstack() {
		fragmentManager.popBackStack();
	}

	/**
	 * @return the screen shown in the container, or null if it is not a BaseFragment
	 */
	public BaseFragment getFragment() {
		Fragment fragment = fragmentManager.findFragmentById(R.id.host_container);
		if (fragment instanceof BaseFragment) {
			return (BaseFragment) fragment;
		}
		return null;
	}

	public void showDialogFragment(DialogFragment dialogFragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("Dialog");
		if (prev != null) {
			transaction.remove(prev);
		}
		dialogFragment.show(transaction, "Dialog");
	}

	/**
	 * Error toast of every screen (BaseFragment hands its own on): the client-side connection
	 * messages (the first five of error_ignore_list) show as one general message, the rest of the
	 * list is not shown, and a null message shows nothing.
	 */
	public void showErrorToast(String msg) {
		if (msg == null) {
			return;
		}
		List<String> ignoreList = Arrays.asList(getResources().getStringArray(R.array.error_ignore_list));
		int index = ignoreList.indexOf(msg);
		if (index >= 5) {
			return;
		}
		showToast(R.layout.toast_error_layout,
				index < 0 ? msg : getResources().getString(R.string.genral_server_connection_error));
	}

	public void showSuccessToast(String msg) {
		showToast(R.layout.toast_success_layout, msg);
	}

	private void showToast(int layoutId, String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(layoutId, (ViewGroup) findViewById(R.id.toast_layout));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Analytics event. No analytics service is available to this build, so this does nothing.
	 */
	public void trackEvent(String category, String action, String label) {
	}

	public void setToolbarTitle(String title) {
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	public void setToolbarSubTitle(String subTitle) {
		if (toolbar != null) {
			toolbar.setSubtitle(subTitle);
		}
	}

	public void setToolbarLogo(Drawable logo) {
		if (toolbar != null) {
			toolbar.setLogo(logo);
		}
	}

	/**
	 * With a drawer toggle the icon becomes the toggle's up indicator, which it shows whenever the
	 * drawer indicator is off.
	 */
	public void setNavigationIcon(Drawable icon) {
		if (mDrawerToggle != null) {
			mDrawerToggle.setHomeAsUpIndicator(icon);
		} else if (toolbar != null) {
			toolbar.setNavigationIcon(icon);
		}
	}

	/**
	 * @return the toolbar's logo view, or null when no logo is set
	 */
	public View getToolbarLogo() {
		if (toolbar == null || toolbar.getLogo() == null) {
			return null;
		}
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageView && ((ImageView) child).getDrawable() == toolbar.getLogo()) {
				return child;
			}
		}
		return null;
	}

	public TextView getInboxCountText() {
		return (TextView) findViewById(R.id.host_inbox_count);
	}

	public TextView getReqCountText() {
		return (TextView) findViewById(R.id.host_request_count);
	}

	public TextView getChatMessageCount() {
		return (TextView) findViewById(R.id.messages_count);
	}

	public void setChatroomOnline() {
		setChatroomStatus(R.color.online);
	}

	public void setChatroomOffline() {
		setChatroomStatus(R.color.grey_light);
	}

	private void setChatroomStatus(int colorId) {
		View status = findViewById(R.id.host_chatroom_status);
		if (status != null) {
			status.setBackgroundColor(getResources().getColor(colorId));
			status.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new inbox message arrived: the unread count is fetched again and announced like any other
	 * count change, and an open inbox list reloads.
	 */
	public void onInboxMsgReceived() {
		AuthAsyncTask requestCountTask = new AuthAsyncTask(this, AuthAsyncTask.TASK_REQUEST_COUNT,
				new AuthAsyncTask.AuthenticateAsyncTaskListener() {
					@Override
					public void onTaskComplete(AuthAsyncTask authAsyncTask, Object[] params,
							int taskCode, boolean complete, Object result) {
						if (complete) {
							RequestCountResponse response = (RequestCountResponse) result;
							PreferenceUtil.setRequestCount(BaseActivity.this, "requestCount", response.requestCount);
							PreferenceUtil.setRequestCount(BaseActivity.this, "messageCount", response.unreadMsgCount);
							Intent intent = new Intent("com.talrora.activity.COUNTUPDATED");
							intent.putExtra("isCountUpdated", true);
							sendBroadcast(intent);
						}
					}
				});
		requestCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				PreferenceUtil.getUsername(this), PreferenceUtil.getSessionKey(this));
		BaseFragment fragment = getFragment();
		if (fragment instanceof Inbox) {
			((Inbox) fragment).loadMessages();
		}
	}
}
