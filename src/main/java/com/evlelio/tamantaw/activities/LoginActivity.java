/*
 * Drives the phone-and-PIN sign-in screen. Text watchers copy the two fields into phone and pin,
 * and the login button runs LoginTask, which calls WalletApi.login on a background thread and
 * branches on the returned code string. A "200" saves the session into the "user" preferences,
 * subscribes to push topics by user type and opens HomeActivity; other codes open update,
 * PIN-verify, PIN-error or generic error dialogs. The PIN-error dialog can start ForgotPinTask. A
 * local broadcast receiver, registered in onResume and removed in onPause, reloads regId from the
 * "tamantaw" preferences whenever one of its broadcasts arrives.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;
import com.evlelio.tamantaw.util.PinDialogs;
import com.evlelio.tamantaw.util.PinVerifyDialogs;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import mm.technomation.mmtext.MMTextView;

public class LoginActivity extends BaseActivity {
    private EditText phoneField, pinField;
    private MaterialButton loginButton, registerButton;
    private MMTextView messengerText;
    private BroadcastReceiver receiver;

    /**
     * Set by the first back press and cleared by a posted runnable one second later; a second
     * press while it is true exits.
     */
    boolean exitPending = false;
    /**
     * Both stay null until the user edits the matching field, which is what the login button's
     * null check relies on.
     */
    String phone, pin;
    /**
     * regId is filled by loadRegId; both values are passed as they stand to WalletApi.login and to
     * the PIN dialogs.
     */
    String deviceKey, regId;
    private SharedPreferences preferences;

    /**
     * Reads "regId" from the private "tamantaw" preferences, giving null when nothing is stored;
     * the log then prints "null" through the string concatenation.
     */
    private void loadRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tamantaw", Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);
        Log.e("Reg Id >>>", "" + regId);
    }

    /**
     * Returns an ACTION_VIEW intent for url. A NameNotFoundException from the package lookup is
     * ignored, so the intent is still built when that package is not installed.
     */
    public Intent buildMessengerIntent(String url) {
        PackageManager pm = getPackageManager();
        Uri uri = Uri.parse(url);

        try {
            ApplicationInfo info = pm.getApplicationInfo("com.facebook.orca", 0 );
            if (info.enabled) {
                uri = Uri.parse(url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {}

        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Must run after setContentView and before onCreate attaches any listener, since every
     * listener uses these fields.
     */
    public void bindViews() {
        phoneField = (EditText) findViewById(R.id.edt_phone_num);
        pinField = (EditText) findViewById(R.id.edt_pin);
        loginButton = (MaterialButton) findViewById(R.id.btn_login);
        registerButton = (MaterialButton) findViewById(R.id.btn_register);
        messengerText = (MMTextView) findViewById(R.id.txt_messanger);
    }


    /**
     * Builds the dialog from profile_pin_alert_dialog with its PIN entry hidden. "Retry" only
     * closes it so the user can edit the PIN again, while "Forgot PIN" closes it and starts
     * ForgotPinTask for the current phone. LoginTask shows it for code "410".
     */
    public void showPinErrorDialog(Context con, String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(con, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(con);
        View pinAlert = inflater.inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(pinAlert);

        MMTextView tvPinAlertTitle = (MMTextView) pinAlert.findViewById(R.id.pin_alert_title);
        MMTextView tvPinAlertMessage = (MMTextView) pinAlert.findViewById(R.id.pin_alert_message);
        PinView etPinAlertFirst = (PinView) pinAlert.findViewById(R.id.firstPinView);
        etPinAlertFirst.setVisibility(View.GONE);
        Button btnPinAlertOk = (MaterialButton) pinAlert.findViewById(R.id.pin_alert_ok);
        Button btnPinAlertCancel = (MaterialButton) pinAlert.findViewById(R.id.pin_alert_cancel);

        tvPinAlertTitle.setMyanmarText(title);
        tvPinAlertMessage.setMyanmarText(message);
        btnPinAlertOk.setText("Retry");
        btnPinAlertCancel.setText("Forgot PIN");

        final AlertDialog dialog = builder.create();
        btnPinAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnPinAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ForgotPinTask().execute();
            }
        });
        // Outside touches leave the dialog open, so the user has to choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The first press only arms exitPending for 1000 ms. A second press inside that window runs
     * the default back handling and then finishAffinity, closing this activity and those below it
     * in the task. For example, presses 0.4 s apart exit, while presses 1.5 s apart find the flag
     * already cleared, so the second press just arms it again.
     */
    @Override
    public void onBackPressed() {
        if(exitPending){
            super.onBackPressed();
            finishAffinity();
        }else {
            exitPending = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();

        // One receiver serves all three registered actions. "pushNotification" first toasts its
        // "message" extra, and every action, "confirm" included, ends by reloading regId.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("registrationComplete")) {
                    loadRegId();
                }else if(intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
                loadRegId();
            }
        };

        // Initial read, so regId is set even if no registration broadcast arrives while the screen
        // is shown.
        loadRegId();

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field leaves an empty string rather than null, so the login
                // button's null check passes for an emptied field.
                phone = phoneField.getText().toString();
            }
        });

        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Make sure the phone number carries the "09" prefix before the PIN is typed
                String phone = phoneField.getText().toString();
                if (!phone.startsWith("09")) {
                    // This setText also fires the phone field's watcher, so phone picks up the
                    // prefixed value. Once the prefix is present, later PIN edits leave the field
                    // alone.
                    phoneField.setText("09" + phoneField.getText().toString());
                }
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Like phone, pin becomes an empty string when the field is cleared, not null.
                pin = pinField.getText().toString();

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only null is checked, so the alert appears just when a field has never been
                // edited. When the network check fails, this listener shows nothing.
                if( (phone == null) || (pin == null) ){
                    AlertDialogs.showCustomAlert(LoginActivity.this, "Incorrect Authentication !", "Please enter correct phone number and PIN informations.", "Ok");
                }else if (ConnectionChecker.isNetworkAvailable(LoginActivity.this)) {
                    new LoginTask().execute();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        messengerText.setMyanmarText(getResources().getString(R.string.pin_contact));
        messengerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact link through buildMessengerIntent.
                startActivity(new Intent(buildMessengerIntent("https://messenger.example/page")) );
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume, so broadcasts are handled only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so this activity is handed to
        // MyApplication.setSessionListener each time.
        MyApplication.setSessionListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("registrationComplete") );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification") );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("confirm"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls MyApplication.resetIdleTimer each time the screen leaves view.
        MyApplication.resetIdleTimer();
    }

    /**
     * The LoadingDialog is shown in onPreExecute and dismissed in onPostExecute on the main
     * thread, with the network call between them in doInBackground.
     */
    private class LoginTask extends AsyncTask<Void, Void, UserSession> {
        LoadingDialog progress = new LoadingDialog(LoginActivity.this);
        @Override
        protected UserSession doInBackground(Void... params) {
            // Reads phone and pin as they are when the task runs, together with deviceKey and the
            // regId loaded from preferences.
            UserSession response = WalletApi.login(phone, pin, deviceKey, regId);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);
            progress.dismiss();
            if(response.getCode().equals("200")) {
                // The phone number and device key come from WalletApi.session rather than from the
                // response, saved alongside the entered PIN and the response's user type and name.
                // LoginSplashActivity later reads phoneNumber and uniqueDeviceKey from this "user"
                // file, and commit writes synchronously before HomeActivity starts.
                preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("phoneNumber", WalletApi.session.getPhoneNumber());
                editor.putString("uniqueDeviceKey", WalletApi.session.getUniqueDeviceKey());
                editor.putString("pinNumber", pin);
                editor.putString("userType", response.getUserType());
                editor.putString("userName", response.getUserName());
                editor.commit();

                String userType = response.getUserType();
                SharedPreferences subscribePrefs = getApplicationContext().getSharedPreferences("subscribed", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = subscribePrefs.edit();
                // "Normal" or "New User" join topic "user" and "Agent" or "New Agent" join
                // "agent". Any other type joins no role topic and stores no "subscribe" entry, and
                // every user joins "global".
                if(userType.equals("Normal") || userType.equals("New User")){
                    FirebaseMessaging.getInstance().subscribeToTopic("user");
                    editor1.putString("subscribe", "user");
                } else if(userType.equals("Agent") || userType.equals("New Agent")){
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    editor1.putString("subscribe", "agent");
                }
                FirebaseMessaging.getInstance().subscribeToTopic("global");
                editor1.commit();

                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                // Clears the login screen and the activities below it, so back from HomeActivity
                // does not return here.
                finishAffinity();

            } else if(response.getCode().equals("3456")){
                // Code "3456" shows an update dialog carrying the response's store URL and a fixed
                // download link.
                AlertDialogs.showUpdateLinkDialog(LoginActivity.this, response.getTitle(), response.getMessage(), "Update Now", response.getAppStoreUrl(), "https://downloads.example/apps/update.apk");
            } else if(response.getCode().equals("434")) {
                // Code "434" hands the entered credentials and the response text to
                // PinVerifyDialogs.
                PinVerifyDialogs.showPinDialog(LoginActivity.this, phone, pin, deviceKey, regId, response.getTitle(), response.getMessage());
            } else if(response.getCode().equals("410")) {
                showPinErrorDialog(LoginActivity.this, response.getTitle(), response.getMessage());

            } else if (response.getCode().equals("500")){
                // "500" and any other code show the same error dialog, differing only in the
                // button label.
                AlertDialogs.showErrorDialog(LoginActivity.this, response.getTitle(), response.getMessage(), "OK", null );
            } else {
                AlertDialogs.showErrorDialog(LoginActivity.this, response.getTitle(), response.getMessage(), "Ok", null );
            }
        }
    }

    /**
     * Requests a PIN reset for the current phone. On "200" it opens the PIN update dialog with
     * phone, deviceKey and regId; any other code shows a PIN error dialog.
     */
    private class ForgotPinTask extends AsyncTask<Void,Void, UserSession> {
        LoadingDialog progress = new LoadingDialog(LoginActivity.this);

        @Override
        protected UserSession doInBackground(Void... voids) {
            UserSession response = WalletApi.forgotPin(phone);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);
            progress.dismiss();
            if (response.getCode().equals("200")) {
                PinDialogs.showPinUpdateDialog(LoginActivity.this, phone, deviceKey, regId, response.getTitle(), response.getMessage());
            } else {
                PinDialogs.showErrorPinDialog(LoginActivity.this, response.getTitle(), response.getMessage());
            }

        }
    }
}
