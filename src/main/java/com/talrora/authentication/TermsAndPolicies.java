/*
 * Shows the terms page during sign-up inside SplashLogin. initView turns on the host's toolbar
 * with a back icon and title, loads the terms URL in a WebView whose client shows a progress
 * overlay while a page loads and, on a load error, hides the WebView and shows a toast, and wires
 * the accept button to open CreateAccount.
 */
package com.talrora.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.service.Url;

/**
 * Sign-up step one: the terms page. Accepting it opens CreateAccount.
 */
public class TermsAndPolicies extends Fragment implements AuthConstants {

	private SplashLogin activity;
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to SplashLogin as its host; attaching it to any other
		// activity throws ClassCastException here.
		this.activity = (SplashLogin) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.host_terms, container, false);
		initView();
		return view;
	}

	private void initView() {
		activity.showToolbar(true);
		activity.toolbar.setNavigationIcon(R.drawable.ic_action_back);
		activity.setActionBarTitle(TITLE_TERMS_POLICIES);

		final RelativeLayout progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
		final WebView webView = (WebView) view.findViewById(R.id.host_terms_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hiding the WebView keeps the failed page out of sight while the toast explains
				// the failure.
				webView.setVisibility(View.GONE);
				activity.showErrorToast(getResources().getString(R.string.webpage_failed_msg));
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(Url.TERMS_AND_POLICIES);

		Button acceptButton = (Button) view.findViewById(R.id.host_terms_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True puts CreateAccount on the back stack, so back returns to the terms.
				activity.startFragmentWithoutAnimation(new CreateAccount(), TAG_CREATE_AN_ACCOUNT, true);
			}
		});
	}
}
