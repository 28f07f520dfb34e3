/*
 * Builds the app's rounded alert dialogs and runs a balance-transfer confirmation. showPinDialog
 * asks for a six-digit PIN. On confirm, a PinVerifyTask sends the transfer in the background, then
 * shows a result dialog or an error dialog depending on the response code. The context and
 * transfer details sit in static fields that showPinDialog sets. The task and the result button
 * therefore use whatever the most recent showPinDialog call stored, so it must run before a task
 * is created. Pressing OK on the result dialog restarts TransactionActivity in a new task.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.TransactionActivity;

import api.WalletApi;
import app.wallet.core.model.ApiResponse;

import java.text.DecimalFormat;

import mm.technomation.mmtext.MMTextView;

public class DialogHelper {

    /**
     * Groups thousands and shows no decimals. For example, 1234567 formats as 1,234,567 where the
     * locale uses commas.
     */
    static DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    /**
     * Only showPinDialog sets this. The task uses it for its loading dialog and follow-up dialogs,
     * and the result button uses it to start the activity.
     */
    private static Context appContext;

    private static String recipient;
    private static long amount;
    private static String recipientName;

    /**
     * The details are stored statically before the dialog is built, so the confirm handler and
     * later steps can read them.
     */
    public static void showPinDialog(Context context, String recipient, long amount, String recipientName) {
        appContext = context;
        DialogHelper.recipient = recipient;
        DialogHelper.amount = amount;
        DialogHelper.recipientName = recipientName;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(view);

        MMTextView pinTitle = (MMTextView) view.findViewById(R.id.pin_alert_title);
        MMTextView pinMessage = (MMTextView) view.findViewById(R.id.pin_alert_message);

        PinView pinView = (PinView) view.findViewById(R.id.firstPinView);

        Button pinOk = view.findViewById(R.id.pin_alert_ok);
        Button pinCancel = view.findViewById(R.id.pin_alert_cancel);

        // The prompt embeds the recipient's name and the formatted amount, followed by "Ks".
        pinTitle.setMyanmarText("\u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u101e\u1030" + DialogHelper.recipientName + " \u101e\u102d\u102f\u1037 \u1004\u103d\u1031\u1015\u1019\u102c\u100f ( " + amountFormat.format(amount) + " Ks ) \u1000\u102d\u102f \u101c\u103d\u103e\u1032\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1015\u1031\u1038\u1019\u103e\u102c \u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038 ?");
        pinMessage.setMyanmarText("\u1021\u1010\u100a\u103a\u1015\u103c\u102f\u101b\u1014\u103a \u101e\u1004\u103a\u104f\u1015\u1004\u103a\u1014\u1036\u1015\u102b\u1010\u103a (\u1046)\u101c\u102f\u1036\u1038\u1000\u102d\u102f \u1011\u100a\u103a\u1037\u101e\u103d\u1004\u103a\u1038\u1015\u102b\u104b");
        pinOk.setText("Confirm");
        pinCancel.setText("Cancel");

        final AlertDialog dialog = builder.create();
        pinOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a six-character PIN starts the transfer. The dialog closes first, then PIN,
                // recipient and amount go to the task as strings in the order that doInBackground
                // reads as params[0] to params[2].
                String pinCode = pinView.getText().toString();
                if (pinCode.length() == 6) {
                    dialog.dismiss();
                    PinVerifyTask ptask = new PinVerifyTask();
                    ptask.execute(pinCode, recipient, String.valueOf(amount));
                } else {
                    // Any other length keeps the dialog open and marks the PIN view with an empty
                    // error text.
                    pinView.setError("");
                }
            }
        });

        pinCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Touches outside the dialog are ignored, so it closes through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Focus plus a synthetic press and release at 0,0 make the PIN view act as if it had been
        // tapped. The soft-input mode set below then asks for the keyboard to appear with the
        // dialog.
        pinView.requestFocus();
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Single-button dialog. The title goes to a Myanmar text view, the message to a plain
     * TextView, and OK only dismisses it.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_error_one_button, null);
        builder.setView(view);

        MMTextView errorTitle = (MMTextView) view.findViewById(R.id.txt_result_error_title);
        TextView errorMessage = view.findViewById(R.id.txt_result_error_message);
        Button errorOkButton = view.findViewById(R.id.btn_ok);
        errorOkButton.setText("OK");
        errorTitle.setMyanmarText(title);
        errorMessage.setText(message);

        final AlertDialog dialog = builder.create();
        errorOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both texts use Myanmar text views. OK dismisses the dialog, then opens TransactionActivity
     * with selectedTab 4 and toActivity set to goHome.
     */
    public static void showResultDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.result_alert_box, null);
        builder.setView(view);

        MMTextView resultTitle = (MMTextView) view.findViewById(R.id.txt_result_title);
        MMTextView resultMessage = (MMTextView) view.findViewById(R.id.txt_result_message);
        Button resultOkButton = view.findViewById(R.id.btn_result_finish);
        resultTitle.setMyanmarText(title);
        resultMessage.setMyanmarText(message);
        resultOkButton.setText("OK");

        final AlertDialog dialog = builder.create();
        resultOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This uses the static appContext, not the context argument, so it depends on the
                // value showPinDialog stored.
                Intent intent = new Intent(appContext, TransactionActivity.class);
                intent.putExtra("selectedTab", 4);
                intent.putExtra("toActivity", "goHome");
                // CLEAR_TASK together with NEW_TASK replaces the whole existing task with this
                // activity. NEW_TASK also lets a context that is not an activity start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    static class PinVerifyTask extends AsyncTask<String, Void, ApiResponse> {

        /**
         * The loading dialog is created when the task is constructed, so it uses the appContext
         * from the most recent showPinDialog.
         */
        private LoadingDialog progressHelper = new LoadingDialog(appContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHelper.show();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            return WalletApi.createBalanceTransfer(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(ApiResponse data) {
            super.onPostExecute(data);

            progressHelper.dismiss();

            // Code 200 shows the result dialog and its navigation. Any other code shows the error
            // dialog with the server's title and message.
            if (data.getCode() == 200)
                showResultDialog(appContext, data.getTitle(), data.getMessage());
            else
                showErrorDialog(appContext, data.getTitle(), data.getMessage());
        }
    }
}
