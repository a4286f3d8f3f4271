/*
 * Lets the user report another user by picking one of three reasons, writing a comment and
 * confirming with the toolbar's done action, while a counter shows how many of 500 characters are
 * left. onClick stores the chosen reason as a numeric id in reasonId. The done action runs
 * validate and then builds a ReportAbuseRequest from the stored user name, the session key and the
 * target user in the fragment arguments. The request is sent through TalroraAsyncTask with source
 * 27. Only on success does the screen track the event, show a toast and pop itself off the back
 * stack.
 */
package com.talrora.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.ReportAbuseRequest;
import com.talrora.vo.Response;

public class ReportAbuse extends BaseFragment implements View.OnClickListener{

	private View view;
	/**
	 * 0 is the int default and means no reason has been picked yet. onClick sets 17, 18 or 19, and
	 * validate refuses 0.
	 */
	private int reasonId; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the done action appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.report_abuse, container, false);
		initView();
		return view;
	}

	private void initView() {
		setToolbarTitle("Report Abuse");
		setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
		getReason1Checkbox().setOnClickListener(this);
		getReason2Checkbox().setOnClickListener(this);
		getReason3Checkbox().setOnClickListener(this);
		getCommentsTxt().addTextChangedListener(new TextWatcher() {
			
			// Recomputes the count from the field's full text on every change, so typing 120
			// characters leaves 380.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows how many of the 500 characters are left
				getCommentsCountTxt().setText(String.valueOf(500 - Util.getText(getCommentsTxt()).length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@Override
	protected boolean showUpButton() {
		return true;
	}

	/**
	 * The three reasons act as a single choice: each tap checks one reason, unchecks the other two
	 * and stores that reason's id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_abuse_reason1:
			getReason1Checkbox().setChecked(true);
			getReason2Checkbox().setChecked(false);
			getReason3Checkbox().setChecked(false);
			reasonId = 17;
			break;
		case R.id.report_abuse_reason2:
			getReason1Checkbox().setChecked(false);
			getReason2Checkbox().setChecked(true);
			getReason3Checkbox().setChecked(false);
			reasonId = 18;
			break;
		case R.id.report_abuse_reason3:
			getReason1Checkbox().setChecked(false);
			getReason2Checkbox().setChecked(false);
			getReason3Checkbox().setChecked(true);
			reasonId = 19;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Done starts the report, and the menu event is still passed on to the base class
		// afterwards.
		case R.id.action_done:
			initReportAbuse();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_done, menu);
		// menu_done also holds action_finish, which is hidden here so that only action_done is
		// offered.
		menu.findItem(R.id.action_finish).setVisible(false);
	}
	
	private CheckedTextView getReason1Checkbox() {
		return (CheckedTextView) view.findViewById(R.id.report_abuse_reason1);
	}
	
	private CheckedTextView getReason2Checkbox() {
		return (CheckedTextView) view.findViewById(R.id.report_abuse_reason2);
	}
	
	private CheckedTextView getReason3Checkbox() {
		return (CheckedTextView) view.findViewById(R.id.report_abuse_reason3);
	}
	
	private EditText getCommentsTxt() {
		return (EditText) view.findViewById(R.id.report_abuse_comments);
	}
	
	private TextView getCommentsCountTxt() {
		return (TextView) view.findViewById(R.id.comments_count);
	}

	private void hideOption(int id) {
	}
	
	/**
	 * Requires fragment arguments, because target_user is read from them, and a null
	 * getArguments() would throw at that point.
	 */
	private void initReportAbuse() {
		hideSoftKeyboard();
		if (validate()) {
			String comments = Util.getText(getCommentsTxt());
			String userName = PreferenceUtil.getUsername(baseActivity);
			String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
			ReportAbuseRequest reportAbuseRequest = new ReportAbuseRequest();
			reportAbuseRequest.userName = userName;
			reportAbuseRequest.comments = comments;
			reportAbuseRequest.sessionKey = sessionKey;
			reportAbuseRequest.targetUserName = getArguments().getString("target_user");
			reportAbuseRequest.reasonId = reasonId;
			invokeReportAbuseTask(reportAbuseRequest);
		}
	}
	
	private void invokeReportAbuseTask(ReportAbuseRequest reportAbuseRequest) {
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, 27,
				new ReportAbuseTaskListener());
		// The thread-pool executor keeps this task from waiting behind other AsyncTasks on the
		// serial default executor.
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportAbuseRequest);
	}
	
	public class ReportAbuseTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

		/**
		 * Set in onTaskBegin before onTaskComplete reads it, so the begin callback must come
		 * first.
		 */
		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				switch (source) {
				case 27:
					processReportAbuseResponse();
					break;
				default:
					break;
				}
			} else {
				// On failure the server's message is shown and the screen stays open, so the user
				// can submit again.
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}
		}
	}

	private boolean validate() {
		boolean isValid = true;
		String comments = Util.getText(getCommentsTxt());
		// No reason selected: the report is silently not sent
		if (reasonId == 0) {
			isValid = false;
		} else if (TextUtils.isEmpty(comments)) {
			showErrorToast(getString(R.string.valid_comments));
			isValid = false;
		}
		return isValid;
	}
	
	private void processReportAbuseResponse() {
		baseActivity.trackEvent("Abuse Reported", "Abuse Reported", "Abuse Reported");
		showSuccessToast("Reported Abuse");
		// The screen is left only after a successful report.
		baseActivity.popBackstack();
	}
}
