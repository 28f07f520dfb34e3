/*
 * Shows the rounded alert dialogs used to confirm and report a profile update.
 * showPinConfirmDialog stores the profile values in static fields, asks for a six-digit PIN and
 * starts UpdateProfileTask. That task shows a loading dialog, sends the update through WalletApi
 * on a background thread, then opens either the error dialog or the result dialog. The result
 * dialog reads the same static phone number and context, so it must follow a showPinConfirmDialog
 * call. Each new confirm call overwrites the shared fields.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.LoginActivity;
import com.evlelio.tamantaw.activities.PinActivity;

import api.WalletApi;
import app.wallet.core.model.StatusResponse;

import mm.technomation.mmtext.MMTextView;

public class AuthDialogs {

    /**
     * Static state written by showPinConfirmDialog and read later by the confirm button,
     * UpdateProfileTask and the result dialog, so only one pending update can be held at a time.
     */
    private static String phoneNumber;
    private static String verifyType;
    private static String userName;
    private static String divisionName;
    private static String townshipName;
    private static String address;
    /**
     * Kept statically so the task and the result dialog's button can still reach it after the
     * calling method has returned; it is the context passed to the last showPinConfirmDialog call.
     */
    private static Context context;

    static String getTownshipName() {
        return townshipName;
    }

    /**
     * Builds a one-button dialog whose title and message go through MMTextView's Myanmar text
     * setter; OK only dismisses it, and touches outside the dialog do not close it.
     */
    public static void showErrorDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button, null);
        builder.setView(view);

        final MMTextView txtTitle = view.findViewById(R.id.txt_result_error_title);
        final MMTextView txtMessage = view.findViewById(R.id.txt_result_error_message);
        final MaterialButton btnOk = view.findViewById(R.id.btn_ok);

        btnOk.setText("OK");
        txtTitle.setMyanmarText(title);
        txtMessage.setMyanmarText(message);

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
     * Unlike the error dialog, OK here also navigates, and it does so with the static context and
     * phone number rather than the context parameter.
     */
    public static void showResultDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        builder.setView(view);

        final MMTextView txt_title = view.findViewById(R.id.txt_result_title);
        final MMTextView txt_message = view.findViewById(R.id.txt_result_message);
        final MaterialButton btnOk = view.findViewById(R.id.btn_result_finish);

        txt_title.setMyanmarText(title);
        txt_message.setMyanmarText(message);
        btnOk.setText("OK");

        final AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With a stored phone number the user is logged out, otherwise sent back to PIN entry
                if (!"".equals(phoneNumber)) {

                    // Delete SharePreference values to clear stored user information
                    SharedPreferences settings = AuthDialogs.context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("phoneNumber");
                    editor.remove("uniqueDeviceKey");
                    editor.remove("pinNumber");
                    editor.remove("userType");

                    // commit writes synchronously, so the removed keys are gone before
                    // LoginActivity starts.
                    editor.commit();
                    AuthDialogs.context.startActivity(new Intent(AuthDialogs.context, LoginActivity.class));
                } else {
                    AuthDialogs.context.startActivity(new Intent(AuthDialogs.context, PinActivity.class));
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every argument is stored statically before the dialog is built, because the confirm listener
     * and the task read them from there rather than from the parameters.
     */
    public static void showPinConfirmDialog(Context c, String phno, String userName, String divisionName, String townshipName, final String verifyType, String address) {
        AuthDialogs.context = c;
        AuthDialogs.phoneNumber = phno;
        AuthDialogs.userName = userName;
        AuthDialogs.divisionName = divisionName;
        AuthDialogs.townshipName = townshipName;
        AuthDialogs.verifyType = verifyType;
        AuthDialogs.address = address;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(view);

        final MMTextView txt_alertTitle = (MMTextView) view.findViewById(R.id.pin_alert_title);
        final MMTextView txt_alertMessage = (MMTextView) view.findViewById(R.id.pin_alert_message);
        final PinView pinView = view.findViewById(R.id.firstPinView);
        final MaterialButton btn_confirm = (MaterialButton) view.findViewById(R.id.pin_alert_ok);
        final MaterialButton btn_cancel = (MaterialButton) view.findViewById(R.id.pin_alert_cancel);

        txt_alertTitle.setMyanmarText("သင်၏အကောင့်အချက်အလက်များ ပြောင်းလဲမည်မှာ သေချာပါသလား ?");
        txt_alertMessage.setMyanmarText("အတည်ပြုရန် သင်၏ပင်နံပါတ် (၆)လုံးကို ထည့်သွင်းပါ။");
        btn_confirm.setText("Confirm");
        btn_cancel.setText("Cancel");

        final AlertDialog dialog = builder.create();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pinNumber = pinView.getText().toString();

                // Only a PIN of exactly six characters is sent; any other length keeps the dialog
                // open and flags the PinView with an empty error text.
                if (pinNumber.length() == 6) {
                    dialog.dismiss();
                    // Argument order must match the indexes read in
                    // UpdateProfileTask.doInBackground: PIN at 0, then phone, name, division,
                    // township, verify type and address at 1 to 6.
                    new UpdateProfileTask().execute(pinNumber, phoneNumber, userName, divisionName, getTownshipName(), AuthDialogs.verifyType, AuthDialogs.address);
                } else {
                    pinView.setError("");
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        pinView.requestFocus();
        // A synthetic down and up touch at the view's origin makes the PinView react as if tapped;
        // with the visible soft input mode below, this asks for the keyboard to appear with the
        // dialog.
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Runs the profile update off the UI thread; its seven string parameters are positional.
     */
    public static class UpdateProfileTask extends AsyncTask<String, Void, StatusResponse> {

        /**
         * Created when the task object is constructed, from the static context, so
         * showPinConfirmDialog must already have set that context.
         */
        private LoadingDialog loadingDialog = new LoadingDialog(context);

        @Override
        protected StatusResponse doInBackground(String... strings) {

            String pinCode = strings[0];
            String phoneNumber = strings[1];
            String userName = strings[2];
            String divisionName = strings[3];
            String townshipName = strings[4];
            String verifyType = strings[5];
            String address = strings[6];

            StatusResponse response = WalletApi.updateProfile(pinCode, phoneNumber, userName, divisionName, townshipName, verifyType, address);
            return response;
        }

        @Override
        protected void onPostExecute(StatusResponse response) {
            super.onPostExecute(response);

            loadingDialog.dismiss();

            // Any code other than 200 shows the server's title and message in the error dialog. A
            // 200 shows the result dialog, whose OK button then logs out or returns to PIN entry.
            if (response.getCode() != 200) {
                AuthDialogs.showErrorDialog(context, response.getTitle(), response.getMessage());
            } else {
                if (response.getCode() == 200) {
                    AuthDialogs.showResultDialog(context, response.getTitle(), response.getMessage());
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the loader stays
            // visible for the whole request and is dismissed first in onPostExecute.
            loadingDialog.show();
        }

    }

}
