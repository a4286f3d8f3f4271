/*
 * Shared names and numbers for the settings screens: a title and a tag for each screen, alert ids
 * and loader ids. Several titles and tags share the same text, such as "Send Feedback".
 */
package com.talrora.settings;

public interface SettingsConstants {
	public final String TERMS_AND_POLICIES = "TermsAndPolicies";
	public final String TITLE_PASSCODE_SETTINGS = "Passcode Settings";
	public final String TAG_MORE = "More";
	public final String TAG_CHANGE_PASSWORD = "Change Password";
	public final String TITLE_CHANGE_PASSWORD = "Change Password";
	public final String TITLE_SEND_FEEDBACK = "Send Feedback";
	public final String TAG_SEND_FEEDBACK = "Send Feedback";
	public final String TITLE_TERMS_AND_POLICIES = "Terms And Policies";
	public final String TAG_FAQ_OR_TERMS_AND_POLICIES = "Faq Or Terms And Policies";
	public final String TITLE_FAQ = "FAQ";
	public final String TAG_PASSCODE_SETTINGS = "Passcode Settings";
	public final String TITLE_MORE = "More";
	public final String TITLE_OUR_BACKERS = "Our Backers";
	public final String TAG_OUR_BACKERS = "Our Backers";
	public final String TAG_BLOCKED_USERS = "Blocked Users";
	public final String TITLE_BLOCKED_USERS = "Blocked Users";
	/**
	 * Interface fields are implicitly public, static and final, so these alert ids are constants
	 * even without those modifiers.
	 */
	public int ALERT_DELETE_CHAT_HISTORY = 2;
	public int ALERT_DEACTIVATE_ACCOUNT = 1;
	public static final String CONTENT_LOAD = "contentToLoad";
	/**
	 * The two loader ids have distinct values, so loaders keyed by them do not collide.
	 */
	public static final int BLOCKED_USERS_LIST_LOADER = 101;
	public static final int MATCHES_USER_LIST_LOADER = 102;

}
