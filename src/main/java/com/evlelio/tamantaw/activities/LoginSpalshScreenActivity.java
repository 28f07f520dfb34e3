package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionUtil;

import lib.wallet.client.api.ApiService;
import lib.wallet.client.model.LoginResponse;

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

        if (!ConnectionUtil.isConnected(getApplicationContext()))
            return;
        new SplashCheckTask().execute();
    }


    private class SplashCheckTask extends AsyncTask<Void, Void, LoginResponse> {


        @Override
        protected LoginResponse doInBackground(Void... voids) {

            LoginResponse loginResponse = ApiService.checkLogin(phoneNumber);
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
        protected void onPostExecute(LoginResponse response) {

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
            finish();
        }

    }

}
