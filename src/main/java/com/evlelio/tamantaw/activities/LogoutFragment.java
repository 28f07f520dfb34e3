/*
 * Asks the user to confirm logging out and, on yes, calls the wallet logout service off the main
 * thread for the session's phone number. onCreateView builds the confirm dialog from a cash-in
 * confirm layout with its texts replaced, and the yes button starts LogoutTask. LogoutTask's
 * completion clears the stored login keys and opens LoginActivity. With no network the fragment
 * returns no view and shows no dialog.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlelio.tamantaw.R;

import api.WalletApi;
import app.wallet.core.model.UserSession;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.LoadingDialog;

public class LogoutFragment extends Fragment{
    View rootView;
    SharedPreferences preferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the network check but returned only on the online branch;
        // the offline branch returns null, so the fragment has no UI.
        rootView = inflater.inflate(R.layout.fragment_logout, container, false);
        if (ConnectionChecker.isNetworkAvailable(getActivity()) == false){
           return null;
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog_rounded);
            // Inflated with a null parent because this view goes into the dialog, not into the
            // fragment's container.
            View layout = inflater.inflate(R.layout.dialog_user_cash_in_confirm,null);
            builder.setView(layout);
            TextView dialog_title = layout.findViewById(R.id.txt_dialog_user_cashin_title);
            TextView dialog_message = layout.findViewById(R.id.txt_dialog_user_cashin_message);
            // The layout's cancel button is relabelled "No" and goes back to HomeActivity. Its OK
            // button becomes "Yes" and runs the logout.
            Button noButton = layout.findViewById(R.id.btn_user_cash_in_cancel);
            Button yesButton = layout.findViewById(R.id.btn_user_cash_in_ok);

            dialog_title.setText("Confirmation");
            dialog_message.setText("Are you sure you want to logout ?");
            noButton.setText("No");
            yesButton.setText("Yes");

            // The dialog is created before the listeners are attached so both click handlers can
            // dismiss this same final instance.
            final AlertDialog dialog = builder.create();
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                   new LogoutTask().execute();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                    dialog.dismiss();
                }
            });
            // Taps outside the dialog do not dismiss it; the two buttons are the way it closes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return rootView;
    }
    private class LogoutTask extends AsyncTask<Void, Void, UserSession> {
        /**
         * Created with the task, which happens on the yes click while the fragment is attached, so
         * getActivity() is available here.
         */
        LoadingDialog loader = new LoadingDialog(getActivity());
        @Override
        protected UserSession doInBackground(Void... params) {
            // Runs on a background thread; the phone number is read from the shared static
            // session.
            return WalletApi.logout(WalletApi.session.getPhoneNumber());
        }

        @Override
        protected void onPostExecute(UserSession result) {
            super.onPostExecute(result);
            loader.dismiss();
            // Only code "200" clears the keys and moves to login. Any other code, or no reply,
            // just dismisses the loader and leaves the user here.
            if ("200".equals(result.getCode())) {
                // Removing these four keys from the "user" preferences drops the saved login;
                // commit writes synchronously, so the keys are gone before LoginActivity starts.
                preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("phoneNumber");
                editor.remove("uniqueDeviceKey");
                editor.remove("pinNumber");
                editor.remove("userType");
                editor.commit();

                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // Shown on the UI thread before doInBackground runs; onPostExecute dismisses it
           // whatever the result code.
           loader.show();
        }
    }
}
