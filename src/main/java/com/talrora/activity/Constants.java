package com.talrora.activity;

/**
 * Marker interface of the app's screens and helpers (PreferenceUtil, AboutMe1, CreateAccount,
 * CountrySelectionDialoge). It holds no members.
 */
public interface Constants {
}
