/*
 * Shows the signed-in user's profile for editing, prefilled from the static WalletApi session, and
 * hands validated changes to AuthDialogs.showPinConfirmDialog. For agent user types it chains two
 * background loads: DivisionLoadTask fetches regions, fills the division dropdown and a
 * name-to-code map, then starts TownshipLoadTask for the chosen division's code. The tasks, the
 * dropdown listeners and the save handler share divisionName, townshipName and the name lists. The
 * "-- Not Selected --" placeholder marks no choice and is sent as an empty string.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evlelio.tamantaw.R;

import api.WalletApi;
import app.wallet.core.model.Region;
import com.evlelio.tamantaw.util.AuthDialogs;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.NewlineLimitFilter;

public class ProfileFragment extends Fragment {
    View rootView;
    LoadingDialog loader;
    String userName;
    String phoneNumber;
    String divisionName;
    String divisionCode;
    String townshipName;
    String verifyType;
    String address;
    private EditText userNameEdit, phoneEdit , addressEdit;
    private TextInputLayout userNameLayout,phoneLayout,addressLayout,divisionLayout,townshipLayout;
    private AutoCompleteTextView divisionDropdown, townshipDropdown;
    private RadioGroup verifyGroup;
    private MaterialButton saveButton;
    private MaterialRadioButton otpRadio,adminRadio;
    /**
     * Used with find(), so one listed character anywhere in the name is enough to match; '_' is in
     * this set even though validNamePattern accepts it.
     */
    Pattern specialCharPattern = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");
    /**
     * Anchored at both ends, so every character of the name must be a letter, digit, underscore or
     * space; an empty string does not match.
     */
    Pattern validNamePattern = Pattern.compile( "^[a-zA-Z_0-9 ]+$");
    /**
     * Backs the division adapter; rebuilt on each DivisionLoadTask result with the placeholder
     * always first.
     */
    private List<String> divisionNames = new ArrayList<>();
    /**
     * Backs the township adapter; cleared and refilled by each TownshipLoadTask result.
     */
    private List<String> townshipNames = new ArrayList<>();
    /**
     * Maps each division's English name to its code, with the placeholder mapped to "", so a
     * lookup by the displayed name gives the code to send to the township fetch.
     */
    private HashMap<String, String> divisionCodes = new HashMap<>();

    public void bindViews() {
        userNameLayout = rootView.findViewById(R.id.text_profile_user_name);
        phoneLayout = rootView.findViewById(R.id.text_profile_phone_number);
        divisionLayout = rootView.findViewById(R.id.customerSpinnerDivision);
        townshipLayout = rootView.findViewById(R.id.customerSpinnerTownship);
        addressLayout = rootView.findViewById(R.id.text_profile_address);

        userNameEdit = rootView.findViewById(R.id.edt_profile_user_name);
        phoneEdit = rootView.findViewById(R.id.edt_profile_phone_num);
        divisionDropdown = rootView.findViewById(R.id.edt_profile_division);
        townshipDropdown = rootView.findViewById(R.id.edt_profile_township);
        addressEdit = rootView.findViewById(R.id.edt_profile_address);
        addressEdit.setFilters(new InputFilter[]{new NewlineLimitFilter(3)});

        verifyGroup = rootView.findViewById(R.id.rdg_verify_type);
        otpRadio = rootView.findViewById(R.id.radioBtnOTP);
        adminRadio = rootView.findViewById(R.id.radioBtnAdmin);

        saveButton = rootView.findViewById(R.id.btn_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        loader = new LoadingDialog(getActivity());
        bindViews();
        userNameEdit.setText(WalletApi.session.getUserName());
        phoneEdit.setText(WalletApi.session.getPhoneNumber());
        String userType = WalletApi.session.getUserType();
        // Only "agent" or "new agent" (case ignored) load divisions and show the township and
        // address fields. The loader shown here is dismissed by the township task, or by the
        // division task when the session has no division or the list comes back empty.
        if (userType.equalsIgnoreCase("agent") || userType.equalsIgnoreCase("new agent")){
            loader.show();
            new DivisionLoadTask().execute();
            townshipLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            // getAddress() is called without a null check, so for agents the session must hold a
            // non-null address.
            if (WalletApi.session.getAddress().length() > 0) {
                addressEdit.setText(WalletApi.session.getAddress());
            }
        }
        //select radio button (admin or otp)
        if (WalletApi.session.getVerifyType().equalsIgnoreCase("OTP")) {
            otpRadio.setChecked(true);
        } else {
            // Any verify type other than OTP, in any case and including an empty one, checks the
            // admin button, so one radio is always checked when the view opens.
            adminRadio.setChecked(true);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = userNameEdit.getText().toString().trim();
                phoneNumber = phoneEdit.getText().toString().trim();

               // Every check below runs even after one fails; a later failing check overwrites the
               // layout's error text, and isValidated only ever goes from true to false.
               boolean isValidated = true;

                userNameLayout.setError(null);
                phoneLayout.setError(null);

                Matcher hasSpecial = specialCharPattern.matcher(userName);
                Matcher hasValidChar = validNamePattern.matcher( userName );

                //get verify type
                if (otpRadio.isChecked()) {
                    verifyType = otpRadio.getText().toString();
                } else if (adminRadio.isChecked()){
                    verifyType = adminRadio.getText().toString();
                } else {
                    // Only reached if neither radio is checked; the session's verify type is then
                    // sent unchanged.
                    verifyType = WalletApi.session.getVerifyType();
                }

                //validate flow starts
                if (userName.equals("")) {
                    userNameLayout.setError("* 'User name' is required.");
                    isValidated = false;
                }
                // Any name shorter than 4 characters fails here; e.g. "Bob" (3 characters) gets
                // this message and blocks saving.
                if (userName.length() < 4 ){
                    userNameLayout.setError("* 'User name' should be minimum of 3 characters.");
                    isValidated = false;
                }
                // Example: "John-K" (6 characters) finds '-' and is rejected, and "Ko_Ko" is
                // rejected for its '_'; names of 3 or fewer characters skip this check because the
                // length check above has already failed them.
                if (userName.length() > 3){
                    if (hasSpecial.find()) {
                        userNameLayout.setError("* 'User name' should not contains special characters.");
                        isValidated = false;
                    }
                }
                // Catches characters in neither pattern, e.g. "Zaw.Min" fails because '.' is
                // outside the allowed class, while "Zaw Min" passes.
                if (!hasValidChar.find()){
                    userNameLayout.setError("* 'User name' should not contains special characters.");
                    isValidated = false;
                }


                if (phoneNumber.equals("")) {
                    phoneLayout.setError("* Phone number is required.");
                    isValidated = false;
                }
                // The trimmed number must be 9 to 11 characters long; e.g. "0912345" (7) fails,
                // and an empty number fails both this check and the one above.
                if (phoneNumber.equals(null) || phoneNumber.length() < 9 || phoneNumber.length() > 11) {
                   phoneLayout.setError("* Invalid phone number.");
                   isValidated = false;
                }


                if (isValidated) {
                    // An unchanged phone number is passed to the PIN dialog as an empty string, so
                    // only an edited number is passed on.
                    if (WalletApi.session.getPhoneNumber().equals(phoneNumber)){
                       phoneNumber = "";
                    }
                    // A division never picked (null) and the placeholder both become "".
                    if (divisionName == null || divisionName.equalsIgnoreCase("-- Not Selected --")) {
                            divisionName = "";
                        }
                        if (townshipName == null || townshipName.equalsIgnoreCase("-- Not Selected --")) {
                            townshipName = "";
                        }
                        // Radio text "OTP" in any case becomes "otp" and "admins" in any case
                        // becomes "admins"; any other text is passed on unchanged.
                        if (!verifyType.equalsIgnoreCase("otp")) {
                            if (verifyType.equalsIgnoreCase("admins")) {
                                verifyType = "admins";
                            }
                        } else {
                            verifyType ="otp";
                    }
                        //chk address
                    address = addressEdit.getText().toString();
                    if (address.equals(null) || address.equals("")){
                        address ="";
                    }

                        // Every collected value goes to the PIN confirmation dialog; this handler
                        // itself saves nothing.
                        AuthDialogs.showPinConfirmDialog(getActivity(), phoneNumber, userName, divisionName, townshipName,verifyType,address);
                    }
                    //validate flow ends


            }
        });


        return rootView;
    }

    /**
     * Fetches the townships for one division code and fills the township dropdown.
     * DivisionLoadTask starts it both for the session's division and on each division pick.
     */
    public class TownshipLoadTask extends AsyncTask<String, Void, List<Region>> {
       String divisionCode = null;
        @Override
        protected List<Region> doInBackground(String... params) {
            // Kept so onPostExecute can compare it with the code of the session's division.
            this.divisionCode =  params[0];
            return WalletApi.getTownships(params[0]);
        }
        @Override
        protected void onPostExecute(List<Region> result) {
            super.onPostExecute(result);
            // Dismisses the loader from onCreateView, even when the township list comes back
            // empty.
            loader.dismiss();
            townshipNames.clear();
            // An empty result leaves townshipNames cleared and attaches no new adapter.
            if (result.size() > 0) {
                townshipNames.add("-- Not Selected --");
                for (Region item : result) {
                    townshipNames.add(item.getNameEn());
                }
                //pre set data for township
                String divisionStr = divisionCodes.get(WalletApi.session.getDivision());
                if (divisionStr != null){
                    if (divisionStr.equals(this.divisionCode)){
                        String townshipStr = WalletApi.session.getTownship();
                        if (!townshipStr.equals("")){
                            townshipName = townshipStr;
                            townshipDropdown.setText(WalletApi.session.getTownship());

                        } else {
                            townshipDropdown.setText("-- Not Selected --");
                           townshipName = "-- Not Selected --";
                        }
                    } else {
                        if (divisionStr.equals(this.divisionCode)){

                        } else {
                            // The false argument sets the text without running the autocomplete
                            // filter, so no drop-down opens.
                            townshipDropdown.setText("-- Not Selected --",false);
                            townshipName = "-- Not Selected --";
                        }
                    }
                } else {
                    // The session division is not in the map, so only the shown text is reset;
                    // townshipName keeps the value set in onPreExecute.
                    townshipDropdown.setText("-- Not Selected --",false);
                }
                //pre set data for township ends

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_drop_down, townshipNames);
                townshipDropdown.setAdapter(adapter);
                // Height in pixels, as AutoCompleteTextView expects.
                townshipDropdown.setDropDownHeight(350);
                townshipDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the picked name, placeholder included; the save handler turns the
                        // placeholder into "".
                        townshipName = parent.getItemAtPosition(position).toString();
                    }
                });
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch. It shows the session township right away,
            // even for a newly picked division, until onPostExecute decides. If the fetch returns
            // no townships, this value stays in townshipName.
            if (WalletApi.session.getTownship().length() > 0) {
                townshipName = WalletApi.session.getTownship();
                townshipDropdown.setText(WalletApi.session.getTownship());
            } else {
                if (WalletApi.session.getTownship().equals("")) {
                    townshipDropdown.setText("-- Not Selected --",false);
                    townshipName = "-- Not Selected --";
                }
            }
        }
    }

    /**
     * Fetches the state regions, rebuilds the division name list and the name-to-code map, and
     * preselects the session's division.
     */
    public class DivisionLoadTask extends AsyncTask<Void, Void, List<Region>> {

        @Override
        protected List<Region> doInBackground(Void... params) {

            return WalletApi.getStateRegions();
        }
        @Override
        protected void onPostExecute(List<Region> result) {
            super.onPostExecute(result);
            divisionCodes.clear();

            divisionNames.clear();
            divisionNames.add("-- Not Selected --");
            // Mapping the placeholder to "" makes a lookup of it return an empty code instead of
            // null.
            divisionCodes.put("-- Not Selected --", "");
            // With no regions, only the placeholder is kept, no adapter is attached and the loader
            // is dismissed in the else branch.
            if (result.size() > 0) {
                divisionLayout.setVisibility(View.VISIBLE);
                for (Region item : result) {
                    divisionNames.add(item.getNameEn());
                    divisionCodes.put(item.getNameEn(), item.getCode());
                }
                //pre set data
                if (WalletApi.session.getDivision().length() > 0) {
                    divisionName = WalletApi.session.getDivision();
                    divisionCode = divisionCodes.get(divisionName);
                    divisionDropdown.setText(divisionName);
                    new TownshipLoadTask().execute(divisionCodes.get(divisionName));
                } else {
                    divisionDropdown.setText("-- Not Selected --", false);
                    townshipDropdown.setText("-- Not Selected --", false);
                    loader.dismiss();
                }
                //pre set data ends

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_drop_down, divisionNames);
                divisionDropdown.setAdapter(adapter);
                // Drop-down height in pixels, matching the township list.
                divisionDropdown.setDropDownHeight(350);
                divisionDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        divisionName = parent.getItemAtPosition(position).toString();
                        // A real division stores its code and reloads townships. The placeholder
                        // resets the township text and townshipName.
                        if (!divisionName.equalsIgnoreCase("-- Not Selected --")) {
                            divisionCode = divisionCodes.get(divisionName);
                            new TownshipLoadTask().execute(divisionCodes.get(divisionName));
                        } else if (divisionName.equalsIgnoreCase("-- Not Selected --")) {
                            townshipDropdown.setText("-- Not Selected --");
                            townshipName = "-- Not Selected --";
                        }
                    }
                });
            } else {
                loader.dismiss();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
