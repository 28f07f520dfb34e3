/*
 * Confirms and then carries out the approval or rejection of a cash-in request, and reports the
 * server's answer. A confirm dialog stores the context and request id in static fields, and its
 * Confirm button starts an AsyncTask that reads them back. The task shows a LoadingDialog and
 * calls WalletApi on a background thread. Back on the main thread it dismisses the loading dialog
 * and shows a result dialog for code "200", or an error dialog for any other code. Because this
 * state is static, a confirm dialog must be shown before its task is built, and each confirm call
 * overwrites what the previous one stored.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.HomeActivity;

import java.text.DecimalFormat;

import mm.technomation.mmtext.MMTextView;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

public class CashInDialogs {
    /**
     * Set by the two confirm dialogs and read by the tasks, both when a task is constructed and
     * when it finishes; it stays null until a confirm dialog has been shown.
     */
    private static Context appContext;
    /**
     * The request id sent by the next approve or reject call; the click handlers read this field,
     * not their own parameter.
     */
    private static String requestId;

    /**
     * Groups thousands with commas and drops decimals, so 1500000 is shown as "1,500,000".
     */
    static DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    /**
     * Asks the user to confirm approving a request, showing the mobile number and the amount
     * formatted by amountFormat. Confirm dismisses the dialog and runs ApproveCashInTask; Cancel
     * only dismisses.
     */
    public static void showApproveCashInDialog(Context context, String requestId, long amount, String mobileNumber) {

        CashInDialogs.appContext = context;
        CashInDialogs.requestId = requestId;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_user_cash_in_confirm, null);
        builder.setView(dialogView);

        TextView tv_title = dialogView.findViewById(R.id.txt_dialog_user_cashin_title);
        TextView tv_message = dialogView.findViewById(R.id.txt_dialog_user_cashin_message);
        Button btn_ok = dialogView.findViewById(R.id.btn_user_cash_in_ok);
        Button btn_cancel = dialogView.findViewById(R.id.btn_user_cash_in_cancel);

        tv_title.setText("Confirmation");
        tv_message.setText("Are you sure you want to approve this request for '" + mobileNumber + "' with amount = " + amountFormat.format(amount) + " ?");
        btn_ok.setText("Confirm");
        btn_cancel.setText("Cancel");

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The id is read from the static field, so if another confirm dialog was opened in
                // the meantime, the most recent id is the one sent.
                new ApproveCashInTask().execute(CashInDialogs.requestId);

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A single-button error notice whose OK only dismisses, leaving the current screen in place.
     */
    public static void showErrorDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_error_one_button, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.txt_result_error_title);
        MMTextView tv_message = dialogView.findViewById(R.id.txt_result_error_message);
        MaterialButton btn_ok = dialogView.findViewById(R.id.btn_ok);
        btn_ok.setText("OK");

        tv_title.setMyanmarText(title);
        tv_message.setMyanmarText(message);

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Uses the same layout and flow as the approve dialog, but with a fixed message and
     * RejectCashInTask.
     */
    public static void showRejectCashInDialog(Context context, String requestId) {
        CashInDialogs.appContext = context;
        CashInDialogs.requestId = requestId;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_user_cash_in_confirm, null);
        builder.setView(dialogView);

        TextView tv_title = dialogView.findViewById(R.id.txt_dialog_user_cashin_title);
        TextView tv_message = dialogView.findViewById(R.id.txt_dialog_user_cashin_message);
        Button btn_ok = dialogView.findViewById(R.id.btn_user_cash_in_ok);
        Button btn_cancel = dialogView.findViewById(R.id.btn_user_cash_in_cancel);

        tv_title.setText("Confirmation");
        tv_message.setText("Are you sure you want to reject this cash-in request?");
        btn_ok.setText("Confirm");
        btn_cancel.setText("Cancel");

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                new RejectCashInTask().execute(CashInDialogs.requestId);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rejects the request whose id is passed as the first parameter to execute.
     */
    public static class RejectCashInTask extends AsyncTask<String, Void, ActionResponse> {
        /**
         * Field initialisers run when the task is constructed, so appContext must already have
         * been set by a confirm dialog. onPreExecute then shows this dialog before the network
         * call starts.
         */
        LoadingDialog loadingDialog = new LoadingDialog(appContext);

        @Override
        protected ActionResponse doInBackground(String... param) {
            // Runs off the main thread and uses only param[0].
            return WalletApi.rejectCashIn(param[0]);
        }

        @Override
        protected void onPostExecute(ActionResponse result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            // Only the exact string "200" counts as success. Any other code, such as "400", leads
            // to the error dialog with the server's title and message.
            if (result.getCode().equals("200")) {
                showResultDialog(appContext, result.getTitle(), result.getMessage());
            } else {
                showErrorDialog(appContext, result.getTitle(), result.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * Works the same way as RejectCashInTask but calls approveCashIn.
     */
    public static class ApproveCashInTask extends AsyncTask<String, Void, ActionResponse> {
        LoadingDialog loadingDialog = new LoadingDialog(appContext);

        @Override
        protected ActionResponse doInBackground(String... param) {
            return WalletApi.approveCashIn(param[0]);
        }

        @Override
        protected void onPostExecute(ActionResponse result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            if (result.getCode().equals("200")) {
                showResultDialog(appContext, result.getTitle(), result.getMessage());
            } else {
                showErrorDialog(appContext, result.getTitle(), result.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * A success notice whose OK restarts HomeActivity as the only activity in a new task,
     * returning the user to the home screen after an approve or reject.
     */
    public static void showResultDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.result_alert_box, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.txt_result_title);
        MMTextView tv_message = dialogView.findViewById(R.id.txt_result_message);
        Button btn_ok = dialogView.findViewById(R.id.btn_result_finish);

        tv_title.setMyanmarText(title);
        tv_message.setMyanmarText(message);
        btn_ok.setText("OK");

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
