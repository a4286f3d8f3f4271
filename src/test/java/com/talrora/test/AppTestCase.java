package com.talrora.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.authentication.Login;
import com.talrora.db.DBHelper;
import com.talrora.service.ServiceImpl;
import com.talrora.util.AES256Cipher;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.VerifyAccountRequest;
import com.zalvirel.xmpp.client.XMPPChatClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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

	/**
	 * Lets the app's running tasks end and their results reach the screens. It runs after each
	 * test too, as a result that came later would reach the next test's screens and database.
	 */
	@After
	public void finishTasks() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		for (int idleRounds = 0; idleRounds < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			idleRounds = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? idleRounds + 1 : 0;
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

	/**
	 * Waits for an activity of the type to be started and returns its intent; starts of other types
	 * (e.g. an earlier test screen's sign-out) are passed over.
	 */
	protected static Intent nextStarted(Activity activity, Class<? extends Activity> type) {
		Intent[] next = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& type.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	/** Opens the launcher, waits for the device token and shows Login. */
	protected static ActivityController<SplashLogin> launchLogin() throws Exception {
		ActivityController<SplashLogin> login = Robolectric.buildActivity(SplashLogin.class).setup();
		SplashLogin activity = login.get();
		waitUntil("login screen", () -> shownFragment(activity) instanceof Login);
		runStartedServices();
		// the push stand-in's service stores the token on its own thread
		waitUntil("device token", () -> !TextUtils.isEmpty(PreferenceUtil.getDeviceTokenId(activity)));
		return login;
	}

	protected static SplashLogin openLogin() throws Exception {
		return launchLogin().get();
	}

	/** Types the email and password on Login and taps Sign in. */
	protected static void typeAndSignIn(SplashLogin activity, String email, String password) {
		((EditText) activity.findViewById(R.id.login_ed_username)).setText(email);
		((EditText) activity.findViewById(R.id.login_ed_password)).setText(password);
		activity.findViewById(R.id.login_btn_signin).performClick();
	}

	/** Signs in on Login and returns the HomeContainer the sign-in opens. */
	protected static HomeContainer signIn(SplashLogin activity, String email, String password) {
		typeAndSignIn(activity, email, password);
		return Robolectric.buildActivity(HomeContainer.class, nextStarted(activity, HomeContainer.class)).setup().get();
	}

	/** Signs in on a new launcher's Login as a user would and opens the HomeContainer it starts. */
	protected static HomeContainer signIn(String email, String password) throws Exception {
		return signInController(email, password).get();
	}

	/** Like signIn, with the HomeContainer's controller (to pause it: the app in the background). */
	protected static ActivityController<HomeContainer> signInController(String email, String password) throws Exception {
		SplashLogin activity = openLogin();
		typeAndSignIn(activity, email, password);
		return Robolectric.buildActivity(HomeContainer.class, nextStarted(activity, HomeContainer.class)).setup();
	}

	/** Signs a member up and verifies the account through the app's own calls (password encrypted as CreateAccount does). */
	protected static void createMember(String userName, String phone, String password) throws Exception {
		ServiceImpl service = new ServiceImpl(app());
		CreateAccountDetails details = new CreateAccountDetails();
		details.userName = userName;
		details.email = userName;
		details.phone = phone;
		details.password = AES256Cipher.encrypt("PASSWORD_KEY_PLACEHOLDER", password);
		service.createAccount(details);
		VerifyAccountRequest verify = new VerifyAccountRequest();
		verify.userName = userName;
		verify.verificationCode = Backend.verificationCode(userName);
		service.verifyAccount(verify);
	}

	/** A new, verified member, for tests that sign a member in. Returns the user name. */
	protected static String newMember(String password) throws Exception {
		String userName = "core" + System.nanoTime() + "@peers.example";
		createMember(userName, null, password);
		return userName;
	}

	/** The sign-in request Login sends (password encrypted as Login does). */
	protected static LoginRequest loginRequest(String userName, String password) throws Exception {
		LoginRequest request = new LoginRequest();
		request.userName = userName;
		request.password = AES256Cipher.encrypt("AES_KEY_PLACEHOLDER", password);
		request.deviceToken = "test";
		request.deviceTypeName = "android";
		return request;
	}

	/** Signs in through the app's own service call, as Login sends it. */
	protected static LoginResponse serviceSignIn(String userName, String password) throws Exception {
		return new ServiceImpl(app()).login(loginRequest(userName, password));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The texts the view's text views show. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	protected static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	/** Lays the list out at a screen's width, and tall, so that its rows are views. */
	protected static RecyclerView layOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	/** A finger's tap on a row of the list (lists that watch touches rather than clicks). */
	protected static void tap(RecyclerView list, View row) {
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitUntil("tap", () -> true);
	}
}
