/*
 * Shows one RSSItem in full: its title, an HTML description with tappable links, an optional image
 * and the publish time as elapsed text. The item arrives serialized in the fragment arguments
 * under BUNDLE_DETAILS_KEY and is read once when the view is built. Links in the description are
 * rewritten to LinkSpan so they open in DefaultWebView inside the app. Tapping the image passes
 * its path, kept as the image view's content description, to ZoomImage.
 */
package com.talrora.rssfeed;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.talrora.activity.R;
import com.talrora.util.BaseFragment;
import com.talrora.util.Util;

public class NewsFeedDetail extends BaseFragment implements View.OnClickListener, NewsFeedConstants {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.news_feed_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        setToolbarTitle(TITLE_NEWS_FEED);
        setContents();
        getImageView().setOnClickListener(this);
    }

    private void setContents() {

        // Needs arguments set by the caller; NewsFeed's adapter puts the item under this key
        // before starting this fragment.
        RSSItem rssItem = (RSSItem) getArguments().getSerializable(BUNDLE_DETAILS_KEY);
        getTitleTxt().setText(rssItem.getTitle());

        if (rssItem.getDescription() != null && !rssItem.getDescription().equals("")) {
            Spannable spannable = getSpannableText(rssItem.getDescription());
            // Without LinkMovementMethod the LinkSpans would render, but taps would never reach
            // their onClick.
            getDetailsTxt().setMovementMethod(LinkMovementMethod.getInstance());
            getDetailsTxt().setText(spannable);
        } else
            getDetailsTxt().setText(rssItem.getTitle());

        getDetailsTxt().setMovementMethod(LinkMovementMethod.getInstance());

        String imgPath = rssItem.getImage();
        if (imgPath != null && !imgPath.equals("")) {
            getImageView().setVisibility(View.VISIBLE);
            AQuery aQuery = new AQuery(baseActivity);
            // A ratio of Float.MAX_VALUE tells AQuery to keep the image's own aspect ratio. The
            // path is also kept as the content description, which onClick reads to know what to
            // zoom.
            aQuery.id(getImageView()).image(imgPath, true, true, 0, 0, null, -1, Float.MAX_VALUE);
            getImageView().setContentDescription(imgPath);
        } else {
            getImageView().setVisibility(View.GONE);
        }

        String publishedDate = rssItem.getDate();
        // Matches RSS pubDate text: day name, day, month name, year, time, zone. HH is the 24-hour
        // field.
        String datePattern = "E, dd MMM yyyy HH:mm:ss zzz";

        getDateTxt().setText(Util.getElapsedTime(publishedDate, datePattern));
    }

    @Override
    public void onClick(View v) {
        // The path comes from the content description set in setContents; a GONE image view
        // receives no taps, so this only runs when an image was shown.
        String imgPath = v.getContentDescription().toString();
        ZoomImage zoomImage = new ZoomImage();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_IMAGE_PATH_KEY, imgPath);
        zoomImage.setArguments(bundle);

        baseActivity.startFragmentWithoutAnimation(zoomImage, TAG_NEWS_FEED_DETAIL, true);
    }

    private TextView getTitleTxt() {
        return (TextView) view.findViewById(R.id.feed_title);
    }

    private TextView getDateTxt() {
        return (TextView) view.findViewById(R.id.feed_time);
    }

    private TextView getDetailsTxt() {
        return (TextView) view.findViewById(R.id.feed_description);
    }

    private ImageView getImageView() {
        return (ImageView) view.findViewById(R.id.feed_image);
    }

    /**
     * Converts the HTML, linkifies bare web URLs, puts back the HTML's own links (Linkify removes
     * them), then swaps every URLSpan for a LinkSpan over the same range.
     */
    private Spannable getSpannableText(String htmlText) {
        Spanned html = Html.fromHtml(htmlText);
        Spannable spannable = new SpannableString(html);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        // Linkify.addLinks drops URLSpans already on the spannable, so the HTML anchors are read
        // from the original html and set again. Their offsets still fit because the
        // SpannableString holds the same text.
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            spannable.setSpan(span, html.getSpanStart(span), html.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Collected after both passes, so the array holds anchors from the HTML as well as bare
        // URLs found by Linkify.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        // replace each link with one that opens inside the app's web view
        for (URLSpan span : spans) {
            LinkSpan linkSpan = new LinkSpan(span.getURL());
            // Start and end are read before removeSpan, since a removed span no longer reports its
            // range.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.removeSpan(span);
        }
        return spannable;
    }

    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            String url = getURL();
            DefaultWebView defaultWebView = new DefaultWebView();
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_LINK_URL, url);
            bundle.putString(BUNDLE_FRAGMENT_TITLE, TITLE_NEWS_FEED);
            defaultWebView.setArguments(bundle);
            baseActivity.startFragmentWithoutAnimation(defaultWebView, TAG_NEWS_FEED_DETAIL, true);
        }
    }
}
