/*
 * Shows either the FAQ or the Terms and Policies web page in a WebView, chosen by the
 * "contentToLoad" fragment argument. initView sets the matching toolbar title, and loadWebView
 * configures the WebView and loads the matching page. A progress overlay shows while pages load,
 * and an error toast appears if loading fails. Any other value sets no title and loads nothing.
 */
package com.talrora.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talrora.activity.R;
import com.talrora.util.BaseFragment;

public class FaqOrTermsAndPolicies extends BaseFragment {

    private View view;
    /**
     * Set only from the argument; callers must supply "contentToLoad", or the equals calls in
     * initView and loadWebView have a null receiver.
     */
    private String contentToLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.terms_policies, container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("contentToLoad")) {
            contentToLoad = bundle.getString("contentToLoad");
        }
        initView();
        return this.view;
    }

    private void initView() {
        if (contentToLoad.equals("FAQ")) {
            // Loading FAQ web page
            setToolbarTitle("FAQ");
        } else  if (contentToLoad.equals("TermsAndPolicies")) {
            setToolbarTitle("Terms And Policies");
        }
        loadWebView();
    }

    private void loadWebView(){
        final RelativeLayout progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
        final WebView webView = (WebView) view.findViewById(R.id.terms_policies_webview);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        if (contentToLoad.equals("TermsAndPolicies")) {
            // The terms page alone gets the smallest text size.
            mWebSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Setting a WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On an error the WebView is hidden and a toast is shown; the progress overlay is
                // not hidden here.
                webView.setVisibility(View.GONE);
                showErrorToast(getResources().getString(R.string.webpage_failed_msg));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the overlay shown in onPageStarted once each page finishes.
                progressBar.setVisibility(View.GONE);
            }
        });

        if (contentToLoad.equals("FAQ")) {
            webView.loadUrl("https://help.example/hc/en-us");
        } else if (contentToLoad.equals("TermsAndPolicies")) {
            webView.loadUrl("https://terms.example/terms/terms_inapp.html");
        }
    }
}
