/*
 * Builds the "More" settings screen and routes each of its rows to a sub-screen, a confirmation
 * alert or a direct action. onCreateView inflates the layout into the view field, and initView
 * then sets labels and attaches listeners. Alert confirmations come back through buttonOKClicked
 * with the request code given to showAlertOkCancel. Account activation and deactivation run as
 * TalroraAsyncTasks whose AccountStatusTaskListener shows a progress overlay, then updates the
 * stored account status and the row label. The passcode switch stores its state and schedules or
 * cancels a repeating lock-screen alarm broadcast.
 */
package com.talrora.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.LockScreenAlarmReceiver;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.Response;

public class SettingsMain extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout, set in onCreateView; every getter and the task listener look up
	 * child views through it, so none of them work before onCreateView has run.
	 */
	private View view;

	public SettingsMain() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.settings, container, false);
		initView();
		return view;
	}

	@Override
	protected boolean showUpButton() {
		return false; // hides back arrow
	}

	private void initView() {

		this.setToolbarTitle("More");

		// The row's default text is replaced only for an inactive account;
		// processActivateAccountResponse and processDeactivateAccountResponse keep this label in
		// step with the stored status later on.
		if (!PreferenceUtil.getAccountStatus(baseActivity)) {
			getDeactivateAccountTxt().setText(
					getString(R.string.txt_activate_account));
		}
		getInviteTxt().setOnClickListener(this);
		getFaqTxt().setOnClickListener(this);
		getOurBackersTxt().setOnClickListener(this);
		getChangePasswordTxt().setOnClickListener(this);
		getFeedbackTxt().setOnClickListener(this);
		getTermsAndPoliciesTxt().setOnClickListener(this);
		getPasscodeTxt().setOnClickListener(this);

		// The stored state is applied before passcodeStatusListener attaches the listener, so
		// restoring the switch here does not fire onCheckedChanged and does not reschedule the
		// alarm.
		if(PreferenceUtil.getPasscodeStatus(baseActivity)) {
			getPasscodeStatusSwitch().setChecked(true);
		}

		passcodeStatusListener();

		getDeactivateAccountTxt().setOnClickListener(this);
		getBlockedUsersTxt().setOnClickListener(this);
		getDeleteChatHistoryTxt().setOnClickListener(this);
		// The footer joins a fixed major-version literal with the minor version taken from string
		// resources.
		getSettingsFooter().setText(
				"Major Version : 2.7 | Minor Version :"
						+ getResources().getString(
								R.string.txt_build_minor_version));

		return;
	}

	/**
	 * OnClicks
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.invite:
			invite();
			break;
		case R.id.faq:
			// FAQ and Terms share one fragment class; the "contentToLoad" argument tells it which
			// content to show, and both open under the same back-stack tag.
			FaqOrTermsAndPolicies faq = new FaqOrTermsAndPolicies();

			Bundle bundle = new Bundle();
			bundle.putString("contentToLoad", "FAQ");
			faq.setArguments(bundle);

			baseActivity.startFragmentWithoutAnimation(faq , "Faq Or Terms And Policies", true);
			break;
		case R.id.our_backers:
			baseActivity.startFragmentWithoutAnimation(new OurBackers(),
					"Our Backers", true);
			break;
		case R.id.blocked_users:
			baseActivity.startFragmentWithoutAnimation(new BlockedUsers(),
					"Blocked Users", true);
			break;
		case R.id.change_password:
			baseActivity.startFragmentWithoutAnimation(
					new ChangePassword(), "Change Password", true);
			break;
		case R.id.feedback:
			baseActivity.startFragmentWithoutAnimation(
					new SendFeedback(), "Send Feedback", true);
			break;
		case R.id.passcode_settings:
			baseActivity.startFragmentWithoutAnimation(new PasscodeSettings(), "Passcode Settings", true);
			break;
		case R.id.delete_chat_history:
			String msg = getString(R.string.alert_delete_chat_history);
			showAlertOkCancel(baseActivity, "Talrora", msg,
					"Yes", "No", SettingsConstants.ALERT_DELETE_CHAT_HISTORY);
			break;
		case R.id.deactivate_account:
			// The choice here reads the stored account status rather than the row's label text, so
			// an active account gets a confirmation alert and an inactive one is reactivated at
			// once with no alert.
			if (PreferenceUtil.getAccountStatus(baseActivity))
			{
				msg = getString(R.string.alert_deactivate_account);
				showAlertOkCancel(baseActivity, "Talrora", msg, "YES", "NO",
						SettingsConstants.ALERT_DEACTIVATE_ACCOUNT);
			}
			else
				invokeActivateAccount();
			break;
		case R.id.terms_conditions:

			FaqOrTermsAndPolicies termsAndPolicies = new FaqOrTermsAndPolicies();

			bundle = new Bundle();
			bundle.putString("contentToLoad", "TermsAndPolicies");
			termsAndPolicies.setArguments(bundle);

			baseActivity.startFragmentWithoutAnimation(termsAndPolicies , "Faq Or Terms And Policies", true);
			break;
		default:
			break;
		}
	}

	@Override
	public void buttonOKClicked(int requestCode)
	{
		// Only the OK button triggers work; requestCode is the constant passed to
		// showAlertOkCancel, which tells the deactivate alert apart from the delete-history alert.
		super.buttonOKClicked();
		switch (requestCode)
		{
		case SettingsConstants.ALERT_DEACTIVATE_ACCOUNT:
			invokeDeactivateAccount();
			break;
		case SettingsConstants.ALERT_DELETE_CHAT_HISTORY:
			deleteChatHistory();
			break;
		default:
			break;
		}
	}

	@Override
	public void buttonCancelClicked()
	{
		super.buttonCancelClicked();
	}

	/**
	 * All UI Components
	 */
	private TextView getInviteTxt() {
		// Each getter below runs findViewById on every call instead of caching the result.
		return (TextView) view.findViewById(R.id.invite);
	}

	private TextView getFeedbackTxt() {
		return (TextView) view.findViewById(R.id.feedback);
	}

	private TextView getFaqTxt() {
		return (TextView) view.findViewById(R.id.faq);
	}

	private TextView getOurBackersTxt() {
		return (TextView) view.findViewById(R.id.our_backers);
	}

	private TextView getBlockedUsersTxt() {
		return (TextView) view.findViewById(R.id.blocked_users);
	}

	private TextView getChangePasswordTxt() {
		return (TextView) view.findViewById(R.id.change_password);
	}

	private TextView getPasscodeTxt() {
		return (TextView) view.findViewById(R.id.passcode_settings);
	}

	private TextView getDeleteChatHistoryTxt() {
		return (TextView) view.findViewById(R.id.delete_chat_history);
	}

	private TextView getDeactivateAccountTxt() {
		return (TextView) view.findViewById(R.id.deactivate_account);
	}

	private TextView getTermsAndPoliciesTxt() {
		return (TextView) view.findViewById(R.id.terms_conditions);
	}

	private TextView getSettingsFooter() {
		return (TextView) view.findViewById(R.id.settings_footer);
	}

	private void invite() {

		String subject = getResources().getString(R.string.invite_subject);
		String message = getResources().getString(R.string.invite_message);
		String url = getResources().getString(R.string.talrora_url);

		// The message comes first and the URL is appended after it, with the span covering only
		// the URL. For example, a 40-character message followed by a 25-character URL gives a span
		// from 40 to 65.
		SpannableStringBuilder ss = new SpannableStringBuilder();
		ss.append(message);

		int start = ss.length();
		ss.append(url);
		int end = ss.length();
		ss.setSpan(new URLSpan(url), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Intent invite = new Intent(Intent.ACTION_VIEW);
		invite.putExtra(Intent.EXTRA_SUBJECT, subject);
		invite.putExtra(Intent.EXTRA_TEXT, ss);
		invite.setType("message/rfc822");
		// An explicit component is set, so the system does not show a chooser; the intent goes
		// straight to the Gmail compose screen.
		invite.setClassName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail");

		startActivity(invite);
		return;
	}

	private SwitchCompat getPasscodeStatusSwitch() {
		return (SwitchCompat) view.findViewById(R.id.passcode_status);
	}

	private void passcodeStatusListener() {
		getPasscodeStatusSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferenceUtil.setPasscodeStatus(baseActivity, isChecked);
				if(isChecked) {
					try {
						AlarmManager am=(AlarmManager)baseActivity.getSystemService(Context.ALARM_SERVICE);
						Intent alarmIntent = new Intent(baseActivity, LockScreenAlarmReceiver.class);
						alarmIntent.putExtra(LockScreenAlarmReceiver.ACTION_ALARM, LockScreenAlarmReceiver.ACTION_ALARM);
						// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before
						// creating a new one, so switching the passcode on again replaces the
						// earlier alarm instead of adding a second one.
						PendingIntent pi = PendingIntent.getBroadcast(baseActivity, 1234567, alarmIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						// 10*18*1000 = 180000 ms, so the first broadcast fires 3 minutes after
						// enabling and then every 3 minutes. RTC_WAKEUP wakes the device for each
						// one.
						am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()+10*18*1000), 10*18*1000, pi);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					// The intent and request code match the enable branch, so this lookup resolves
					// to the same PendingIntent; cancelling it through AlarmManager and on the
					// PendingIntent itself stops the repeating alarm.
					Intent alarmIntent = new Intent(baseActivity, LockScreenAlarmReceiver.class);
					alarmIntent.putExtra(LockScreenAlarmReceiver.ACTION_ALARM, LockScreenAlarmReceiver.ACTION_ALARM);
					PendingIntent pi = PendingIntent.getBroadcast(baseActivity, 1234567, alarmIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager am=(AlarmManager)baseActivity.getSystemService(Context.ALARM_SERVICE);
					am.cancel(pi);
					pi.cancel();
				}
				// The value is read back from preferences after it was stored above, so the log
				// shows the persisted state.
				ILog.i("Passcode status changed to ", "Passcode status changed to " + PreferenceUtil.getPasscodeStatus(
						baseActivity));


			}
		});
	}

	/**
	 * To invoke API to activate account
	 */
	private void invokeActivateAccount() {
		String username = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		// The source code 11 is passed back to the listener's callbacks, which use it to choose
		// processActivateAccountResponse.
		TalroraAsyncTask activateAccountTask = new TalroraAsyncTask(
				baseActivity, 11,
				new AccountStatusTaskListener());
		activateAccountTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);
	}

	/**
	 * To delete all chat history of a user
	 */
	private void deleteChatHistory() {
		String userChatId = PreferenceUtil.getUserChatId(baseActivity);
		// Chat history is cleared for the chat id stored in preferences; any exception from the
		// database call is caught and the screen shows no result either way.
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			dbAdapter.deleteChatHistory(userChatId);
		} catch (Exception e) {
		}
	}

	/**
	 * To process response/result of the activate account API call
	 */
	private void processActivateAccountResponse() {
		showSuccessToast("Account Activated Successfully");
		// Storing true here makes the next tap on the row take the deactivate path at the check in
		// onClick.
		PreferenceUtil.setAccountStatus(baseActivity, true);
		getDeactivateAccountTxt().setText(
				getString(R.string.txt_deactivate_account));
	}

	/**
	 * To invoke API to deactivate account
	 */
	private void invokeDeactivateAccount() {
		String username = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		TalroraAsyncTask deactivateAccountTask = new TalroraAsyncTask(
				baseActivity, 12,
				new AccountStatusTaskListener());
		deactivateAccountTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);
	}

	/**
	 * To process response/result of the deactivate account API call
	 */
	private void processDeactivateAccountResponse() {
		// The analytics event is sent before the status changes, and it is sent only when the
		// server call succeeds.
		baseActivity.trackEvent("Account Deletions", "Account Deletions", "Account Deletions");
		showSuccessToast("Account Deactivated Successfully");
		// Storing false makes the next tap on the row call invokeActivateAccount directly.
		PreferenceUtil.setAccountStatus(baseActivity, false);
		getDeactivateAccountTxt().setText(
				getString(R.string.txt_activate_account));
	}

	/**
	 * To manage the task events
	 */
	public class AccountStatusTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
		/**
		 * Set in onTaskBegin and used again in onTaskComplete, so onTaskComplete relies on
		 * onTaskBegin having run first for the same task.
		 */
		RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
			super.onTaskBegin(source);

		}

		@Override
		public void onTaskComplete(TalroraAsyncTask task, Object[] params,
				int source, boolean success, Object result) {

			progress.setVisibility(View.INVISIBLE);

			if (!success) {
				// On failure, result is expected to be a Response that carries the server's error
				// text; the status and label stay unchanged.
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);

				return;
			}

			switch (source) {

			// Sources 11 and 12 are the codes given to TalroraAsyncTask in invokeActivateAccount
			// and invokeDeactivateAccount.
			case 11:
				processActivateAccountResponse();
				break;

			case 12:
				processDeactivateAccountResponse();
				break;
			}

		}

	}
}
