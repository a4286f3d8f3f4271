package com.talrora.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrora.account.Profile;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

public class MatchesTest extends AppTestCase {

	/** The seed members' passwords (stubs/backend/data/seed-users.json), in seed order. */
	public static final String[] PASSWORDS = {"Maya#2024", "Daniel#2024", "Priya#2024", "Lucas#2024", "Emma#2024", "Noah#2024"};

	/** Seeds the members, signs in through the Login screen as seed member i and opens the home screen it starts. */
	public static HomeContainer seedAndSignIn(int i) throws Exception {
		List<String> users = Backend.seedUsers();
		ActivityController<SplashLogin> login = launchLogin();
		typeAndSignIn(login.get(), users.get(i), PASSWORDS[i]);
		Intent home = nextStarted(login.get(), HomeContainer.class);
		login.pause().stop().destroy();
		return Robolectric.buildActivity(HomeContainer.class, home).setup().get();
	}

	/** The list with a screen's size laid out, so that its rows are views. */
	public static RecyclerView list(HomeContainer home, int id) {
		return layOut((RecyclerView) home.findViewById(id));
	}

	/** The text of view id in row i of the list, once it has at least i + 1 rows. */
	public static String rowText(HomeContainer home, int listId, int i, int id) {
		RecyclerView list = list(home, listId);
		return list.getChildCount() > i ? text(list.getChildAt(i), id) : null;
	}

	/** The row of the list whose view id shows this text, or null. */
	public static View rowNamed(HomeContainer home, int listId, int id, String text) {
		RecyclerView list = list(home, listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), id).equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger put down or lifted (the action) on the view, for rows that act on their own touch listener. */
	public static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
		waitUntil("touch", () -> true);
	}

	/** Answers the confirm dialog shown last. */
	public static void confirm(boolean yes) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE
				: AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("answered", () -> true);
	}

	/** A finger's tap on row i of the list. */
	public static void tapRow(HomeContainer home, int listId, int i) {
		RecyclerView list = list(home, listId);
		tap(list, list.getChildAt(i));
	}

	/** Picks an entry of the popup menu shown last. */
	public static void choosePopupItem(int itemId) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView items = findView(popup.getContentView(), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				items.performItemClick(null, i, i);
				waitUntil("popup item", () -> true);
				return;
			}
		}
		fail("the popup menu shows no item " + itemId);
	}

	/** Opens the toolbar's search and types the text. */
	public static void search(HomeContainer home, String text) {
		MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(text, false);
	}

	public static <T extends View> T findView(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findView(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Members with a name (first names Peeraa, Peerab, ...) and a completed registration, made
	 * through the app's own service calls; returns their user names.
	 */
	public static List<String> namedMembers(int count, String lastName) throws Exception {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String userName = newMember("Peer#2024");
			UserProfileDetails profile = new UserProfileDetails();
			profile.userName = userName;
			profile.sessionKey = serviceSignIn(userName, "Peer#2024").sessionKey;
			profile.regStatusName = "Reg Completed";
			profile.firstName = "Peer" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
			profile.lastName = lastName;
			// "I am" a patient or survivor, as the seed members' filters look for
			UserProfileDetails.Properties iAm = new UserProfileDetails.Properties();
			iAm.propertyTypeId = "5";
			iAm.id = "24";
			iAm.recordStatus = "c";
			profile.properties = new ArrayList<>();
			profile.properties.add(iAm);
			new ServiceImpl(app()).updateUserProfile(profile);
			names.add(userName);
		}
		return names;
	}

	/** Lays the list out a screen high and scrolls it down to its end, as a finger does. */
	public static void scrollToEnd(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 800);
		list.scrollBy(0, 100000);
		waitUntil("scrolled", () -> true);
	}

	@Test
	public void matchesListSortSearchRefreshAndOpenAProfile() throws Exception {
		HomeContainer home = seedAndSignIn(0);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		RecyclerView matches = list(home, R.id.matches_recyclerView);
		waitUntil("five matches", () -> matches.getAdapter().getItemCount() == 5);
		// by percentage first: Emma (Boston, breast cancer) matches Maya best
		assertEquals("Emma W", rowText(home, R.id.matches_recyclerView, 0, R.id.userid));
		View emma = list(home, R.id.matches_recyclerView).getChildAt(0);
		assertEquals("34 Female | Boston,United States", text(emma, R.id.gender_age));
		assertEquals("Breast Cancer | Stage I", text(emma, R.id.cancer_stage_and_type));
		assertEquals("Patient/Survivor", text(emma, R.id.patient_surviour));
		assertTrue(text(emma, R.id.matches_percentage).endsWith(" %"));
		assertEquals(View.VISIBLE, home.getWalkThroughRelative().getVisibility());

		home.findViewById(R.id.action_sort).performClick();
		choosePopupItem(R.id.action_name_sort);
		waitUntil("by name", () -> "Daniel K".equals(rowText(home, R.id.matches_recyclerView, 0, R.id.userid)));
		assertEquals("Matches by Name", text(home, R.id.matches_header));
		home.findViewById(R.id.action_sort).performClick();
		choosePopupItem(R.id.action_age_sort);
		waitUntil("by age", () -> "Lucas M".equals(rowText(home, R.id.matches_recyclerView, 0, R.id.userid)));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeContainer);
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		waitUntil("refreshed", () -> !swipe.isRefreshing());
		assertEquals(5, matches.getAdapter().getItemCount());

		search(home, "Pri");
		waitUntil("search", () -> matches.getAdapter().getItemCount() == 1);
		assertEquals("Priya S", rowText(home, R.id.matches_recyclerView, 0, R.id.userid));

		// the first tap only closes the walkthrough, the next opens the profile
		tapRow(home, R.id.matches_recyclerView, 0);
		assertEquals(View.GONE, home.getWalkThroughRelative().getVisibility());
		assertEquals("false", PreferenceUtil.getWalkThrough(home));
		tapRow(home, R.id.matches_recyclerView, 0);
		waitUntil("profile", () -> shownFragment(home) instanceof Profile);
		waitUntil("profile shown", () -> text(home, R.id.email).equals("priya.shah@peers.example"));
		assertEquals("Priya S", text(home, R.id.profile_name_txt));
	}

	/** Scrolled to the end, the list gets the next page of matches, each match once. */
	@Test
	public void theNextPageOfMatches() throws Exception {
		Backend.seedUsers();
		namedMembers(31, "Member");
		HomeContainer home = seedAndSignIn(0);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		RecyclerView matches = list(home, R.id.matches_recyclerView);
		waitUntil("first page", () -> matches.getAdapter().getItemCount() == 30);
		scrollToEnd(matches);
		waitUntil("next page", () -> matches.getAdapter().getItemCount() >= 36);
		assertEquals(36, matches.getAdapter().getItemCount());
	}

	/** A match whose last name is empty shows with no initial. */
	@Test
	public void aMatchWithAnEmptyLastName() throws Exception {
		Backend.seedUsers();
		namedMembers(1, "");
		HomeContainer home = seedAndSignIn(0);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		RecyclerView matches = list(home, R.id.matches_recyclerView);
		waitUntil("six matches", () -> matches.getAdapter().getItemCount() == 6);
		assertTrue(rowNamed(home, R.id.matches_recyclerView, R.id.userid, "Peeraa ") != null);
	}

	/** A member with no matches yet pulls to refresh after others have joined. */
	@Test
	public void refreshingAnEmptyListFindsNewMatches() throws Exception {
		String peer = namedMembers(1, "Member").get(0);
		HomeContainer home = signIn(peer, "Peer#2024");
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		RecyclerView matches = list(home, R.id.matches_recyclerView);
		waitUntil("none", () -> home.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
		Backend.seedUsers();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeContainer);
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		waitUntil("refreshed", () -> !swipe.isRefreshing() && matches.getAdapter().getItemCount() > 0);
		assertEquals(6, matches.getAdapter().getItemCount());
	}
}
