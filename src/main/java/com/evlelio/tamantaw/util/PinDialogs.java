/*
 * Runs the flow that replaces a temporary PIN and then signs in with the new one.
 * showPinUpdateDialog stores the caller's values in static fields and reads a six-digit PIN, which
 * UpdatePinTask verifies with WalletApi. On success, the dialog's OK starts LoginTask with the
 * saved mobile number, device key and token, plus the PIN that the update task recorded. LoginTask
 * saves the session details to shared preferences, subscribes to messaging topics by user type,
 * opens HomeActivity and finishes the calling activity's affinity. The static fields link these
 * steps, so they must run in this order, starting with the entry dialog.
 */
package com.evlelio.tamantaw.util;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.HomeActivity;

import mm.technomation.mmtext.MMTextView;

import api.WalletApi;
import app.wallet.core.model.UserSession;

public class PinDialogs {

    /**
     * pinNumber is set by UpdatePinTask on its background thread and later read by the success
     * dialog to log in.
     */
    private static String mobileNumber, pinNumber, uniqueDeviceKey;
    private static String fcmToken, dialogTitle, dialogMessage;
    /**
     * Saved from the context given to showPinUpdateDialog, and finished by LoginTask after a
     * successful login.
     */
    private static Activity activity;
    private static Context appContext;

    /**
     * Requires an Activity context because of the cast below. Update accepts only exactly six
     * characters; a shorter entry keeps the dialog open and marks the PIN view with an empty
     * error.
     */
    public static void showPinUpdateDialog(Context context, String mobileNumber, String uniqueDeviceKey, String fcmToken, String title, String message) {
        appContext = context;
        PinDialogs.mobileNumber = mobileNumber;
        PinDialogs.uniqueDeviceKey = uniqueDeviceKey;
        dialogTitle = title;
        PinDialogs.dialogMessage = message;
        PinDialogs.fcmToken = fcmToken;
        activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.pin_alert_title);
        MMTextView tv_message = dialogView.findViewById(R.id.pin_alert_message);

        PinView pinView = dialogView.findViewById(R.id.firstPinView);
        Button btn_ok = dialogView.findViewById(R.id.pin_alert_ok);
        Button btn_cancel = dialogView.findViewById(R.id.pin_alert_cancel);

        tv_title.setMyanmarText(dialogTitle);
        tv_message.setMyanmarText(PinDialogs.dialogMessage);
        btn_ok.setText("Update");
        btn_cancel.setText("Cancel");

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPin = pinView.getText().toString();
                if (newPin.length() == 6) {
                    dialog.dismiss();

                    // The arguments follow the order doInBackground passes to verifyTemporaryPin:
                    // mobile number, new PIN, device key, then token.
                    new UpdatePinTask().execute(PinDialogs.mobileNumber, newPin, PinDialogs.uniqueDeviceKey, getFcmToken());
                } else
                    pinView.setError("");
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

        // Focus the PIN field and tap it so the keyboard opens
        pinView.requestFocus();
        // A synthetic down/up pair at (0,0) imitates a tap so the view brings up the keyboard, and
        // the input mode set next keeps the keyboard visible for the dialog window.
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Returns the token saved by the most recent showPinUpdateDialog call.
     */
    static String getFcmToken() {
        return fcmToken;
    }

    /**
     * Verifies the change from the temporary PIN to the new one; its loading dialog is built from
     * appContext when the task is constructed.
     */
    private static class UpdatePinTask extends AsyncTask<String, Void, UserSession> {
        LoadingDialog loadingDialog = new LoadingDialog(appContext);

        @Override
        protected UserSession doInBackground(String... param) {
            // Stored in the static field so the later login can reuse the same PIN without asking
            // the user again.
            pinNumber = param[1];
            return WalletApi.verifyTemporaryPin(param[0], param[1], param[2], param[3]);
        }

        @Override
        protected void onPostExecute(UserSession result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            // Only code "200" counts as success and leads on to the login step.
            if (result.getCode().equals("200")) {
                showSuccessPinDialog(appContext, result.getTitle(), result.getMessage());
            } else {
                showErrorPinDialog(appContext, result.getTitle(), result.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * Unlike the other error dialogs, this one sets the message with plain setText instead of
     * setMyanmarText.
     */
    public static void showErrorPinDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_error_one_button, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.txt_result_error_title);
        TextView tv_message = dialogView.findViewById(R.id.txt_result_error_message);
        MaterialButton btn_ok = dialogView.findViewById(R.id.btn_ok);
        btn_ok.setText("OK");

        tv_title.setMyanmarText(title);
        tv_message.setText(message);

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
     * OK both closes this notice and signs the user in with the stored credentials.
     */
    public static void showSuccessPinDialog(Context context, String title, String message) {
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

                // mobileNumber, pinNumber and uniqueDeviceKey here are the static fields, so this
                // step depends on UpdatePinTask having run.
                new LoginTask().execute(mobileNumber, pinNumber, uniqueDeviceKey, getFcmToken());
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Logs in and, on success, saves the session. Its pinNumber field hides the static one and
     * holds the PIN this task sent.
     */
    private static class LoginTask extends AsyncTask<String, Void, UserSession> {
        SharedPreferences preferences;
        LoadingDialog loadingDialog = new LoadingDialog(appContext);
        String pinNumber;

        @Override
        protected UserSession doInBackground(String... param) {
            this.pinNumber = param[1];
            return WalletApi.login(param[0], param[1], param[2], param[3]);
        }

        @Override
        protected void onPostExecute(UserSession result) {
            super.onPostExecute(result);
            if (result.getCode().equals("200")) {

                // The phone number and device key are read from WalletApi.session, while the user
                // type and name come from the response.
                preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("phoneNumber", WalletApi.session.getPhoneNumber());
                editor.putString("uniqueDeviceKey", WalletApi.session.getUniqueDeviceKey());
                editor.putString("pinNumber", pinNumber);
                editor.putString("userType", result.getUserType());
                editor.putString("userName", result.getUserName());
                // commit writes synchronously, so the values are stored before HomeActivity
                // starts.
                editor.commit();

                String userType = result.getUserType();

                SharedPreferences preferences1 = appContext.getSharedPreferences("subscribed", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preferences1.edit();

                // "Normal" and "New User" subscribe to the "user" topic, and "Agent" and "New
                // Agent" to "agent". Any other type gets no role topic and no "subscribe" entry,
                // but every type still joins "global".
                if (userType.equals("Normal") || userType.equals("New User")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("user");

                    editor1.putString("subscribe", "user");

                } else if (userType.equals("Agent") || userType.equals("New Agent")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");

                    editor1.putString("subscribe", "agent");
                }

                FirebaseMessaging.getInstance().subscribeToTopic("global");

                editor1.commit();

                // HomeActivity receives needLogin false as an extra, and finishAffinity then
                // removes the earlier screens so pressing back does not return to the PIN flow.
                Intent intent = new Intent(appContext, HomeActivity.class);
                intent.putExtra("needLogin", false);
                appContext.startActivity(intent);
                activity.finishAffinity();

                // On success the loading dialog is dismissed only after navigation starts; on
                // failure it is dismissed before the error dialog appears.
                loadingDialog.dismiss();
            } else {
                loadingDialog.dismiss();
                // A null url makes the error dialog's button read "OK". Since "Ok" matches none of
                // its routing keys, the button only dismisses the dialog.
                AlertDialogs.showErrorDialog(appContext, result.getTitle(), result.getMessage(), "Ok", null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

}
