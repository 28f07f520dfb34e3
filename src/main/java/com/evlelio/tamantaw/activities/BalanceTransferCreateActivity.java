/*
 * Second step of a balance transfer. It shows the recipient passed in by
 * BalanceTransferCheckActivity along with the session balance, then reads an amount and hands the
 * recipient and amount to DialogHelper.showPinDialog. The amount is parsed afresh on each tap of
 * the transfer button. Empty or unparsable input stops at an alert before the PIN dialog.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.DialogHelper;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.MyApplication;

import java.text.DecimalFormat;

import api.WalletApi;

public class BalanceTransferCreateActivity extends BaseActivity {

    String targetUserName;
    String targetPhone;
    /**
     * Last parsed amount, reset to 0 when the field is empty.
     */
    long amount;
    TextView userNameText;
    TextView phoneText;
    TextInputEditText amountInput;
    TextView balanceText;
    MaterialButton transferButton;

    /**
     * Groups digits with commas and shows no decimal places, e.g. 1500000 formats as "1,500,000".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    public void bindViews() {
        userNameText = (TextView) findViewById(R.id.txt_target_user_name);
        phoneText = (TextView) findViewById(R.id.txt_target_phone);
        amountInput = (TextInputEditText) findViewById(R.id.edt_transfer_amount);
        balanceText = (TextView) findViewById(R.id.txt_balancetransfer_current_balance);
        transferButton = (MaterialButton) findViewById(R.id.btn_transfer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer_create);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views must be bound before the texts below are set.
        bindViews();

        Intent intent = getIntent();
        // These extras are written by PhoneLookupTask in BalanceTransferCheckActivity, so the key
        // names must stay in step with it.
        targetUserName = intent.getStringExtra("targetUserName");
        targetPhone = intent.getStringExtra("targetPhone");

        userNameText.setText(targetUserName);
        phoneText.setText("Ph-" + targetPhone);
        // Current session balance with the " Ks" suffix, e.g. 25000 shows as "25,000 Ks".
        balanceText.setText(amountFormat.format(WalletApi.session.getBalance()) + " Ks");

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a field with no characters at all takes this branch. Any other text goes on
                // to parsing.
                if(amountInput.getText().toString().equals("")){
                    amount = 0;
                    AlertDialogs.showCustomAlert(
                            BalanceTransferCreateActivity.this, "Amount is required !", "Please enter transfer amount.", "Ok");
                }

                else {
                    // Long.parseLong throws NumberFormatException for non-digit text, such as
                    // spaces alone, or values above Long.MAX_VALUE; those are refused here. A zero
                    // amount passes on to the PIN dialog.
                    try {
                        amount = Long.parseLong(amountInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        AlertDialogs.showCustomAlert(
                                BalanceTransferCreateActivity.this, "Invalid amount !", "Please enter a valid transfer amount.", "Ok");
                        return;
                    }
                    DialogHelper.showPinDialog(BalanceTransferCreateActivity.this, targetPhone, amount, targetUserName);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow performs the back action and finishes this screen.
        if (id == android.R.id.home) {
            super.onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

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
