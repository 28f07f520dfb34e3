/*
 * Checks the old, new and confirmed PINs typed into three fields and, when all checks pass, sends
 * the change to the server on a background task. The click listener copies the fields into oldPin,
 * newPin and confirmPin, which ChangePinTask reads later in doInBackground. A loading dialog
 * covers the request, and a result or error dialog then reports the server's reply.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.LoadingDialog;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;

public class ChangePinFragment extends Fragment {
    private TextInputLayout oldPinLayout, newPinLayout, confirmPinLayout;
    String oldPin, newPin, confirmPin;
    private MaterialButton changePinButton;
    private TextInputEditText oldPinField, newPinField, confirmPinField;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_pin, container, false);
        oldPinField = v.findViewById(R.id.edt_old_pin);
        newPinField = v.findViewById(R.id.edt_new_pin);
        confirmPinField =  v.findViewById(R.id.edt_re_new_pin);
        oldPinLayout = v.findViewById(R.id.text_input_layut_old_pin);
        newPinLayout = v.findViewById(R.id.text_input_layout_new_pin);
        confirmPinLayout =  v.findViewById(R.id.text_input_layout_re_new_pin);
        changePinButton = v.findViewById(R.id.btn_changepin);
        changePinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean validated = true;
                        oldPin = oldPinField.getText().toString();
                        newPin = newPinField.getText().toString();
                        confirmPin = confirmPinField.getText().toString();
                        // Errors from an earlier attempt are cleared first, so only the current
                        // problems are shown.
                        oldPinLayout.setError( null );
                        newPinLayout.setError( null );
                        confirmPinLayout.setError( null );
                        // Each field is checked on its own rather than stopping at the first
                        // failure, so every short field shows its own error; a length of 0 is
                        // already covered by the under-6 test.
                        if (oldPin.length() == 0 || oldPin.length() < 6) {
                            oldPinLayout.setError("*PIN number must be 6 digits.");
                            validated = false;
                        }
                        if (newPin.length() == 0 || newPin.length() < 6) {
                            newPinLayout.setError("*PIN number must be 6 digits.");
                            validated = false;
                        }
                        if (confirmPin.length() == 0 || confirmPin.length() < 6) {
                            confirmPinLayout.setError("*PIN number must be 6 digits.");
                            validated =  false;
                        }
                        // The match check runs only when both are exactly 6 characters: "123456"
                        // against "123457" flags the confirm field, while a 5-character confirm
                        // has already received the length error.
                        if(newPin.length() == 6 && confirmPin.length() == 6) {
                            if(!newPin.equals(confirmPin)){
                                confirmPinLayout.setError("*PIN number do not match.");
                                validated =  false;
                            }
                        }
                        // A single failed check leaves validated false, and nothing is sent.
                        if(validated){
                            ChangePinTask changePinTask = new ChangePinTask();
                            changePinTask.execute();
                        }
                    }
                }
        );
        return v;
    }
    private class ChangePinTask extends AsyncTask<Void, Void, ActionResponse> {
        /**
         * The dialog is built when the task object is created, using the fragment's context at
         * that moment.
         */
        LoadingDialog loader = new LoadingDialog(getContext());
        @Override
        protected ActionResponse doInBackground(Void... voids) {
            // Sends the old and new PIN with the session's user id and device key; confirmPin is
            // used only for the local check.
            ActionResponse response = WalletApi.changePin(WalletApi.session.getUserId(), oldPin, newPin, WalletApi.session.getUniqueDeviceKey());
            return response;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog stays up for the whole
            // request.
            loader.show();
        }
        @Override
        protected void onPostExecute(ActionResponse response) {
            super.onPostExecute(response);
            loader.dismiss();
            // Success is the string code "200"; any other code goes to the error dialog, and both
            // dialogs are tagged "changePin".
            if(response.getCode().equals("200")) { //Success
                AlertDialogs.showNavigationResultDialog(getContext(),response.getTitle(),response.getMessage(),"changePin");
            }
            else { //Error
                AlertDialogs.showErrorDialog(getContext(),response.getTitle(),response.getMessage(),"changePin",null);
            }
        }
    }
}
