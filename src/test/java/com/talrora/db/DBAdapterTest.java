/*
 * Checks DBAdapter against the app's provider tables. Login rows and master data must round-trip
 * through the save and read methods. Count and lookup methods run on empty data must close every
 * cursor they open. An update must notify cursors registered on its table. Open cursors are
 * counted through Robolectric's shadow content resolver, which lists the observers registered per
 * URI.
 */
package com.talrora.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataPropertyValues;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;

import java.util.List;

public class DBAdapterTest extends AppTestCase {

	@Test
	public void loginRowIsSavedAndReadBack() throws Exception {
		LoginRequest request = loginRequest(newMember("Secret#1"), "Secret#1");
		// Logs in through ServiceImpl, so the saved row starts from an actual login response.
		LoginResponse login = new ServiceImpl(app()).login(request);

		DBAdapter adapter = new DBAdapter(app());
		adapter.saveLoginDetails(login);
		LoginResponse row = adapter.getLoginDetails(login.userName);
		assertEquals(login.userName, row.userName);
		assertEquals(login.userChatId, row.userChatId);
		// The saved row holds the password that went into the request.
		assertEquals(request.password, row.password);
		assertEquals(login.avatarImageId, row.avatarImageId);

		// One login row at a time: the next sign-in replaces it.
		LoginResponse other = new LoginResponse();
		other.userName = "other@peers.example";
		adapter.saveLoginDetails(other);
		// The earlier member's row is gone, and the no-argument read returns the row that replaced
		// it.
		assertNull(adapter.getLoginDetails(login.userName));
		assertEquals("other@peers.example", adapter.getLoginDetails().userName);
	}

	@Test
	public void masterDataIsSavedAndLookedUpByType() throws Exception {
		MasterDataResponse masterData = new ServiceImpl(app()).getMasterData();
		DBAdapter adapter = new DBAdapter(app());
		adapter.saveMasterData(masterData);

		List<MasterDataPropertyValues> avatars = masterData.properties.avatarImg;
		// The avatar list is compared with the rows saved under type "13".
		List<UserProfileDetails.Properties> saved = adapter.getTypeMasterData("13");
		assertEquals(avatars.size(), saved.size());
		// Uses the second avatar, so the list must hold at least two entries.
		MasterDataPropertyValues avatar = avatars.get(1);
		assertEquals(avatar.value, adapter.getMasterDataTypeValue("13", avatar.id));
		UserProfileDetails.Properties defaultAvatar = adapter.getDefaultAvatar();
		assertNotNull(defaultAvatar);
		// The default avatar's value agrees with a lookup by its id.
		assertEquals(adapter.getMasterDataTypeValue("13", defaultAvatar.id), defaultAvatar.value);

		// Saving again replaces the rows instead of adding to them.
		adapter.saveMasterData(masterData);
		// A second save leaves the count unchanged.
		assertEquals(avatars.size(), adapter.getTypeMasterData("13").size());
	}

	/** Cursors still open on the table: each one watches its table's address until it is closed. */
	private static int openCursors(Uri table) {
		// Robolectric's shadow resolver lists the observers registered on that URI.
		return shadowOf(app().getContentResolver()).getContentObservers(table).size();
	}

	@Test
	public void badgeCountsAndDisplayNamesCloseTheirCursors() throws Exception {
		DBAdapter adapter = new DBAdapter(app());
		Uri[] tables = {DBConstant.CHAT_MSG_URI, DBConstant.GROUP_CHAT_MSG_URI, DBConstant.PENDING_REQUESTS_URI,
				DBConstant.CONNECTIONS_URI, DBConstant.FAVORITES_URI};
		int[] before = new int[tables.length];
		for (int i = 0; i < tables.length; i++) {
			// The counts before the calls form the baseline, since cursors from earlier work may
			// still be open.
			before[i] = openCursors(tables[i]);
		}
		// These chat ids have no rows, so every count is 0 and the name null; only the closing of
		// cursors is under test.
		assertEquals(0, adapter.getUnReadMsgCount("user1001"));
		assertEquals(0, adapter.getGrpChatMsgCount("user1001"));
		assertEquals(0, adapter.getMsgCount("user1001", "user1002"));
		assertEquals(0, adapter.getPendingRequestsCount());
		assertEquals(0, adapter.getToUserUnreadMessageCount("user1001", "user1002"));
		assertNull(adapter.getDisplayName("user1002"));
		for (int i = 0; i < tables.length; i++) {
			// The message names the URI of the table that failed.
			assertEquals(tables[i].toString(), before[i], openCursors(tables[i]));
		}
	}

	@Test
	public void anUpdateTellsTheCursorsOnItsTable() throws Exception {
		LoginResponse login = new LoginResponse();
		login.userName = "ana@peers.example";
		DBAdapter adapter = new DBAdapter(app());
		adapter.saveLoginDetails(login);
		Cursor rows = app().getContentResolver().query(DBConstant.LOGIN_URI, null, null, null, null);
		boolean[] changed = {false};
		// With a null handler, onChange runs on the notifying thread during the update, so the
		// flag is set before the assertion.
		rows.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});
		// For the observer to fire, the update must notify the login table's URI.
		adapter.updateLoginUserDetails("Ana", "Lee", "2", login.userName);
		// Closed only after the update, so the observer is still registered when the change is
		// sent.
		rows.close();
		assertTrue(changed[0]);
	}
}
