/*
 * Confirms and submits a mobile top-up. showTopUpConfirmDialog computes the discount and net
 * amount for display, stores the request values in static fields and, on Confirm, starts
 * TopUpTask. The task calls WalletApi.topUp with the user id and device key from
 * WalletApi.session. It then shows the result dialog on code "200", or the retry dialog otherwise.
 * Try Again rebuilds the request from the static fields, so it repeats the top-up of the most
 * recently shown confirm dialog.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;

import java.text.DecimalFormat;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

import mm.technomation.mmtext.MMTextView;

public class TopUpDialogs {

    /**
     * Written on every showTopUpConfirmDialog call and read by the retry dialog and by TopUpTask's
     * loading dialog.
     */
    private static Context context;
    private static float price;
    private static long operatorId;
    private static String phoneNumber;
    private static String topUpType;
    private static String operatorName;

    /**
     * discount is a percentage of price; only the displayed amounts use it, while the request
     * sends the undiscounted price.
     */
    public static void showTopUpConfirmDialog(final Context context, float price, float discount, String topUpType, String phoneNumber, long operatorId, String operatorName) {
        TopUpDialogs.context = context;
        TopUpDialogs.topUpType = topUpType;
        TopUpDialogs.phoneNumber = phoneNumber;
        TopUpDialogs.operatorName = operatorName;
        TopUpDialogs.operatorId = operatorId;
        TopUpDialogs.price = price;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_topup_confirm, null);
        builder.setView(view);

        final TextView txt_price = view.findViewById(R.id.txt_tp_confirm_price);
        final TextView txt_discounted_amount = view.findViewById(R.id.txt_tp_confirm_discount_amount);
        final TextView txt_actual_amount = view.findViewById(R.id.txt_tp_confirm_net_amount);
        final TextView txt_tpPhone_no = view.findViewById(R.id.txt_tp_phone_no);
        final Button btnConfirm = (MaterialButton) view.findViewById(R.id.loading_btn_confirm);
        final Button btnCancel = (MaterialButton) view.findViewById(R.id.loading_btn_cancel);

        // Calculate net amount and convert to currency format before display
        float discountAmt = (price * discount) / 100;
        // For example, price 3000 with discount 5 gives discountAmt 150 and netAmount 2850, shown
        // as "2,850 Ks".
        int netAmount = (int) (price - discountAmt);

        // Change price from float to int
        int priceInt = (int) price;
        // Each value is truncated separately: price 999 at 5 gives discountAmt 49.95, shown as 49,
        // and a net of 949.05, shown as 949.
        int discountInt = (int) discountAmt;

        // Convert int to text with currency format (eg. 3,000)
        String netAmountText = priceFormat.format(netAmount);
        String actualPrice = priceFormat.format(priceInt);
        String discountText = priceFormat.format(discountInt);

        // set value to text view in dialog
        txt_actual_amount.setText(netAmountText + " Ks");
        txt_price.setText(actualPrice + " Ks");
        txt_discounted_amount.setText(discountText + " Ks");
        txt_tpPhone_no.setText(phoneNumber);

        // set button text
        btnConfirm.setText("Confirm");
        btnCancel.setText("Cancel");

        final AlertDialog dialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The price is cast to long, dropping any fraction, and sent as text; TopUpTask
                // parses both numbers back with Long.valueOf, and the order must match its indexes
                // 0 to 4.
                new TopUpTask().execute(topUpType, phoneNumber, String.valueOf(operatorId), String.valueOf((long) price), operatorName);
            }
        });
        // Tapping outside closes this dialog without starting a top-up; the retry and result
        // dialogs turn that off.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Groups digits in threes, so 1234567 becomes "1,234,567"; as a static initializer it is set
     * before any method of the class runs.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    public static void showRetryErrorDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_alert_box, null);
        builder.setView(view);

        final MMTextView txt_title = view.findViewById(R.id.txt_result_error_title);
        final MMTextView txt_description = view.findViewById(R.id.txt_result_error_message);
        final MaterialButton btnTryAgain = view.findViewById(R.id.btn_ok);
        final MaterialButton btnCancel = view.findViewById(R.id.btn_error_cancel);
        btnTryAgain.setText("Try Again");
        btnCancel.setText("Cancel");

        txt_title.setMyanmarText(title);
        txt_description.setMyanmarText(message);

        final AlertDialog dialog = builder.create();
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Uses the static fields rather than values captured by a listener, so it resends
                // whatever the last showTopUpConfirmDialog stored.
                new TopUpTask().execute(topUpType, phoneNumber, String.valueOf(operatorId), String.valueOf((long) price), operatorName);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showResultDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        builder.setView(view);

        final MMTextView txt_title = view.findViewById(R.id.txt_result_title);
        final MMTextView txt_description = view.findViewById(R.id.txt_result_message);
        final MaterialButton btnOk = view.findViewById(R.id.btn_result_finish);

        txt_title.setMyanmarText(title);
        txt_description.setMyanmarText(message);
        btnOk.setText("OK");

        final AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Its fields shadow the outer static fields of the same names and are filled from the string
     * parameters in doInBackground.
     */
    private static class TopUpTask extends AsyncTask<String, Void, ActionResponse> {

        /**
         * Created from the static context when the task is constructed, which happens after
         * showTopUpConfirmDialog has set it.
         */
        LoadingDialog loadingDialog = new LoadingDialog(context);
        String topUpType;
        String phoneNumber;
        long operatorId;
        long price;
        String operatorName;

        @Override
        protected ActionResponse doInBackground(String... strings) {
            topUpType = strings[0];
            phoneNumber = strings[1];
            operatorId = Long.valueOf(strings[2]);
            price = Long.valueOf(strings[3]);
            operatorName = strings[4];
            final ActionResponse response = WalletApi.topUp(WalletApi.session.getUserId(), WalletApi.session.getUniqueDeviceKey(), topUpType, phoneNumber, operatorId, price);
            // The loop body runs exactly once, adding a fixed 500 ms wait after the response
            // arrives and before it is returned.
            for (int progress = 0; progress < 1; progress++) {
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    // Thread.interrupted() clears the interrupt flag, and the task carries on to
                    // return the response.
                    Thread.interrupted();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            loadingDialog.dismiss();
            // Title and message are trimmed before display in either dialog.
            if (response.getCode().equals("200")) {
                TopUpDialogs.showResultDialog(context, response.getTitle().trim(), response.getMessage().trim());
            } else {
                TopUpDialogs.showRetryErrorDialog(context, response.getTitle().trim(), response.getMessage().trim());
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


    }
}
