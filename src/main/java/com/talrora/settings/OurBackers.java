/*
 * Opens the supporters' page through DefaultWebView: the constructor stores the title and the
 * Url.OUR_BACKERS address as arguments, and onCreateView reads them.
 */
package com.talrora.settings;

import android.os.Bundle;

import com.talrora.rssfeed.DefaultWebView;
import com.talrora.service.Url;

/**
 * The supporters' web page, opened from More.
 */
public class OurBackers extends DefaultWebView {

    public OurBackers() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FRAGMENT_TITLE, "Our Backers");
        bundle.putString(BUNDLE_LINK_URL, Url.OUR_BACKERS);
        setArguments(bundle);
    }
}
