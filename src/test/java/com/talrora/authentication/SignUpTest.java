/*
 * Walks the sign-up path from Login: the terms, Create account with its country picker and field
 * checks, then the verification keypad and a first sign-in. The static helpers chain in that
 * order, and each waits for the fragment the previous step should show. So createAccount works
 * only from the Login screen, and pickCountry needs Create account shown. Results are checked
 * against the stub backend's records: the stored phone, the issued verification code, and no
 * account after a refusal.
 */
package com.talrora.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talrora.account.AboutMe1;
import com.talrora.account.CountrySelectionDialoge;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.test.AppTestCase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.backend.Backend;

public class SignUpTest extends AppTestCase {

	/** From Login: Sign up, accept the terms, and show Create account. */
	protected static void openCreateAccount(SplashLogin activity) {
		activity.findViewById(R.id.login_btn_signup).performClick();
		waitUntil("terms", () -> shownFragment(activity) instanceof TermsAndPolicies);
		activity.findViewById(R.id.host_terms_accept).performClick();
		waitUntil("create account", () -> shownFragment(activity) instanceof CreateAccount);
	}

	/** The names the country picker shows now. */
	private static List<String> countryRows(RecyclerView list) {
		// RecyclerView makes row views only when it is laid out, so the list is measured and laid
		// out at a fixed 480 by 2000 before its children are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.countryname)).getText().toString());
		}
		return names;
	}

	/** Taps the country field, types in the picker's search box and picks the named country. */
	protected static void pickCountry(SplashLogin activity, String typed, String name) {
		View field = activity.findViewById(R.id.signup_ed_country);
		field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 0, 0, 0));
		// The picker is looked up by the fragment tag it is shown under, and the wait lasts until
		// that fragment is a CountrySelectionDialoge.
		waitUntil("country picker", () -> activity.getFragmentManager().findFragmentByTag("") instanceof CountrySelectionDialoge);
		DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
		RecyclerView list = (RecyclerView) picker.getView().findViewById(R.id.country_recyclerView);
		// Waiting for over 100 countries means the full list has loaded before filtering, so the
		// next wait judges filtered rows and not a list that is still filling.
		waitUntil("all countries", () -> list.getAdapter().getItemCount() > 100);
		((EditText) picker.getView().findViewById(R.id.searchCountryEditText)).setText(typed);
		waitUntil("countries matching " + typed, () -> {
			List<String> rows = countryRows(list);
			// Both conditions must hold: the wanted name is shown, and every shown row contains
			// the typed text ignoring case. For example, "united" passes for "United States"
			// because "united states" contains it.
			return rows.contains(name) && rows.stream().allMatch(r -> r.toLowerCase().contains(typed.toLowerCase()));
		});
		// Each row whose name equals the wanted one gets its holder clicked; if no row shows that
		// name, nothing is clicked and the assertion below fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.countryname)).getText().toString().equals(name)) {
				row.findViewById(R.id.holder).performClick();
			}
		}
		// The picker counts as closed when its dialog is gone or no longer showing.
		waitUntil("picker closed", () -> picker.getDialog() == null || !picker.getDialog().isShowing());
		assertEquals(name, ((EditText) field).getText().toString());
	}

	/** Fills Create account (country already picked) and taps Create account. */
	protected static void typeAndCreate(SplashLogin activity, String email, String phone, String password,
			String confirmation) {
		((EditText) activity.findViewById(R.id.signup_ed_username)).setText(email);
		((EditText) activity.findViewById(R.id.signup_ed_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.signup_ed_password)).setText(password);
		((EditText) activity.findViewById(R.id.signup_ed_confirmpassword)).setText(confirmation);
		activity.findViewById(R.id.create_account_button).performClick();
	}

	/** From Login to the verification screen of a new account in the United States. */
	protected static void createAccount(SplashLogin activity, String email, String password) {
		openCreateAccount(activity);
		pickCountry(activity, "united", "United States");
		// The phone is a US number to fit the United States pick, and the same password is typed
		// twice so the confirmation matches.
		typeAndCreate(activity, email, "2015550123", password, password);
		waitUntil("verification screen", () -> shownFragment(activity) instanceof VerifyAccount);
	}

	@Test
	public void signUpCreatesTheAccountAndOpensVerification() throws Exception {
		SplashLogin activity = openLogin();
		createAccount(activity, "ella.new@peers.example", "Ella#2024");
		assertEquals(activity.getString(R.string.txt_signup_success), latestToastText());
		assertEquals("2015550123", Backend.user("ella.new@peers.example").phone);
		assertNotNull(Backend.verificationCode("ella.new@peers.example"));
	}

	@Test
	public void signUpRefusesAPhoneOutsideTheCountryAndAMismatchedConfirmation() throws Exception {
		SplashLogin activity = openLogin();
		openCreateAccount(activity);
		pickCountry(activity, "fran", "France");
		// A US-format number under France must fail the phone check. The second try gives a French
		// number, so only the mismatched confirmation is left to refuse.
		typeAndCreate(activity, "finn.new@peers.example", "2015550123", "Finn#2024", "Finn#2024");
		assertEquals(activity.getString(R.string.valid_phone_no), latestToastText());
		typeAndCreate(activity, "finn.new@peers.example", "06 12 34 56 78", "Finn#2024", "Finn#2025");
		assertEquals(activity.getString(R.string.valid_mismatch_password), latestToastText());
		assertTrue(shownFragment(activity) instanceof CreateAccount);
		// Neither refusal may create the account on the server.
		assertNull(Backend.user("finn.new@peers.example"));
	}

	@Test
	public void createAccountTakesAKeyboardActionOtherThanDone() throws Exception {
		SplashLogin activity = openLogin();
		openCreateAccount(activity);
		EditText confirmation = (EditText) activity.findViewById(R.id.signup_ed_confirmpassword);
		confirmation.setText("Hana#2024");
		// Pressing Next instead of Done must not submit Create account.
		confirmation.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(shownFragment(activity) instanceof CreateAccount);
	}

	/** Presses the keys on the verification keypad, as the keypad hands them to its listener ('<' deletes). */
	private static void typeOnKeypad(SplashLogin activity, String keys) throws Exception {
		// getOnKeyboardActionListener is protected in KeyboardView, so it is called by reflection
		// on the keypad view to feed keys as the keypad itself would.
		Method getListener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		getListener.setAccessible(true);
		KeyboardView.OnKeyboardActionListener listener = (KeyboardView.OnKeyboardActionListener) getListener
				.invoke(activity.findViewById(R.id.keyboard_view));
		for (char key : keys.toCharArray()) {
			// A digit sends its character code, so '7' becomes 55, while '<' becomes
			// Keyboard.KEYCODE_DELETE; each key gets press, key and release in that order.
			int code = key == '<' ? Keyboard.KEYCODE_DELETE : key;
			listener.onPress(code);
			listener.onKey(code, new int[] {code});
			listener.onRelease(code);
		}
	}

	@Test
	public void verifyTakesTheResentCodeAfterAWrongOneAndTheAccountCanSignIn() throws Exception {
		String email = "gus.new@peers.example";
		SplashLogin activity = openLogin();
		createAccount(activity, email, "Gus#2024");
		String first = Backend.verificationCode(email);
		// The wrong code keeps the first five characters and changes the sixth: 483920 becomes
		// 483921, and a final 9 becomes 0. Either way it differs from the issued code.
		String wrong = first.substring(0, 5) + (first.charAt(5) == '9' ? '0' : (char) (first.charAt(5) + 1));
		typeOnKeypad(activity, wrong);
		shadowOf(activity).clickMenuItem(R.id.action_verify);
		waitUntil("wrong code message", () -> activity.getString(R.string.error_108).equals(latestToastText()));

		activity.findViewById(R.id.resend_verification).performClick();
		waitUntil("code resent", () -> activity.getString(R.string.verification_resent_txt).equals(latestToastText()));
		String second = Backend.verificationCode(email);
		assertNotEquals(first, second);
		// Six deletes clear the six-character wrong code before the new code is typed, so the
		// field ends up holding exactly the second code.
		typeOnKeypad(activity, "<<<<<<" + second);
		assertEquals(second, ((EditText) activity.findViewById(R.id.verify_code)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_verify);
		waitUntil("back on login", () -> shownFragment(activity) instanceof Login);
		assertEquals(activity.getString(R.string.verification_success_txt), latestToastText());

		HomeContainer home = signIn(activity, email, "Gus#2024");
		// A newly created account signs in to the first registration step instead of Matches.
		waitUntil("first registration step", () -> shownFragment(home) instanceof AboutMe1);
	}
}
