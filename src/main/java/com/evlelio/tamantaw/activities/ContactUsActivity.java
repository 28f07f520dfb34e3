/*
 * Shows three cards that each open an external page with an ACTION_VIEW intent: a Facebook page, a
 * Messenger link and a web address. Each card builds its intent when tapped. The Facebook card
 * uses the app's own link form when that app is installed and enabled. The up button finishes the
 * screen, and resume and stop report to MyApplication's session tracking.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

public class ContactUsActivity extends BaseActivity {


    MaterialCardView facebookCard;
    MaterialCardView messengerCard;
    MaterialCardView phoneCard;

    /**
     * Returns an ACTION_VIEW intent for the url. A missing package raises NameNotFoundException,
     * which is caught, and the uri stays the parsed url in both cases.
     */
    private Intent buildMessengerIntent(String url) {
        PackageManager manager = getPackageManager();
        Uri uri = Uri.parse(url);
        String packageName = "com.facebook.orca";
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            if (info.enabled) {
                uri = Uri.parse(url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing. Messenger app not installed
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * When the Facebook app is installed and enabled, the page url is appended to the app's
     * facewebmodal prefix so the app opens it. If the package is missing or disabled, the plain
     * url goes to any handler for web urls.
     */
    public Intent buildFacebookIntent(String url) {
        PackageManager manager = getPackageManager();
        Uri uri = Uri.parse(url);
        String packageName = "com.facebook.katana";
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            if (info.enabled) {
                String fbUrl = "fb://facewebmodal/f?href="+url;
                uri = Uri.parse(fbUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed, open the page in the browser
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        facebookCard = (MaterialCardView) findViewById(R.id.contact_us_facebook);
        messengerCard = (MaterialCardView) findViewById(R.id.contact_us_messenger);
        phoneCard = (MaterialCardView) findViewById(R.id.contact_us_phone);

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String PAGE_URL ="https://www.facebook.com/examplewallet";
                Intent facebookIntent = buildFacebookIntent(PAGE_URL);
                startActivity(facebookIntent);
            }
        });

        messengerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String PAGE_URL = "https://m.me/examplewallet";
                Intent msgIntent = buildMessengerIntent(PAGE_URL);
                startActivity(msgIntent);
            }
        });

        // This card opens a web address in a browser; it does not start a call.
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplewallet.example"));
startActivity(browserIntent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each resume makes this screen MyApplication's session listener; each stop restarts the idle timer.
     */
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
