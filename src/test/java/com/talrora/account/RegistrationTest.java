/*
 * Drives the sign-up screens end to end against the stub backend and checks what each step stores.
 * Helpers build a member at a chosen registration status through the app's own ServiceImpl calls,
 * so sign-in resumes at the matching screen. A fresh member lands on AboutMe1, About Me 1 leads to
 * AboutMe2, Filter 1 to FilterSettingsStep2, Filter 2 to CreatePasscode and Reg Completed to
 * Matches. UI helpers wait for RecyclerView rows to be laid out, tap popup rows and answer the
 * free-text box. Assertions then read the Backend user record. Each test creates its own account
 * name.
 */
package com.talrora.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.customviews.CityNamesAdapter;
import com.talrora.customviews.IndexScroller;
import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.util.AES256Cipher;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Backend;
import stub.backend.Store.Prop;
import stub.backend.Store.User;

/**
 * The registration steps and the own profile, run from HomeContainer after signing in a freshly
 * verified member.
 */
public class RegistrationTest extends AppTestCase {

	/**
	 * The password for creating every member and for each sign-in in these tests.
	 */
	private static final String PASSWORD = "Secret12";
	/**
	 * Property strings are "type:id" tokens separated by single spaces. ABOUT_ME_1 is what userAt
	 * stores for status About Me 1; for any other status ABOUT_ME_2 is appended after it.
	 */
	private static final String ABOUT_ME_1 = "1:4 2:7 15:13 4:27 14:35";
	private static final String ABOUT_ME_2 = "5:24 6:41 7:51 8:56 9:61 10:68 11:77";

	/** Creates and verifies a member through the app's own sign-up calls. */
	protected static void createVerifiedUser(String userName) throws Exception {
		// Every member gets the same phone number and password; only the user name tells them
		// apart.
		createMember(userName, "5551234567", PASSWORD);
	}

	/**
	 * A verified member who has saved the registration steps up to the given status, through the
	 * app's own service calls (sign-in and profile/filter updates as the steps send them).
	 */
	protected static void userAt(String userName, String regStatus) throws Exception {
		// Worked example: for "About Me 1" only the five ABOUT_ME_1 tokens are stored. For "Filter
		// 1", "Filter 2" or "Reg Completed" the two strings are joined with one space, giving
		// twelve tokens.
		userAt(userName, regStatus, "About Me 1".equals(regStatus) ? ABOUT_ME_1 : ABOUT_ME_1 + " " + ABOUT_ME_2);
	}

	/**
	 * Properties as "type:id"; 8:60 carries the treatment stage text as AboutMe2 writes it, and
	 * "type:id=text" carries that free text so.
	 */
	protected static void userAt(String userName, String regStatus, String properties) throws Exception {
		createVerifiedUser(userName);
		ServiceImpl service = new ServiceImpl(app());
		// The session key from this service sign-in authorises each update below.
		String session = serviceSignIn(userName, PASSWORD).sessionKey;
		UserProfileDetails profile = new UserProfileDetails();
		profile.userName = userName;
		profile.sessionKey = session;
		// The profile save always sends status About Me 1; later statuses come only from the
		// filter and passcode saves below.
		profile.regStatusName = "About Me 1";
		profile.firstName = "Ann";
		profile.lastName = "Lee";
		profile.displayName = "annl";
		profile.aboutMe = "Runner.";
		profile.dateOfBirth = "25-12-1990";
		profile.avatarImageId = "94";
		profile.country = "United States";
		profile.city = "Boston";
		profile.zipCode = "02108";
		profile.locationFlag = "N";
		profile.properties = new java.util.ArrayList<>();
		String[] steps = {"About Me 1", "Filter 1", "Filter 2", "Reg Completed"};
		// indexOf gives 0 to 3 for the listed statuses and -1 for any other; with -1 only the
		// profile is saved. Example: "Reg Completed" gives 3, so both the filter and the passcode
		// are saved.
		int step = java.util.Arrays.asList(steps).indexOf(regStatus);
		// Each token is split apart. For "5:26=Nurse" the type is "5", splitting on ':' or '='
		// gives id "26", and the text after '=' becomes the encrypted other value. A token without
		// '=' gets no other value unless it is exactly 8:60.
		for (String p : properties.split(" ")) {
			UserProfileDetails.Properties property = new UserProfileDetails.Properties();
			property.propertyTypeId = p.split(":")[0];
			property.id = p.split("[:=]")[1];
			// The test uses equals, so a token such as "8:60=text" skips this branch and takes the
			// '=' branch with its own text.
			if (p.equals("8:60")) {
				property.other = AES256Cipher.encrypt("YOUR_PROFILE_ENCRYPTION_KEY", "Watchful waiting");
			} else if (p.contains("=")) {
				property.other = AES256Cipher.encrypt("YOUR_PROFILE_ENCRYPTION_KEY", p.split("=")[1]);
			}
			property.recordStatus = "c";
			profile.properties.add(property);
		}
		service.updateUserProfile(profile);
		// Any status past About Me 1 also saves a filter with age and location filtering off, ages
		// 13 to 99 and distance 10.
		if (step >= 1) {
			FilterSettingsRequest filter = new FilterSettingsRequest();
			filter.userName = userName;
			filter.sessionKey = session;
			filter.patients = "24";
			filter.caregivers = "25";
			filter.filterByAge = "n";
			filter.lowerAgeLimit = "13";
			filter.upperAgeLimit = "99";
			filter.filterByLocation = "n";
			filter.distance = "10";
			// Math.min caps the filter's own status at "Filter 2": step 1 sends "Filter 1", and
			// steps 2 and 3 send "Filter 2". Only the passcode save below moves a member to "Reg
			// Completed".
			filter.regStatusName = steps[Math.min(step, 2)];
			service.filterSettings(filter);
		}
		// Only the full status sets a screen-lock PIN. It is sent in a second profile update that
		// sets only the user, session, PIN and status.
		if (step == 3) {
			UserProfileDetails passcode = new UserProfileDetails();
			passcode.userName = userName;
			passcode.sessionKey = session;
			passcode.screenLockPin = "1234";
			passcode.regStatusName = "Reg Completed";
			service.updateUserProfile(passcode);
		}
	}

	/** Checks the member's stored properties, given as "type:id" in any order. */
	protected static void assertProps(String expected, User user) {
		// Builds "type:id" strings from the stored properties; any other value a property carries
		// plays no part in the comparison.
		java.util.List<String> list = new java.util.ArrayList<>();
		for (Prop p : user.properties) {
			list.add(p.typeId + ":" + p.id);
		}
		java.util.List<String> want = new java.util.ArrayList<>(java.util.Arrays.asList(expected.split(" ")));
		// Both lists are sorted and compared as lists, so order is ignored but duplicates count.
		// For example, "9:61 9:62" needs two stored type-9 properties, and one copy too many or
		// too few fails.
		java.util.Collections.sort(list);
		java.util.Collections.sort(want);
		assertEquals(want, list);
	}

	/**
	 * Returns the first stored property of that type, or null if there is none; when several share
	 * a type, only the first is seen.
	 */
	protected static Prop prop(User user, String typeId) {
		for (Prop p : user.properties) {
			if (p.typeId.equals(typeId)) {
				return p;
			}
		}
		return null;
	}

	/** Clicks a toolbar action after checking that the user can see it. */
	protected static void clickAction(Activity activity, int id) {
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
		// findItem must find the id; if it does not, the visibility check throws a
		// NullPointerException instead of failing the assertion.
		assertTrue("action shown", toolbar.getMenu().findItem(id).isVisible());
		shadowOf(activity).clickMenuItem(id);
	}

	/** The row of a list showing the text in one of its TextViews, once the list has laid it out. */
	protected static View row(RecyclerView list, String text) {
		// A one-slot array carries the matching row out of the lambda, which can only capture
		// effectively final locals.
		final View[] found = new View[1];
		waitUntil("row " + text, () -> {
			// The list is laid out again on each poll, so rows added since the last try become
			// children and can be searched.
			layOut(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only rows that are children, that is laid out, are searched; the first whose
				// texts include the text wins.
				if (texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Picks a value in an "About me" popup list (rows react to clicks on their background). */
	protected static void pick(View screen, String value) {
		// The row is searched in the shared popup list, and the click goes to its list_bg view,
		// not to the row itself.
		row((RecyclerView) screen.findViewById(R.id.list_recyclerView), value).findViewById(R.id.list_bg).performClick();
		waitUntil("pick " + value, () -> true);
	}

	/** Answers the "Other (Please Explain)" box. */
	protected static void explain(String text) {
		// Takes the most recent dialog, so it must be called right after the pick that opened the
		// Other box.
		android.app.AlertDialog box = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.race_ethother_edt)).setText(text);
		box.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("explained", () -> true);
	}

	@Test
	public void aboutMe1SavesTheProfileAndLeadsToAboutMe2() throws Exception {
		// A verified member with no profile yet lands on AboutMe1 at sign-in.
		createVerifiedUser("reg1@example.com");
		HomeContainer home = signIn("reg1@example.com", PASSWORD);
		waitUntil("about me 1", () -> shownFragment(home) instanceof AboutMe1);
		View screen = shownFragment(home).getView();
		type(screen, R.id.profile__firstname, "Ann");
		type(screen, R.id.profile__lastname, "Lee");
		type(screen, R.id.profile__screenname, "annl");
		type(screen, R.id.profile_aboutme, "Runner.");

		// Names are filled but gender is not, so Next stops on the gender check, shows its toast
		// and stays on the screen.
		clickAction(home, R.id.action_next);
		assertEquals(home.getString(R.string.valid_gender), latestToastText());

		screen.findViewById(R.id.profile_gender).performClick();
		pick(screen, "Female");
		screen.findViewById(R.id.profile__birthday).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The birthday picker may not allow any date after now.
		assertTrue("no future date", date.getDatePicker().getMaxDate() <= System.currentTimeMillis());
		// Months count from 0, so 11 is December. The screen shows 12-25-1990, month first, while
		// the value saved below is 25-12-1990, day first.
		date.updateDate(1990, 11, 25);
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("date set", () -> true);
		assertEquals("12-25-1990", text(screen, R.id.profile__birthday));
		screen.findViewById(R.id.ly_relationship_status).performClick();
		pick(screen, "Single");
		screen.findViewById(R.id.ly_parental_status).performClick();
		pick(screen, "No children");
		screen.findViewById(R.id.ly_sexual_orientation).performClick();
		// Typing "other" narrows the sexual orientation list so that the Other row is among the
		// laid-out rows pick searches.
		type(screen, R.id.searchEditText, "other");
		pick(screen, "Other (Please Explain)");
		explain("Pan");
		// The explanation replaces the chosen label in the field.
		assertEquals("Pan", text(screen, R.id.sexual_orientation));
		screen.findViewById(R.id.ly_race_ethnicity).performClick();
		pick(screen, "Asian");

		// Tapping the picture opens the avatar dialog under the tag "Dialog"; choosing an avatar
		// closes it, and the saved avatarImageId checked below follows from that choice.
		screen.findViewById(R.id.profile_pic).performClick();
		waitUntil("avatar dialog", () -> home.getFragmentManager().findFragmentByTag("Dialog") != null);
		AboutMeAvatarDialog avatars = (AboutMeAvatarDialog) home.getFragmentManager().findFragmentByTag("Dialog");
		RecyclerView grid = (RecyclerView) avatars.getView().findViewById(R.id.change_avatar_recyclerview);
		// The grid is laid out on each poll until more than two avatars are children, so the child
		// at index 2 exists.
		waitUntil("avatars", () -> {
			layOut(grid);
			return grid.getChildCount() > 2;
		});
		grid.getChildAt(2).findViewById(R.id.change_avatar_list_item_AvatarimageView).performClick();
		waitUntil("avatar dialog closed", () -> home.getFragmentManager().findFragmentByTag("Dialog") == null);

		screen.findViewById(R.id.ly_country).performClick();
		// Countries and cities share recycler_view. "cana" filters the countries here, and the
		// same view lists the cities after ly_city.
		type(screen, R.id.searchCountryEditText, "cana");
		RecyclerView places = (RecyclerView) screen.findViewById(R.id.recycler_view);
		tap(places, row(places, "Canada"));
		assertEquals("Canada", text(screen, R.id.country_txt));
		// Choosing Canada shows the zip field.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.profile__zipocode).getVisibility());
		screen.findViewById(R.id.ly_city).performClick();
		tap(places, row(places, "Toronto"));
		assertEquals("Toronto", text(screen, R.id.city_txt));
		// A five-digit zip fails the check for a Canadian pick and shows the US/Canada zip toast;
		// the next value passes.
		type(screen, R.id.profile__zipocode, "12345");
		clickAction(home, R.id.action_next);
		assertEquals(home.getString(R.string.valid_us_canada_zipcode), latestToastText());
		type(screen, R.id.profile__zipocode, "M5V 3L9");

		android.location.LocationManager locations = (android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Only GPS is enabled and given this fix, and switching location on must then save exactly
		// these coordinates, as the saved.location check below shows.
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.6426);
		fix.setLongitude(-79.3871);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
		screen.findViewById(R.id.location_switch_selector).performClick();

		// Next now passes every check, saves and moves to AboutMe2.
		clickAction(home, R.id.action_next);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		User saved = Backend.user("reg1@example.com");
		// The status stays "About Me 1": leaving this step records only that status.
		assertEquals("About Me 1", saved.regStatusName);
		assertEquals("Ann", saved.firstName);
		assertEquals("25-12-1990", saved.dateOfBirth);
		// The avatar id saved comes from the grid pick above.
		assertEquals("95", saved.avatarImageId);
		// Country, city and zip are stored as picked and typed.
		assertEquals("Canada/Toronto/M5V 3L9", saved.country + "/" + saved.city + "/" + saved.zipcode);
		assertEquals("43.6426,-79.3871", saved.location);
		// The expected set differs from ABOUT_ME_1 only in the type-4 entry.
		assertProps("1:4 2:7 15:13 4:31 14:35", saved);
		// The type-4 property must carry an other value that is not the typed text, so that text
		// is not stored verbatim.
		assertNotNull(prop(saved, "4").other);
		assertTrue(!"Pan".equals(prop(saved, "4").other));
	}

	@Test
	public void aboutMe2SavesTheCancerDetailsAndLeadsToFilterSettings() throws Exception {
		// Status About Me 1 makes sign-in resume at AboutMe2.
		userAt("reg2@example.com", "About Me 1");
		HomeContainer home = signIn("reg2@example.com", PASSWORD);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		View screen = shownFragment(home).getView();
		clickAction(home, R.id.action_finish);
		assertEquals(home.getString(R.string.valid_iam), latestToastText());

		screen.findViewById(R.id.i_am_linear).performClick();
		pick(screen, "Patient/Survivor");
		// Choosing Patient/Survivor keeps the caregiver type field hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.caregiver_type).getVisibility());
		screen.findViewById(R.id.primary_cancer_linear).performClick();
		pick(screen, "Lymphoma");
		screen.findViewById(R.id.cancer_stage_linear).performClick();
		pick(screen, "Stage II");
		screen.findViewById(R.id.treatmentstage_linear).performClick();
		pick(screen, "Other (Please Explain)");
		explain("Watchful waiting");
		assertEquals("Watchful waiting", text(screen, R.id.profile_treatmentstage__Details));

		// Multi-choice lists stay open until the Done action. The second opening starts with
		// Surgery and Radiation ticked; picking Radiation again unticks it and Chemotherapy is
		// added. The field then reads "Surgery,Chemotherapy", joined by a comma with no space.
		screen.findViewById(R.id.treatmenttype_linear).performClick();
		pick(screen, "Surgery");
		pick(screen, "Radiation");
		clickAction(home, R.id.action_done);
		screen.findViewById(R.id.treatmenttype_linear).performClick();
		pick(screen, "Radiation");
		pick(screen, "Chemotherapy");
		clickAction(home, R.id.action_done);
		assertEquals("Surgery,Chemotherapy", text(screen, R.id.profile_treatmenttype__Details));
		screen.findViewById(R.id.side_effect_linear).performClick();
		pick(screen, "Fatigue");
		clickAction(home, R.id.action_done);
		screen.findViewById(R.id.concern_linear).performClick();
		pick(screen, "Fertility");
		clickAction(home, R.id.action_done);
		// After one tap on the news switch, the saved pair below is talroraNewsUpdate 1 and
		// stupidCancerNews 0.
		screen.findViewById(R.id.talrora_news_update_switch_selector).performClick();

		clickAction(home, R.id.action_finish);
		waitUntil("filter settings", () -> shownFragment(home) instanceof FilterSettingsStep1);
		// The toast is checked only after the filter screen has appeared.
		assertEquals("Profile details updated successfully.", latestToastText());
		User saved = Backend.user("reg2@example.com");
		assertEquals("1/0", saved.talroraNewsUpdate + "/" + saved.stupidCancerNews);
		// The set is ABOUT_ME_1 plus the AboutMe2 picks; two type-9 entries are expected, and
		// assertProps counts both.
		assertProps("1:4 2:7 15:13 4:27 14:35 5:24 6:41 7:51 8:60 9:61 9:62 10:68 11:77", saved);
		// The treatment-stage explanation is saved as the type-8 other value.
		assertNotNull(prop(saved, "8").other);
	}

	@Test
	public void filterSettingsStep2SavesTheMatchSwitchesAndLeadsToCreatePasscode() throws Exception {
		// Status Filter 1 resumes at FilterSettingsStep2.
		userAt("reg3@example.com", "Filter 1");
		HomeContainer home = signIn("reg3@example.com", PASSWORD);
		waitUntil("filter step 2", () -> shownFragment(home) instanceof FilterSettingsStep2);
		View screen = shownFragment(home).getView();
		// Two switches are tapped; gender is left untouched.
		screen.findViewById(R.id.filter_cancer_type_state).performClick();
		screen.findViewById(R.id.filter_concerns_status).performClick();
		// The search query preference read before Done must differ after it, so saving this step
		// rebuilds the query.
		String query = com.talrora.util.PreferenceUtil.getSearchQuery(home);
		screen.findViewById(R.id.filter_btn_done).performClick();
		waitUntil("create passcode", () -> shownFragment(home) instanceof CreatePasscode);
		User saved = Backend.user("reg3@example.com");
		assertEquals("Filter 2", saved.regStatusName);
		// y/y/n: the two tapped switches are saved on and the untouched gender switch off.
		assertEquals("y/y/n", saved.filter.get("myCancerType") + "/" + saved.filter.get("myConcerns") + "/" + saved.filter.get("myGender"));
		assertTrue(!com.talrora.util.PreferenceUtil.getSearchQuery(home).equals(query));
	}

	@Test
	public void createPasscodeRefusesAnEmptyOneThenCompletesRegistration() throws Exception {
		userAt("reg4@example.com", "Filter 2");
		HomeContainer home = signIn("reg4@example.com", PASSWORD);
		waitUntil("create passcode", () -> shownFragment(home) instanceof CreatePasscode);
		View screen = shownFragment(home).getView();
		// Confirm with an empty passcode is refused with its toast, and the keypad stays visible.
		clickAction(home, R.id.action_confirm);
		assertEquals(home.getString(R.string.valid_passcode), latestToastText());
		android.inputmethodservice.KeyboardView keypad = (android.inputmethodservice.KeyboardView) screen.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		// The keypad hands each key to its listener, the screen.
		android.inputmethodservice.KeyboardView.OnKeyboardActionListener keys = (CreatePasscode) shownFragment(home);
		// Each digit is sent by finding the key whose first code equals the character's value, for
		// '2' the code 50. A digit with no such key sends nothing, and the text check below then
		// fails.
		for (char digit : "2580".toCharArray()) {
			for (android.inputmethodservice.Keyboard.Key key : keypad.getKeyboard().getKeys()) {
				if (key.codes[0] == digit) {
					keys.onKey(key.codes[0], key.codes);
				}
			}
		}
		assertEquals("2580", text(screen, R.id.passcode_edt));
		clickAction(home, R.id.action_confirm);
		// Confirm with four digits completes registration and opens Matches.
		waitUntil("matches", () -> shownFragment(home) instanceof com.talrora.chat.Matches);
		assertEquals("Passcode created successfully.", latestToastText());
		User saved = Backend.user("reg4@example.com");
		// The status becomes Reg Completed and the PIN is stored on the server; userAt set no PIN
		// for Filter 2.
		assertEquals("Reg Completed/2580", saved.regStatusName + "/" + saved.screenLockPin);
		// The passcode is kept in local preferences too.
		assertEquals("2580", com.talrora.util.PreferenceUtil.getPassCode(home));
		// The drawer shows the first and last names userAt saved.
		assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.host_drawer_name)).getText().toString());
	}

	@Test
	public void ownProfileShowsTheDetailsChangesTheStatusAndEditsAboutMe() throws Exception {
		// A member whose profile has no race/ethnicity yet.
		userAt("reg5@example.com", "Reg Completed", "1:4 2:7 15:13 4:27 5:24 6:41 7:51 8:60 9:61 10:68 11:77");
		// Reg Completed resumes at Matches, and the profile menu opens the member's own profile.
		HomeContainer home = signIn("reg5@example.com", PASSWORD);
		waitUntil("matches", () -> shownFragment(home) instanceof com.talrora.chat.Matches);
		home.findViewById(R.id.host_menu_profile).performClick();
		waitUntil("profile", () -> shownFragment(home) instanceof Profile
				&& text(shownFragment(home).getView(), R.id.profile_name_txt).equals("Ann Lee"));
		View screen = shownFragment(home).getView();
		// The joined line begins with the join-date label from resources.
		assertTrue(text(screen, R.id.profile_created_date_txt).startsWith(home.getString(R.string.matches_join_date_txt)));
		assertEquals("Runner.", text(screen, R.id.profile_aboutme));
		// Matched exactly, including the trailing space.
		assertEquals("Recommended by 0 users ", text(screen, R.id.profile_recommended_by_txt));
		// The treatment text shown is the other value userAt encrypted for 8:60.
		assertEquals("Watchful waiting", text(screen, R.id.profile_treatement_type));
		assertEquals("Online", text(screen, R.id.profile_online_txt));

		// Choosing offline in the status dialog changes the label and sets connectionStatusId to
		// "2" on the server.
		screen.findViewById(R.id.profile_online_txt).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.offline_view).performClick();
		waitUntil("offline", () -> text(screen, R.id.profile_online_txt).equals("Offline"));
		assertEquals("2", Backend.user("reg5@example.com").connectionStatusId);

		((android.view.ViewGroup) home.findViewById(R.id.floatingbutton_holder)).getChildAt(0).performClick();
		// The first floating button opens AboutMe1 filled with the saved profile, which the wait
		// checks by its first name.
		waitUntil("about me 1", () -> shownFragment(home) instanceof AboutMe1
				&& text(shownFragment(home).getView(), R.id.profile__firstname).equals("Ann"));
		View edit = shownFragment(home).getView();
		type(edit, R.id.profile__firstname, "Anna");
		edit.findViewById(R.id.ly_race_ethnicity).performClick();
		pick(edit, "Asian");
		edit.findViewById(R.id.ly_relationship_status).performClick();
		pick(edit, "Married");
		// Next then Finish pass through AboutMe2 back to the own profile, now showing the changed
		// first name.
		clickAction(home, R.id.action_next);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		clickAction(home, R.id.action_finish);
		waitUntil("profile again", () -> shownFragment(home) instanceof Profile
				&& text(shownFragment(home).getView(), R.id.profile_name_txt).equals("Anna Lee"));
		// Against the seeded list, 14:35 is added and 2:7 becomes 2:9; every other entry is kept.
		assertProps("1:4 15:13 4:27 5:24 6:41 7:51 8:60 9:61 10:68 11:77 14:35 2:9", Backend.user("reg5@example.com"));
	}

	@Test
	public void filterSettingsStep1SavesAgeAndDistanceAndTheNextSignInResumesAtStep2() throws Exception {
		userAt("reg6@example.com", "About Me 1");
		HomeContainer home = signIn("reg6@example.com", PASSWORD);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		View about = shownFragment(home).getView();
		about.findViewById(R.id.i_am_linear).performClick();
		// Choosing Caregiver makes the caregiver type choosable; the two picks add the two tokens
		// beyond ABOUT_ME_1 checked below.
		pick(about, "Caregiver");
		about.findViewById(R.id.caregiver_type).performClick();
		pick(about, "Parent");
		clickAction(home, R.id.action_finish);
		waitUntil("filter step 1", () -> shownFragment(home) instanceof FilterSettingsStep1);
		View screen = shownFragment(home).getView();
		// 13-99 shows although this member has saved no filter, since userAt at About Me 1 saves
		// none.
		assertEquals("13-99", text(screen, R.id.age_range_value));
		screen.findViewById(R.id.filter_age_status).performClick();
		screen.findViewById(R.id.filter_location_status).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.location_range_layout).getVisibility());
		// The slider's first child is measured and placed at a fixed 1000 by 100 pixels, so touch
		// x positions map onto a known width.
		View distance = ((android.view.ViewGroup) screen.findViewById(R.id.location_seekbar)).getChildAt(0);
		distance.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		distance.layout(0, 0, 1000, 100);
		long now = SystemClock.uptimeMillis();
		// A drag from x 20 to x 999, the right edge, moves the thumb to the far end, which the
		// screen shows as Unlimited.
		distance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
		distance.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 999, 50, 0));
		distance.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 999, 50, 0));
		assertEquals("Unlimited", text(screen, R.id.location_range));
		screen.findViewById(R.id.filter_btn_next).performClick();
		waitUntil("filter step 2", () -> shownFragment(home) instanceof FilterSettingsStep2);
		User saved = Backend.user("reg6@example.com");
		assertEquals("Filter 1", saved.regStatusName);
		// An Unlimited distance saves location filtering off with an empty distance. The string
		// ends in "n " because the empty value adds nothing after the last space; a null would
		// print "null".
		assertEquals("y 13 99 n ", saved.filter.get("filterByAge") + " " + saved.filter.get("lowerAgeLimit") + " "
				+ saved.filter.get("upperAgeLimit") + " " + saved.filter.get("filterByLocation") + " " + saved.filter.get("distance"));
		// The AboutMe2 picks were saved by Finish before this step.
		assertProps(ABOUT_ME_1 + " 5:25 16:21", saved);

		// A second sign-in resumes at step 2 because the saved status is Filter 1.
		HomeContainer again = signIn("reg6@example.com", PASSWORD);
		waitUntil("resumed at filter step 2", () -> shownFragment(again) instanceof FilterSettingsStep2);
	}

	@Test
	public void filterSettingsStep1ReopenedAfterUnlimitedShowsOneBarOfEach() throws Exception {
		userAt("reg7@example.com", "Reg Completed");
		HomeContainer home = signIn("reg7@example.com", PASSWORD);
		waitUntil("matches", () -> shownFragment(home) instanceof com.talrora.chat.Matches);
		// Sets through the service the state an Unlimited drag saves: age 20 to 40, location off
		// and an empty distance.
		FilterSettingsRequest unlimited = new FilterSettingsRequest();
		unlimited.userName = "reg7@example.com";
		unlimited.sessionKey = com.talrora.util.PreferenceUtil.getSessionKey(home);
		unlimited.filterByAge = "y";
		unlimited.lowerAgeLimit = "20";
		unlimited.upperAgeLimit = "40";
		unlimited.filterByLocation = "n";
		unlimited.distance = "";
		new ServiceImpl(home).filterSettings(unlimited);
		home.findViewById(R.id.host_menu_filters).performClick();
		// Waits until the age slider holder has a child, meaning the saved filter has been
		// applied.
		waitUntil("filter step 1", () -> shownFragment(home) instanceof FilterSettingsStep1
				&& ((android.view.ViewGroup) shownFragment(home).getView().findViewById(R.id.age_seekbar)).getChildCount() > 0);
		View screen = shownFragment(home).getView();
		// Exactly one child in each holder: reopening must not add a second slider to either.
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.age_seekbar)).getChildCount());
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.location_seekbar)).getChildCount());
		assertEquals("20-40", text(screen, R.id.age_range_value));
		assertEquals("Unlimited", text(screen, R.id.location_range));
	}

	@Test
	public void theProfileAndAboutMe2ShowTheFreeTextOfRoleCaregiverTypeAndCancer() throws Exception {
		// The three '=' tokens carry Nurse, Grandson and Osteosarcoma as encrypted other values.
		userAt("reg8@example.com", "Reg Completed",
				"1:4 2:7 15:13 4:27 14:35 5:26=Nurse 16:23=Grandson 6:48=Osteosarcoma 7:51 8:60 9:61 10:68 11:77");
		HomeContainer home = signIn("reg8@example.com", PASSWORD);
		waitUntil("matches", () -> shownFragment(home) instanceof com.talrora.chat.Matches);
		home.findViewById(R.id.host_menu_profile).performClick();
		waitUntil("profile", () -> shownFragment(home) instanceof Profile
				&& text(shownFragment(home).getView(), R.id.profile_name_txt).equals("Ann Lee"));
		// The profile shows the free texts in plain form in place of list labels.
		assertEquals("Nurse/Osteosarcoma", text(home, R.id.profile_i_am_txt) + "/" + text(home, R.id.profile_cancer_type));
		// AboutMe2 is pushed straight onto the back stack to check that it loads the same three
		// texts.
		home.startFragmentWithoutAnimation(new AboutMe2(), "About Me2", true);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		View screen = shownFragment(home).getView();
		assertEquals("Nurse/Grandson/Osteosarcoma", text(screen, R.id.i_am_a) + "/"
				+ text(screen, R.id.profile_caregiver_typeDetails) + "/" + text(screen, R.id.profile__primary_cancerDetails));
	}

	@Test
	public void aboutMe2ShowsTheFreeTextTypedForCaregiverTypeAndCancer() throws Exception {
		userAt("reg11@example.com", "About Me 1");
		HomeContainer home = signIn("reg11@example.com", PASSWORD);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		View screen = shownFragment(home).getView();
		// Same free texts as above, but typed through the Other box instead of seeded.
		screen.findViewById(R.id.i_am_linear).performClick();
		pick(screen, "Caregiver");
		screen.findViewById(R.id.caregiver_type).performClick();
		pick(screen, "Other (Please Explain)");
		explain("Grandson");
		screen.findViewById(R.id.primary_cancer_linear).performClick();
		pick(screen, "Other (Please Explain)");
		explain("Osteosarcoma");
		assertEquals("Grandson/Osteosarcoma", text(screen, R.id.profile_caregiver_typeDetails) + "/"
				+ text(screen, R.id.profile__primary_cancerDetails));
	}

	@Test
	public void aboutMe2MultiChoicePicksStayTickedWhileSearchingAndCanBeUnticked() throws Exception {
		userAt("reg9@example.com", "About Me 1");
		HomeContainer home = signIn("reg9@example.com", PASSWORD);
		waitUntil("about me 2", () -> shownFragment(home) instanceof AboutMe2);
		View screen = shownFragment(home).getView();
		screen.findViewById(R.id.treatmenttype_linear).performClick();
		pick(screen, "Surgery");
		pick(screen, "Radiation");
		// With the search narrowed to "surg", the Surgery row is built from the filtered list and
		// must still be ticked.
		type(screen, R.id.searchEditText, "surg");
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.list_recyclerView);
		assertTrue("Surgery still ticked", ((CheckBox) row(list, "Surgery").findViewById(R.id.checkBox)).isChecked());
		// Picking Surgery again unticks it; the search is cleared before Done, and only Radiation
		// is left.
		pick(screen, "Surgery");
		type(screen, R.id.searchEditText, "");
		clickAction(home, R.id.action_done);
		assertEquals("Radiation", text(screen, R.id.profile_treatmenttype__Details));
	}

	@Test
	public void aboutMe1CitySearchKeepsTheCityIndexAndACountryWithoutCitiesOpensAnEmptyList() throws Exception {
		createVerifiedUser("reg10@example.com");
		HomeContainer home = signIn("reg10@example.com", PASSWORD);
		waitUntil("about me 1", () -> shownFragment(home) instanceof AboutMe1);
		View screen = shownFragment(home).getView();
		RecyclerView places = (RecyclerView) screen.findViewById(R.id.recycler_view);
		screen.findViewById(R.id.ly_country).performClick();
		tap(places, row(places, "Canada"));
		screen.findViewById(R.id.ly_city).performClick();
		row(places, "Toronto");
		// The index section names live in a static field of IndexScroller, read here by reflection
		// once the city list is shown.
		Object cityIndex = ReflectionHelpers.getStaticField(IndexScroller.class, "sectionNames");
		// Filtering the city list with "o" must leave that same section list in place.
		type(screen, R.id.searchCountryEditText, "o");
		assertEquals(cityIndex, ReflectionHelpers.getStaticField(IndexScroller.class, "sectionNames"));

		screen.findViewById(R.id.ly_country).performClick();
		tap(places, row(places, "Iceland"));
		screen.findViewById(R.id.ly_city).performClick();
		// A country with no cities still gets a CityNamesAdapter, with zero items, instead of
		// keeping the country list.
		waitUntil("no cities", () -> places.getAdapter() instanceof CityNamesAdapter && places.getAdapter().getItemCount() == 0);
	}
}
