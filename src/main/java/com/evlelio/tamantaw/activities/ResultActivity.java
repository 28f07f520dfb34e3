/*
 * Shows the outcome of a completed transaction from the launching intent's extras and returns to
 * home when the user finishes. onCreate binds the views, fills the title, message, amount and
 * provider text, and wires the finish button. Back navigation does nothing, so the finish button
 * is the only way out.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlelio.tamantaw.R;

import mm.technomation.mmtext.MMTextView;

public class ResultActivity extends BaseActivity {
    private TextView titleView;
    MMTextView messageView;
    private TextView amountView;
    private TextView providerView;
    private Button finishButton;

    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        messageView = (MMTextView) findViewById(R.id.txt_message);
        amountView = (TextView) findViewById(R.id.txt_amount);
        providerView = (TextView) findViewById(R.id.txt_provider_type);
        finishButton = (Button) findViewById(R.id.btn_finish);
    }

    // Back navigation is disabled on the result screen
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        initViews();

        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("title"));
        messageView.setMyanmarText(intent.getStringExtra("message"));
        // The amount is read as a float with 0 as the default and printed by string concatenation,
        // so 1500 shows as "1500.0".
        amountView.setText(intent.getFloatExtra("amount", 0) + "");
        // Provider code and name are joined with " , "; string concatenation prints a missing
        // extra as the text "null".
        providerView.setText(intent.getStringExtra("provider") + " , " + intent.getStringExtra("providerName"));

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ResultActivity.this, HomeActivity.class);
                // These flags ask for the activities above home to be cleared; finish() then
                // removes this screen in any case.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();

            }
        });


    }

}
