/*
 * Maps a numeric error code, fixed at construction, to a localized message from the app's string
 * resources through the held Android Context. Callers build one instance per code and then call
 * getErrorMessage. Each listed code selects the string resource that shares its number. Any other
 * code yields null.
 */
package com.talrora.exception;

import android.content.Context;

import com.talrora.activity.R;

public class ErrorHandler {
	private int errorCode;
	/**
	 * Used only when the code matches a listed case, so an unlisted code returns null without
	 * touching the context.
	 */
	private Context context;

	public ErrorHandler(int errorCode, Context context) {
		this.errorCode = errorCode;
		this.context = context;
	}

	/**
	 * The switch finds the resource for the stored code, e.g. 404 reads R.string.error_404 and 500
	 * falls to default, so this returns null; callers must handle a null message.
	 */
	public String getErrorMessage() {
		String msg = null;
		switch (errorCode) {

		case 9:
			msg = context.getString(R.string.error_9);
			break;

		case 12:
			msg = context.getString(R.string.error_12);
			break;

		case 13:
			msg = context.getString(R.string.error_13);
			break;

		case 14:
			msg = context.getString(R.string.error_14);
			break;

		case 15:
			msg = context.getString(R.string.error_15);
			break;

		case 18:
			msg = context.getString(R.string.error_18);
			break;

		case 101:
			msg = context.getString(R.string.error_101);
			break;

		case 102:
			msg = context.getString(R.string.error_102);
			break;

		case 103:
			msg = context.getString(R.string.error_103);
			break;

		case 107:
			msg = context.getString(R.string.error_107);
			break;

		case 108:
			msg = context.getString(R.string.error_108);
			break;

		case 110:
			msg = context.getString(R.string.error_110);
			break;

		case 303:
			msg = context.getString(R.string.error_303);
			break;

		case 305:
			msg = context.getString(R.string.error_305);
			break;

		case 400:
			msg = context.getString(R.string.error_400);
			break;

		case 401:
			msg = context.getString(R.string.error_401);
			break;

		case 404:
			msg = context.getString(R.string.error_404);
			break;

		case 405:
			msg = context.getString(R.string.error_405);
			break;

		case 408:
			msg = context.getString(R.string.error_408);
			break;

		case 410:
			msg = context.getString(R.string.error_410);
			break;

		case 412:
			msg = context.getString(R.string.error_412);
			break;

		case 413:
			msg = context.getString(R.string.error_413);
			break;

		case 416:
			msg = context.getString(R.string.error_416);
			break;

		case 420:
			// Context.getString(id) resolves through getResources().getString(id), so this case
			// returns the same kind of localized text as the others.
			msg = context.getResources().getString(R.string.error_420);
			break;

		case 423:
			msg = context.getString(R.string.error_423);
			break;

		case 426:
			msg = context.getString(R.string.error_426);
			break;

		case 428:
			msg = context.getString(R.string.error_428);
			break;

		case 430:
			msg = context.getString(R.string.error_430);
			break;

		case 436:
			msg = context.getString(R.string.error_436);
			break;

		case 602:
			msg = context.getString(R.string.error_602);
			break;

		// Leaves msg as null for every code not listed above.
		default:
			break;
		}
		return msg;
	}
}
