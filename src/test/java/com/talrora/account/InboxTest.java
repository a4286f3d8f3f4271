/*
 * Checks the inbox against the stub backend. A message sent to the member raises the unread badge
 * after sign-in, is listed with its subject and date, and opens in InboxDetails; it is then marked
 * read on the server and the badge goes. Dates are compared with the times taken just before and
 * after the send. The details' HTML is read back from Robolectric's WebView shadow, so text
 * holding '#' and '%' can be checked intact.
 */
package com.talrora.account;

import static com.talrora.settings.SettingsTest.MAYA;
import static com.talrora.settings.SettingsTest.MAYA_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stub.backend.Backend;

public class InboxTest extends AppTestCase {

	@Before
	public void seed() {
		Backend.seedUsers();
	}

	/** The date as the app shows it: the stand-in's GMT time of day, read as the device's local time. */
	private static List<String> shown(String pattern, Date before, Date after) {
		// Both instants are formatted in GMT with a US locale, giving two candidate strings, and
		// the shown date must equal one of them. This covers a send that crosses a boundary: for
		// the day pattern the two strings differ only when midnight GMT falls between the
		// instants.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Arrays.asList(format.format(before), format.format(after));
	}

	@Test
	public void openingAMessageMarksItReadAndClearsTheBadge() throws Exception {
		// The send is bracketed by two timestamps, the only bounds the test has on the time the
		// server gives the message.
		Date before = new Date();
		String id = Backend.sendInboxMessage(MAYA, "Welcome to the community", "<p>We are glad you are here.</p>");
		Date after = new Date();
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		TextView badge = (TextView) home.findViewById(R.id.host_inbox_count);
		// After sign-in the badge must be shown with a count of one unread message.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		home.findViewById(R.id.host_menu_inbox).performClick();
		// Waits until Inbox is the shown fragment and exactly one row has been laid out.
		waitUntil("inbox rows", () -> shownFragment(home) instanceof Inbox
				&& ((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildCount() == 1);
		View row = ((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildAt(0);
		assertEquals("Welcome to the community", ((TextView) row.findViewById(R.id.host_inbox_subject)).getText().toString());
		String rowDate = ((TextView) row.findViewById(R.id.host_inbox_date)).getText().toString();
		// The row date must match one of the two bracket strings; the assertion message carries
		// the actual text.
		assertTrue(rowDate, shown("dd MMM yyyy", before, after).contains(rowDate));

		row.performClick();
		waitUntil("details", () -> shownFragment(home) instanceof InboxDetails);
		// The details date reaches the WebView through loadData and is read back as the data last
		// loaded into the shadow.
		String date = shadowOf((WebView) home.findViewById(R.id.inbox_details_date_textview)).getLastLoadData().data;
		assertTrue(date, shown("EEE, dd MMM yyyy hh:mm aaa", before, after).contains(date));
		// Opening the message must mark it read on the server; only after that is the badge
		// expected to disappear.
		waitUntil("read", () -> Backend.inboxMessageRead(id));
		waitUntil("badge cleared", () -> badge.getVisibility() == View.GONE);
	}

	/** The HTML a web view of the details shows: text given to loadData is a data URL's, which ends at a '#'. */
	private static String shownHtml(HomeContainer home, int id) {
		ShadowWebView web = shadowOf((WebView) home.findViewById(id));
		// Content given through loadDataWithBaseURL comes back as is. Otherwise only the part
		// before the first '#' is URL-decoded, so an unescaped '#' in the message would cut the
		// text short and fail the comparison.
		if (web.getLastLoadDataWithBaseURL() != null) {
			return web.getLastLoadDataWithBaseURL().data;
		}
		return Uri.decode(web.getLastLoadData().data.split("#")[0]);
	}

	@Test
	public void detailsShowTheWholeMessageWithHashAndPercentSigns() throws Exception {
		// The colour value holds a '#' and the text a '%'; both have a meaning inside a data URL.
		String message = "<p style=\"color:#336699\">Members get 20% off the retreat.</p>";
		Backend.sendInboxMessage(MAYA, "20% off", message);
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		home.findViewById(R.id.host_menu_inbox).performClick();
		waitUntil("inbox row", () -> shownFragment(home) instanceof Inbox
				&& ((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildCount() == 1);
		((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildAt(0).performClick();
		waitUntil("details", () -> shownFragment(home) instanceof InboxDetails);
		// Subject and body must come back exactly as they were sent.
		assertEquals("20% off", shownHtml(home, R.id.inbox_details_subject_textview));
		assertEquals(message, shownHtml(home, R.id.inbox_details_message_textview));
	}
}
