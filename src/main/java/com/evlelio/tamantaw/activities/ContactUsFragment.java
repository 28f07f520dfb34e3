/*
 * Opens contact channels from three cards. Two cards build view intents that may route through an
 * installed app, and the third opens a web address in whatever handles it. Each click starts its
 * intent from the fragment.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

import com.evlelio.tamantaw.R;

public class ContactUsFragment extends Fragment {
    View rootView;
    MaterialCardView  facebookCard, messengerCard, phoneCard;
    /**
     * Returns a view intent for the given URL; the package lookup only checks whether the named
     * app is installed and enabled, and a missing package is caught and ignored.
     */
    private Intent buildMessengerIntent(String url) {
        PackageManager pm = getContext().getPackageManager();
        Uri uri = Uri.parse(url );
        try {
            ApplicationInfo ai = pm.getApplicationInfo("com.facebook.orca", 0);
            if (ai.enabled)
                uri = Uri.parse(url);
        } catch (PackageManager.NameNotFoundException ignored) {}
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    /**
     * When the named app is installed and enabled, the link is wrapped for that app; otherwise the
     * plain web URL is used.
     */
    public Intent buildFacebookIntent(String facebookUrl) {
        PackageManager pm = getContext().getPackageManager();
        Uri uri = Uri.parse(facebookUrl);
        // getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
        // uri as the web link.
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // open the page through the installed Facebook app
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        facebookCard = rootView.findViewById(R.id.contact_us_facebook);
        messengerCard = rootView.findViewById(R.id.contact_us_messenger);
        phoneCard = rootView.findViewById(R.id.contact_us_phone);
        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(buildFacebookIntent("https://www.facebook.com/examplewallet"));
            }
        });
        messengerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = buildMessengerIntent("https://m.me/examplewallet");
                startActivity(intent);
            }
        });
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://wallet.example"));
                startActivity(intent);
            }
        });
        return rootView;
    }
}
