/*
 * Bundle keys passed between the feed fragments, plus the toolbar title and fragment tags they
 * use.
 */
package com.talrora.rssfeed;

public interface NewsFeedConstants {

    String BUNDLE_DETAILS_KEY = "details";
    String BUNDLE_LINK_URL = "url";
    String BUNDLE_FRAGMENT_TITLE = "title";
    String BUNDLE_IMAGE_PATH_KEY = "imgPath";
    String TITLE_NEWS_FEED = "News Feed";
    String TAG_NEWS_FEED = "News Feed";
    String TAG_NEWS_FEED_DETAIL = "News Feed Detail";
}
