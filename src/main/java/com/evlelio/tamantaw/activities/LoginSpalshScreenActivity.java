/*
 * Decides where the app starts. It reads the saved phone number and device key, asks
 * WalletApi.checkPinTimer about that phone number on a background thread, and routes by the
 * returned code. A 200 code opens HomeActivity with the device key, 404 opens PinActivity and 511
 * opens LoginActivity, and the splash then finishes. The values come from the "user" preferences
 * that OTPActivity writes after a successful OTP check; until then they default to empty strings.
 */
package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

public class LoginSpalshScreenActivity extends AppCompatActivity {

    SharedPreferences prefs;
    String phoneNumber;
    String uniqueDeviceKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_spalsh_screen);

        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        phoneNumber = prefs.getString("phoneNumber", "");
        uniqueDeviceKey = prefs.getString("uniqueDeviceKey", "");

        // With no network the task is never started, so the splash screen stays on screen.
        if (!ConnectionChecker.isNetworkAvailable(getApplicationContext()))
            return;
        new SplashCheckTask().execute();
    }


    private class SplashCheckTask extends AsyncTask<Void, Void, ActionResponse> {


        @Override
        protected ActionResponse doInBackground(Void... voids) {

            ActionResponse loginResponse = WalletApi.checkPinTimer(phoneNumber);
            // The loop runs once, adding a one-second pause after the server call so the splash is
            // seen before routing.
            for (int i = 0; i < 1; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // We were cancelled; stop sleeping!
                    Thread.interrupted();
                }
            }

            return loginResponse;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(ActionResponse response) {

            if (response.getCode().equals("200")){
                // Already logged in: go to HomeActivity
                Intent intent = new Intent(LoginSpalshScreenActivity.this, HomeActivity.class);
                intent.putExtra("uniquedevicekey", uniqueDeviceKey);
                startActivity(intent);
            } else if (response.getCode().equals("404")) {
                // Go to PinActivity
                startActivity(new Intent(LoginSpalshScreenActivity.this,PinActivity.class));
            } else if (response.getCode().equals("511")){
                // Go to LoginActivity
                startActivity(new Intent(LoginSpalshScreenActivity.this, LoginActivity.class));
            }
            // A code other than the three above starts nothing, but the splash still closes.
            finish();
        }

    }

}
