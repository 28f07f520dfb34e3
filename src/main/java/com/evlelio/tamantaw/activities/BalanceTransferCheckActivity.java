/*
 * Lets the user pick a transfer recipient by phone number, either typed in or chosen from the
 * device contacts, then asks the wallet API whether a balance transfer to that number can go
 * ahead. Tapping the contact icon does one of two things. If READ_CONTACTS is granted it opens the
 * system contact picker, and onActivityResult turns the picked contact into a number-choice dialog
 * that fills the phone field. Otherwise it only requests the permission. The continue button
 * validates the field and runs PhoneLookupTask, which either opens BalanceTransferCreateActivity
 * with the returned target or shows the server's title and message in showErrorDialog. The remark
 * under the field depends on the session user's role.
 */
package com.evlelio.tamantaw.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mm.technomation.mmtext.MMTextView;
import api.WalletApi;
import app.wallet.core.model.ApiResponse;

public class BalanceTransferCheckActivity extends BaseActivity {

    /**
     * Phone field, filled by typing or by the contact chooser dialog, and read by the continue
     * button.
     */
    private EditText phoneEditText;
    /**
     * Shows a role-dependent note that onCreate sets.
     */
    private MMTextView remarkText;
    private MaterialButton continueButton;
    private ImageView contactButton;

    /**
     * Static, so any context can show it. It builds a rounded dialog from the one-button error
     * layout, fills title and message through setMyanmarText and wires OK to dismiss. The dialog
     * is created before the listener is attached because the listener needs the final reference in
     * order to dismiss it.
     */
    public static void showErrorDialog(
            final Context context, String title, String message
    ) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View errorDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button, null);
        errorDialog.setView(errorDialogView);

        MMTextView errorTitleText = (MMTextView) errorDialogView.findViewById(R.id.txt_result_error_title);
        MMTextView errorMessageText = (MMTextView) errorDialogView.findViewById(R.id.txt_result_error_message);
        MaterialButton okButton = (MaterialButton) errorDialogView.findViewById(R.id.btn_ok);
        okButton.setText("OK");
        errorTitleText.setMyanmarText(title);
        errorMessageText.setMyanmarText(message);

        final AlertDialog errorAlertDialog = errorDialog.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorAlertDialog.dismiss();
            }
        });
        // Touching outside the dialog does not close it, so the user closes it with OK or the back
        // key.
        errorAlertDialog.setCanceledOnTouchOutside(false);
        errorAlertDialog.show();
    }

    /**
     * Walks every contact. For each one reporting HAS_PHONE_NUMBER above zero it runs one query
     * for that contact's phone rows and one for its email rows, so n such contacts cost 2n queries
     * after the first one. It is called from onRequestPermissionsResult once READ_CONTACTS is
     * granted. It does not open the picker, so the user taps the contact icon again to choose a
     * contact.
     */
    public void loadAllContacts() {
        // Collects the phone numbers of every contact into a buffer.
        Uri uri_contact = ContactsContract.Contacts.CONTENT_URI;
        Uri uri_phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Uri uri_email =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        StringBuffer output=new StringBuffer();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri_contact, null, null, null, null);

        // An empty contacts table skips the loop, and the cursor is still closed below.
        if(cursor.getCount() > 0){

            while (cursor.moveToNext()){

                //Contact ID
                String contactId = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.Contacts._ID));
                String numHasPhone = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is read as text and parsed. A contact with no numbers gives 0
                // and skips both inner queries.
                int hasPhoneInt = Integer.parseInt(numHasPhone);
                if(hasPhoneInt > 0) {
                    //Contact phone numbers
                    Cursor phoneCursor = contentResolver.query(uri_phone,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
                            new String[]{contactId}, null);
                    while (phoneCursor.moveToNext()){

                        String phoneNumVar = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            output.append("\n Phone number:" + phoneNumVar);
                    }

                    // Each per-contact cursor is closed before moving to the next contact, so open
                    // cursors do not pile up over a long list.
                    phoneCursor.close();

                    //accessEmail
                    Cursor emailCursor = contentResolver.query(uri_email,null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = ?",
                            new String[]{contactId},null);

                    //Contact email addresses
                    while (emailCursor.moveToNext()){
                        String emailVal = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    }
                    emailCursor.close();
                }
                // A blank line separates contacts in the buffer, including contacts without
                // numbers.
                output.append("\n");
            }

        }
        cursor.close();

    }

    /**
     * Asks for the permission, and asks again when shouldShowRequestPermissionRationale returns
     * true because the user denied it before. 79 is the request code matched in
     * onRequestPermissionsResult.
     */
    protected void requestContactsPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    79
            );
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 79);
        }
    }

    /**
     * Handles the contact picker started with request code 1 in onCreate. reqCode itself is not
     * checked, so any RESULT_OK result is treated as a picked contact. Any other result code, such
     * as the user backing out, leaves the field untouched. The picked contact's numbers are
     * normalised, deduplicated and offered in a single-choice dialog. When none is collected, an
     * informational dialog is shown instead.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        // Holds the contact's numbers after spaces and dashes are stripped. It is rebuilt from a
        // set further down.
        ArrayList<String> phoneArr = new ArrayList<String>();

        // Assigned on both branches of the phoneArr size check before show(), so it is never null
        // when shown.
        AlertDialog alertDialog = null;

        if(resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().
                    query(uri,null,null,null,null);

            // The picker URI points at one contact, so only the first row is read.
            if(cursor.getCount() > 0){
                if(cursor.moveToFirst()){

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String phoneNumber = "";
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    StringBuffer output = new StringBuffer();

                    // HAS_PHONE_NUMBER is compared as the text "1". When it differs, phoneArr
                    // stays empty and the else-branch dialog below is shown.
                    if(hasPhone.equalsIgnoreCase("1")) {
                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // Skips a row whose raw number equals the row just before it. This catches
                        // back-to-back repeats only; the set built later removes the rest.
                        String previousRawNumber = "0";
                        while (phoneCursor.moveToNext()) {
                            String rawNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (rawNumber.equals(previousRawNumber)){
                                continue;
                            }
                            previousRawNumber = rawNumber;
                            int phoneNumType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Normalises the number by removing spaces and dashes, e.g. "09
                            // 123-456-789" becomes "09123456789". This normalised value is what
                            // gets offered and written to the field.
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ","").replace("-","");

                            // Only the listed phone types are collected. A row of any other type,
                            // such as a custom label, is skipped. Every listed case adds the
                            // trimmed number in the same way.
                            switch (phoneNumType){
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                                    output.append(phoneNumber+",");
                                    phoneArr.add(phoneNumber.trim());

                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                                    phoneArr.add(phoneNumber.trim());
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    phoneArr.add(phoneNumber.trim());
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    phoneArr.add(phoneNumber.trim());
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    phoneArr.add(phoneNumber.trim());
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    phoneArr.add(phoneNumber.trim());
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    phoneArr.add(phoneNumber.trim());
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                    phoneArr.add(phoneNumber.trim());
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    phoneArr.add(phoneNumber.trim());
                                    break;

                            }

                        }
                        phoneCursor.close();
                    }

                    // Reads the contact's email rows. emailAddress keeps only the last one, and it
                    // is used only in the debug log below.
                    Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = "+id,null,null);
                    String emailAddress = "";
                    while (emailCursor.moveToNext()){
                        emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    }
                    emailCursor.close();


                    //Remove duplicate numbers.
                    Set<String> inputPhoneSet = new HashSet<>();

                    // Rebuilds the list through a HashSet, so numbers that repeat non-adjacently
                    // appear once. HashSet order is unspecified, so the choices may not follow the
                    // contact's row order.
                    for (int i = 0; i < phoneArr.size(); i++){
                        inputPhoneSet.add(phoneArr.get(i));
                    }
                    phoneArr.clear();
                    phoneArr.addAll(inputPhoneSet);



                    if(phoneArr.size() > 0) {
                        // Builds the choice array from ArrayList.toString. ["0911", "0922"] prints
                        // as "[0911, 0922]", loses its brackets and splits on commas into "0911"
                        // and " 0922". The leading space is trimmed when a choice is applied.
                        String[] phoneNumberCollection = phoneArr.toString().replace("[", "").replace("]", "").split(",");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Choose phone number.");

                        // No item is preselected (-1). Tapping an item writes it into the phone
                        // field at once, so Choose and Cancel only close the dialog, and Cancel
                        // does not undo a tap already made.
                        builder.setSingleChoiceItems(phoneNumberCollection, -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                phoneEditText.setText(phoneNumberCollection[which].trim());

                            }
                        });

                        builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog = builder.create();

                    }else{
                        // Shown when no number of a collected type was found, whether the contact
                        // has no number at all or only numbers of other types.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

                    // Debug log of the name, the last normalised number and the last email read.
                    Log.d("curs",""+name+" num"+phoneNumber+" mail"+emailAddress);
                }
            }
            // Closed only on the RESULT_OK path, which is the only path that opens it.
            cursor.close();
        }

    }

    /**
     * Binds the views, wires the contact icon and the continue button, and sets the role remark.
     * The contact flow and the lookup flow start only from these click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer_check);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phoneEditText = (EditText) findViewById(R.id.edt_balance_transfer_phone);
        remarkText = (MMTextView) findViewById(R.id.txt_remark);
        continueButton = (MaterialButton) findViewById(R.id.btn_continue);
        contactButton = (ImageView) findViewById(R.id.img_balance_transfer_contact);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With READ_CONTACTS granted, the system picker opens with request code 1 and
                // returns to onActivityResult. Otherwise only the permission request runs, and the
                // picker waits for the next tap.
                if (ContextCompat.checkSelfPermission(BalanceTransferCheckActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 1, null);

                }else {
                    requestContactsPermission();
                }
            }
        });


        // Role names are matched ignoring case. Normal and New User share one remark string, and
        // Agent and New Agent share another. Any other role leaves the remark as the layout
        // defines it.
        String userRole = WalletApi.session.getUserType();
        if (userRole.equalsIgnoreCase("Normal")||userRole.equalsIgnoreCase("New User")) {
            remarkText.setMyanmarText("\u1019\u103e\u1010\u103a\u1001\u103b\u1000\u103a\u104b \u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u101c\u103b\u103e\u1004\u103a \u1045\u1040\u1040 \u1000\u103b\u1015\u103a \u1019\u103e \u1041 \u101e\u102d\u1014\u103a\u1038\u1000\u103b\u1015\u103a\u1021\u1010\u103d\u1004\u103a\u1038\u101e\u102c \u101c\u103d\u103e\u1032\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b \u1010\u1005\u103a\u101b\u1000\u103a\u101c\u103b\u103e\u1004\u103a \u1021\u1000\u103c\u102d\u1019\u103a\u101b\u1031\u1021\u102c\u1038\u1016\u103c\u1004\u103a\u1037 \u1042\u1040 \u1000\u103c\u102d\u1019\u103a \u1014\u103e\u1004\u103a\u1037 \u1004\u103d\u1031\u1015\u1019\u102c\u100f \u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1041 \u101e\u102d\u1014\u103a\u1038\u1000\u103b\u1015\u103a\u101e\u102c \u1021\u1019\u103b\u102c\u1038\u1006\u102f\u1036\u1038 \u101c\u103d\u103e\u1032\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b");
        }
        else if (userRole.equalsIgnoreCase("Agent") || userRole.equalsIgnoreCase("New Agent")) {
            remarkText.setMyanmarText("\u1019\u103e\u1010\u103a\u1001\u103b\u1000\u103a\u104b \u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u101c\u103b\u103e\u1004\u103a \u1045\u1040\u1040 \u1000\u103b\u1015\u103a \u1019\u103e \u1043 \u101e\u102d\u1014\u103a\u1038\u1000\u103b\u1015\u103a\u1021\u1010\u103d\u1004\u103a\u1038\u101e\u102c \u101c\u103d\u103e\u1032\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b \u1010\u1005\u103a\u101b\u1000\u103a\u101c\u103b\u103e\u1004\u103a \u1021\u1000\u103c\u102d\u1019\u103a\u101b\u1031\u1021\u102c\u1038\u1016\u103c\u1004\u103a\u1037 \u1041\u1040\u1040 \u1000\u103c\u102d\u1019\u103a \u1014\u103e\u1004\u103a\u1037 \u1004\u103d\u1031\u1015\u1019\u102c\u100f \u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1041\u1040 \u101e\u102d\u1014\u103a\u1038\u1000\u103b\u1015\u103a\u101e\u102c \u1021\u1019\u103b\u102c\u1038\u1006\u102f\u1036\u1038 \u101c\u103d\u103e\u1032\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b");
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are removed everywhere before the length check and the lookup, e.g. "09
                // 123 456 789" becomes the 11-character "09123456789".
                String phone = phoneEditText.getText().toString().replace(" ","");

                // The emptiness check trims the raw text, so a field holding only whitespace
                // counts as missing.
                if (phoneEditText.getText().toString().trim().equals(null)||phoneEditText.getText().toString().trim().equals("")) {
                    AlertDialogs.showCustomAlert(BalanceTransferCheckActivity.this, "Phone number is required !", "Please choose phone number from your contacts or enter phone number.", "Ok");
                } else {
                    // After space removal the number must have 9 to 12 characters, so 8 or 13
                    // characters are rejected. Only the length is checked here, not which
                    // characters are used.
                    if (phone.length() < 9 || phone.length() > 12)
                        AlertDialogs.showCustomAlert(BalanceTransferCheckActivity.this, "Invalid phone number !", "Your phone number is incorrect. Please check your phone number.", "OK");
                    else {
                        // A new task is created per tap, since an AsyncTask instance can be
                        // executed only once.
                        new PhoneLookupTask().execute(phone);
                    }
                }

            }
        });
    }

    /**
     * The up arrow enabled in onCreate closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 79 matches requestContactsPermission. A grant runs loadAllContacts and a denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 79) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAllContacts();
            }
        }
    }

    /**
     * onResume and onStop pair the MyApplication session-listener registration with the idle-timer
     * reset, the same pair the other transfer screens use.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.resetIdleTimer();
    }

    /**
     * Runs the recipient lookup. onPreExecute shows the loading dialog on the main thread,
     * doInBackground calls WalletApi.checkBalanceTransfer off it, and onPostExecute dismisses the
     * dialog and routes on the response code. Being an inner class, the task holds this activity
     * for the whole request.
     */
    class PhoneLookupTask extends AsyncTask<String, Void, ApiResponse> {

        /**
         * Created when the task is constructed in the continue handler on the main thread, and
         * shared by onPreExecute and onPostExecute.
         */
        private LoadingDialog loadingDialog = new LoadingDialog(BalanceTransferCheckActivity.this);

        @Override
        protected ApiResponse doInBackground(String... strings) {
            // strings[0] is the space-free phone number passed to execute.
            return WalletApi.checkBalanceTransfer(strings[0]);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            loadingDialog.dismiss();
            // Code 200 opens the create screen with the target's phone and name, under the extra
            // keys that BalanceTransferCreateActivity reads. Any other code shows the response's
            // own title and message.
            if (apiResponse.getCode() == 200) {
                Intent intent = new Intent(BalanceTransferCheckActivity.this, BalanceTransferCreateActivity.class);
                intent.putExtra("targetPhone", apiResponse.getTargetPhone());
                intent.putExtra("targetUserName", apiResponse.getTargetUserName());
                startActivity(intent);
            }
            else {
                showErrorDialog(
                        BalanceTransferCheckActivity.this,
                        apiResponse.getTitle(),
                        apiResponse.getMessage()
                );
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

    }

}
