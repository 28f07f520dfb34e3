/*
 * Shows a rules page from the server in a WebView with a progress bar over it. onCreateView sets
 * up the WebView and starts the load. The inner client hides the WebView while a page loads, then
 * removes the progress bar and shows the page when loading finishes. Followed links open in the
 * same WebView.
 */
package com.evlelio.tamantaw.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evlelio.tamantaw.R;

import api.HttpHelper;

public class TermsFragment extends Fragment {

    WebView webView;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        webView.setPadding(0, 0, 0, 0);
        // The client is installed before loadUrl, so its callbacks also control the first load.
        webView.setWebViewClient(new TermsWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(HttpHelper.serverUrl("https://mobile-wallet.example/wallet-app/pub/rules"));

        return view;
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link is loaded in this WebView. Returning true tells the system not
            // to hand the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is removed for good on the first finished page. Later loads only
            // toggle the WebView, which stays hidden until each page finishes.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }

}
