/*
 * Shows the user's inbox as a list. onCreateView stores the inflated layout in the view field,
 * which getRecyclerView and getProgress search on each call, so it must be set before loadMessages
 * sends a TalroraAsyncTask for the first rows. InboxTaskListener hides the progress overlay when
 * the task ends, then either installs an InboxAdapter over the returned list or shows the server's
 * error message. Each row's click hands its message to openDetails, which passes the fields to
 * InboxDetails as arguments.
 */
package com.talrora.account;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.util.BaseFragment;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.Util;
import com.talrora.vo.InboxGetMessagesRequest;
import com.talrora.vo.InboxResponse;
import com.talrora.vo.Response;

import java.util.ArrayList;

/**
 * Lists the messages the service sent to the user. A tap opens InboxDetails, which marks the
 * message read.
 */
public class Inbox extends BaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.host_inbox, container, false);
		setToolbarTitle("Inbox");
		// A RecyclerView lays out nothing without a layout manager, so it is set before the
		// adapter arrives from the task.
		getRecyclerView().setLayoutManager(new LinearLayoutManager(baseActivity));
		loadMessages();
		return view;
	}

	@Override
	protected boolean showUpButton() {
		return false;
	}

	/**
	 * Fetches the first page of messages (task 19).
	 */
	public void loadMessages() {
		InboxGetMessagesRequest request = new InboxGetMessagesRequest();
		request.userName = PreferenceUtil.getUsername(baseActivity);
		request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		// Both values go as strings: rows from index 0, at most 50, and nothing in this fragment
		// asks for later rows.
		request.startIndex = "0";
		request.noRows = "50";
		TalroraAsyncTask inboxTask = new TalroraAsyncTask(baseActivity, 19, new InboxTaskListener());
		// The thread pool executor lets this fetch run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		inboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	private RecyclerView getRecyclerView() {
		return (RecyclerView) view.findViewById(R.id.host_inbox_list);
	}

	private RelativeLayout getProgress() {
		return (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
	}

	public class InboxTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			getProgress().setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] params, int source, boolean isSuccess, Object result) {
			getProgress().setVisibility(View.GONE);
			if (isSuccess) {
				// On success the result is an InboxResponse; in the else branch it is read as a
				// plain Response for its error text.
				ArrayList<InboxResponse.InboxDetails> messages = ((InboxResponse) result).inboxMessageList;
				// A new adapter replaces any earlier one, so a repeated load shows the new list
				// rather than appending to it.
				getRecyclerView().setAdapter(new InboxAdapter(messages));
				// The empty-state view appears only when the list has zero messages and is hidden
				// otherwise.
				view.findViewById(R.id.host_inbox_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				showErrorToast(((Response) result).serverErrorMessage);
			}
		}
	}

	private void openDetails(InboxResponse.InboxDetails message) {
		Bundle bundle = new Bundle();
		bundle.putString("subject", message.subject);
		bundle.putString("date", message.createDate);
		// The raw createDate string is passed, not the formatted date the row shows.
		bundle.putString("message", message.feedback);
		bundle.putString("messageId", message.messageId);
		InboxDetails inboxDetails = new InboxDetails();
		inboxDetails.setArguments(bundle);
		// True puts the details on the back stack, so back returns to this list.
		baseActivity.startFragmentWithoutAnimation(inboxDetails, "Inbox details", true);
	}

	private class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

		private ArrayList<InboxResponse.InboxDetails> messages;

		InboxAdapter(ArrayList<InboxResponse.InboxDetails> messages) {
			this.messages = messages;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.host_inbox_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final InboxResponse.InboxDetails message = messages.get(position);
			// Html.fromHtml renders markup in the subject; a null subject shows as blank.
			holder.subject.setText(message.subject == null ? "" : Html.fromHtml(message.subject));
			// Converts the server timestamp with milliseconds into day, short month name and
			// four-digit year; a null date shows blank.
			holder.date.setText(message.createDate == null ? ""
					: Util.dateFormat(message.createDate, "yyyy-MM-dd'T'HH:mm:ss.SSS", "dd MMM yyyy"));
			// Unread messages are shown in bold
			holder.subject.setTypeface(null, "Y".equalsIgnoreCase(message.readStatus) ? Typeface.NORMAL : Typeface.BOLD);
			// The listener is set on every bind, so a recycled row opens the message now bound to
			// it, not the one it held before.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetails(message);
				}
			});
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private TextView subject;
			private TextView date;

			ViewHolder(View itemView) {
				super(itemView);
				subject = (TextView) itemView.findViewById(R.id.host_inbox_subject);
				date = (TextView) itemView.findViewById(R.id.host_inbox_date);
			}
		}
	}
}
