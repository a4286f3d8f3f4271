/*
 * Shared string and integer constants for the authentication screens: animation flag key, fragment
 * tags, toolbar titles, connection status codes and the device OS type value.
 */
package com.talrora.authentication;

public interface AuthConstants {

	String IS_START_ANIM = "isStartAnim";
	String TAG_LOGIN = "Login";
	String TAG_CREATE_AN_ACCOUNT = "Create an Account";
	String TAG_VERIFICATION = "Verification";
	String TAG_FORGOT_PASSWORD = "Forgot password";
	String TAG_TERMS_POLICIES = "Terms and Policies";
	String TAG_EDIT_PROFILE = "edit profile";
	
	String TITLE_CREATE_PASSCODE = "Create Passcode";
	String TITLE_ABOUT_ME = "About me";
	String TITLE_TERMS_POLICIES = "Terms and Policies";
	String TITLE_EDIT_PROFILE = "Edit profile";
	String TITLE_FORGOT_PASSWORD = "Forgot password";
	String TITLE_VERIFY_ACCOUNT="Activate Account";
	
	/**
	 * Online and offline are told apart by these two distinct integers.
	 */
	int CONNECTION_STATUS_ONLINE = 1;
	int CONNECTION_STATUS_OFFLINE = 2;
	
	String DEVICE_OS_TYPE = "android";
}
