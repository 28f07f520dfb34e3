/*
 * Chooses where a launch goes by passing the phone number saved in the "user" preferences to
 * WalletApi.checkPinTimer, then finishes itself. CheckUserTask makes the call on a background
 * thread and waits one second. onPostExecute maps "200" to HomeActivity, "404" to PinActivity,
 * "511" to LoginActivity and a null response to ExceptionActivity.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evlelio.tamantaw.R;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

public class LoginSplashActivity extends androidx.appcompat.app.AppCompatActivity {
    SharedPreferences prefs;
    String phoneNumber, uniqueDeviceKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_splash);

        prefs = getSharedPreferences("user", MODE_PRIVATE);
        // Both default to "" before any login has been saved, so on a first launch the check runs
        // with an empty phone number.
        phoneNumber = prefs.getString("phoneNumber", "");
        uniqueDeviceKey = prefs.getString("uniqueDeviceKey", "");

        new CheckUserTask().execute();
    }

    private class CheckUserTask extends AsyncTask<Void, Void, ActionResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ActionResponse doInBackground(Void... params) {
            ActionResponse response = WalletApi.checkPinTimer(phoneNumber);
            try {
                // The sleep comes after the call, so the splash stays up for the network time plus
                // one second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the response is still returned.
                Thread.interrupted();
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            // A non-null response with any other code opens no screen, but finish() below still
            // runs.
            if(response != null){
                if(response.getCode().equals("200")){
                    Intent intent = new Intent(LoginSplashActivity.this, HomeActivity.class);
                    // HomeActivity receives the saved device key and is asked to show its
                    // announcement.
                    intent.putExtra("uniquedevicekey", uniqueDeviceKey);
                    intent.putExtra("showAnnouncement", true);
                    startActivity(intent);
                } else if (response.getCode().equals("404")){
                    startActivity(new Intent(LoginSplashActivity.this, PinActivity.class));
                } else if (response.getCode().equals("511")) {
                    startActivity(new Intent(LoginSplashActivity.this, LoginActivity.class));
                }

            }else {
                startActivity(new Intent(LoginSplashActivity.this, ExceptionActivity.class));
            }
            finish();
        }
    }

}
