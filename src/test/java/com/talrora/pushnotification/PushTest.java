/*
 * Simulates push delivery. push sends the RECEIVE broadcast with a code, alert text, sender and
 * the app's device token; the app's receiver hands the work on as started-service intents, and
 * runPushes replays each one into a Robolectric-built GCMIntentService. With the home screen
 * paused, the tests check the notifications posted, told apart by boolean extras on their content
 * intents, and open each one in a new HomeContainer to see the screen it lands on. With the screen
 * in front, a push shows an in-app dialog and posts nothing. Backend state is seeded before each
 * push to match its alert.
 */
package com.talrora.pushnotification;

import static com.talrora.settings.SettingsTest.MAYA;
import static com.talrora.settings.SettingsTest.MAYA_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrora.account.Inbox;
import com.talrora.account.PendingRequests;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.SplashLogin;
import com.talrora.chat.Connections;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

public class PushTest extends AppTestCase {

	/**
	 * The sender named in every push.
	 */
	private static final String DANIEL = "daniel.kim@peers.example";

	@Before
	public void seed() {
		Backend.seedUsers();
	}

	/** Delivers pushes the way the push service does: RECEIVE broadcasts to the app's receiver. */
	private static void push(Context context, String code, String alert) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Limited to the app's package, so only its own receiver gets it.
		push.setPackage(context.getPackageName());
		push.putExtra("code", code);
		push.putExtra("alert", alert);
		push.putExtra("username", DANIEL);
		// Carries the token the app saved at sign-in.
		push.putExtra("deviceToken", PreferenceUtil.getDeviceTokenId(context));
		context.sendBroadcast(push);
		// As elsewhere, the condition is already true, so the wait only lets queued work run.
		waitUntil("push delivered", () -> true);
	}

	/** Runs the pushes the receiver handed on, in the given running service. */
	private static void runPushes(ServiceController<GCMIntentService> service) {
		// Each getNextStartedService call takes an intent off Robolectric's queue, so the loop
		// runs every pending push once and ends when none remain.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			// Flags 0, start id 1.
			service.withIntent(i).startCommand(0, 1);
		}
	}

	private static void runPushService() {
		// A fresh service for each batch of pushes.
		runPushes(Robolectric.buildService(GCMIntentService.class).create());
	}

	/** The intents the posted notifications open when tapped. */
	private static List<Intent> notificationTargets() {
		List<Intent> targets = new ArrayList<>();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// The saved intent is what the notification's PendingIntent would start.
			targets.add(shadowOf(n.contentIntent).getSavedIntent());
		}
		return targets;
	}

	private static boolean anyWith(String extra) {
		for (Intent target : notificationTargets()) {
			if (target.getBooleanExtra(extra, false)) {
				return true;
			}
		}
		return false;
	}

	private static Intent tap(String extra) {
		for (Intent target : notificationTargets()) {
			if (target.getBooleanExtra(extra, false)) {
				return target;
			}
		}
		// With no match, the test fails and the message names the extra.
		throw new AssertionError("no notification with " + extra);
	}

	@Test
	public void pushesWhileAwayPostNotificationsThatOpenTheirScreens() throws Exception {
		ActivityController<HomeContainer> controller = signInController(MAYA, MAYA_PASSWORD);
		HomeContainer home = controller.get();
		// Sign-in saved a device token and sent it to the backend, so both hold the same value.
		assertTrue(PreferenceUtil.getDeviceTokenId(home).startsWith("stub-"));
		assertEquals(PreferenceUtil.getDeviceTokenId(home), Backend.user(MAYA).deviceToken);
		// Paused, so the app is away when the pushes arrive.
		controller.pause();

		// One service handles both of the first two pushes.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
		Backend.seedRequest(DANIEL, MAYA);
		push(home, "1", "You have a connection request from Daniel");
		runPushes(service);
		waitUntil("request notification", () -> anyWith("Request")
				&& "1".equals(PreferenceUtil.getRequestCount(home, "requestCount")));
		Backend.seedConnection(MAYA, DANIEL);
		push(home, "2", "Your request was accepted by Daniel");
		runPushes(service);
		// The request count rose to "1" with the request and drops back to "0" once it is
		// accepted.
		waitUntil("accepted notification", () -> anyWith("Connections")
				&& "0".equals(PreferenceUtil.getRequestCount(home, "requestCount")));
		// Both notifications remain posted.
		assertEquals(2, notificationTargets().size());

		// Each tap opens a new home screen with the notification's intent, and that screen is
		// paused before the next one opens.
		ActivityController<HomeContainer> requests = Robolectric.buildActivity(HomeContainer.class, tap("Request")).setup();
		waitUntil("requests", () -> shownFragment(requests.get()) instanceof PendingRequests);
		requests.pause();
		ActivityController<HomeContainer> connections = Robolectric.buildActivity(HomeContainer.class, tap("Connections")).setup();
		waitUntil("connections", () -> shownFragment(connections.get()) instanceof Connections);
		connections.pause();

		push(home, "9", "A message from the team");
		runPushService();
		waitUntil("inbox notification", () -> anyWith("Inbox"));
		HomeContainer inbox = Robolectric.buildActivity(HomeContainer.class, tap("Inbox")).setup().get();
		waitUntil("inbox", () -> shownFragment(inbox) instanceof Inbox);
	}

	@Test
	public void pushWhileOpenShowsTheInAppDialog() throws Exception {
		// Not paused, so the app is in front when the push arrives.
		HomeContainer home = signInController(MAYA, MAYA_PASSWORD).get();
		Backend.seedRequest(DANIEL, MAYA);
		push(home, "1", "You have a connection request from Daniel");
		runPushService();
		waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Connection Request"));
		// With the app open, the push posts no notification.
		assertTrue(notificationTargets().isEmpty());
	}

	@Test
	public void banPushSignsOut() throws Exception {
		ActivityController<HomeContainer> controller = signInController(MAYA, MAYA_PASSWORD);
		HomeContainer home = controller.get();
		controller.pause();
		push(home, "6", "Your account has been banned by the administrator.");
		runPushService();
		waitUntil("signed out", () -> !PreferenceUtil.getLoginStatus(home));
		// The ban starts the sign-in screen at once, and its notification also leads there.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(SplashLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(SplashLogin.class.getName(), notificationTargets().get(0).getComponent().getClassName());
	}

	@Test
	public void otherPushesWhileAwayPostTheirNotifications() throws Exception {
		Backend.seedConnection(MAYA, DANIEL);
		ActivityController<HomeContainer> controller = signInController(MAYA, MAYA_PASSWORD);
		HomeContainer home = controller.get();
		controller.pause();
		push(home, "3", "You have a message from Daniel");
		push(home, "5", "An update from server is available.");
		push(home, "8", "News from the team");
		runPushService();
		// One run handles all three queued pushes, and each posts its own notification.
		waitUntil("three notifications", () -> notificationTargets().size() == 3);
		ActivityController<HomeContainer> chat = Robolectric.buildActivity(HomeContainer.class, tap("Chat")).setup();
		// The chat notification's screen holds Messages, found by its fragment tag.
		waitUntil("messages", () -> chat.get().getFragmentManager().findFragmentByTag("Messages") != null);
	}
}
