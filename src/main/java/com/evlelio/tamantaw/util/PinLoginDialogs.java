/*
 * Asks for a six-character code and checks it with verifyOtp. On success it signs in with login,
 * saves the session details, adjusts the push topic subscription and opens HomeActivity.
 * showPinDialog stores all its arguments in static fields, and PinCheckTask, showResultDialog and
 * SignInTask read them later, so the values of the most recent call are the ones sent. The flow is
 * PinCheckTask, then on code "200" a result dialog whose OK button starts SignInTask; a failed
 * check ends at an error dialog. The context passed in must be an Activity, since SignInTask
 * finishes it after starting the home screen.
 */
package com.evlelio.tamantaw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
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

import app.wallet.core.model.UserSession;
import api.WalletApi;
import mm.technomation.mmtext.MMTextView;

public class PinLoginDialogs {
    private static Context context;
    private static String phoneNumber;
    private static String pinNumber;
    private static String uniqueDeviceKey;
    private static String title;
    private static String message;
    private static String userName;
    private static String userType;
    private static String fcmToken;

    /**
     * Same object as context, cast once so SignInTask can call finishAffinity on it.
     */
    private static Activity activity;

    public static void showPinDialog(Context context, String phoneNumber, String pinNumber, String uniqueDeviceKey, String fcmToken,
                                    String title, String message, String userName, String userType) {
        PinLoginDialogs.context = context;
        PinLoginDialogs.phoneNumber = phoneNumber;
        PinLoginDialogs.pinNumber = pinNumber;
        PinLoginDialogs.uniqueDeviceKey = uniqueDeviceKey;
        PinLoginDialogs.title = title;
        PinLoginDialogs.message = message;
        PinLoginDialogs.userName = userName;
        PinLoginDialogs.fcmToken = fcmToken;
        PinLoginDialogs.userType = userType;
        // Throws ClassCastException right away if the caller passes a context that is not an
        // Activity.
        PinLoginDialogs.activity = (Activity) context;
        Log.e("Show Alert Dialog", phoneNumber+" : "+userName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_pin_alert_dialog,null);
        builder.setView(view);

        MMTextView tvTitle = view.findViewById(R.id.pin_alert_title);
        MMTextView tvMessage = view.findViewById(R.id.pin_alert_message);
        PinView pinView = view.findViewById(R.id.firstPinView);
        MaterialButton btnOk = view.findViewById(R.id.pin_alert_ok);
        MaterialButton btnCancel = view.findViewById(R.id.pin_alert_cancel);


        tvTitle.setMyanmarText(title);
        tvMessage.setMyanmarText(message);

        btnOk.setText("Verify");
        btnCancel.setText("Cancel");

        AlertDialog dialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinView.getText().toString();
                // Only a full six-character entry goes ahead; otherwise the dialog stays open and
                // the field is flagged with an empty error text.
                if(pin.length() == 6){
                    dialog.dismiss();
                    // The stored pinNumber and the code just typed are sent as separate arguments.
                    // Their order must match verifyOtp in PinCheckTask: phone, stored PIN, device
                    // key, token, then the entered code.
                    new PinCheckTask().execute(PinLoginDialogs.phoneNumber, PinLoginDialogs.pinNumber, getUniqueDeviceKey(), PinLoginDialogs.fcmToken, pin);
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

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Simulate a tap on the PIN field so the keyboard opens
        pinView.requestFocus();
        // Dispatched only after show(), when the field is attached to a window; both events carry
        // coordinates 0,0 in the field.
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }


    static String getUniqueDeviceKey() {
        return uniqueDeviceKey;
    }

    /**
     * Unlike showResultDialog, the message here is set with plain setText, and only the title goes
     * through setMyanmarText.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View errorResultView = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button,null);
        alertDialog.setView(errorResultView);


        MMTextView txtTitle = errorResultView.findViewById(R.id.txt_result_error_title);
        TextView txtMessage = errorResultView.findViewById(R.id.txt_result_error_message);
        MaterialButton btnOk = errorResultView.findViewById(R.id.btn_ok);
        btnOk.setText("OK");

        txtTitle.setMyanmarText(title);
        txtMessage.setText(message);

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
     * Shown only after a successful code check. Tapping OK is the only way the sign-in starts:
     * outside taps cannot close the dialog, and the back key closes it without signing in.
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
                // Sends the static values stored by showPinDialog, not the title and message
                // passed to this method.
                new SignInTask().execute(phoneNumber,pinNumber,getUniqueDeviceKey(), fcmToken);
            }
        });
        // Set the cancel property of the alert dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * The loading dialog is created from the static context when the task is constructed.
     */
    private static class PinCheckTask extends AsyncTask<String, Void, UserSession> {
        LoadingDialog progress = new LoadingDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected UserSession doInBackground(String... params) {
            Log.e("Has parameter>>", params[0]);
            return WalletApi.verifyOtp(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(UserSession verifyResponse) {
            super.onPostExecute(verifyResponse);

            progress.dismiss();
            Log.e("Reach Here >>>", verifyResponse.getCode());
            // getCode() is compared as the text "200"; any other value shows the error dialog with
            // the server's title and message.
            if(verifyResponse.getCode().equals("200")){
                showResultDialog(context, verifyResponse.getTitle(), verifyResponse.getMessage());
            } else {
                showErrorDialog(context, verifyResponse.getTitle(), verifyResponse.getMessage());
            }

        }
    }


    /**
     * Signs in, saves the user, and moves the push subscription between the "user" and "agent"
     * topics when the account type no longer matches the saved topic.
     */
    private static class SignInTask extends AsyncTask<String, Void, UserSession> {
        LoadingDialog progress = new LoadingDialog(context);

        String pinNumber;
        String subscribeType;
        SharedPreferences userPrefs, subscribePrefs;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();

            // Read on the main thread before the call, so that onPostExecute can compare the saved
            // topic with the user type returned by login.
            subscribePrefs = context.getSharedPreferences("subscribed", Context.MODE_PRIVATE);
            subscribeType = subscribePrefs.getString("subscribe", null);

            userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        }

        @Override
        protected UserSession doInBackground(String... parameters) {
            // Kept in the task so onPostExecute saves the PIN that was actually sent; AsyncTask
            // makes values written here visible there.
            pinNumber = parameters[1];
            return WalletApi.login(parameters[0], parameters[1], parameters[2], parameters[3]);
        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);

            if (response.getCode().equals("200")) {

                String userType = response.getUserType();

                SharedPreferences.Editor subscribeEditor = subscribePrefs.edit();
                SharedPreferences.Editor editor= userPrefs.edit();
                editor.putString("pinNumber", pinNumber);
                editor.putString("phoneNumber", phoneNumber);
                editor.putString("userType", userType);
                // userName comes from the static set by showPinDialog, not from the login
                // response.
                editor.putString("userName", userName);

                // Switches only when the saved topic belongs to the other role. Type "Normal" or
                // "New User" with saved "agent" moves to "user", and "Agent" or "New Agent" with
                // saved "user" moves to "agent". A null or already matching saved value leaves
                // both the subscription and the stored value unchanged.
                if((userType.equals("Normal") && "agent".equals(subscribeType)) || (userType.equals("New User") && "agent".equals(subscribeType))){
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("agent");
                    FirebaseMessaging.getInstance().subscribeToTopic("user");
                    subscribeEditor.putString("subscribe", "user");
                } else if((userType.equals("Agent") && "user".equals(subscribeType)) || (userType.equals("New Agent") && "user".equals(subscribeType))) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("user");
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    subscribeEditor.putString("subscribe", "agent");
                }

                subscribeEditor.commit();
                editor.commit();

                // The showAnnouncement and needLogin extras are passed to HomeActivity.
                // finishAffinity then closes the stored activity and those below it with the same
                // affinity, so the back key does not return to this flow.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("showAnnouncement", true);
                intent.putExtra("needLogin", false);
                context.startActivity(intent);
                activity.finishAffinity();

                progress.dismiss();


            } else {

                progress.dismiss();
                // Failure goes through the shared AlertDialogs helper rather than this class's
                // showErrorDialog.
                AlertDialogs.showErrorDialog(context, response.getTitle(), response.getMessage(), "Ok", null);
            }
        }
    }
}
