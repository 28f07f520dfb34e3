/*
 * Shows a splash layout for three seconds, then opens the screen named by the "activityName"
 * extra. "purchase" (in any letter case) opens PurchaseActivity in manual processing mode and
 * "statistics" opens StaticsActivity; any other value leaves the splash on screen.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evlelio.tamantaw.R;

import androidx.appcompat.app.AppCompatActivity;

public class SpalshScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh_screen);
        final String activityName = getIntent().getStringExtra("activityName");

        // The Handler is created on the main thread in onCreate, so the delayed Runnable also runs
        // there, 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                if(activityName.equalsIgnoreCase("purchase")) {
                    i = new Intent(SpalshScreenActivity.this, PurchaseActivity.class);
                    i.putExtra("processingMethod", "manual");
                }
                else if(activityName.equalsIgnoreCase("statistics")) {
                    i = new Intent(SpalshScreenActivity.this, StaticsActivity.class);
                }
                else
                    return;

                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }, 3000);
    }


}
