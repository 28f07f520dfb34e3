/*
 * Unlocks the app with a six-digit PIN. onCreate reads the stored phone number, device key, user
 * name and topic subscription from preferences, and setupPinListener starts PinVerifyTask once six
 * digits are entered. PinVerifyTask sends the PIN through WalletApi.login off the main thread. On
 * code 200 it saves the session values, moves the messaging topic to match the returned user type
 * and opens HomeActivity; other codes open one of several dialogs, one of which leads to
 * ForgotPinTask. The broadcast receiver is registered in onResume and unregistered in onPause, and
 * it reloads regId whenever it fires.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.MyApplication;
import com.evlelio.tamantaw.util.PinDialogs2;
import com.evlelio.tamantaw.util.PinLoginDialogs;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Date;

import mm.technomation.mmtext.MMTextView;

public class PinActivity extends BaseActivity {

    MMTextView promptText,contactText;
    int notificationId;
    String regId;
    SharedPreferences userPrefs,subscribedPrefs;
    String phoneNumber, uniqueDeviceKey,userType,pinNumber,userName,subscribeType;


    private android.content.BroadcastReceiver registrationReceiver;

    private PassCodeView pinLockView;
    /**
     * True from the moment six digits arrive until the verify task responds or the attempt is
     * dropped, so text changes while a request is in flight never start a second request.
     */
    private boolean pinBusy;
    /**
     * Set each time a login response arrives; null until the first response, which lets the first
     * attempt skip the two-second wait.
     */
    private Date lastAttemptTime;

    /**
     * Handed from the listener to PinVerifyTask, stored as pinNumber after a successful login, and
     * passed to the dialog shown for code 434.
     */
    String enteredPin = "";
    private void setupPinListener() {
        pinLockView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String pin) {
                // Only a full six-digit entry triggers anything; shorter strings are just typing
                // in progress.
                if (pin.length() == 6) {
                    if (pinBusy) return;
                    pinBusy = true;

                    // Cancels input events already queued on the view, so taps after the sixth
                    // digit do not act on this entry.
                    pinLockView.cancelPendingInputEvents();
                    // attempts within two seconds of the last response are ignored
                    if(lastAttemptTime!=null) {
                        // Example: a response at t=1000 ms gives expireTime 3000 ms; an entry at
                        // 2500 ms is cleared without a request and pinBusy is released, while one
                        // at 3500 ms is verified.
                        Date expireTime = new Date(lastAttemptTime.getTime() + 2000);
                        if (new Date().after(expireTime)) {
                            enteredPin = pin;
                            new PinVerifyTask().execute();
                        } else {
                            pinBusy = false;
                        }
                        // Cleared on both branches: an accepted PIN is already copied to
                        // enteredPin, and a dropped one must be typed again.
                        pinLockView.reset();
                    }else{
                        // First attempt: no earlier response exists, so the PIN goes straight to
                        // verification and the view is cleared later in onPostExecute.
                        enteredPin = pin;
                        new PinVerifyTask().execute();
                    }
                }
            }
        });
    }

    /**
     * Reads the push registration id saved under regId in the tamantaw preferences, or null if
     * none was saved; called at start-up and on every broadcast so the dialogs below get the
     * current value.
     */
    private void loadRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tamantaw", MODE_PRIVATE);
        regId = pref.getString("regId", null);
    }

    /**
     * Builds an ACTION_VIEW intent for url; a missing package only raises NameNotFoundException,
     * which is ignored, so an intent is returned either way.
     */
    public Intent createViewIntent(String url){
        Intent intent;
        PackageManager pm = getPackageManager();

        Uri uri = Uri.parse(url);

        try {
            ApplicationInfo ai = pm.getApplicationInfo( "com.facebook.orca", 0);
            if(ai.enabled){
                uri = Uri.parse(url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {}

        intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Reuses the PIN alert layout with its PIN field hidden. Retry only closes the dialog so the
     * user can type again, and Forgot PIN closes it and starts ForgotPinTask.
     */
    public void showErrorDialog(Context ctx, String title, String message) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(ctx, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.profile_pin_alert_dialog, null);
        alert_box.setView(view);
        MMTextView tvTitle = (MMTextView) view.findViewById(R.id.pin_alert_title);
        MMTextView tvMessage = (MMTextView) view.findViewById(R.id.pin_alert_message);
        PinView firstPinView = (PinView) view.findViewById(R.id.firstPinView);
        MaterialButton retry = (MaterialButton) view.findViewById(R.id.pin_alert_ok);
        MaterialButton forgotPin = (MaterialButton) view.findViewById(R.id.pin_alert_cancel);

        firstPinView.setVisibility(View.GONE);

        tvTitle.setMyanmarText(title);
        tvMessage.setMyanmarText(message);

        retry.setText("Retry");
        forgotPin.setText("Forgot PIN");



        // Created before the listeners are attached so both click handlers can dismiss this same
        // instance.
        AlertDialog alert1 = alert_box.create();

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert1.dismiss();
            }
        });

        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert1.dismiss();
                new ForgotPinTask().execute();
            }
        });

        // Only the two buttons close the dialog; touching outside it does nothing.
        alert1.setCanceledOnTouchOutside(false);
        alert1.show();
    }

    /**
     * Runs the login call on a background thread and handles the response on the main thread,
     * where it may touch views and start activities.
     */
    private class PinVerifyTask extends AsyncTask<Void, Void, UserSession> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserSession doInBackground(Void... voids) {
            // Uses the phone number and device key read in onCreate and the PIN captured by the
            // listener; the last argument is passed as null.
            return WalletApi.login(phoneNumber,enteredPin,uniqueDeviceKey,null);
        }

        @Override
        protected void onPostExecute(UserSession result) {
            // Clears the entry, releases pinBusy and stamps lastAttemptTime before any branching,
            // so every response, success or error, opens the two-second window.
            pinLockView.reset();
            pinBusy = false;
            lastAttemptTime = new Date();
            super.onPostExecute(result);
            if (result.getCode().equals("200")) {
                String userType = result.getUserType();
                SharedPreferences.Editor subscribeEditor = subscribedPrefs.edit();
                SharedPreferences.Editor editor = userPrefs.edit();
                // These values are what onCreate reads back from the user preferences on the next
                // launch.
                editor.putString("pinNumber", enteredPin); // Storing string

                editor.putString("phoneNumber", phoneNumber); // Storing string
                editor.putString("userType", userType); // Storing string
                editor.putString("userName",userName);
                // Because && binds tighter than ||, this reads as two pairs. Example: Normal or
                // New User while subscribed to agent moves the device to the user topic; Agent or
                // New Agent while subscribed to user moves it to agent. Any other combination,
                // including a null subscribeType, leaves the subscription and the stored value
                // unchanged.
                if(userType.equals("Normal") && "agent".equals(subscribeType) || userType.equalsIgnoreCase("New User") && "agent".equals(subscribeType)){
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("agent");
                    FirebaseMessaging.getInstance().subscribeToTopic("user");
                    subscribeEditor.putString("subscribe", "user");
                }
                else if (userType.equals("Agent") && "user".equals(subscribeType) || userType.equalsIgnoreCase("New Agent") && "user".equals(subscribeType)){
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("user");
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    subscribeEditor.putString("subscribe", "agent");
                }
                // commit writes synchronously, so both preference files are saved before the next
                // screen starts.
                editor.commit(); // commit changes
                subscribeEditor.commit();

                Intent intent = new Intent(PinActivity.this, HomeActivity.class);
                intent.putExtra("showAnnouncement", true);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from Home does not return here.
                finishAffinity();
            } else if(result.getCode().equals("3456")) {
                AlertDialogs.showUpdateLinkDialog(PinActivity.this, result.getTitle(), result.getMessage(),
                        "Update Now", result.getAppStoreUrl(),"https://updates.example/pub/apps/mobile-topup.apk");
            } else if(result.getCode().equals("434")){
                PinLoginDialogs.showPinDialog(PinActivity.this, phoneNumber, enteredPin, uniqueDeviceKey, regId, result.getTitle(), result.getMessage(),userName,subscribeType);
            } else if(result.getCode().equals("410")){
                showErrorDialog(PinActivity.this, result.getTitle(), result.getMessage());
            } else {
                AlertDialogs.showErrorDialog(PinActivity.this, result.getTitle(), result.getMessage(),
                        "OK",null);
            }
        }
    }

    /**
     * Asks WalletApi for a PIN reset for the stored phone number; code 200 opens the update-PIN
     * dialog with the session values, any other code an error dialog.
     */
    private class ForgotPinTask extends AsyncTask<Void, Void, UserSession> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserSession doInBackground(Void... voids) {
            return WalletApi.forgotPin(phoneNumber);
        }

        @Override
        protected void onPostExecute(UserSession result) {
            super.onPostExecute(result);
            if (result.getCode().equals("200")) {
                PinDialogs2.showUpdatePinDialog(PinActivity.this, phoneNumber, uniqueDeviceKey, regId, result.getTitle(),result.getMessage(),userName,subscribeType);
            } else {
                PinDialogs2.showErrorDialog(PinActivity.this, result.getTitle(), result.getMessage());
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, also closes every activity in the task, so the app
        // exits instead of leaving a screen behind the PIN lock.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_pin);

        contactText = (MMTextView) findViewById(R.id.txt_contact);
        contactText.setMyanmarText(getResources().getString(R.string.pin_contact));
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(createViewIntent("https://m.me/100000000000000")));
            }
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // notificationId is read only when the notiFromBack extra is present; otherwise it
            // stays 0.
            if (bundle.getString("notiFromBack")!= null) {
                notificationId= bundle.getInt("notification_id");
            }
        }

        // One receiver serves all three actions registered in onResume; registrationComplete
        // reloads regId, and every broadcast reloads it again at the end.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    loadRegId();
                } else if (intent.getAction().equals(notificationId)) {
                    Intent i =new Intent(PinActivity.this, NotificationActivity.class);
                    startActivity(i);
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
                loadRegId();

            }
        };
        // Loaded now so regId is set even if no registration broadcast arrives while this screen
        // is open.
        loadRegId();

        userPrefs = getSharedPreferences("user", MODE_PRIVATE);
        // Empty-string defaults mean a missing value reaches the login call as an empty string,
        // not null.
        phoneNumber = userPrefs.getString("phoneNumber", "");
        uniqueDeviceKey = userPrefs.getString("uniqueDeviceKey", "");
        userType = userPrefs.getString("userType", "");
        pinNumber = userPrefs.getString("pinNumber", "");
        userName = userPrefs.getString("userName", "");

        subscribedPrefs = getApplicationContext().getSharedPreferences("subscribed", MODE_PRIVATE);
        // Null when no topic was ever stored; the topic switch in PinVerifyTask then matches
        // neither branch.
        subscribeType = subscribedPrefs.getString("subscribe", null);

        pinLockView = (PassCodeView) findViewById(R.id.pin_lock_view);
        promptText = (MMTextView) findViewById(R.id.promptview);

        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "fonts/samsungmyanmar.ttf");
        pinLockView.setTypeFace(myFont);
        pinLockView.setKeyTextColor(getResources().getColor(R.color.custom_color4));
        pinLockView.setEmptyDrawable(R.drawable.empty_dot);
        pinLockView.setFilledDrawable(R.drawable.filled_dot);
        promptText.setTypeface(myFont);
        // Attached last, after the view has its font and drawables.
        setupPinListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Matches the registrations in onResume, so the receiver is only active while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with MyApplication each time it returns to the foreground.
        MyApplication.setSessionListener(this);
        // The same receiver is registered under three filters; the single unregister call in
        // onPause removes it from all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("pushNotification"));

        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("confirm"));

    }
}
