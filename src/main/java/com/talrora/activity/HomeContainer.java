/*
 * Hosts the signed-in part of the app. onCreate fills the drawer header, wires each drawer entry
 * to onClick and, on a fresh start, picks the first screen: a forced password change first, then
 * the registration step after the last one completed, then for a registered user the screen the
 * intent's extras ask for. Every screen change passes through startFragmentWithoutAnimation, which
 * unlocks the drawer once registration is complete and no password change is pending. onResume
 * refreshes the unread chat badge from the local database.
 */
package com.talrora.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.talrora.account.AboutMe1;
import com.talrora.account.AboutMe2;
import com.talrora.account.CreatePasscode;
import com.talrora.account.FilterSettingsStep1;
import com.talrora.account.FilterSettingsStep2;
import com.talrora.account.Inbox;
import com.talrora.account.PendingRequests;
import com.talrora.account.Profile;
import com.talrora.chat.ChatBaseActivity;
import com.talrora.chat.ChatRoom;
import com.talrora.chat.Connections;
import com.talrora.chat.Matches;
import com.talrora.chat.Messages;
import com.talrora.chat.OneToOneChat;
import com.talrora.db.DBAdapter;
import com.talrora.rssfeed.NewsFeed;
import com.talrora.settings.ChangePassword;
import com.talrora.settings.SettingsMain;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.LoginResponse;

/**
 * Main screen: a toolbar, the screen container and the side drawer. On start it shows the forced
 * password change, the next registration step, or (once registered) the screen a notification
 * asks for, else Matches.
 */
public class HomeContainer extends ChatBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_home);
		setDrawerView();
		onCountChanged();
		int[] menuIds = {R.id.host_menu_matches, R.id.host_menu_messages, R.id.host_menu_chatroom,
				R.id.host_menu_requests, R.id.host_menu_inbox, R.id.host_menu_news,
				R.id.host_menu_profile, R.id.host_menu_filters, R.id.host_menu_settings};
		// Each id here has a case in onClick; an entry left out of this array would not respond to
		// taps.
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(this);
		}
		// A saved state means the fragment manager is restoring the screens already shown, so
		// opening the first screen again would add a duplicate.
		if (savedInstanceState == null) {
			openFirstScreen(getIntent());
		}
	}

	@Override
	protected void initActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.host_drawer_layout);
		// The toggle ties the drawer to the toolbar's navigation icon, opening and closing it on
		// tap.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.host_drawer_open, R.string.host_drawer_close);
		// With the drawer indicator off (screens with an up or close icon) the icon goes back.
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onToolbarUp();
			}
		});
		// As a drawer listener the indicator follows the drawer as it slides; syncState then
		// aligns it with the drawer's current open or closed state.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	private void openFirstScreen(Intent intent) {
		// The status names the last step completed and the chain opens the next one: "About Me 1"
		// gives AboutMe2, "Filter 1" gives FilterSettingsStep2, "Filter 2" gives CreatePasscode.
		// Any other status, null included, starts again at AboutMe1.
		String regStatus = PreferenceUtil.getRegistrationStatus(this);
		// The password flag is tested before the registration status, so a forced change wins over
		// any registration step.
		if (PreferenceUtil.getPasswordFlag(this).equalsIgnoreCase("Y")) {
			startFragmentWithoutAnimation(new ChangePassword(), "Change Password", false);
		} else if ("About Me 1".equals(regStatus)) {
			startFragmentWithoutAnimation(new AboutMe2(), "About Me2", false);
		} else if ("Filter 1".equals(regStatus)) {
			startFragmentWithoutAnimation(new FilterSettingsStep2(), "Filter Setting2", false);
		} else if ("Filter 2".equals(regStatus)) {
			startFragmentWithoutAnimation(new CreatePasscode(), "create passcode", false);
		} else if ("Reg Completed".equals(regStatus)) {
			openHomeScreen(intent);
		} else {
			startFragmentWithoutAnimation(new AboutMe1(), "About Me1", false);
		}
	}

	/**
	 * Notification taps (ChatBaseActivity, GCMIntentService) carry Chat (+ user_chat_id),
	 * Connections, Inbox or Request.
	 */
	private void openHomeScreen(Intent intent) {
		// Extras are tested in this order, so Chat wins when several are set. For a chat, Messages
		// becomes the root and the chat opens above it on the back stack, so back lands on the
		// message list.
		if (intent.getBooleanExtra("Chat", false)) {
			startFragmentWithoutAnimation(new Messages(), "Messages", false);
			String chatId = intent.getStringExtra("user_chat_id");
			if (chatId != null) {
				openChat(chatId);
			}
		} else if (intent.getBooleanExtra("Connections", false)) {
			startFragmentWithoutAnimation(new Connections(), "Conections", false);
		} else if (intent.getBooleanExtra("Inbox", false)) {
			startFragmentWithoutAnimation(new Inbox(), "Inbox", false);
		} else {
			startFragmentWithoutAnimation(new Matches(), "Matches", false);
			// The pending requests open above Matches, so back returns to Matches.
			if (intent.getBooleanExtra("Request", false)) {
				startFragmentWithoutAnimation(new PendingRequests(), "Pending Requests", true);
			}
		}
	}

	private void openChat(String chatId) {
		Bundle bundle = new Bundle();
		bundle.putString("user_chat_id", chatId);
		try {
			// A failed user-type lookup is only logged; the chat still opens, just without
			// user_type in its arguments.
			bundle.putString("user_type", new DBAdapter(this).getUserType(chatId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		OneToOneChat chat = new OneToOneChat();
		chat.setArguments(bundle);
		startFragmentWithoutAnimation(chat, "One to one Chat", true);
	}

	/**
	 * The registration steps and a forced password change lock the drawer in their showUpButton;
	 * any other screen opened afterwards gets it back.
	 */
	@Override
	public void startFragmentWithoutAnimation(Fragment fragment, String tag, boolean addToBackStack) {
		// In every other case the lock mode is left as a registration step or the password change
		// set it.
		if ("Reg Completed".equals(PreferenceUtil.getRegistrationStatus(this))
				&& !PreferenceUtil.getPasswordFlag(this).equalsIgnoreCase("Y")) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		super.startFragmentWithoutAnimation(fragment, tag, addToBackStack);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView chatCount = getChatMessageCount();
		int count = 0;
		try {
			// Any database failure leaves the count at 0, which hides the badge; 3 unread messages
			// show "3".
			count = new DBAdapter(this).getUnReadMsgCount(PreferenceUtil.getUserChatId(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		chatCount.setText(String.valueOf(count));
		chatCount.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Drawer entries. The lists are roots (the back stack is cleared); requests and the own
	 * profile show an up icon, so they open above the current root.
	 */
	@Override
	public void onClick(View v) {
		mDrawerLayout.closeDrawers();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (v.getId()) {
			case R.id.host_menu_matches:
				startFragmentWithoutAnimation(new Matches(), "Matches", false);
				break;
			case R.id.host_menu_messages:
				startFragmentWithoutAnimation(new Messages(), "Messages", false);
				break;
			case R.id.host_menu_chatroom:
				startFragmentWithoutAnimation(new ChatRoom(), "Community Chat", false);
				break;
			case R.id.host_menu_requests:
				startFragmentWithoutAnimation(new PendingRequests(), "Pending Requests", true);
				break;
			case R.id.host_menu_inbox:
				startFragmentWithoutAnimation(new Inbox(), "Inbox", false);
				break;
			case R.id.host_menu_news:
				startFragmentWithoutAnimation(new NewsFeed(), "News Feed", false);
				break;
			case R.id.host_menu_profile:
				startFragmentWithoutAnimation(new Profile(), "Profile", true);
				break;
			case R.id.host_menu_filters:
				startFragmentWithoutAnimation(new FilterSettingsStep1(), "Filter Setting1", false);
				break;
			case R.id.host_menu_settings:
				startFragmentWithoutAnimation(new SettingsMain(), "More", false);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the signed-in user's name and avatar in the drawer header.
	 */
	public void setDrawerView() {
		TextView name = (TextView) findViewById(R.id.host_drawer_name);
		ImageView avatar = (ImageView) findViewById(R.id.host_drawer_avatar);
		String username = PreferenceUtil.getUsername(this);
		// The username goes in first, so the header has text even if the database lookup below
		// fails or finds no first name.
		name.setText(username);
		DBAdapter adapter = new DBAdapter(this);
		try {
			LoginResponse login = adapter.getLoginDetails(username);
			if (login != null && login.firstName != null) {
				// With no last name only the first name is shown, with no trailing space.
				name.setText(login.firstName + (login.lastName != null ? " " + login.lastName : ""));
			}
			String avatarPath = null;
			if (login != null && login.avatarImageId != null) {
				// The login record holds only an avatar id; the image path comes from the master
				// data table under type "13".
				avatarPath = adapter.getMasterDataTypeValue("13", login.avatarImageId);
			}
			if (avatarPath != null && PreferenceUtil.getAvatarBaseUrl(this) != null) {
				// The URL is the avatar base URL followed by that path; the two true flags turn on
				// AQuery's memory and file caches, and the default avatar drawable is the
				// fallback.
				new AQuery(this).id(avatar).image(PreferenceUtil.getAvatarBaseUrl(this) + avatarPath,
						true, true, 0, R.drawable.ic_avatar1);
			}
		} catch (Exception e) {
			// Any exception stops here, keeping whatever name and image were already set.
			e.printStackTrace();
		}
	}

	/**
	 * The overlay Matches shows over its list on first use.
	 */
	public View getWalkThroughRelative() {
		return findViewById(R.id.host_walkthrough);
	}
}
