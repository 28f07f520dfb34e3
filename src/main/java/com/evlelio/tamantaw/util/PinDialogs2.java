/*
 * Drives a temporary-PIN update followed by an automatic login. showUpdatePinDialog stores the
 * phone number, device key, messaging token and texts in static fields and asks for a six-digit
 * PIN. UpdatePinTask sends that PIN through WalletApi.verifyTemporaryPin and opens either the
 * error dialog or the result dialog. OK on the result dialog starts PinLoginTask with the same
 * phone number, the PIN just entered, and the stored key and token. A successful login saves the
 * user to preferences and moves the messaging topic subscription to match the account type. It
 * then opens HomeActivity and finishes the calling activity.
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
import android.widget.TextView;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.HomeActivity;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import mm.technomation.mmtext.MMTextView;

public class PinDialogs2 {

    /**
     * Static state shared by the dialogs and both tasks; it holds the values of the last
     * showUpdatePinDialog call, plus pinCode from the last Update press.
     */
    private static Context context;
    private static String phoneNumber;
    private static String uniqueDeviceKey;
    private static String pinCode;
    private static String userRole;
    private static String title;
    private static String message;
    private static String userName;
    /**
     * The same object as context, cast in showUpdatePinDialog; PinLoginTask calls finishAffinity
     * on it after a successful login.
     */
    private static Activity activity;
    private static String fcmToken;


    static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The title goes through MMTextView's Myanmar text setter, while the message is set as plain
     * TextView text.
     */
    public static void showErrorDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button, null);
        builder.setView(view);

        final MMTextView title_text = view.findViewById(R.id.txt_result_error_title);

        final TextView message_text = view.findViewById(R.id.txt_result_error_message);
        final MaterialButton btnOk = view.findViewById(R.id.btn_ok);

        btnOk.setText("OK");
        title_text.setMyanmarText(title);
        message_text.setText(message);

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
     * OK does more than close the dialog: it starts PinLoginTask, so this dialog relies on an
     * earlier Update press having stored pinCode.
     */
    public static void showResultDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        builder.setView(view);

        final MMTextView title_text = view.findViewById(R.id.txt_result_title);
        final MMTextView message_text = view.findViewById(R.id.txt_result_message);
        final MaterialButton btnOk = view.findViewById(R.id.btn_result_finish);

        title_text.setMyanmarText(title);
        message_text.setMyanmarText(message);
        btnOk.setText("OK");

        final AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Positional arguments, read by PinLoginTask.doInBackground as phone number, PIN,
                // device key and token at indexes 0 to 3.
                new PinLoginTask().execute(getPhoneNumber(), pinCode, uniqueDeviceKey, fcmToken);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The context must be an Activity, since it is cast and kept for finishAffinity; regId becomes
     * the token sent with both the verify and login requests.
     */
    public static void showUpdatePinDialog(Context c, String phno, String deviceKey,String regId, String alertTitle, String alertMsg, String user_name, String userRole) {
        PinDialogs2.context = c;
        PinDialogs2.phoneNumber = phno;
        PinDialogs2.uniqueDeviceKey = deviceKey;
        PinDialogs2.title = alertTitle;
        PinDialogs2.message = alertMsg;
        PinDialogs2.userName = user_name;
        PinDialogs2.fcmToken = regId;
        PinDialogs2.userRole = userRole;
        PinDialogs2.activity = (Activity) context;

        // Create Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(view);

        final MMTextView txt_title = (MMTextView) view.findViewById(R.id.pin_alert_title);
        final MMTextView txt_message = (MMTextView) view.findViewById(R.id.pin_alert_message);
        final PinView pinView = view.findViewById(R.id.firstPinView);
        final MaterialButton btn_update = (MaterialButton) view.findViewById(R.id.pin_alert_ok);
        final MaterialButton btn_cancel = (MaterialButton) view.findViewById(R.id.pin_alert_cancel);

        txt_title.setMyanmarText(title);
        txt_message.setMyanmarText(message);
        btn_update.setText("Update");
        btn_cancel.setText("Cancel");


        final AlertDialog dialog = builder.create();
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phoneNo = getPhoneNumber();
                String pinNumber = pinView.getText().toString();
                // Saved statically so that PinLoginTask can log in with this same PIN once the
                // update succeeds.
                pinCode = pinNumber;

                // Any length other than six keeps the dialog open and flags the PinView with an
                // empty error text.
                if (pinNumber.length() == 6) {
                    dialog.dismiss();
                    new UpdatePinTask().execute(phoneNo, pinNumber, uniqueDeviceKey, fcmToken);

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
        // A synthetic down and up touch at the view's origin makes the PinView respond as if
        // tapped; with the visible soft input mode, this asks for the keyboard as the dialog
        // opens.
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Logs in with the new PIN and, on success, persists the session and switches screens.
     */
    private static class PinLoginTask extends AsyncTask<String, Void, UserSession> {

        /**
         * Both are opened in onPreExecute on the UI thread, so they and userType are ready before
         * onPostExecute uses them: settings is the "user" file and settings2 is the "subscribed"
         * file.
         */
        SharedPreferences settings;
        SharedPreferences settings2;
        String pinNumber;
        /**
         * The messaging topic currently recorded under "subscribe" in the "subscribed" file; it is
         * null when nothing has been stored yet.
         */
        String userType;
        /**
         * Built from the static context when the task object is created.
         */
        LoadingDialog loadingDialog = new LoadingDialog(context);

        @Override
        protected UserSession doInBackground(String... strings) {
            String phoneNumber = strings[0];
            pinNumber = strings[1];
            String deviceKey = strings[2];
            String fcmToken = strings[3];
            UserSession response = WalletApi.login(phoneNumber, pinNumber, deviceKey, fcmToken);
            return response;
        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);

            // The response code is compared as the string "200"; anything else dismisses the
            // loader and shows the server's title and message.
            if (response.getCode().equals("200")) {

                String serviceType = response.getUserType();
                SharedPreferences.Editor editor = settings2.edit();

                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("showAnnouncement", true);
                intent.putExtra("needLogin", false);

                SharedPreferences.Editor editor2 = settings.edit();
                editor2.putString("pinNumber", pinNumber);
                editor2.putString("phoneNumber", getPhoneNumber());
                editor2.putString("userType", serviceType);
                editor2.putString("userName",userName);
                // && binds tighter than ||, so this reads (Normal with stored agent) or (New User
                // with stored agent), and a user account still subscribed as agent is moved to the
                // "user" topic. With no stored topic, userType is null, neither branch runs and no
                // topic change is made.
                if (serviceType.equals("Normal") && "agent".equals(userType) || serviceType.equals("New User") && "agent".equals(userType)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(userType);
                    FirebaseMessaging.getInstance().subscribeToTopic("user");
                    editor.putString("subscribe", "user");


                } else if (serviceType.equals("Agent") && "user".equals(userType) || serviceType.equals("New Agent") && "user".equals(userType)) {
                    // Mirror case: an Agent or New Agent account whose stored topic is "user" is
                    // moved to "agent". For example, serviceType "New Agent" with stored "user"
                    // unsubscribes from "user".
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(userType);
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    editor.putString("subscribe", "agent");

                }
                // commit writes synchronously, so both preference files are updated before
                // HomeActivity starts.
                editor.commit();
                editor2.commit();
                context.startActivity(intent);
                // Finishes this activity and those below it with the same affinity, so Back from
                // HomeActivity does not lead to the PIN screens.
                activity.finishAffinity();
                loadingDialog.dismiss();

            } else {
                loadingDialog.dismiss();
                AlertDialogs.showErrorDialog(context, response.getTitle(), response.getMessage(), "Ok", null);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();

            settings2 = context.getSharedPreferences("subscribed", Context.MODE_PRIVATE);
            userType = settings2.getString("subscribe", null);
            settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        }
    }


    /**
     * Sends the new PIN for verification; a 200 leads to the result dialog and from there to
     * login, and anything else leads to the error dialog.
     */
    private static class UpdatePinTask extends AsyncTask<String, Void, UserSession> {

        LoadingDialog loadingDialog = new LoadingDialog(context);

        @Override
        protected UserSession doInBackground(String... strings) {
            String phoneNo = strings[0];
            String pin_code = strings[1];
            String deviceKey = strings[2];
            String fcmToken = strings[3];
            UserSession response = WalletApi.verifyTemporaryPin(phoneNo, pin_code, deviceKey, fcmToken);
            return response;
        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);
            loadingDialog.dismiss();

            if (response.getCode().equals("200")) {
                PinDialogs2.showResultDialog(context, response.getTitle(), response.getMessage());


            } else {
                PinDialogs2.showErrorDialog(context, response.getTitle(), response.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

    }
}
