/*
 * Collects a new user's name, phone number and PIN, checks them when the sign-up button is
 * pressed, and registers the account off the main thread. onCreate binds the views through
 * initViews; the terms checkbox handler stores termsChecked and sets the button's look. The
 * sign-up click copies the trimmed inputs into the userName, phone and pin fields and then starts
 * RegisterTask, which reads those same fields, so they must be set before execute. A "200"
 * response hands phone and PIN to the PIN verification dialog, and any other code opens an error
 * dialog.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;
import com.evlelio.tamantaw.util.PinVerifyDialogs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.WalletApi;
import app.wallet.core.model.UserSession;
import mm.technomation.mmtext.MMTextView;

public class RegisterActivity extends BaseActivity {

    private MMTextView termsText;
    private MaterialButton signUpButton;
    private EditText userNameInput, phoneInput, pinInput, rePinInput;
    private TextInputLayout userNameLayout, phoneLayout, pinLayout, rePinLayout;
    /**
     * Starts false, so sign-up sends nothing until the checkbox handler has run with the box
     * ticked.
     */
    private boolean termsChecked;
    /**
     * Written by the sign-up click and read later by RegisterTask, both in doInBackground and in
     * onPostExecute.
     */
    String userName, phone, pin;
    /**
     * Used with find(), so one listed symbol anywhere in the name is enough to match.
     */
    Pattern specialCharPattern = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");
    /**
     * Anchored and needs at least one character: only letters, digits, underscore and space pass,
     * so an empty name fails it.
     */
    Pattern validNamePattern = Pattern.compile("^[a-zA-Z_0-9 ]+$");

    public void initViews() {
        userNameInput = (EditText) findViewById(R.id.edt_user_name);
        phoneInput = (EditText) findViewById(R.id.edt_phone_num);
        pinInput = (EditText) findViewById(R.id.edt_pin_num);
        rePinInput = (EditText) findViewById(R.id.edt_pin_num2);
        userNameLayout = (TextInputLayout) findViewById(R.id.text_input_layout_user_name);
        phoneLayout = (TextInputLayout) findViewById(R.id.text_input_layout_phone_number);
        pinLayout = (TextInputLayout) findViewById(R.id.text_input_layout_pin_number);
        rePinLayout = (TextInputLayout) findViewById(R.id.text_input_layout_re_pin_number);
        termsText = (MMTextView) findViewById(R.id.txt_terms_and_conditation);
        signUpButton = (MaterialButton) findViewById(R.id.btn_signup);
    }

    /**
     * Handler for the terms checkbox; it casts the clicked view to CheckBox. Besides storing the
     * state, it turns clicks on the sign-up button on or off and swaps its colour, so the button
     * looks and acts off while the terms are unticked.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        termsChecked = ((CheckBox) view).isChecked();

        if(termsChecked) {
            signUpButton.setClickable(true);
            signUpButton.setBackgroundColor(getResources().getColor(R.color.custom_color4));
        } else {
            signUpButton.setClickable(false);
            signUpButton.setBackgroundColor(getResources().getColor(R.color.custom_color1));
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        initViews();

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wallet.example/wallet-app/pub/rules"));
                startActivity(browserIntent);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = userNameInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                pin = pinInput.getText().toString().trim();
                String rePin = rePinInput.getText().toString().trim();
                boolean check = true;
                // Clears every field's error first so messages from an earlier attempt don't
                // linger once the input is corrected.
                userNameLayout.setError(null);
                phoneLayout.setError(null);
                pinLayout.setError(null);
                rePinLayout.setError(null);

                Matcher specialCharMatcher = specialCharPattern.matcher(userName);
                Matcher validNameMatcher = validNamePattern.matcher(userName);
                // The name checks run in order and each calls setError on the same layout, so when
                // several fail the last message wins. For example, "ab!" has length 3 and first
                // gets the minimum-length message, then fails validNamePattern, which replaces it
                // with the special-characters message.
                if (userName.equals("")) {
                    userNameLayout.setError("* 'User name' is required.");
                    check = false;
                }
                if (userName.length() < 4){
                    userNameLayout.setError("* 'User name' should be minimum of 3 characters.");
                    check = false;
                }
                if (userName.length() > 3){
                    if(specialCharMatcher.find()) {
                        userNameLayout.setError("* 'User name' should not contains special characters.");
                        check = false;
                    }
                }

                if (!validNameMatcher.find()) {
                    userNameLayout.setError("* 'User name' should not contains special characters.");
                    check = false;
                }

                if (phone.equals("")) {
                    phoneLayout.setError("* Phone number is required.");
                    check = false;
                }

                // Accepts 9 to 11 characters after trimming; a phone of 8 or 12 characters flags
                // the field.
                if((!phone.equals(null) && phone.length() < 9) || phone.length() > 11){
                    phoneLayout.setError("* Invalid phone number.");
                    check = false;
                }

                if (pin.equals("")) {
                    pinLayout.setError("* Please enter PIN number.");
                    check = false;
                }
                // Only the length is tested here. An empty PIN first gets the "enter PIN" message,
                // and this check then replaces it.
                if (pin.length() != 6) {
                    pinLayout.setError("* PIN number must be 6 digits.");
                    check = false;
                }

                if (rePin.equals("")) {
                    rePinLayout.setError("* Please enter PIN number.");
                    check = false;
                }
                if (rePin.length() != 6) {
                    rePinLayout.setError("* PIN number must be 6 digits.");
                    check = false;
                }


                // The mismatch is only reported when both PINs already have six characters, so a
                // short re-entered PIN shows the length message rather than a mismatch.
                if(pin.length() == 6 && rePin.length() == 6 && !pin.equals(rePin)){
                    rePinLayout.setError("* PIN numbers do not match.");
                    check = false;
                }

                // Submitting needs both a clean validation pass and a ticked terms box; when
                // either fails, only the field errors are shown.
                if (check && termsChecked) {
                    // When ConnectionChecker reports no network, the click ends here without a
                    // request.
                    if(!ConnectionChecker.isNetworkAvailable(RegisterActivity.this))
                        return;

                    new RegisterTask().execute();
                }
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with MyApplication each time it returns to the foreground.
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.resetIdleTimer();
    }




    /**
     * Runs the register call on a background thread behind a loading dialog: onPreExecute shows
     * the dialog, doInBackground calls WalletApi.register, and onPostExecute dismisses it and
     * branches on the response code.
     */
    private class RegisterTask extends AsyncTask<Void, Void, UserSession>{
        LoadingDialog progressHelper;

        public RegisterTask(){
            super();
            // The dialog is built with this activity as its context, so it is shown on this
            // screen.
            progressHelper = new LoadingDialog(RegisterActivity.this);
        }


        @Override
        protected UserSession doInBackground(Void... voids) {

            return  WalletApi.register(userName, phone, pin);
        }

        @Override
        protected void onPostExecute(UserSession response)
        {
            super.onPostExecute(response);
            progressHelper.dismiss();

            // Only the exact code "200" counts as success; the server's title and message are
            // passed to whichever dialog is shown.
            if (response.getCode().equals("200")) {
                // The phone and PIN just registered are handed on to the verification dialog.
                PinVerifyDialogs.showPinDialog(RegisterActivity.this, phone, pin, null, null, response.getTitle(), response.getMessage());

            }else {
                AlertDialogs.showErrorDialog(RegisterActivity.this, response.getTitle(), response.getMessage(), "register", null);

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHelper.show();
        }
    }
}
