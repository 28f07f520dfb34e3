/*
 * Shows a final success screen with a title and message taken from the intent, and one button that
 * leaves the flow. The "activity" extra picks where the button goes: "changePin" opens
 * PinActivity, "cashIn" opens CashInActivity and anything else opens HomeActivity. Back is
 * ignored, so the button is the only way out.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kusu.loadingbutton.LoadingButton;
import com.evlelio.tamantaw.R;

import mm.technomation.mmtext.MMTextView;

public class SuccessActivity extends BaseActivity {

    private MMTextView titleView;
    private MMTextView messageView;
    private ImageView imageView;
    private LoadingButton actionButton;
    String activityName = "Other";

    @Override
    public void onBackPressed() {
        // Disabled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        // Layout views
        titleView = (MMTextView) findViewById(R.id.txt_success_title);
        messageView = (MMTextView) findViewById(R.id.txt_success_message);
        imageView = (ImageView) findViewById(R.id.img_success);
        actionButton = (LoadingButton) findViewById(R.id.btn_success);

        // Intent extras
        Intent intent = getIntent();
        titleView.setMyanmarText(intent.getStringExtra("title"));
        messageView.setMyanmarText(intent.getStringExtra("message"));
        // The value is matched ignoring case below, so "CashIn" and "cashin" both route to
        // CashInActivity.
        activityName = intent.getStringExtra("activity");

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if (activityName.equalsIgnoreCase("changePin")) {
                    intent = new Intent(SuccessActivity.this, PinActivity.class);
                } else if (activityName.equalsIgnoreCase("cashIn")) {
                    intent = new Intent(SuccessActivity.this, CashInActivity.class);
                } else {
                    intent = new Intent(SuccessActivity.this, HomeActivity.class);
                }

                // CLEAR_TASK together with NEW_TASK empties the current task, so the chosen screen
                // becomes its root and back cannot return to the earlier screens of the flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
