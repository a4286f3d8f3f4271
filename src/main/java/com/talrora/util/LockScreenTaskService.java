/*
 * Service started by the lock alarm; its work happens in onStart, while onHandleIntent has an
 * empty body.
 */
package com.talrora.util;

import android.app.IntentService;
import android.content.Intent;

import com.talrora.activity.TalroraApplication;
import com.talrora.activity.LockScreen;

public class LockScreenTaskService extends IntentService 
{

  public LockScreenTaskService() 
  {
    super("TaskService");
  }

  @Override
  protected void onHandleIntent(Intent intent) 
  {
  }
  	
	private void lockApp()
	{
		Intent i = new Intent(getBaseContext(),LockScreen.class);
		// NEW_TASK is needed because the activity is started from a service context, not from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Opens LockScreen only if none is active and the app is visible, but sets the lock status
	 * true on every start.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		if ( !LockScreen.active && TalroraApplication.isActivityVisible() ) 
			 lockApp();
		PreferenceUtil.setLockStatus(getBaseContext(), true);
	}
}
