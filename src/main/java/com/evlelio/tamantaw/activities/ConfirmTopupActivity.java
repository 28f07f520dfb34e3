/*
 * Reads the chosen top-up from the launching intent and shows the amount, the percentage discount
 * and the net amount. From here the user either sends the top-up on a background task, which
 * passes the server's title and message to ResultActivity, or goes back, which rebuilds a
 * TopupActivity intent from the same fields. Both exits finish this screen.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.LoadingDialog;

import java.text.DecimalFormat;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

/**
 * Confirm step of TopupActivity. It shows the chosen amount, the discount from the operator's
 * rate, the net amount and the phone number, as the top-up confirm dialog does. Confirm makes the
 * top-up through WalletApi.topUp and opens ResultActivity with the server's answer; cancel and back
 * reopen TopupActivity with the choice.
 */
public class ConfirmTopupActivity extends BaseActivity {
    /**
     * Kept as fields because backToForm and TopUpTask read them after onCreate returns.
     */
    String provider, amount, phoneNumber, providerType;
    float rate;
    long providerId;
    int amountPosition, transferCount, eloadCount;
    /**
     * Groups thousands with commas and drops decimals: 1234567 becomes "1,234,567".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_topup_confirm);

        Intent intent = getIntent();
        provider = intent.getStringExtra("provider");
        amount = intent.getStringExtra("amount");
        phoneNumber = intent.getStringExtra("phone_number");
        providerType = intent.getStringExtra("provider_type");
        // A missing rate reads as 0, which gives a zero discount and a net amount equal to the
        // amount.
        rate = intent.getFloatExtra("rate", 0);
        providerId = intent.getLongExtra("provider_id", 0);
        amountPosition = intent.getIntExtra("amount_position", 0);
        transferCount = intent.getIntExtra("transfer_size", 0);
        eloadCount = intent.getIntExtra("eload_size", 0);

        // Same figures as the top-up confirm dialog: rate is a percentage of the amount.
        float price = Float.parseFloat(amount);
        // Example: amount "3000" at rate 2.5 gives a discount of 75 and a net of 2925. amount must
        // be a numeric string for parseFloat.
        float discountAmt = (price * rate) / 100;
        // The int cast truncates. 999 at rate 5 gives a discount of 49.95, shown as 49, and a net
        // of 949.05, shown as 949.
        int netAmount = (int) (price - discountAmt);

        ((TextView) findViewById(R.id.txt_tp_confirm_price)).setText(priceFormat.format((int) price) + " Ks");
        ((TextView) findViewById(R.id.txt_tp_confirm_discount_amount)).setText(priceFormat.format((int) discountAmt) + " Ks");
        ((TextView) findViewById(R.id.txt_tp_confirm_net_amount)).setText(priceFormat.format(netAmount) + " Ks");
        ((TextView) findViewById(R.id.txt_tp_phone_no)).setText(phoneNumber);

        Button confirmButton = findViewById(R.id.loading_btn_confirm);
        Button cancelButton = findViewById(R.id.loading_btn_cancel);
        confirmButton.setText("Confirm");
        cancelButton.setText("Cancel");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer arrives in onPostExecute, which replaces this screen with
                // ResultActivity.
                new TopUpTask().execute();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToForm();
            }
        });
    }

    /**
     * Back goes through backToForm instead of simply finishing, so the form comes back with the
     * choice filled in.
     */
    @Override
    public void onBackPressed() {
        backToForm();
    }

    /**
     * Reopens TopupActivity with the extras its onCreate restores the form from.
     */
    private void backToForm() {
        Intent intent = new Intent(this, TopupActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("provider_type", providerType);
        intent.putExtra("amount", amount);
        intent.putExtra("provider", provider);
        intent.putExtra("amount_position", amountPosition);
        intent.putExtra("transfer_size", transferCount);
        intent.putExtra("eload_size", eloadCount);
        // With CLEAR_TOP, a TopupActivity already in the task has everything above it removed
        // before the new intent arrives, so the stack does not gain a second form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private class TopUpTask extends AsyncTask<Void, Void, ActionResponse> {
        LoadingDialog loadingDialog = new LoadingDialog(ConfirmTopupActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected ActionResponse doInBackground(Void... voids) {
            // Runs off the UI thread with the user id and key from WalletApi.session. The amount
            // is sent as a whole number, so "5000.9" goes as 5000.
            return WalletApi.topUp(WalletApi.session.getUserId(), WalletApi.session.getKey(), providerType, phoneNumber, providerId, (long) Float.parseFloat(amount));
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            loadingDialog.dismiss();
            Intent intent = new Intent(ConfirmTopupActivity.this, ResultActivity.class);
            intent.putExtra("title", response.getTitle());
            intent.putExtra("message", response.getMessage());
            // The amount goes on as a float. The provider extra carries the operator type, and
            // providerName carries the operator's name.
            intent.putExtra("amount", Float.parseFloat(amount));
            intent.putExtra("provider", providerType);
            intent.putExtra("providerName", provider);
            startActivity(intent);
            // Finishing here means back from the result screen does not return to this confirm
            // step.
            finish();
        }
    }
}
