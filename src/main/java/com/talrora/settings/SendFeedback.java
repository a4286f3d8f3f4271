/*
 * Collects free-text feedback and sends it with the saved username and session key. A TextWatcher
 * keeps a remaining-characters counter in step with the field. The send menu action validates the
 * text, builds a FeedbackRequest and hands it to a TalroraAsyncTask with source 2.
 * SendFeedbackTaskListener shows the progress overlay while the task runs. On success it shows a
 * toast and pops the back stack; on failure it shows the server's error message.
 */
package com.talrora.settings;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.FeedbackRequest;
import com.talrora.vo.Response;

public class SendFeedback extends BaseFragment {
	/**
	 * Root of the inflated layout. The field getters look views up from it, so it must be set
	 * before initView runs.
	 */
	private View view;
	private RelativeLayout progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.send_feedback, container, false);
		initView();
		return view;
	}

	private void initView() {
		progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
		setToolbarTitle("Send Feedback");
		setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
		getFeedbackTxt().addTextChangedListener(new TextWatcher() {

			// The counter reads the field's text rather than s. For example, 120 typed characters
			// show 380.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows how many of the 500 characters are left
				getFeedbackCountTxt().setText(
						String.valueOf(500 - Util.getText(getFeedbackTxt())
								.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private EditText getFeedbackTxt() {
		return (EditText) view.findViewById(R.id.feedback);
	}

	private TextView getFeedbackCountTxt() {
		return (TextView) view.findViewById(R.id.text_count);
	}

	private void initSendFeedback() {

		hideSoftKeyboard();

		// When validate fails, nothing is built or sent.
		if (validate()) {
			String feedback = Util.getText(getFeedbackTxt());
			String userName = PreferenceUtil.getUsername(baseActivity);
			String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
			FeedbackRequest feedbackRequest = new FeedbackRequest();
			feedbackRequest.userName = userName;
			feedbackRequest.feedback = feedback;
			feedbackRequest.sessionKey = sessionKey;
			invokeSendFeedbackTask(feedbackRequest);
		}
	}

	private void invokeSendFeedbackTask(FeedbackRequest feedbackRequest) {

		// Source 2 must match the case in SendFeedbackTaskListener.onTaskComplete, or a successful
		// response is ignored.
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, 2,
				new SendFeedbackTaskListener());
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				feedbackRequest);
	}

	/**
	 * Only an empty field is rejected here; there is no length check.
	 */
	private boolean validate() {
		String msg = null;
		boolean isValid = true;
		String feedback = Util.getText(getFeedbackTxt());
		if (TextUtils.isEmpty(feedback)) {
			msg = getString(R.string.valid_feedback);
			isValid = false;
		}

		if (msg != null) {
			showErrorToast(msg);
		}
		return isValid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_send:
			initSendFeedback();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.send, menu);
	}

	public class SendFeedbackTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);

			// Reassigns the fragment's progress field, which onTaskComplete then hides, so begin
			// must run before complete.
			progress = (RelativeLayout) view
					.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				switch (source) {
				case 2:
					processSendFeedbackResponse();
					break;
				}
			} else {
				// On failure, the result is expected to be a Response holding the server's error
				// message.
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}
		}

	}

	/**
	 * Leaves the screen after a successful send, so the entered feedback is not kept.
	 */
	private void processSendFeedbackResponse() {
		showSuccessToast(getResources().getString(R.string.send_feed_submit));
		baseActivity.popBackstack();
	}
}
