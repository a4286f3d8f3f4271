/*
 * Calls ServiceImpl and GenericService directly against the backend, with no screens, to check
 * which message each failure ends in. The first test walks one new account through a duplicate
 * sign-up, a sign-in before verification, a wrong and a right verification code, then a wrong
 * password, an unknown user and a good sign-in, each with the error string it must produce. The
 * second test checks the client-side connection messages and the HTTP status of a missing service.
 */
package com.talrora.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.rv.restclient.RestClient;
import com.rv.restclient.RestException;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;
import com.talrora.util.AES256Cipher;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.Response;
import com.talrora.vo.VerifyAccountRequest;

import org.junit.Test;

import stub.backend.Backend;

public class ServiceImplTest extends AppTestCase {

	/**
	 * Unlike Runnable, this lets the lambdas throw the checked exceptions of the service calls.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/** The message of the RestException the call ends in, as AuthAsyncTask hands it on in a Response. */
	private static String failure(Call call) {
		try {
			call.run();
		} catch (Exception e) {
			// The exception goes through Response, as the app's task does, so the test compares
			// the text a screen would show.
			return new Response(e).serverErrorMessage;
		}
		fail("the call succeeded");
		// Never reached, since fail throws; the compiler still needs a return.
		return null;
	}

	@Test
	public void serverAnswersWithACodeBecomeErrorHandlersMessage() throws Exception {
		final ServiceImpl service = new ServiceImpl(app());
		final CreateAccountDetails details = new CreateAccountDetails();
		// The nano time makes a user name no other account in this run has.
		details.userName = "core" + System.nanoTime() + "@peers.example";
		details.email = details.userName;
		details.password = AES256Cipher.encrypt("PASSWORD_KEY_PLACEHOLDER", "Secret#1");
		service.createAccount(details);
		// The first createAccount succeeded, so the same details again must be refused with error
		// 107.
		assertEquals(app().getString(R.string.error_107), failure(() -> service.createAccount(details)));
		// The account exists but is not yet verified, which gives error 103 rather than a sign-in.
		assertEquals(app().getString(R.string.error_103),
				failure(() -> service.login(loginRequest(details.userName, "Secret#1"))));

		VerifyAccountRequest verify = new VerifyAccountRequest();
		verify.userName = details.userName;
		verify.verificationCode = "wrong";
		assertEquals(app().getString(R.string.error_108), failure(() -> service.verifyAccount(verify)));
		// The backend keeps the code it issued; with it the verification goes through and sign-in
		// becomes possible.
		verify.verificationCode = Backend.verificationCode(details.userName);
		service.verifyAccount(verify);

		// The backend decrypts what the app encrypted: only the right password signs in.
		assertEquals(app().getString(R.string.error_101),
				failure(() -> service.login(loginRequest(details.userName, "Secret#2"))));
		// A user name never created gives error 102, which differs from error 101 for a wrong
		// password.
		assertEquals(app().getString(R.string.error_102),
				failure(() -> service.login(loginRequest("nobody" + System.nanoTime() + "@peers.example", "Secret#1"))));
		LoginResponse login = service.login(loginRequest(details.userName, "Secret#1"));
		assertEquals(details.userName, login.userName);
		assertNotNull(login.sessionKey);
	}

	@Test
	public void clientSideFailuresGiveTheConnectionMessages() throws Exception {
		final GenericService service = new GenericService(app());
		// Port 1 is expected to refuse the connection, so the RestException comes from the connect
		// step and carries the "Couldn't connect" text.
		final RestClient refused = service.getRestClient("https://mobile.peersupport.example:1/talrora-web/service/login/authenticateUser");
		try {
			service.doPost(refused);
			fail("connected to a closed port");
		} catch (RestException e) {
			assertEquals("Couldn't connect to the server.", e.getMessage());
		}
		// Any HTTP status but 200 fails before the body is read.
		final RestClient missing = service.getRestClient("https://mobile.peersupport.example:443/talrora-web/service/no/suchService");
		assertEquals("Couldn't establish a connection with server.", failure(() -> service.doPost(missing)));
		// The client keeps the status after failing, so the 404 can still be read.
		assertEquals(404, missing.getResponseCode());
	}
}
