/*
 * Runs a mobile top-up screen built from operator logos, a grid of amounts, a phone field and a
 * submit button. onCreateView inflates and binds the views and calls updateOperatorView to show
 * the operators in WalletApi.topUpDenominations with the first amounts. It then stores each
 * operator's rate, price string and id in per-operator fields and wires the listeners. A logo tap,
 * or a typed number whose prefix maps to a visible logo, sets operatorName and calls showAmounts,
 * which rebuilds the grid and the amount after commission. Submit reads operatorName and
 * selectedDenomination; the contact icon asks for READ_CONTACTS or opens a picker whose numbers
 * fill the phone field.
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
import app.wallet.core.model.EloadOperator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * State is kept as parallel per-operator fields (rate, price string, id). updateOperatorView and
 * onCreateView write them, and the logo listeners and submit read them, choosing the set by
 * operatorName.
 */
public class ELoadTopUpFragment extends Fragment {
    /**
     * Set only in the submit handler, copied from the field set that matches operatorName; if
     * operatorName matches none of the four names, both keep their previous values.
     */
    public long selectedOperatorId;
    public float selectedRate;
    /**
     * Operator ids of each operator; the chosen one is passed to the confirm dialog as
     * selectedOperatorId.
     */
    public long mpt_id;
    /**
     * Commission percent of an operator, shown in txt_commission_rate with a " %" suffix and used
     * by showAmounts to lower the face value.
     */
    public float mpt_rate;
    public long atom_id;
    public float atom_rate;
    public long ooredoo_id;
    public float ooredoo_rate;
    public long mytel_id;
    public float mytel_rate;
    /**
     * Assigned only when a submitted number starts with "+959", and then holds the text after
     * those four characters.
     */
    String contactNumber ;
    /**
     * Grid position of the chosen amount; every logo listener resets it to 0 before calling
     * showAmounts.
     */
    int selectedIndex = 0;
    /**
     * Chosen operator. updateOperatorView writes forms such as "MPT" or "ATOM", while the logo
     * listeners write lower-case forms such as "mpt", so every comparison on it uses
     * equalsIgnoreCase.
     */
    String operatorName;
    /**
     * Operator ids gathered by updateOperatorView and written back to the shared object; nothing
     * in this class clears it, so each call appends to what earlier calls added.
     */
    ArrayList<Integer> selectedSlots =  new ArrayList();
    AmountAdapter amountAdapter;
    /**
     * Number of operators in the shared list, read once in onCreateView.
     */
    int operatorCount;
    /**
     * Raw price string per operator. Callers drop its first and last character and split on
     * commas, so a value such as ["1000","3000"] gives "1000" and "3000" once showAmounts strips
     * the quotes. selectedDenomination starts empty and is parsed as a float on submit.
     */
    String mpt_prices, atom_prices, ooredoo_prices, mytel_prices,selectedDenomination = "";
    /**
     * Inflated in onCreateView; bindViews looks every view up from it, so it must be set first.
     */
    View rootView;
    private EditText edt_mobile;
    private ImageView img_contact;
    private TextView txt_commission_rate, txt_actual_amount;
    private ImageView img_atom, img_mpt, img_ooredoo, img_mytel;
    private GridView gridView;
    private MaterialButton btn_submit;
    /**
     * Matches "09", then "7", then one digit from 4 to 9, then up to seven more digits; for
     * example "0977123" matches and "0973" does not.
     */
    private static final Pattern PREFIX_97_PATTERN = Pattern.compile("^(09)7([4-9])\\d{0,7}$");
    /**
     * Same shape as above, with "6" and a digit from 5 to 9 after "09"; for example "0965"
     * matches.
     */
    private static final Pattern PREFIX_96_PATTERN = Pattern.compile("^(09)6([5-9])\\d{0,7}$");
    /**
     * Same shape again, with "9" and a digit from 4 to 8 after "09"; for example "09981234"
     * matches and "0999" does not.
     */
    private static final Pattern PREFIX_99_PATTERN = Pattern.compile("^(09)9([4-8])\\d{0,7}$");
    public ELoadTopUpFragment() {
        // Required empty public constructor
    }

    /**
     * Reacts only to request code 79, the code requestContactsPermission sends. On a grant it
     * calls readContacts, which does not open the picker, so choosing a contact still goes through
     * a tap on img_contact.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 79) {
            // Only the first result is checked; that is enough because the request lists a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContacts();
            }
        }
    }

    /**
     * Hides all operator images and the grid, then re-shows them from the operator list in
     * WalletApi.topUpDenominations. With keepSelection false it works from each operator's own
     * name; with keepSelection true it works from the current operatorName.
     */
    public void updateOperatorView(int index, boolean keepSelection) {
        // Every logo and the grid start hidden, so only operators found in the loop below become
        // visible again.
        img_atom.setVisibility(View.GONE);
        img_mpt.setVisibility(View.GONE);
        img_ooredoo.setVisibility(View.GONE);
        img_mytel.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        // The list is read from the static shared object and is not copied here, so any changes to
        // it elsewhere show up on the next call.
        ArrayList<EloadOperator> eloadOperator = WalletApi.topUpDenominations.getEloadOperators();
        String operatorString;
        // With keepSelection false, the last operator in the list decides the highlight. That list
        // must not be empty, or get(size - 1) throws.
        if (keepSelection)
            operatorString = this.operatorName;
        else
            operatorString = eloadOperator.get(eloadOperator.size() - 1).getOperatorName();
        // Maps the chosen name to a fixed operatorName form and gives that logo the highlight
        // background. A name matching none of the four leaves operatorName and every background as
        // they were.
        if (operatorString.equalsIgnoreCase("mpt")) {
            operatorName = "MPT";
            img_mpt.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        } else if (operatorString.equalsIgnoreCase("telenor") || operatorString.equalsIgnoreCase("atom")) {
            operatorName = "ATOM";
            img_atom.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        } else if (operatorString.equalsIgnoreCase("ooredoo")) {
            operatorName = "Ooredoo";
            img_ooredoo.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        } else if (operatorString.equalsIgnoreCase("mytel")) {
            operatorName = "Mytel";
            img_mytel.setBackground(getActivity().getDrawable(R.drawable.telco_background));
        }
            // Runs once per operator. Each pass overwrites txt_commission_rate, so after the loop
            // it shows the rate of the last operator in the list.
            for (EloadOperator eloadTelco : eloadOperator) {
                long id = eloadTelco.getOperatorId();
                String name = eloadTelco.getOperatorName();
                float rate = eloadTelco.getRate();
                String prices = eloadTelco.getDenominations();
                // The shared object's operator id list, checked below to decide which logos become
                // visible when keepSelection is true.
                ArrayList<Integer> slot = WalletApi.topUpDenominations.getOperatorIds();
                txt_commission_rate.setText(rate + " %");
                // With keepSelection true, the branch depends on this.operatorName rather than the
                // loop operator's name. Every id present in the shared id list makes its logo
                // visible, in the order 2, 1, 4, 3 for img_mpt, img_atom, img_ooredoo and
                // img_mytel.
                if (keepSelection) {

                    if (this.operatorName.equalsIgnoreCase("mpt")) {
                        gridView.setVisibility(View.VISIBLE);
                        if (slot.contains(2)) {
                            img_mpt.setVisibility(View.VISIBLE);
                            selectedSlots.add(2);
                        }
                        if (slot.contains(1)) {
                            img_atom.setVisibility(View.VISIBLE);
                            selectedSlots.add(1);
                        }
                        if (slot.contains(4)) {
                            img_ooredoo.setVisibility(View.VISIBLE);
                            selectedSlots.add(4);
                        }
                        if (slot.contains(3)) {
                            img_mytel.setVisibility(View.VISIBLE);
                            selectedSlots.add(3);
                        }
                        // The selected logo gets the highlight background and elevation 8, and the
                        // other three get a white background and elevation 2; every branch below
                        // uses the same pattern.
                        img_mpt.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                        img_mpt.setElevation(8f);
                        img_atom.setBackground(getActivity().getDrawable(R.color.white));
                        img_atom.setElevation(2f);
                        img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                        img_ooredoo.setElevation(2f);
                        img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                        img_mytel.setElevation(2f);
                        mpt_rate = rate;
                        mpt_prices = prices;
                        mpt_id = id;
                        // Drops the first and last character of the price string, splits on commas
                        // and shows the amounts, with index picking the preselected cell.
                        showAmounts(mpt_prices.substring(1, mpt_prices.length() - 1).split(","), index, mpt_rate);
                    } else if (this.operatorName.equalsIgnoreCase("telenor") || this.operatorName.equalsIgnoreCase("atom")) {
                        if (slot.contains(2)) {
                            img_mpt.setVisibility(View.VISIBLE);
                            selectedSlots.add(2);
                        }
                        if (slot.contains(1)) {
                            img_atom.setVisibility(View.VISIBLE);
                            selectedSlots.add(1);
                        }
                        if (slot.contains(4)) {
                            img_ooredoo.setVisibility(View.VISIBLE);
                            selectedSlots.add(4);
                        }
                        if (slot.contains(3)) {
                            img_mytel.setVisibility(View.VISIBLE);
                            selectedSlots.add(3);
                        }
                        gridView.setVisibility(View.VISIBLE);
                        img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                        img_mpt.setElevation(2f);
                        img_atom.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                        img_atom.setElevation(8f);
                        img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                        img_ooredoo.setElevation(2f);
                        img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                        img_mytel.setElevation(2f);
                        atom_rate = rate;
                        atom_prices = prices;
                        atom_id = id;
                        showAmounts(atom_prices.substring(1, atom_prices.length() - 1).split(","), index, atom_rate);
                    } else if (this.operatorName.equalsIgnoreCase("ooredoo")) {
                        if (slot.contains(2)) {
                            img_mpt.setVisibility(View.VISIBLE);
                            selectedSlots.add(2);
                        }
                        if (slot.contains(1)) {
                            img_atom.setVisibility(View.VISIBLE);
                            selectedSlots.add(1);
                        }
                        if (slot.contains(4)) {
                            img_ooredoo.setVisibility(View.VISIBLE);
                            selectedSlots.add(4);
                        }
                        if (slot.contains(3)) {
                            img_mytel.setVisibility(View.VISIBLE);
                            selectedSlots.add(3);
                        }
                        gridView.setVisibility(View.VISIBLE);
                        img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                        img_mpt.setElevation(2f);
                        img_atom.setBackground(getActivity().getDrawable(R.color.white));
                        img_atom.setElevation(2f);
                        img_ooredoo.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                        img_ooredoo.setElevation(8f);
                        img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                        img_mytel.setElevation(2f);
                        ooredoo_rate = rate;
                        ooredoo_prices = prices;
                        ooredoo_id = id;
                        showAmounts(ooredoo_prices.substring(1, ooredoo_prices.length() - 1).split(","), index, ooredoo_rate);
                    } else if (this.operatorName.equalsIgnoreCase("mytel")) {
                        if (slot.contains(2)) {
                            img_mpt.setVisibility(View.VISIBLE);
                            selectedSlots.add(2);
                        }
                        if (slot.contains(1)) {
                            img_atom.setVisibility(View.VISIBLE);
                            selectedSlots.add(1);
                        }
                        if (slot.contains(4)) {
                            img_ooredoo.setVisibility(View.VISIBLE);
                            selectedSlots.add(4);
                        }
                        if (slot.contains(3)) {
                            img_mytel.setVisibility(View.VISIBLE);
                            selectedSlots.add(3);
                        }
                        gridView.setVisibility(View.VISIBLE);
                        img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                        img_mpt.setElevation(2f);
                        img_atom.setBackground(getActivity().getDrawable(R.color.white));
                        img_atom.setElevation(2f);
                        img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                        img_ooredoo.setElevation(2f);
                        img_mytel.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                        img_mytel.setElevation(8f);
                        mytel_rate = rate;
                        mytel_prices = prices;
                        mytel_id = id;
                        showAmounts(mytel_prices.substring(1, mytel_prices.length() - 1).split(","), index, mytel_rate);
                    }
                }else {

                    // With keepSelection false, each operator's own name decides which logo
                    // appears. The grid is shown as soon as any name matches, and that operator's
                    // fields are stored before its amounts are shown.
                    if (name.equalsIgnoreCase("mpt")) {
                        img_mpt.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mpt_rate = rate;
                        mpt_prices = prices;
                        mpt_id = id;
                        // The long id is narrowed to int to fit selectedSlots; an id outside the
                        // int range would wrap around to a different value.
                        selectedSlots.add((int) id);
                        showAmounts(mpt_prices.substring(1, mpt_prices.length() - 1).split(","), index, mpt_rate);
                    } else if (name.equalsIgnoreCase("telenor") || name.equalsIgnoreCase("atom")) {
                        img_atom.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        atom_rate = rate;
                        atom_prices = prices;
                        atom_id = id;
                        selectedSlots.add((int) id);
                        showAmounts(atom_prices.substring(1, atom_prices.length() - 1).split(","), index, atom_rate);
                    } else if (name.equalsIgnoreCase("ooredoo")) {
                        img_ooredoo.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        ooredoo_rate = rate;
                        ooredoo_prices = prices;
                        ooredoo_id = id;
                        selectedSlots.add((int) id);
                        showAmounts(ooredoo_prices.substring(1, ooredoo_prices.length() - 1).split(","), index, ooredoo_rate);
                    } else if (name.equalsIgnoreCase("mytel")) {
                        img_mytel.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mytel_rate = rate;
                        mytel_prices = prices;
                        mytel_id = id;
                        selectedSlots.add((int) id);
                        showAmounts(mytel_prices.substring(1, mytel_prices.length() - 1).split(","), index, mytel_rate);
                    }
                }
                // Stores selectedSlots as the shared object's operator id list after each operator
                // is processed.
                WalletApi.topUpDenominations.setOperatorIds(selectedSlots);
            }

    }

    /**
     * Replaces the grid adapter with one over the given amounts, marks index as selected, and sets
     * selectedDenomination and the payable amount. The item listener installed here captures rate,
     * so each call swaps in a listener that uses the newly shown operator's rate.
     */
    public void showAmounts(final String[] amounts, int index, final float rate) {
        gridView.setVisibility(View.VISIBLE);
        selectedIndex = index;
        amountAdapter = new AmountAdapter(amounts, getActivity());
        gridView.setAdapter(amountAdapter);
        amountAdapter.setSelectedPosition(selectedIndex);
        amountAdapter.notifyDataSetChanged();
        // If amounts.length is less than index, the first amount is used; otherwise an index above
        // 0 picks amounts[index] and 0 picks amounts[0]. With three amounts, index 2 gives
        // amounts[2] and index 5 gives amounts[0]. The callers here pass 0.
        selectedDenomination = amounts.length < index ? amounts[0] : index > 0 ? amounts[selectedIndex] : amounts[0];
        // Quotes are stripped so parseInt receives digits only; for example "\"1000\"" becomes
        // "1000".
        selectedDenomination = selectedDenomination.replace("\"", "");
        // The payable amount is the face value minus rate percent, cut to an int. For example,
        // 1000 at rate 5 gives 1000 - 50.0 = 950, and 1010 at rate 2.5 gives 1010 - 25.25 =
        // 984.75, shown as "984 Ks".
        txt_actual_amount.setText((int) (Integer.parseInt(selectedDenomination) - ((Integer.parseInt(selectedDenomination) * rate / 100)))+" Ks");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amountAdapter.setSelectedPosition(position);
                amountAdapter.notifyDataSetChanged();
                selectedIndex = position;
                // Takes the tapped item's text and strips its quotes the same way as the first
                // selection, then recomputes the payable amount with the captured rate.
                selectedDenomination = parent.getItemAtPosition(position).toString();
                selectedDenomination = selectedDenomination.replace("\"", "");
                txt_actual_amount.setText((int) (Integer.parseInt(selectedDenomination) - ((Integer.parseInt(selectedDenomination) * rate / 100)))+" Ks");
            }
        });
    }

    /**
     * Walks every contact and, for those with a phone number, reads all their numbers into a
     * buffer. The inner phone cursor is closed after each contact, the contacts cursor at the end.
     */
    public void readContacts() {
        Uri phoneuri = ContactsContract.Contacts.CONTENT_URI;
        String name = null, phone = null;
        Uri phoneNumberuri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        StringBuffer sb = new StringBuffer();
        ContentResolver cr = getActivity().getContentResolver();
        // Queries every contact with no projection, filter or sort order.
        Cursor cur = cr.query(phoneuri, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String nameid = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                name = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is parsed as an int; any value above 0 means the contact has at
                // least one number to look up.
                int ifphone = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (ifphone > 0) {
                    // Fetches only the phone rows whose CONTACT_ID equals this contact's _ID.
                    Cursor phoneNumCur = cr.query(phoneNumberuri, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{nameid},
                            null
                    );
                    while (phoneNumCur.moveToNext()) {
                        phone = phoneNumCur.getString(phoneNumCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        sb.append("\n Phone number:" + phone);
                    }
                    phoneNumCur.close();
                }
                sb.append("\n");
            }
        }
        cur.close();

    }

    /**
     * Must run after rootView is inflated and before updateOperatorView or any listener setup,
     * because both dereference these fields.
     */
    public void bindViews() {
        edt_mobile = rootView.findViewById(R.id.edt_mobile);
        img_contact = rootView.findViewById(R.id.img_contact);
        txt_commission_rate = rootView.findViewById(R.id.txt_commission_rate);
        txt_actual_amount = rootView.findViewById(R.id.txt_actual_amount);
        img_atom = rootView.findViewById(R.id.img_atom);
        img_mpt = rootView.findViewById(R.id.img_mpt);
        img_ooredoo = rootView.findViewById(R.id.img_ooredoo);
        img_mytel = rootView.findViewById(R.id.img_mytel);
        gridView = rootView.findViewById(R.id.gridView);
        btn_submit = rootView.findViewById(R.id.btn_submit);

    }

    /**
     * Sends request code 79, which onRequestPermissionsResult checks for.
     */
    protected void requestContactsPermission() {
        // The permission is requested whether or not a rationale is due, so a user who denied it
        // once is asked again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 79);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 79);
        }
    }

    /**
     * Handles the contact picker result. Only the result code is tested, so any request that
     * returns RESULT_OK is treated as a picked contact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> phone_numbers = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK) {
            // The returned URI points at the picked contact, so the query below yields that
            // contact's row.
            Uri result = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(result, null, null, null, null);
            // Only the first row is read; a cursor with no rows skips straight to close().
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                StringBuffer sb = new StringBuffer();

                // Phone rows are looked up only when HAS_PHONE_NUMBER is exactly "1".
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            "contact_id = ?", new String[]{id}, null);

                    // Seeded with "0" so the first number is skipped only if it is literally "0".
                    String prePhone = "0";
                    while (phoneCursor.moveToNext()) {
                        String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // skip a number identical to the one just read
                        if (phone.equals(prePhone)) continue;
                        prePhone = phone;

                        int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Spaces and hyphens are removed, so "09 123-4567" becomes "091234567".
                        String phoneNumber = phoneNo.replace(" ", "");
                        phoneNumber = phoneNumber.replace("-", "");

                        // Home, mobile, work, both fax kinds, pager, other, callback and main
                        // numbers are collected, and any other type is dropped. Main is added
                        // twice, but the set below removes the copy.
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                sb.append(phoneNumber + ",");
                                phone_numbers.add(phoneNumber.trim());
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                phone_numbers.add(phoneNumber.trim());
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                phone_numbers.add(phoneNumber.trim());
                                phone_numbers.add(phoneNumber.trim());
                                break;
                        }
                    }
                    phoneCursor.close();

                }

                AlertDialog alertDialog;
                // Copying through a HashSet removes duplicates, but the dialog then lists numbers
                // in the set's iteration order, not the contact's order.
                Set<String> set = new HashSet<>();

                for (int i = 0; i < phone_numbers.size(); i++)
                    set.add(phone_numbers.get(i));
                phone_numbers.clear();
                phone_numbers.addAll(set);
                if (phone_numbers.size() > 0) {
                    // List.toString gives "[a, b]". Removing the brackets and splitting on ","
                    // leaves a leading space on every entry after the first, for example " 0922",
                    // which onClick trims.
                    final String[] phones = phone_numbers.toString().replace("[", "").replace("]", "").split(",");
                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

                    adb.setTitle("Choose phone number");

                    // Passing -1 means no item starts checked. Picking an item writes it into
                    // edt_mobile at once; both buttons only close the dialog.
                    adb.setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            edt_mobile.setText(phones[which].trim());

                        }
                    });
                    adb.setPositiveButton("Choose", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog = adb.create();

                } else {
                    // Shown when the contact has no number of a collected type.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Phone number added");
                    builder.setMessage("Please insert in your contact");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    alertDialog = builder.create();

                }

                alertDialog.show();
            }

            // Closed after the dialog is shown; the dialog works from the phones array, not from
            // the cursor.
            cursor.close();
        }

    }






    /**
     * The order matters here: inflate, bind the views, draw the operators, then attach listeners
     * and load the per-operator fields that the listeners read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_e_load_top_up, container, false);
        bindViews();
        // Taken from the same shared list that updateOperatorView reads.
        operatorCount = WalletApi.topUpDenominations.getEloadOperators().size();
        // Index 0 preselects the first amount; keepSelection false lets the last operator in the
        // list choose the highlight.
        updateOperatorView(0, false);
        edt_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only lengths 4 to 11 are checked. The carrier name is lower-cased and matched to
                // a logo, and a visible logo that is not selected is clicked in code, which runs
                // its listener and resets the grid to the first amount. The selected flag is set
                // only by the logo listeners, so the logo that updateOperatorView highlighted
                // still counts as not selected.
                if (charSequence.length() >= 4 && charSequence.length() <= 11) {
                    String carriers = TransferTopUpFragment.detectCarrier(charSequence.toString()).toLowerCase();
                    switch (carriers) {
                        case "telenor":
                        case "atom":
                            if (img_atom.getVisibility() == View.VISIBLE && !img_atom.isSelected())
                                img_atom.performClick();
                            break;
                        case "mpt":
                            if (img_mpt.getVisibility() == View.VISIBLE && !img_mpt.isSelected())
                                img_mpt.performClick();
                            break;
                        case "ooredoo":
                            if (img_ooredoo.getVisibility() == View.VISIBLE && !img_ooredoo.isSelected())
                                img_ooredoo.performClick();
                            break;
                        case "mytel":
                            if (img_mytel.getVisibility() == View.VISIBLE && !img_mytel.isSelected())
                                img_mytel.performClick();
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed for the length and prefix rules, while the empty check below
                // reads the field text again and trims it.
                String phoneNumber = edt_mobile.getText().toString();
                phoneNumber = phoneNumber.replace(" ","");
                if (edt_mobile.getText() == null || edt_mobile.getText().toString().trim().equals("")) {
                    AlertDialogs.showCustomAlert(getActivity(),"Phone number is required !","Please choose phone number from your contacts or enter phone number.","Ok");
                } else if (phoneNumber.length() < 9 || phoneNumber.length() > (phoneNumber.startsWith("+959") ? 13 : 12)) {
                    AlertDialogs.showCustomAlert(getActivity(),"Invalid phone number !","Your phone number is incorrect. Please check your phone number.","OK");
            }else {

                    // Spaces are gone from here on. A number already starting with "09" is kept.
                    // "+95912345678" becomes "0912345678" by dropping the first four characters.
                    // Any other input gets "09" put in front, so "12345678" becomes "0912345678".
                    if (!phoneNumber.startsWith("09")) {
                        if (phoneNumber.startsWith("+959")) {
                            contactNumber = phoneNumber.substring(4);
                            phoneNumber = "09" + phoneNumber.substring(4);
                        } else {
                            phoneNumber = "09" + phoneNumber;
                        }
                    }
                    // Picks the rate and id that match operatorName; the lower-case and upper-case
                    // forms both match because of equalsIgnoreCase.
                    if(operatorName.equalsIgnoreCase("MPT")) {
                        selectedRate = mpt_rate;
                        selectedOperatorId = mpt_id;
                    }else if(operatorName.equalsIgnoreCase("telenor") || operatorName.equalsIgnoreCase("atom")) {
                        selectedRate = atom_rate;
                        selectedOperatorId = atom_id;
                    }else if(operatorName.equalsIgnoreCase("ooredoo")) {
                        selectedRate = ooredoo_rate;
                        selectedOperatorId = ooredoo_id;
                    }else if(operatorName.equalsIgnoreCase("myTel")) {
                        selectedRate = mytel_rate;
                        selectedOperatorId = mytel_id;
                    }

                   // selectedDenomination is parsed as a float, so it must hold the quote-free
                   // digits that showAmounts stored.
                   TopUpDialogs.showTopUpConfirmDialog(getActivity(), Float.parseFloat(selectedDenomination), selectedRate, "eload", phoneNumber,selectedOperatorId,operatorName);
                }
            }
        });
        // Loads each operator's own rate, price string and id after updateOperatorView has run.
        // The logo listeners and submit then read the values that belong to each operator.
        for (EloadOperator eloadOperator : WalletApi.topUpDenominations.getEloadOperators()) {
            String name = eloadOperator.getOperatorName();
            String prices = eloadOperator.getDenominations();
            float rate = eloadOperator.getRate();
            long id = eloadOperator.getOperatorId();
            if (name.equalsIgnoreCase("mpt")) {
                mpt_rate = rate;
                mpt_prices = prices;
                mpt_id = id;
            } else if (name.equalsIgnoreCase("telenor") || name.equalsIgnoreCase("atom")) {
                atom_rate = rate;
                atom_prices = prices;
                atom_id = id;
            } else if (name.equalsIgnoreCase("ooredoo")) {
                ooredoo_rate = rate;
                ooredoo_prices = prices;
                ooredoo_id = id;
            } else if (name.equalsIgnoreCase("mytel")) {
                mytel_rate = rate;
                mytel_prices = prices;
                mytel_id = id;
            }
        }
        // Marks img_atom as chosen: it sets operatorName, highlights this logo and clears the
        // other three, shows its rate and rebuilds the grid from the first amount. The setSelected
        // flags are what the phone watcher checks before clicking a logo.
        img_atom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                operatorName = "atom";
                img_atom.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                img_atom.setElevation(8f);
                img_atom.setSelected(true);
                img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                img_mpt.setElevation(2f);
                img_mpt.setSelected(false);
                img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                img_ooredoo.setElevation(2f);
                img_ooredoo.setSelected(false);
                img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                img_mytel.setElevation(2f);
                img_mytel.setSelected(false);
                txt_commission_rate.setText(atom_rate + " %");
                // In the onCreateView flow, updateOperatorView makes this logo visible only for an
                // operator found in the list, and the loop above stores atom_prices for that
                // operator.
                showAmounts(atom_prices.substring(1, atom_prices.length() - 1).split(","), selectedIndex, atom_rate);
            }
        });

        // Same steps as the img_atom listener, using the mpt fields and logo.
        img_mpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 0;
                operatorName = "mpt";
                img_mpt.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                img_mpt.setElevation(8f);
                img_mpt.setSelected(true);
                img_atom.setBackground(getActivity().getDrawable(R.color.white));
                img_atom.setElevation(2f);
                img_atom.setSelected(false);
                img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                img_ooredoo.setElevation(2f);
                img_ooredoo.setSelected(false);
                img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                img_mytel.setElevation(2f);
                img_mytel.setSelected(false);
                txt_commission_rate.setText(mpt_rate + " %");


                showAmounts(mpt_prices.substring(1, mpt_prices.length() - 1).split(","), selectedIndex, mpt_rate);
            }
        });


        // Same steps as the img_atom listener, using the ooredoo fields and logo.
        img_ooredoo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                operatorName = "ooredoo";
                img_ooredoo.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                img_ooredoo.setElevation(8f);
                img_ooredoo.setSelected(true);
                img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                img_mpt.setElevation(2f);
                img_mpt.setSelected(false);
                img_atom.setBackground(getActivity().getDrawable(R.color.white));
                img_atom.setElevation(2f);
                img_atom.setSelected(false);
                img_mytel.setBackground(getActivity().getDrawable(R.color.white));
                img_mytel.setElevation(2f);
                img_mytel.setSelected(false);
                txt_commission_rate.setText(ooredoo_rate + " %");
                showAmounts(ooredoo_prices.substring(1, ooredoo_prices.length() - 1).split(","), selectedIndex, ooredoo_rate);
            }
        });
        // Same steps as the img_atom listener, using the mytel fields and logo.
        img_mytel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                operatorName = "mytel";
                img_mytel.setBackground(getActivity().getDrawable(R.drawable.telco_background));
                img_mytel.setElevation(8f);
                img_mytel.setSelected(true);
                img_mpt.setBackground(getActivity().getDrawable(R.color.white));
                img_mpt.setElevation(2f);
                img_mpt.setSelected(false);
                img_ooredoo.setBackground(getActivity().getDrawable(R.color.white));
                img_ooredoo.setElevation(2f);
                img_ooredoo.setSelected(false);
                img_atom.setBackground(getActivity().getDrawable(R.color.white));
                img_atom.setElevation(2f);
                img_atom.setSelected(false);
                txt_commission_rate.setText(mytel_rate + " %");
                showAmounts(mytel_prices.substring(1, mytel_prices.length() - 1).split(","), selectedIndex, mytel_rate);
            }
        });

        // With READ_CONTACTS granted, this opens the system contact picker with request code 1,
        // and its result arrives in onActivityResult. Without the permission it asks for it
        // instead, and the user must tap again after granting it.
        img_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent =
                            new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, 1,null);
                } else {
                    requestContactsPermission();
                }
            }
        });

        // The view returned here is the same rootView that bindViews used to look up every field.
        return rootView;
    }



}
