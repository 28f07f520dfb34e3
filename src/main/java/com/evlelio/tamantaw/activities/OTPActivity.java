/*
 * Verifies a six-character OTP for the phone number passed in by the previous screen and, on
 * success, stores the session and sets up push topics. The TextWatcher keeps otpCode equal to the
 * field's text. The submit button checks its length, then runs OtpSubmitTask, which calls
 * WalletApi.verifyOtp off the main thread and handles the result on it. A 200 result saves the
 * phone number and device key, subscribes to Firebase topics and opens HomeActivity. Any other
 * result shows the server's title and message so the user can retry.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kusu.loadingbutton.LoadingButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import api.WalletApi;
import app.wallet.core.model.UserSession;

public class OTPActivity extends BaseActivity {

    private EditText otpField;
    private SharedPreferences userPrefs;
    LoadingButton submitButton;
    String otpCode;
    String phoneNumber;
    String fcmToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The starting intent carries phoneNumber and fcmToken; fcmToken is passed on to
        // verifyOtp.
        phoneNumber = extras.getString("phoneNumber");
        fcmToken = extras.getString("fcmToken");

        bindViews();

        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // otpCode stays null until the first edit, which the submit check treats as
                // invalid.
                otpCode = otpField.getText().toString();
            }
        });

        // OTP submit click listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the length is checked here, so an entry such as 12345 shows the dialog
                // instead of calling the server.
                if (otpCode != null && otpCode.length() == 6) {
                    if (!ConnectionChecker.isNetworkAvailable(OTPActivity.this))
                        return;

                    // Disabling the button before starting the task stops a second tap from
                    // sending a duplicate verification. It is turned back on only in the failure
                    // branch, since success finishes the activity.
                    submitButton.setClickable(false);
                    new OtpSubmitTask().execute();
                }
                else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OTPActivity.this);
                    dialog.setTitle("Check OTP Count !");
                    dialog.setMessage(" OTP number must have 6 digits.");
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the field also fires afterTextChanged, so otpCode resets to
                            // an empty string.
                            otpField.setText("");
                            otpField.setFocusable(true);
                        }
                    });
                    dialog.create().show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void bindViews(){
        submitButton = (LoadingButton) findViewById(R.id.btn_confirm);
        otpField = (EditText) findViewById(R.id.otp_view);
    }

    public class OtpSubmitTask extends AsyncTask<Void, Void, UserSession> {
        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute, so it
         * covers the whole network call.
         */
        public ProgressDialog progressDialog = new ProgressDialog(OTPActivity.this);


        @Override
        protected UserSession doInBackground(Void... voids) {

            return WalletApi.verifyOtp(phoneNumber, null, null, fcmToken, otpCode);

        }

        @Override
        protected void onPostExecute(UserSession result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // OTP code matched
            if(result.getCode().equals("200")) {

                // Save phoneNumber and uniqueDeviceKey of the user
                userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor userEditor = userPrefs.edit();
                // The saved values come from the shared WalletApi.session, not from result.
                // LoginSpalshScreenActivity reads these two keys on the next launch.
                userEditor.putString("phoneNumber", WalletApi.session.getPhoneNumber());
                userEditor.putString("uniqueDeviceKey", WalletApi.session.getUniqueDeviceKey());
                // commit writes synchronously, so the values are stored before HomeActivity
                // starts.
                userEditor.commit();

                String userType = result.getUserType();
                Log.e("User Type =", userType);

                SharedPreferences subscribePrefs = getApplicationContext().getSharedPreferences("subscribed", Context.MODE_PRIVATE);
                SharedPreferences.Editor subscribe = subscribePrefs.edit();

                // A userType of exactly "Normal" or "New User" joins the "user" topic. Any other
                // value goes to "agent"; the match is case-sensitive, so "normal" also goes to
                // "agent".
                if (userType.equals("Normal") || userType.equals("New User")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("user");

                    // The chosen topic is recorded under "subscribe" in the "subscribed"
                    // preferences, so other code can tell which topic this device joined.
                    subscribe.putString("subscribe", "user");
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");

                    subscribe.putString("subscribe", "agent");
                }
                // Every verified user also joins "global", whatever the type.
                FirebaseMessaging.getInstance().subscribeToTopic("global");

                subscribe.commit();

                startActivity(new Intent(OTPActivity.this, HomeActivity.class));
                finish();

            } else {
                // Turned back on so the user can resubmit after correcting the code.
                submitButton.setClickable(true);
                AlertDialog.Builder dialog = new AlertDialog.Builder(OTPActivity.this);
                dialog.setTitle(result.getTitle());
                dialog.setMessage(result.getMessage());
                dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        otpField.setText("");
                        otpField.setFocusable(true);
                    }
                });
                dialog.create().show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            // Not cancelable, so the user cannot dismiss it and act on the screen while the
            // request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
