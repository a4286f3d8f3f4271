package com.belrarix.utility;

import android.content.Context;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Checks EditText contents. Each call clears any earlier error on the field before setting a new
 * one.
 */
public class RegExValidation {

	// Validate Your Editext Value In this Method
	public static boolean isValid(EditText editText, String regex,
			String errMsg, boolean required) {

		String text = editText.getText().toString().trim();
		// clearing the error
		editText.setError(null);

		// text required and editext is blank, so return false
		if (required && !hasText(editText, errMsg)) {
			return false;
		}

		// text given and pattern doesn't match so returning false
		if (text.length() > 0 && !Pattern.matches(regex, text)) {
			editText.setError(errMsg);
			return false;
		}

		return true;
	}

	// Check for Validations on EditTexts
	public static boolean hasText(EditText editText, String errmsg) {
		String text = editText.getText().toString().trim();
		editText.setError(null);

		if (text.length() == 0) {
			editText.setError(errmsg);
			return false;
		}

		return true;
	}

	// Calling Validation Method
	public static boolean checkValidation(EditText et1, String regExpn1,
			EditText et2, String regExpn2, String errmessage, Context context) {

		// The && short-circuits, so et2 is only checked and marked when et1 passes.
		if (isValid(et1, regExpn1, errmessage, true)
				&& isValid(et2, regExpn2, errmessage, true)) {
			return true;
		} else {
			return false;
		}
	}
}
