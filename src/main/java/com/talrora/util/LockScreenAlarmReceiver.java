/*
 * Handles a lock alarm broadcast and starts LockScreenTaskService only when four checks pass: the
 * alarm action matches, the passcode is on, registration reads "Reg Completed", and the user is
 * logged in.
 */
package com.talrora.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LockScreenAlarmReceiver extends BroadcastReceiver 
{	
	public static String ACTION_ALARM="com.talrora.activity.HomeContainer";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ILog.i("Timer", "Alarm Started. Lock enabled - "+PreferenceUtil.getPasscodeStatus(context));
		Bundle extras = intent.getExtras();
		// The extra is looked up with ACTION_ALARM as its key, and its value must then equal that
		// same string.
		String action = extras.getString(ACTION_ALARM);
		
		if(action.equals(ACTION_ALARM) && PreferenceUtil.getPasscodeStatus(context))
		{
			if("Reg Completed".equals(PreferenceUtil.getRegistrationStatus(context)))
			{
			   if(PreferenceUtil.getLoginStatus(context))
			   {
		      Intent serviceIntent = new Intent(context, LockScreenTaskService.class);
			    context.startService(serviceIntent);
			   }
		  }

		}
	}
}
