package com.talrora.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Alert dialog with a title, a message and up to three buttons, set up through chained calls
 * and shown with show(). A button's listener gets the button view; the dialog does not close by
 * itself on a button, so each listener calls dismiss().
 */
public class MaterialDialog {

	private final Context context;
	private AlertDialog alertDialog;
	private String title;
	private String message;
	private String positiveText, negativeText, neutralText;
	private View.OnClickListener positiveListener, negativeListener, neutralListener;

	public MaterialDialog(Context context) {
		this.context = context;
	}

	public MaterialDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public MaterialDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public MaterialDialog setNeutralButton(String text, View.OnClickListener listener) {
		neutralText = text;
		neutralListener = listener;
		return this;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message);
		// The listeners are attached to the buttons after show(), so the builder's own handler,
		// which would close the dialog, is replaced.
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, null);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, null);
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText, null);
		}
		alertDialog = builder.create();
		alertDialog.show();
		attachListener(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		attachListener(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		attachListener(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
	}

	private void attachListener(int which, String text, View.OnClickListener listener) {
		Button button = alertDialog.getButton(which);
		if (text != null && button != null) {
			button.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
