package com.talrora.account;

import static com.talrora.settings.SettingsTest.MAYA;
import static com.talrora.settings.SettingsTest.MAYA_PASSWORD;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import stub.backend.Backend;

public class InboxTest extends AppTestCase {

	@Before
	public void seed() {
		Backend.seedUsers();
	}

	@Test
	public void openingAMessageMarksItReadAndClearsTheBadge() throws Exception {
		String id = Backend.sendInboxMessage(MAYA, "Welcome to the community", "<p>We are glad you are here.</p>");
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		TextView badge = (TextView) home.findViewById(R.id.host_inbox_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		home.findViewById(R.id.host_menu_inbox).performClick();
		waitUntil("inbox rows", () -> shownFragment(home) instanceof Inbox
				&& ((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildCount() == 1);
		View row = ((RecyclerView) home.findViewById(R.id.host_inbox_list)).getChildAt(0);
		assertEquals("Welcome to the community", ((TextView) row.findViewById(R.id.host_inbox_subject)).getText().toString());

		row.performClick();
		waitUntil("details", () -> shownFragment(home) instanceof InboxDetails);
		waitUntil("read", () -> Backend.inboxMessageRead(id));
		waitUntil("badge cleared", () -> badge.getVisibility() == View.GONE);
	}
}
