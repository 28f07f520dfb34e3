/*
 * Shows a mobile top-up transfer screen: the user picks a carrier icon, picks an amount from a
 * grid, and enters or picks a phone number. Submit then passes the amount, the carrier's rate and
 * id, and the number to TopUpDialogs for confirmation. Rates, amount lists and operator ids come
 * from the shared WalletApi.topUpDenominations object and are copied into per-carrier fields,
 * which the icon click handlers, showAmounts and the submit handler all read. onCreateView binds
 * views before refreshCarriers and registers the icon listeners before it clicks the last
 * operator's icon, so that carrier starts selected. Typing a number, or picking one from a
 * contact, clicks the carrier that detectCarrier infers from the prefix.
 */
package com.evlelio.tamantaw.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.TopUpDialogs;

import app.adapter.AmountAdapter;
import api.WalletApi;
import app.wallet.core.model.TelcoRate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class TransferTopUpFragment extends Fragment {
    /**
     * Commission percent for each carrier, taken from its telco rate entry. selectedRate is copied
     * from one of them when submit is tapped and is passed to the confirm dialog.
     */
    public float mptRate,atomRate,mytelRate,ooredooRate,selectedRate;
    /**
     * Operator ids from the telco rate entries. selectedId is chosen together with selectedRate on
     * submit.
     */
    public long mptId,atomId,mytelId,ooredooId, selectedId;

    View rootView;
    /**
     * selectedCarrier is written in mixed case ("MPT", "atom", ...) by refreshCarriers and the
     * icon handlers, so every check on it uses equalsIgnoreCase. The list fields hold each
     * carrier's raw denominations text, which has a bracket character at each end.
     */
    String selectedCarrier,phoneNumber,mptList,atomList,ooredooList,mytelList;
    /**
     * Text of the current amount with quotes removed. It is parsed as an int for the net amount
     * and as a float on submit.
     */
    String amount = "";
    /**
     * Number of telco rate entries, read in onCreateView. Its last index picks the carrier that is
     * selected at start.
     */
    int rateCount;
    /**
     * Operator ids whose icons refreshCarriers made visible; each refresh writes this list back to
     * WalletApi.
     */
    ArrayList<Integer> visibleIds = new ArrayList<Integer>();
    /**
     * Grid position of the chosen amount. The icon handlers reset it to 0 whenever the carrier
     * changes.
     */
    int selectedIndex = 0;

    private EditText phoneInput;
    private ImageView contactImage,mptImage,atomImage,mytelImage,ooredooImage;
    private TextView commissionText,actualAmountText;
    private GridView amountGrid;
    private MaterialButton submitButton;
    /**
     * Replaced by a new adapter on every showAmounts call, so the item click listener always works
     * against the list currently shown.
     */
    AmountAdapter amountAdapter;

    // Regular expressions for phone validation
    private static final Pattern atomPattern = Pattern.compile("^(09)7([4-9])\\d{0,7}$"); // Specific regex for Atom
    /**
     * Each pattern needs the literal 09, a fixed third digit, a fourth digit from a range, then at
     * most seven more digits. Matches therefore run from 4 to 11 characters, the same range the
     * phone TextWatcher checks before calling detectCarrier.
     */
    private static final Pattern ooredooPattern = Pattern.compile("^(09)9([4-8])\\d{0,7}$"); // Specific regex for Ooredoo
    private static final Pattern mytelPattern = Pattern.compile("^(09)6([5-9])\\d{0,7}$"); // Specific regex for Mytel

    // Determine the carrier for a given phone number
    public static String detectCarrier(String phoneNumber) {
        // Patterns are tried in the order Atom, Ooredoo, Mytel. Text that matches none of them
        // counts as MPT, and that includes numbers without the 09 prefix. For example "0976"
        // matches Atom (7 then 6), "0995123" matches Ooredoo (9 then 5), and "0925" matches none,
        // so it returns "mpt".
        if (atomPattern.matcher(phoneNumber).matches()) {
            return "atom";
        } else if (ooredooPattern.matcher(phoneNumber).matches()) {
            return "ooredoo";
        } else if (mytelPattern.matcher(phoneNumber).matches()) {
            return "mytel";
        }
        else {
            return "mpt";
        }
    }
    /**
     * Code 79 is the one requestContactsPermission passes, so only that request is handled here.
     * Once READ_CONTACTS is granted, readContacts runs at once; the picker is not opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 79: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    readContacts();

                }
                return;
            }
        }
    }
    /**
     * Rebuilds the carrier icons and the amount grid from WalletApi.topUpDenominations. When
     * keepSelection is false the last telco rate entry picks the carrier, so the list
     * must not be empty. When it is true, selectedCarrier must already be set. Everything is
     * hidden first so that only carriers present in the data are shown again.
     */
    public void refreshCarriers(int selectIndex, boolean keepSelection){
        // A fresh list on each call, so ids from an earlier refresh are not carried over into what
        // is stored at the end.
        visibleIds = new ArrayList<Integer>();
        atomImage.setVisibility(View.GONE);
        mptImage.setVisibility(View.GONE);
        ooredooImage.setVisibility(View.GONE);
        mytelImage.setVisibility(View.GONE);
        // The grid is hidden too and is shown again only when a matching entry loads amounts.
        amountGrid.setVisibility(View.GONE);

        // Both the rate entries and the operator id list are shared state on WalletApi. The id
        // list read in the loop is the one stored by the previous refresh; this call replaces it
        // at the end.
        ArrayList<TelcoRate> telcoRates = WalletApi.topUpDenominations.getTransferOperators();
        String lastTelco = "";
        if(keepSelection){
            lastTelco = selectedCarrier;
        }else{
            lastTelco = telcoRates.get(telcoRates.size() - 1).getOperatorName();

        }

        // The chosen name only sets selectedCarrier and highlights one icon here; the loop below
        // decides which icons are visible. A name that matches none of the four leaves
        // selectedCarrier and every background as they were.
        if(lastTelco.equalsIgnoreCase("mpt")){
            selectedCarrier = "MPT";
            mptImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        }
        else if(lastTelco.equalsIgnoreCase("telenor") || lastTelco.equalsIgnoreCase("atom")){
            selectedCarrier = "ATOM";
            atomImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        }else if(lastTelco.equalsIgnoreCase("ooredoo")){
            selectedCarrier = "Ooredoo";
            ooredooImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        }
        else if(lastTelco.equalsIgnoreCase("mytel")){
            selectedCarrier = "Mytel";
            mytelImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        }

        for(TelcoRate telcoRate :telcoRates){

            // Narrowed to int so that it can be stored in visibleIds.
            int id = (int)telcoRate.getOperatorId();
            String name = telcoRate.getOperatorName();
            float rate = telcoRate.getRate();
            String denominations = telcoRate.getDenominations();
            // With keepSelection these fixed ids decide which icons show: 6 shows MPT, 5 ATOM, 8
            // Ooredoo and 7 Mytel.
            ArrayList<Integer> existIds = WalletApi.topUpDenominations.getOperatorIds();

            // Set from the entries whose amounts are shown: every entry without keepSelection, so
            // the last one's rate stays, and only the selected carrier's entry with keepSelection.
            if (!keepSelection || name.equalsIgnoreCase(selectedCarrier)) {
                commissionText.setText(rate + " %");
            }

            // keepSelection loads amounts only for the already selected carrier, but it shows every
            // icon whose id is in the existing ids.
            if(keepSelection) {

                // The selected icon gets the telco background and elevation 8, and the other icons
                // get white and elevation 2. The other carrier branches below repeat this pattern.
                if (selectedCarrier.equalsIgnoreCase("mpt") && name.equalsIgnoreCase("mpt")) {

                    amountGrid.setVisibility(View.VISIBLE);
                    if (existIds.contains(6)) {
                        mptImage.setVisibility(View.VISIBLE);
                        visibleIds.add(6);
                    }
                    if (existIds.contains(5)) {
                        atomImage.setVisibility(View.VISIBLE);
                        visibleIds.add(5);
                    }
                    if (existIds.contains(8)) {
                        ooredooImage.setVisibility(View.VISIBLE);
                        visibleIds.add(8);
                    }
                    if (existIds.contains(7)) {
                        mytelImage.setVisibility(View.VISIBLE);
                        visibleIds.add(7);
                    }
                    mptImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                    mptImage.setElevation(8);
                    atomImage.setBackground(getActivity().getDrawable(R.color.white));
                    atomImage.setElevation(2);
                    ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                    ooredooImage.setElevation(2);
                    mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                    mytelImage.setElevation(2);

                    // Rate, id and raw list are stored so that the MPT icon handler and submit
                    // read the same values later.
                    mptRate = rate;
                    mptId = id;
                    mptList = denominations;
                    // denominations must be at least two characters with one bracket character at
                    // each end and comma-separated entries. For example, ["1000","3000"] becomes
                    // "1000" and "3000" with their quotes still on; showAmounts strips the quotes.
                    String[] items = denominations.substring(1, denominations.length() - 1).split(",");
                    showAmounts(items, selectIndex, mptRate);
                } else if (selectedCarrier.equalsIgnoreCase("telenor") && name.equalsIgnoreCase("telenor") ||
                        selectedCarrier.equalsIgnoreCase("atom") && name.equalsIgnoreCase("atom")) {

                    // Same steps as the MPT branch, with the ATOM icon highlighted and the ATOM
                    // fields filled.
                    if (existIds.contains(6)) {
                        mptImage.setVisibility(View.VISIBLE);
                        visibleIds.add(6);
                    }
                    if (existIds.contains(5)) {
                        atomImage.setVisibility(View.VISIBLE);
                        visibleIds.add(5);
                    }
                    if (existIds.contains(8)) {
                        ooredooImage.setVisibility(View.VISIBLE);
                        visibleIds.add(8);
                    }
                    if (existIds.contains(7)) {
                        mytelImage.setVisibility(View.VISIBLE);
                        visibleIds.add(7);
                    }

                    amountGrid.setVisibility(View.VISIBLE);
                    mptImage.setBackground(getActivity().getDrawable(R.color.white));
                    mptImage.setElevation(2);
                    atomImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                    atomImage.setElevation(8);
                    ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                    ooredooImage.setElevation(2);
                    mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                    mytelImage.setElevation(2);
                    atomRate = rate;
                    atomList = denominations;
                    atomId = id;
                    String[] items = denominations.substring(1, denominations.length() - 1).split(",");
                    showAmounts(items, selectIndex, atomRate);
                }else if (selectedCarrier.equalsIgnoreCase("ooredoo") && name.equalsIgnoreCase("ooredoo")) {

                    // Same steps as the MPT branch, with the Ooredoo icon highlighted.
                    if (existIds.contains(6)) {
                        mptImage.setVisibility(View.VISIBLE);
                        visibleIds.add(6);
                    }
                    if (existIds.contains(5)) {
                        atomImage.setVisibility(View.VISIBLE);
                        visibleIds.add(5);
                    }

                    if (existIds.contains(8)) {
                        ooredooImage.setVisibility(View.VISIBLE);
                        visibleIds.add(8);
                    }
                    if (existIds.contains(7)) {
                        mytelImage.setVisibility(View.VISIBLE);
                        visibleIds.add(7);
                    }
                    amountGrid.setVisibility(View.VISIBLE);
                    mptImage.setBackground(getActivity().getDrawable(R.color.white));
                    mptImage.setElevation(2);
                    atomImage.setBackground(getActivity().getDrawable(R.color.white));
                    atomImage.setElevation(2);
                    ooredooImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                    ooredooImage.setElevation(8);
                    mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                    mytelImage.setElevation(2);

                    ooredooRate = rate;
                    ooredooList = denominations;
                    ooredooId = id;
                    String[] items = denominations.substring(1, denominations.length() - 1).split(",");
                    showAmounts(items, selectIndex, ooredooRate);
                }else if (selectedCarrier.equalsIgnoreCase("mytel") && name.equalsIgnoreCase("mytel")) {

                    // Same steps as the MPT branch, with the Mytel icon highlighted.
                    if (existIds.contains(6)) {
                        mptImage.setVisibility(View.VISIBLE);
                        visibleIds.add(6);
                    }
                    if (existIds.contains(5)) {
                        atomImage.setVisibility(View.VISIBLE);
                        visibleIds.add(5);
                    }

                    if (existIds.contains(8)) {
                        ooredooImage.setVisibility(View.VISIBLE);
                        visibleIds.add(8);
                    }
                    if (existIds.contains(7)) {
                        mytelImage.setVisibility(View.VISIBLE);
                        visibleIds.add(7);
                    }
                    amountGrid.setVisibility(View.VISIBLE);
                    mptImage.setBackground(getActivity().getDrawable(R.color.white));
                    mptImage.setElevation(2);
                    atomImage.setBackground(getActivity().getDrawable(R.color.white));
                    atomImage.setElevation(2);
                    ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                    ooredooImage.setElevation(2);
                    mytelImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                    mytelImage.setElevation(8);

                    mytelRate = rate;
                    mytelList = denominations;
                    mytelId = id;
                    String[] items = denominations.substring(1, denominations.length() - 1).split(",");
                    showAmounts(items, selectIndex, mytelRate);
                }
            }else{
                // Without keepSelection each carrier in the list shows its own icon. showAmounts
                // runs once per entry, so the grid ends with the amounts of the last carrier in
                // the list.
                if (name.equalsIgnoreCase("mpt")) {
                    // Only the visibility changes here. Highlighting comes from the background set
                    // before the loop.
                    mptImage.setVisibility(View.VISIBLE);
                    amountGrid.setVisibility(View.VISIBLE);
                    mptRate = rate;
                    mptList = denominations;
                    mptId = id;
                    // Here the telco's own id is recorded, not the fixed ids used with
                    // keepSelection.
                    visibleIds.add(id);
                    // The raw list is split into quoted entries in the same way as in the
                    // keepSelection branch.
                    String[] items = mptList.substring(1, mptList.length() - 1).split(",");
                    showAmounts(items, selectIndex, mptRate);
                } else if (name.equalsIgnoreCase("Telenor") || name.equalsIgnoreCase("atom")) {
                    atomImage.setVisibility(View.VISIBLE);
                    amountGrid.setVisibility(View.VISIBLE);

                    atomRate = rate;
                    atomList = denominations;
                    atomId = id;
                    visibleIds.add(id);
                    String[] items = atomList.substring(1, atomList.length() - 1).split(",");
                    showAmounts(items, selectIndex, atomRate);
                } else if (name.equalsIgnoreCase("ooredoo")) {
                    ooredooImage.setVisibility(View.VISIBLE);
                    amountGrid.setVisibility(View.VISIBLE);
                    ooredooRate = rate;
                    ooredooList = denominations;
                    ooredooId = id;
                    visibleIds.add(id);
                    String[] items = ooredooList.substring(1, ooredooList.length() - 1).split(",");
                    showAmounts(items, selectIndex, ooredooRate);
                }else if (name.equalsIgnoreCase("mytel")) {
                    mytelImage.setVisibility(View.VISIBLE);
                    amountGrid.setVisibility(View.VISIBLE);
                    mytelRate = rate;
                    mytelList = denominations;
                    mytelId = id;
                    visibleIds.add(id);
                    String[] items = mytelList.substring(1, mytelList.length() - 1).split(",");
                    showAmounts(items, selectIndex, mytelRate);
                }
            }
        }
        // Stores the ids that were made visible. With keepSelection these are the fixed values 6,
        // 5, 8 and 7; without it they are the entries' own operator ids. The next keepSelection
        // refresh tests against whichever list was stored.
        WalletApi.topUpDenominations.setOperatorIds(visibleIds);
    }

    /**
     * Fills the grid with one carrier's amounts, marks the entry at selectedIndex, and shows the
     * amount after commission, which is the amount minus rate percent of it, truncated to an int.
     * For example "1000" with rate 2.5 gives 1000 - 2.5 * 1000 / 100 = 975, shown as "975 Ks". The
     * click listener captures this call's rate, so taps use the rate of the carrier shown last.
     */
    public void showAmounts(String[] items,int selectedIndex,float rate){
        amountGrid.setVisibility(View.VISIBLE);
        this.selectedIndex = selectedIndex;
        amountAdapter = new AmountAdapter(items,getActivity());
        amountGrid.setAdapter(amountAdapter);
        // The adapter's mark is set before the amount is read, so the highlighted cell and the net
        // amount refer to the same index when that index is in range.
        amountAdapter.setSelectedPosition(this.selectedIndex);
        amountAdapter.notifyDataSetChanged();
        // An index greater than the list length, or an index of 0 or below, falls back to the
        // first amount. Any other index reads the entry at that position.
        if(items.length < selectedIndex){
            amount = items[0];
        }else if(selectedIndex > 0){
            amount = items[this.selectedIndex];
        }else{
            amount = items[0];
        }
        // Entries still carry the quotes from the raw list text, so those are stripped before
        // parsing. Integer.parseInt throws on anything left that is not a whole number.
        amount = amount.replace("\"", "");
        actualAmountText.setText((int)( Integer.parseInt(amount) - rate *  Integer.parseInt(amount) / 100) + " Ks");

        // Set OnItemClickListener
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amountAdapter.setSelectedPosition(position);
                amountAdapter.notifyDataSetChanged();
                TransferTopUpFragment.this.selectedIndex = position;
                // Takes the adapter's item at the tapped position as text and strips quotes as
                // above before computing the net amount.
                amount = parent.getItemAtPosition(position).toString();
                amount = amount.replace("\"", "");
                actualAmountText.setText((int)( Integer.parseInt(amount) - rate *  Integer.parseInt(amount) / 100) + " Ks");
            }
        });
    }
    /**
     * When the system says a rationale should be shown, after an earlier denial, the permission
     * is requested again too.
     */
    protected void requestContactsPermission() {
        // Request the permission, also when a rationale should be shown
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            // Code 79 ties the result to the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 79);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 79);
        }
    }

    /**
     * Walks every contact. For each contact flagged as having a phone number, it runs a second
     * query for that contact's numbers and visits each number row.
     */
    public void readContacts()
    {
        StringBuffer sb = new StringBuffer();

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ContentResolver contentResolver = getActivity().getContentResolver();

        // A null projection, selection and sort order return every column of every contact.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        // Loop for every contact in the phone
        if (cursor.getCount() > 0)
        {

            while (cursor.moveToNext())
            {

                String contact_id = cursor.getString(
                        cursor.getColumnIndex( ContactsContract.Contacts._ID ));

                // HAS_PHONE_NUMBER is read as text and parsed. A value above 0 means the contact
                // has at least one number. The contact id is bound as a selection argument in the
                // query below.
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    // Query and loop for every phone number of the contact
                    Cursor phoneCursor = contentResolver.query(uriPhone, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact_id }, null);

                    while (phoneCursor.moveToNext()) {
                        String phoneNo  = phoneCursor.getString(
                                phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                        sb.append("\n Phone number:" + phoneNo);

                    }

                    // Each per-contact cursor is closed before the next contact is read.
                    phoneCursor.close();
                }

                sb.append("\n");
            }

        }
        // The outer cursor is closed whether or not any contact was found.
        cursor.close();

    }

    /**
     * Looks up every view on rootView. It must run after onCreateView inflates the layout, and
     * before refreshCarriers or any listener setup touches these fields.
     */
    public void bindViews(){
        phoneInput = rootView.findViewById(R.id.edt_mobile);
        contactImage =  rootView.findViewById(R.id.img_contact);
        commissionText = rootView.findViewById(R.id.txt_commission_rate);
        actualAmountText = rootView.findViewById(R.id.txt_actual_amount);
        atomImage = rootView.findViewById(R.id.img_atom);
        mptImage = rootView.findViewById(R.id.img_mpt);
        ooredooImage = rootView.findViewById(R.id.img_ooredoo);
        mytelImage = rootView.findViewById(R.id.img_mytel);
        amountGrid = rootView.findViewById(R.id.gridView);
        submitButton = rootView.findViewById(R.id.btn_submit);
    }
    /**
     * Handles the contact picker result. It reads the picked contact's numbers, strips spaces and
     * hyphens, drops duplicates, and shows a single-choice dialog that writes the tapped number
     * into the phone field. Any result with RESULT_OK is handled this way, whatever its request
     * code.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        List<String> contactPhoneList = new ArrayList<String>();
        if (resultCode == Activity.RESULT_OK) {

            // For ACTION_PICK on Contacts.CONTENT_URI, the returned data URI points at the chosen
            // contact's row.
            Uri uri = data.getData();

            Cursor phones = getActivity().getContentResolver().query(uri, null, null, null, null);

            // Only the first row is read. Its contact id selects the phone rows below.
            if (phones.getCount() > 0 && phones.moveToFirst()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                String has_phone = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                StringBuffer result = new StringBuffer();

                // HAS_PHONE_NUMBER is compared as the text "1". Any other value skips the number
                // query and leads to the empty-list dialog.
                boolean isPhone = has_phone.equalsIgnoreCase("1");
                if (isPhone) {
                    Cursor phoneCursor = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                    " = ?",
                            new String[]{id},
                            null);
                    // Because the start value is "0", the first number is skipped only if it is
                    // literally "0". After that, a number is skipped only when it equals the one
                    // just before it; repeats that are further apart pass here and are removed by
                    // the set below.
                    String lastNumber = "0";
                    while (phoneCursor.moveToNext())
                    {
                        String newNumber = phoneCursor.getString(
                                phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if(newNumber.equals(lastNumber)){
                            continue;
                        }
                        lastNumber = newNumber;
                        int numberType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // The number is read again and cleaned. For example "091 234-567" becomes
                        // "091234567".
                        String strippedNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        strippedNumber = strippedNumber.replace(" ", "");
                        strippedNumber = strippedNumber.replace("-", "");

                        // Types that are not listed, such as custom labels, add nothing. TYPE_HOME
                        // numbers also go into the result buffer, and TYPE_MAIN numbers are added
                        // twice, which the set below collapses to one.
                        switch (numberType){
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                result.append(strippedNumber + ",");
                                contactPhoneList.add(strippedNumber.trim());
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                contactPhoneList.add(strippedNumber.trim());
                                contactPhoneList.add(strippedNumber.trim());
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                contactPhoneList.add(strippedNumber.trim());
                                break;
                        }
                    }
                    phoneCursor.close();
                }
                // The set drops duplicates. Because it is copied back, the dialog order follows
                // HashSet iteration and not the contact's own order.
                HashSet<String> uniqueContacts = new HashSet<>();
                for(int i=0;i< contactPhoneList.size();i++){
                    uniqueContacts.add(contactPhoneList.get(i));
                }
                contactPhoneList.clear();
                contactPhoneList.addAll(uniqueContacts);
                AlertDialog choiceDialog;
                if(contactPhoneList.size() > 0){
                    // The list's text form is split back apart. For example ["0912345678",
                    // "0997654321"] prints as "[0912345678, 0997654321]", which splits into
                    // "0912345678" and " 0997654321"; that leading space is why each choice is
                    // trimmed on tap.
                    String[] choices = contactPhoneList.toString().replace("[","").replace("]","").split(",");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Choose phone number");
                    dialog.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the text fires the phone TextWatcher, so picking a number
                            // also selects the matching carrier icon.
                            phoneInput.setText(choices[which].trim());
                        }
                    });

                    // The number is already written when a choice is tapped, so both buttons only
                    // close the dialog.
                    dialog.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    choiceDialog = dialog.create();
                }else{

                    // Shown when the contact has no number of a listed type.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Phone number added");
                    dialog.setMessage("Please insert in your contact");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    choiceDialog = dialog.create();
                }


                choiceDialog.show();
            }
            // Closed after the dialog is built, whether or not a row was found.
            phones.close();
        }
    }

    /**
     * Sets up the screen in a fixed order: inflate and bind views, lay out carriers from the
     * shared rate list, add the typing, submit and icon listeners, then click the last operator's
     * icon. The transfer operator list must not be empty, because refreshCarriers and the final
     * lookup both read its last entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transfer_top_up, container, false);
        bindViews();

        // Read once here; the final selection uses rateCount - 1 as the index of the last entry.
        rateCount = WalletApi.topUpDenominations.getTransferOperators().size();

        // First layout with no kept selection. Index 0 is marked and the last entry's carrier is
        // highlighted.
        refreshCarriers(0,false);

        // Add a TextWatcher to the EditText
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No action needed here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trigger carrier detection when the text has 4 to 11 characters
                if (s.length() >= 4 && s.length() <= 11) {
                    String phone = s.toString();
                    String carrier = detectCarrier(phone);

                    // detectCarrier returns lowercase names and falls back to "mpt". So any 4 to
                    // 11 character text that matches no other prefix selects MPT, if the MPT icon
                    // is shown.
                    switch (carrier.toLowerCase()){
                        case "mpt":{
                            // Clicking only when the icon is visible and not yet selected keeps
                            // each keystroke from rerunning the handler, which would reset the
                            // chosen amount. An icon that refreshCarriers hid is never clicked.
                            if (mptImage.getVisibility() == View.VISIBLE && !mptImage.isSelected()) {
                                mptImage.performClick();
                            }
                            break ;
                        }
                        case "atom": {
                            if (atomImage.getVisibility() == View.VISIBLE && !atomImage.isSelected()) {
                                atomImage.performClick();
                            }
                            break ;
                        }
                        case "ooredoo":{
                            if (ooredooImage.getVisibility() == View.VISIBLE && !ooredooImage.isSelected()) {
                                ooredooImage.performClick();
                            }
                            break ;
                        }
                        case "mytel":{
                            if (mytelImage.getVisibility() == View.VISIBLE && !mytelImage.isSelected()) {
                                mytelImage.performClick();
                            }
                            break ;
                        }
                        case "telenor": {
                            if (atomImage.getVisibility() == View.VISIBLE && !atomImage.isSelected()) {
                                atomImage.performClick();
                            }
                            break ;
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No action needed here
            }
        });


        // Set the OnClickListener for the button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed before the length check, and the three branches below build
                // the number from the text without them.
                String enteredPhoneNumber = phoneInput.getText().toString().replace(" ","");
                // A field that is empty or only spaces shows the required-number alert instead.
                if (!phoneInput.getText().toString().trim().equals(null) && !phoneInput.getText().toString().trim().equals("")) {
                    // The accepted length is 9 to 12 after spaces are removed, or up to 13 with
                    // "+959". A "09" prefix is kept, "+959" is replaced by "09" ("+95912345678"
                    // becomes "0912345678"), and any other input gets "09" in front ("791234567"
                    // becomes "09791234567").
                    if (enteredPhoneNumber.length() >= 9 && enteredPhoneNumber.length() <= (enteredPhoneNumber.startsWith("+959") ? 13 : 12)) {
                        if (enteredPhoneNumber.startsWith("09")) {

                        } else if (enteredPhoneNumber.startsWith("+959")) {
                            // phoneNumber keeps the digits after "+959". enteredPhoneNumber is the
                            // value passed on to the dialog.
                            phoneNumber = enteredPhoneNumber.substring(4);
                            enteredPhoneNumber = "09" + enteredPhoneNumber.substring(4);
                        } else {
                            enteredPhoneNumber = "09" + enteredPhoneNumber;
                        }
                        // The rate and id follow the carrier picked last. If selectedCarrier
                        // matches none of these names, the values from an earlier submit stay, and
                        // they are 0 before any submit.
                        if (selectedCarrier.equalsIgnoreCase("mpt")) {
                            selectedRate = mptRate;
                            selectedId = mptId;
                        }
                        else if (selectedCarrier.equalsIgnoreCase("telenor") || selectedCarrier.equalsIgnoreCase("atom")) {
                            selectedRate = atomRate;
                            selectedId = atomId;
                        } else if (selectedCarrier.equalsIgnoreCase("ooredoo")) {
                            selectedRate = ooredooRate;
                            selectedId = ooredooId;
                        } else if (selectedCarrier.equalsIgnoreCase("myTel")) {
                            selectedRate = mytelRate;
                            selectedId = mytelId;
                        }

                        // amount is the text set by showAmounts, so it must be numeric. The gross
                        // amount, not the net one, is passed along with the rate.
                        TopUpDialogs.showTopUpConfirmDialog(getActivity(), Float.parseFloat(amount), selectedRate, "transfer", enteredPhoneNumber, selectedId,selectedCarrier);

                    } else {
                        // Shown when the length falls outside the range. For example "0912345" has
                        // only 7 characters.
                        AlertDialogs.showCustomAlert(getActivity(), "Invalid phone number !",
                                "Your phone number is incorrect. Please check your phone number.", "OK");
                    }
                } else {
                    AlertDialogs.showCustomAlert(getActivity(), "Phone number is required !",
                            "Please choose phone number from your contacts or enter phone number.", "Ok");
                }
            }
        });


        // Fills the per-carrier rate, list and id fields from every entry, because the icon
        // handlers and submit read them. A later entry with the same carrier name overwrites an
        // earlier one.
        for(TelcoRate telcoRate :WalletApi.topUpDenominations.getTransferOperators()){
            String name = telcoRate.getOperatorName();
            String denominations = telcoRate.getDenominations();
            float rate = telcoRate.getRate();
            long id = telcoRate.getOperatorId();

            if(name.equalsIgnoreCase("mpt")){
                mptRate = rate;
                mptList = denominations;
                mptId = id;
            }
            else if(name.equalsIgnoreCase("Telenor") || name.equalsIgnoreCase("atom")){
                atomRate = rate;
                atomList = denominations;
                atomId = id;
            }else if(name.equalsIgnoreCase("ooredoo")){
                ooredooRate = rate;
                ooredooList = denominations;
                ooredooId = id;
            }else if(name.equalsIgnoreCase("mytel")){
                mytelRate = rate;
                mytelList = denominations;
                mytelId = id;
            }

        }
        // Each icon handler resets the amount index, records the carrier, highlights its own icon
        // and marks it selected, unmarks the others, and loads that carrier's amounts. The
        // selected flags are what the TextWatcher checks before it clicks an icon.
        atomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                selectedCarrier = "atom";
                atomImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                atomImage.setElevation(8);
                atomImage.setSelected(true);
                mptImage.setBackground(getActivity().getDrawable(R.color.white));
                mptImage.setElevation(2);
                mptImage.setSelected(false);
                ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                ooredooImage.setSelected(false);
                mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                mytelImage.setElevation(2);
                mytelImage.setSelected(false);
                commissionText.setText(atomRate + " %");
                // atomList is filled only when the rate list has an atom or telenor entry, and the
                // first refresh shows this icon under the same condition.
                String[] items= atomList.substring(1, atomList.length() - 1).split(",");
                showAmounts(items,selectedIndex,atomRate);


            }
        });
        // Same steps as the ATOM handler, for MPT, using mptRate and mptList.
        mptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                selectedCarrier = "mpt";
                mptImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                mptImage.setElevation(8);
                mptImage.setSelected(true);
                atomImage.setBackground(getActivity().getDrawable(R.color.white));
                atomImage.setElevation(2);
                atomImage.setSelected(false);
                ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                ooredooImage.setSelected(false);
                mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                mytelImage.setElevation(2);
                mytelImage.setSelected(false);
                commissionText.setText(mptRate + " %");
                String[] items = mptList.substring(1, mptList.length() - 1).split(",");
                showAmounts(items,selectedIndex,mptRate);
            }
        });

        // Same steps as the ATOM handler, for Ooredoo.
        ooredooImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                selectedCarrier = "ooredoo";
                ooredooImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                ooredooImage.setElevation(8);
                ooredooImage.setSelected(true);
                mptImage.setBackground(getActivity().getDrawable(R.color.white));
                mptImage.setElevation(2);
                mptImage.setSelected(false);
                atomImage.setBackground(getActivity().getDrawable(R.color.white));
                atomImage.setElevation(2);
                atomImage.setSelected(false);
                mytelImage.setBackground(getActivity().getDrawable(R.color.white));
                mytelImage.setElevation(2);
                mytelImage.setSelected(false);
                commissionText.setText(ooredooRate + " %");
                String[] items= ooredooList.substring(1, ooredooList.length() - 1).split(",");
                showAmounts(items,selectedIndex,ooredooRate);
            }
        });

        // Same steps as the ATOM handler, for Mytel.
        mytelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                selectedCarrier = "mytel";
                mytelImage.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                mytelImage.setElevation(8);
                mytelImage.setSelected(true);
                mptImage.setBackground(getActivity().getDrawable(R.color.white));
                mptImage.setElevation(2);
                mptImage.setSelected(false);
                ooredooImage.setBackground(getActivity().getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                ooredooImage.setSelected(false);
                atomImage.setBackground(getActivity().getDrawable(R.color.white));
                atomImage.setElevation(2);
                atomImage.setSelected(false);
                commissionText.setText(mytelRate + " %");
                String[] items = mytelList.substring(1, mytelList.length() - 1).split(",");
                showAmounts(items,selectedIndex,mytelRate);
            }
        });

        // With READ_CONTACTS granted, this opens the system contact picker with request code 1,
        // and the picked contact arrives in onActivityResult. Without it, this asks for the
        // permission; that result goes to onRequestPermissionsResult, which reads the contacts
        // rather than opening the picker.
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED){
                    Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(in, 1,null);

                }else{
                    requestContactsPermission();
                }

            }
        });
        // The last entry chooses the starting carrier, as in refreshCarriers. This runs after the
        // icon listeners are set, so performClick reaches them, loads that carrier's amounts and
        // sets its selected flag.
        int last = rateCount - 1;

        // Lower-cased so that a name such as "MPT" still matches its case label.
        switch (WalletApi.topUpDenominations.getTransferOperators().get(last).getOperatorName().toLowerCase()){
            case "mpt":{
                if (mptImage.getVisibility() == View.VISIBLE && !mptImage.isSelected()) {
                    mptImage.performClick();
                }
                break ;
            }
            case "atom": {
                if (atomImage.getVisibility() == View.VISIBLE && !atomImage.isSelected()) {
                    atomImage.performClick();
                }
                break ;
            }
            case "ooredoo":{
                if (ooredooImage.getVisibility() == View.VISIBLE && !ooredooImage.isSelected()) {
                    ooredooImage.performClick();
                }
                break ;
            }
            case "mytel":{
                if (mytelImage.getVisibility() == View.VISIBLE && !mytelImage.isSelected()) {
                    mytelImage.performClick();
                }
                break ;
            }
            case "telenor": {
                if (atomImage.getVisibility() == View.VISIBLE && !atomImage.isSelected()) {
                    atomImage.performClick();
                }
                break ;
            }
        }

        return rootView;
    }

}
