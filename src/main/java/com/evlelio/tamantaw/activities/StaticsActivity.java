/*
 * Opens an authenticated statistics page inside a WebView. onCreate turns on JavaScript and UTF-8,
 * then posts a form with the session's device key and phone number, the PIN stored in the "user"
 * preferences, and the page path. StaticsWebClient hides the WebView while a page loads, shows it
 * and hides the progress bar once loading finishes, and keeps followed links inside the WebView.
 */
package com.evlelio.tamantaw.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import api.HttpHelper;
import api.WalletApi;

public class StaticsActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statics);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        prefs = getSharedPreferences("user", MODE_PRIVATE);

        webView.setWebViewClient(new StaticsWebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Authenticates the web session and asks the server to open the statistics page
        String postData = null;
        try {
            // String.valueOf turns a null session value into the text "null", and the PIN falls
            // back to an empty string when "pinNumber" is not saved. The requestUrl value is
            // appended without encoding.
            postData = "uniqueDeviceKey=" + URLEncoder.encode(String.valueOf(WalletApi.session.getUniqueDeviceKey()), "UTF-8") +
                    "&phoneNumber=" + URLEncoder.encode(String.valueOf(WalletApi.session.getPhoneNumber()), "UTF-8")  +
                    "&pin=" + URLEncoder.encode(prefs.getString("pinNumber", ""), "UTF-8") +
                    "&requestUrl=" + "/general/statistics";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The form string goes out as the raw POST body of the WebView's first request.
        webView.postUrl(HttpHelper.serverUrl("https://wallet.example/wallet-app/webview/authenticate"), postData.getBytes());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.resetIdleTimer();
        super.onStop();
    }


    private class StaticsWebClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress bar is not shown again here, so after the first page it stays hidden
            // during later loads.
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
