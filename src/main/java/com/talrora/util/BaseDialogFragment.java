package com.talrora.util;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Base of the app's dialogs. The host must be a BaseActivity, or the cast in onAttach throws.
 */
public class BaseDialogFragment extends DialogFragment {

	protected BaseActivity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = (BaseActivity) activity;
	}
}
