package com.talrora.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.db.DBHelper;
import com.zalvirel.xmpp.client.XMPPChatClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.backend.Backend;

/**
 * Base of the app's tests: the backend stand-in runs in the test JVM, and the host's part
 * (idling the main looper while the app's tasks run, running started services) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Each test starts from an empty backend and a new application: the app's singletons must not
	 * keep an earlier one's.
	 */
	@Before
	public void freshState() throws Exception {
		Backend.reset();
		for (Field single : new Field[] {XMPPChatClient.class.getDeclaredField("client"),
				DBHelper.class.getDeclaredField("helper")}) {
			single.setAccessible(true);
			single.set(null, null);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds, as the app's tasks finish in the background;
	 * its clock moves on as the real time does, so the app's delayed retries run too.
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				throw new AssertionError(what, e);
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}

	/** Runs each service the app started, the way Android would (create, start command). */
	@SuppressWarnings("unchecked")
	protected static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static Fragment shownFragment(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.host_container);
	}

	protected static String latestToastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		if (view != null && view.findViewById(R.id.text) != null) {
			return ((TextView) view.findViewById(R.id.text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
