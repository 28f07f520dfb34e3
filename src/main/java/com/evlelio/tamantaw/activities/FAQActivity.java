/*
 * Shows a web page inside a WebView, with an up arrow in the action bar. onCreate configures the
 * WebView and loads the address returned by HttpHelper.serverUrl. The inner WebClient hides the
 * WebView while each page loads and reveals it once loading ends. Links tapped in the page load in
 * the same view. onResume registers this activity with MyApplication as its session listener, and
 * onStop resets its idle timer.
 */
package com.evlelio.tamantaw.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import api.HttpHelper;

public class FAQActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqactivity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        webView.setPadding(0, 0, 0, 0);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled for every page this view loads, including pages reached through
        // links, since shouldOverrideUrlLoading keeps all navigation here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(HttpHelper.serverUrl("https://wallet.example/wallet-app/pub/faq"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            // The up arrow enabled in onCreate only finishes this activity, returning to whatever
            // started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is only ever hidden here, so it shows just for the first load; on
            // later page loads only the WebView toggles between invisible and visible.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in the same view and returning true stops the WebView from handing
            // the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.resetIdleTimer();
    }

}
