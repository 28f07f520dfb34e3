/*
 * Shows a game page in a WebView by posting the session's unique device key to the server, so the
 * page opens for that device. onCreate sets up the WebView, builds a form-encoded body and posts
 * it only when ConnectionChecker reports a network. GameWebViewClient keeps every later link
 * inside the same WebView, and the up arrow closes the screen.
 */
package com.evlelio.tamantaw.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import api.HttpHelper;
import api.WalletApi;

public class GamesActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = (WebView) findViewById(R.id.web_view);
        // Without this client, tapped links could open outside the app; GameWebViewClient reloads
        // them in this WebView instead.
        webView.setWebViewClient (new GameWebViewClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        String postData = null;

        //Application Parameter
        String uniqueDeviceKey = WalletApi.session.getUniqueDeviceKey();

        try {
            // The key is URL-encoded so characters such as & or = cannot split the form body into
            // extra fields.
            postData  = "uniqueDeviceKey=" + URLEncoder.encode(uniqueDeviceKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // When offline the activity stays open with an empty WebView, because postUrl is never
        // reached.
        if (!ConnectionChecker.isNetworkAvailable(GamesActivity.this))
            return;
        webView.postUrl(HttpHelper.serverUrl("https://203.0.113.10/wallet-app/pub/game/home"), postData.getBytes());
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

    private class GameWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//force to open in webview
            return true;
        }
    }
}
