/*
 * Shows a purchase confirmation dialog that states the fee and asks for a six-character PIN, then
 * runs the purchase in the background and reports the server's answer in an error or result
 * dialog. showAmountPinDialog copies its arguments into static fields, and PurchaseTask and
 * getVariantCode read them later, so the values from the most recent call are the ones sent. The
 * task's loading dialog and its follow-up dialogs all use the static context, so a dialog must
 * have been shown before a PurchaseTask is created.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;

import java.text.DecimalFormat;

import app.wallet.core.model.StatusResponse;
import api.WalletApi;
import mm.technomation.mmtext.MMTextView;

public class AmountPinDialogs {

    /**
     * Set by showAmountPinDialog and read by PurchaseTask for its loading dialog and follow-up
     * dialogs; it stays null until the first dialog is shown.
     */
    private static Context context;
    private static long productId;
    private static String variantCode;
    private static String targetPhone;
    private static String zoneId;
    private static String accountId;
    private static String pinNumber;

    /**
     * Groups digits in threes with no decimal part, so a fee of 1500000 is shown as 1,500,000.
     */
    static DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    public static void showAmountPinDialog(Context context, long productId, String variantCode, String targetPhone, String accountId, String zoneId, int tamanTawFees, String pinNumber) {
        AmountPinDialogs.context = context;
        AmountPinDialogs.productId = productId;
        AmountPinDialogs.variantCode = variantCode;
        AmountPinDialogs.targetPhone = targetPhone;
        AmountPinDialogs.accountId = accountId;
        AmountPinDialogs.zoneId = zoneId;
        AmountPinDialogs.pinNumber = pinNumber;

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.pin_alert_dialog,null);
        builder.setView(view);

        MMTextView tvTitle = view.findViewById(R.id.pin_alert_title);
        MMTextView tvMessage = view.findViewById(R.id.pin_alert_message);
        PinView pinView = view.findViewById(R.id.firstPinView);
        MaterialButton btnOk = view.findViewById(R.id.pin_alert_ok);
        MaterialButton btnCancel = view.findViewById(R.id.pin_alert_cancel);


        // The fee is formatted with amountFormat inside the title text, so 25000 appears as
        // "25,000 Ks".
        tvTitle.setMyanmarText("ဝယ်ယူရန်သေချာပါသလား ? ဤဝယ်ယူမှုအတွက်ကျသင့်ငွေမှာ ( "+ amountFormat.format(tamanTawFees) +" Ks ) ဖြစ်ပါတယ်။ ");

        btnOk.setText("Confirm");
        btnCancel.setText("Cancel");

        AlertDialog dialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinView.getText().toString();
                // Only a full six-character entry goes ahead; anything shorter leaves the dialog
                // open and flags the field with an empty error text.
                if(pin.length() == 6){
                    dialog.dismiss();
                    // The order here must match the order createPurchase takes in doInBackground:
                    // product id as text, variant code, target phone, account id, zone id, then
                    // the entered PIN. These values come from the statics set above, not from this
                    // method's parameters.
                    new PurchaseTask().execute(String.valueOf(AmountPinDialogs.productId),getVariantCode(), AmountPinDialogs.targetPhone, AmountPinDialogs.accountId, AmountPinDialogs.zoneId, pin);
                } else {
                    pinView.setError("");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Taps outside no longer close the dialog; Cancel or the back key still do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Simulate a tap on the PIN field so the keyboard opens
        pinView.requestFocus();
        // Dispatched only after show(), when the field is attached to a window; both events carry
        // coordinates 0,0 in the field.
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        // Also asks the dialog window to show the soft keyboard when it takes focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }

    static String getVariantCode() {
        return variantCode;
    }

    /**
     * Error dialog with a single OK button that only closes it; both the title and the message go
     * through setMyanmarText.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View errorResultView = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button,null);
        alertDialog.setView(errorResultView);

        MMTextView txtTitle = errorResultView.findViewById(R.id.txt_result_error_title);
        MMTextView txtMessage = errorResultView.findViewById(R.id.txt_result_error_message);
        MaterialButton btnOk = errorResultView.findViewById(R.id.btn_ok);
        btnOk.setText("OK");

        txtTitle.setMyanmarText(title);
        txtMessage.setMyanmarText(message);

        AlertDialog dialog = alertDialog.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set the cancel property of the alert dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same shape as showErrorDialog but uses the result layout; OK only closes it and starts
     * nothing afterwards.
     */
    public static void showResultDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View transferResultView = LayoutInflater.from(context).inflate(R.layout.result_alert_box,null);
        alertDialog.setView(transferResultView);

        MMTextView txtTitle = transferResultView.findViewById(R.id.txt_result_title);
        MMTextView txtMessage = transferResultView.findViewById(R.id.txt_result_message);
        MaterialButton btnFinish = transferResultView.findViewById(R.id.btn_result_finish);

        txtTitle.setMyanmarText(title);
        txtMessage.setMyanmarText(message);
        btnFinish.setText("OK");

        AlertDialog dialog = alertDialog.create();
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set the cancel property of the alert dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs the purchase call off the main thread, with a loading dialog shown before the call and
     * dismissed after it; the six string parameters are passed through unchanged.
     */
    public static class PurchaseTask extends AsyncTask<String, Void, StatusResponse> {

        /**
         * Built when the task is constructed, so it captures whatever context the statics hold at
         * that moment.
         */
        private final LoadingDialog progress = new LoadingDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected StatusResponse doInBackground(String... parameters) {
            return WalletApi.createPurchase(parameters[0], parameters[1], parameters[2], parameters[3], parameters[4], parameters[5]);
        }

        @Override
        protected void onPostExecute(StatusResponse purchaseResponse) {
            super.onPostExecute(purchaseResponse);
            progress.dismiss();

            // Any code other than 200 counts as failure; both branches pass the server's own title
            // and message to the dialog.
            if (purchaseResponse.getCode() != 200) {

                showErrorDialog(context, purchaseResponse.getTitle(), purchaseResponse.getMessage());

            } else if (purchaseResponse.getCode() == 200) {


                showResultDialog(context, purchaseResponse.getTitle(), purchaseResponse.getMessage());
            }
        }
    }
}
