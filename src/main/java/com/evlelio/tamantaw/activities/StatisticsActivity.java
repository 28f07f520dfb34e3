/*
 * Opens the statistics page in a WebView. It posts the device key, phone number and saved PIN to a
 * web authentication endpoint, with requestUrl set to /general/statistics. The WebView stays
 * invisible while a page loads and is shown, with the progress bar removed, when the page
 * finishes. Back returns to a new HomeActivity, while the up arrow only finishes.
 */
package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import api.HttpHelper;
import api.WalletApi;

public class StatisticsActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    SharedPreferences userPrefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity, and starting HomeActivity afterwards
        // means back always lands on a new home screen.
        startActivity(new Intent(StatisticsActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Read from the "user" preferences with an empty-string default, so a missing PIN is sent
        // as an empty pin field.
        String pinNumber = userPrefs.getString("pinNumber", "");

        Log.e("Reach Here >>>", "Purchase");

        webView.setWebViewClient (new StatisticsWebViewClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears cached files on disk, so each visit fetches the page again.
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Each session value and the PIN go through encodeParam, while the requestUrl value is
        // written literally with its slashes unencoded.
        String postData = "uniqueDeviceKey="+encodeParam(WalletApi.session.getUniqueDeviceKey())+"&phoneNumber="+encodeParam(WalletApi.session.getPhoneNumber())+"&pin="+encodeParam(pinNumber)+"&requestUrl=/general/statistics";
        if (!ConnectionChecker.isNetworkAvailable(StatisticsActivity.this))
            return;
        webView.postUrl(HttpHelper.serverUrl("https://203.0.113.10/wallet-app/webview/authenticate"), postData.getBytes());
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null", which is then sent as the
            // field value. Every Java platform must support UTF-8, so the catch is not expected to
            // run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class StatisticsWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//force to open in webview
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page is loading
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page loading finished
            // Hide the progress bar
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }
}
