/*
 * Inflates the terms_policies layout, puts the title argument on the toolbar and loads the url
 * argument into the WebView. A WebViewClient shows the progress layout while a page loads and, if
 * loading fails, hides the WebView and shows an error toast. Subclasses such as OurBackers only
 * supply the arguments.
 */
package com.talrora.rssfeed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talrora.activity.R;
import com.talrora.util.BaseFragment;

/**
 * Shows a link from the news feed inside the app. Arguments: url and title.
 */
public class DefaultWebView extends BaseFragment implements NewsFeedConstants {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.terms_policies, container, false);
        // The arguments Bundle must be set before the fragment is created, since both lookups read
        // from it.
        setToolbarTitle(getArguments().getString(BUNDLE_FRAGMENT_TITLE));
        loadWebView(getArguments().getString(BUNDLE_LINK_URL));
        return view;
    }

    private void loadWebView(String url) {
        final RelativeLayout progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
        final WebView webView = (WebView) view.findViewById(R.id.terms_policies_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Once a client is set, links followed from the page load in this WebView rather than in a
        // browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                // The toast text is always webpage_failed_msg, not the description passed in by
                // the WebView.
                showErrorToast(getResources().getString(R.string.webpage_failed_msg));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Fires for every page start, so links followed inside the page show the progress
                // layout again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }
}
