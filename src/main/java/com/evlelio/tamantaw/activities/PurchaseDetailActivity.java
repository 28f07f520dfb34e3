/*
 * Shows the details of one purchase from values passed in the launching intent. It lets the user
 * copy or share the payment value, save and share a screenshot of the detail area, or ask to
 * cancel a pending order. onCreate binds the views, styles the status header, fills the fixed
 * fields and reveals each optional row only when its value is present. Cancelling goes through a
 * confirmation dialog, then CancelOrderTask, which calls the wallet API off the main thread and
 * hands the response to one of two static result dialogs. The camera menu item captures
 * detailLayout, saves it and offers the file to a share chooser through a FileProvider URI.
 */
package com.evlelio.tamantaw.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;

import java.io.File;
import java.text.DecimalFormat;

import api.WalletApi;
import app.wallet.core.model.StatusResponse;
import lib.screenshot.capture.ScreenshotHelper;
import mm.technomation.mmtext.MMTextView;

public class PurchaseDetailActivity extends BaseActivity {


    //////DATA MEMBERS/////
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    private TextView titleText, orderCodeText, accountPhoneText, productGroupText, itemsText, closingBalanceText,
            amountText, cashBackText, transactionDateText, remarkText, paymentValueText, paymentValueSummary, serialNumberText;
    /**
     * Each optional row has a layout and a dot. onCreate makes both visible together, only when
     * that row's data is present.
     */
    private View remarkDot, cashBackDot, paymentValueDot, orderPhoneDot, serialNoDot;
    private MaterialButton copyButton, shareButton, discussButton;
    private ImageView statusImage;
    private LinearLayout cashBackLayout, remarkLayout, paymentValueLayout, orderPhoneLayout, detailLayout, serialLayout, cardLayout;

    //////CUSTOM METHOD/////

    /**
     * Initial to bind all views from the activity
     */
    public void bindViews() {
        // Must run after setContentView, because each lookup searches the inflated layout.
        // onCreate calls it before touching any of these fields.
        this.titleText = this.findViewById(R.id.txt_purchase_detail_title);
        this.orderCodeText = this.findViewById(R.id.purchase_detail_order_code);
        this.accountPhoneText = this.findViewById(R.id.purchase_detail_account_phone);
        this.productGroupText = this.findViewById(R.id.purchase_detail_purchase);
        this.itemsText = this.findViewById(R.id.purchase_detail_items);
        this.closingBalanceText = this.findViewById(R.id.purchase_detail_closing_balance);
        this.amountText = this.findViewById(R.id.purchase_detail_amount);
        this.cashBackText = this.findViewById(R.id.purchase_detail_cash_back);
        this.transactionDateText = this.findViewById(R.id.purchase_detail_transaction_date);
        this.remarkText = this.findViewById(R.id.purchase_detail_remark);
        this.paymentValueText = this.findViewById(R.id.purchase_detail_payment_value);
        this.serialNumberText = this.findViewById(R.id.purchase_detail_serial_no);
        this.paymentValueSummary = this.findViewById(R.id.txt_payment_value);
        this.statusImage = this.findViewById(R.id.img_purchase_detail);
        this.cashBackLayout = this.findViewById(R.id.ll_purchase_cashback);
        this.remarkLayout = this.findViewById(R.id.ll_purchase_remark);
        this.paymentValueLayout = this.findViewById(R.id.ll_purchase_payment_value);
        this.orderPhoneLayout = this.findViewById(R.id.ll_purchase_order_phone);
        this.detailLayout = this.findViewById(R.id.ll_purchase_detail);
        this.serialLayout = this.findViewById(R.id.ll_purchase_serial_number);
        this.cashBackDot = this.findViewById(R.id.view_purchase_user_cashback_dot);
        this.remarkDot = this.findViewById(R.id.view_purchase_detail_remark_dot);
        this.paymentValueDot = this.findViewById(R.id.view_purchase_detail_payment_value_dot);
        this.orderPhoneDot = this.findViewById(R.id.view_purchase_order_phone_dot);
        this.serialNoDot = this.findViewById(R.id.view_purchase_serial_no);
        this.discussButton = this.findViewById(R.id.btn_discuss);
        this.discussButton.setText(me.myatminsoe.mdetect.MDetect.INSTANCE.getText("\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1019\u100a\u103a"));
        this.copyButton = this.findViewById(R.id.btn_copy);
        this.shareButton = this.findViewById(R.id.btn_share);
        this.cardLayout = this.findViewById(R.id.ll_material_card_view);
    }

    //////OVERRIDE METHOD/////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);

        //Get Support Action Bar and Show it at the top
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Find view by ID
        this.bindViews();

        //Get intent from the calling activity
        final Intent intent = this.getIntent();

        // The status decides the icon, the title color, whether the discuss button appears, and
        // whether the cash back and payment value rows can show.
        String status = intent.getStringExtra("status");

        //Set color accordingly the status of the purchase

        int color;
        // Each known status sets an icon and a title color. Only "pending" also shows the discuss
        // button, which opens the cancel confirmation. "cancelled" and "failed" share one case.
        // Any other value gets a placeholder icon and keeps the default title color.
        switch (status) {
            case "pending":
                statusImage.setImageResource(R.drawable.pending);
                this.titleText.setTextColor(Color.rgb(62, 98, 168));
                this.discussButton.setVisibility(View.VISIBLE);
                break;
            case "rollback":
                statusImage.setImageResource(R.drawable.rollback);
                color = Color.rgb(78, 14, 86);
                this.titleText.setTextColor(color);
                break;
            case "cancelled":
            case "failed":
                statusImage.setImageResource(R.drawable.failed);
                color = Color.rgb(173, 39, 41);
                this.titleText.setTextColor(color);
                break;
            case "rejected":
                statusImage.setImageResource(R.drawable.rejected);
                color = Color.rgb(227, 128, 54);
                this.titleText.setTextColor(color);
                break;
            case "in-progress":
                statusImage.setImageResource(R.drawable.in_progress);
                color = Color.rgb(7, 184, 149);
                this.titleText.setTextColor(color);
                break;
            case "success":
                statusImage.setImageResource(R.drawable.success);
                color = Color.rgb(78, 148, 73);
                this.titleText.setTextColor(color);
                break;
            default:
                statusImage.setImageResource(R.drawable.blank_photo);
                break;

        }

        // The raw status string itself is shown as the title.
        this.titleText.setText(status);
        this.orderCodeText.setText(intent.getStringExtra("orderCode"));

        // Two product group names, compared ignoring case, both show the same fixed label. Any
        // other group is shown as received.
        if (intent.getStringExtra("productGroup").equalsIgnoreCase("Telenor") || intent.getStringExtra("productGroup").equalsIgnoreCase("atom")) {
            this.productGroupText.setText("ATOM");
        } else {
            this.productGroupText.setText(intent.getStringExtra("productGroup"));
        }

        this.itemsText.setText(intent.getStringExtra("productDescription"));
        // closingBalance is read as a long and price as a double. A missing extra defaults to 0
        // and shows as "0 Ks".
        this.closingBalanceText.setText(amountFormat.format(intent.getLongExtra("closingBalance", 0)) + " Ks");
        this.amountText.setText(amountFormat.format(intent.getDoubleExtra("price", 0)) + " Ks");
        this.amountText.setTextColor(Color.rgb(62, 98, 168));
        this.transactionDateText.setText(intent.getStringExtra("transactionDate"));

        //Check cash back user optional information and show it
        if (intent.getLongExtra("userCashBack", 0) > 0 && status.equals("success")) {
            this.cashBackLayout.setVisibility(View.VISIBLE);
            this.cashBackDot.setVisibility(View.VISIBLE);
            this.cashBackText.setText(amountFormat.format(intent.getLongExtra("userCashBack", 0)) + " Ks");
            this.cashBackText.setTextColor(Color.rgb(78, 148, 73));
        }

        //Check remark optional information and show it
        String remark = intent.getStringExtra("remark");
        if (remark != null && remark.length() > 0) {
            this.remarkLayout.setVisibility(View.VISIBLE);
            this.remarkDot.setVisibility(View.VISIBLE);
            this.remarkText.setText(remark);
        }

        //Check payment value optional information and show it
        String paymentValue = intent.getStringExtra("paymentValue");
        // Shown only when the value is non-empty, is not one of the two dash placeholders, and the
        // status equals "success" ignoring case. It also reveals cardLayout, which repeats the
        // value in a summary.
        if (paymentValue != null && paymentValue.length() > 0 && !paymentValue.equals("-----") && !paymentValue.equals("-") && status.equalsIgnoreCase("success")) {
            this.paymentValueLayout.setVisibility(View.VISIBLE);
            this.paymentValueDot.setVisibility(View.VISIBLE);
            this.paymentValueText.setText(paymentValue);
            cardLayout.setVisibility(View.VISIBLE);
            this.paymentValueSummary.setText(paymentValue);
        }

        //Check Serial No optional information and show it
        String serialNumber = intent.getStringExtra("serialNumber");
        if (serialNumber != null && serialNumber.length() > 0) {
            this.serialLayout.setVisibility(View.VISIBLE);
            this.serialNoDot.setVisibility(View.VISIBLE);
            this.serialNumberText.setText(serialNumber);
        }

        //Copy text on Click
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever paymentValueText currently holds, which is filled only when the
                // payment value row was shown. "label" is the clip's description, not part of the
                // copied text.
                ClipData clip = ClipData.newPlainText("label", paymentValueText.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(PurchaseDetailActivity.this, "Copied ! " + paymentValueText.getText(), Toast.LENGTH_SHORT).show();

            }
        });

        //Share text on Click
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the payment value as plain text through a system chooser, so the user
                // picks the receiving app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, paymentValueText.getText().toString());
                startActivity(Intent.createChooser(sendIntent, "Share"));

            }
        });

        // Check order phone number and show layout if available
        String accountPhone = intent.getStringExtra("accountPhone");
        if (accountPhone != null && accountPhone.length() > 0) {
            this.orderPhoneLayout.setVisibility(View.VISIBLE);
            this.orderPhoneDot.setVisibility(View.VISIBLE);
            this.accountPhoneText.setText(accountPhone);
        }

        // Opens a confirmation dialog. Only the Yes button starts cancellation, and No just closes
        // the dialog.
        discussButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(PurchaseDetailActivity.this, R.style.CustomDialog_rounded);
                View mView = LayoutInflater.from(PurchaseDetailActivity.this).inflate(R.layout.dialog_user_cash_in_confirm, null);
                mBuilder.setView(mView);

                TextView title = mView.findViewById(R.id.txt_dialog_user_cashin_title);
                TextView message = mView.findViewById(R.id.txt_dialog_user_cashin_message);
                Button buttonCancel = mView.findViewById(R.id.btn_user_cash_in_cancel);
                Button buttonSend = mView.findViewById(R.id.btn_user_cash_in_ok);

                title.setText("Confirmation");
                message.setText("Are you sure you want to cancel this order ?");
                buttonCancel.setText("No");
                buttonSend.setText("Yes");

                final AlertDialog dialog = mBuilder.create();
                buttonSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Uses the order code from the launching intent, captured as final so this
                        // listener can read it later.
                        new CancelOrderTask().execute(intent.getStringExtra("orderCode"));

                    }
                });
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Touching outside does not close the dialog, so the user must choose Yes or No.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The camera menu item saves and shares a screenshot of the detail area.
            case R.id.menu_camera:
                takeScreenshot();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 1 and 2 are the ones takeScreenshot passes for write and read storage. These
        // toasts only report the user's answer, because the capture has already run by the time
        // they appear.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "Screenshot saved to SD Card\\Pictures directory.",
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "Sharing screenshot", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity with the application's session listener each time it returns to
        // the foreground.
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the application idle timer whenever the screen leaves view.
        MyApplication.resetIdleTimer();
    }


    /**
     * Takes the order code as its single parameter and returns the server's status response for
     * the cancel request.
     */
    public class CancelOrderTask extends AsyncTask<String, Void, StatusResponse> {

        /**
         * Bound to the activity so the dialog can attach to its window. It is shown in
         * onPreExecute and dismissed in onPostExecute.
         */
        LoadingDialog progressHelper = new LoadingDialog(PurchaseDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHelper.show();
        }

        @Override
        protected StatusResponse doInBackground(String... params) {
            return WalletApi.cancelPurchase(params[0]);
        }

        @Override
        protected void onPostExecute(StatusResponse result) {
            // The dialog is dismissed before either result dialog is shown, so the two never
            // overlap.
            progressHelper.dismiss();
            super.onPostExecute(result);
            // Code 200 is the only success. Any other code shows the error dialog with the title
            // and message the server returned.
            if (result.getCode() == 200) {
                showSuccessDialog(PurchaseDetailActivity.this, result.getTitle(), result.getMessage());
            } else {
                showErrorDialog(PurchaseDetailActivity.this, result.getTitle(), result.getMessage());
            }
        }
    }

    /**
     * Shows the server's title and message in Myanmar-capable text views. Its OK button leaves
     * this screen and opens TransactionActivity on tab index 2.
     */
    public static void showSuccessDialog(final Context context, final String title, final String message) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View mView = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        mBuilder.setView(mView);

        MMTextView alertTitle = mView.findViewById(R.id.txt_result_title);
        MMTextView alertMessage = mView.findViewById(R.id.txt_result_message);
        Button alertButton = mView.findViewById(R.id.btn_result_finish);

        alertTitle.setMyanmarText(title);
        alertMessage.setMyanmarText(message);
        alertButton.setText("OK");

        final AlertDialog dialog = mBuilder.create();
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(context, TransactionActivity.class);
                intent.putExtra("selectedTab", 2);
                // These flags start TransactionActivity in a fresh task and clear the old one, so
                // Back cannot return to this detail screen. NEW_TASK also allows starting from a
                // context that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows the server's title and message. OK only closes the dialog and leaves this screen in
     * place.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button, null);
        mBuilder.setView(mView);

        MMTextView alertTitle = mView.findViewById(R.id.txt_result_error_title);
        MMTextView alertMessage = mView.findViewById(R.id.txt_result_error_message);
        Button alertButton = mView.findViewById(R.id.btn_ok);

        alertTitle.setMyanmarText(title);
        alertMessage.setMyanmarText(message);
        alertButton.setText("OK");

        final AlertDialog dialog = mBuilder.create();
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * On M and above, requestPermissions returns at once, so the capture below runs without
     * waiting for the user's answer. Any failure is caught, printed and shown in a toast.
     */
    private void takeScreenshot() {
        // Throwable is caught so that any failure in capturing, saving or sharing ends in a toast
        // instead of crashing the activity.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                requestPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE, 2);
            }
            // Only detailLayout is captured, not the whole window, so the action bar and anything
            // outside that layout are left out.
            Bitmap bm = ScreenshotHelper.getInstance().captureView(detailLayout);
            // The prefix is passed to the helper together with the activity context. The returned
            // file is then handed to shareScreenshot.
            File file = ScreenshotHelper.getInstance().saveBitmap(PurchaseDetailActivity.this, bm, "tamantaw_app_screenshots_");
            Toast.makeText(this, "Screenshot saved.", Toast.LENGTH_SHORT).show();
            try {
                // Pauses the calling thread for half a second between the saved toast and opening
                // the share chooser.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Clears the interrupt flag and goes on to share the file.
                Thread.interrupted();
            }
            shareScreenshot(file);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, "Screenshot failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A request is made only while the permission is denied. requestCode is the code seen in
     * onRequestPermissionsResult.
     */
    public void requestPermission(@NonNull final String permission, int requestCode) {
        // A request is made only while the permission is denied. An already granted permission
        // produces no prompt and no callback.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            /* Needs permission(s) from user */
            String[] permissionArray = new String[1];
            permissionArray[0] = permission;
            ActivityCompat.requestPermissions(this, permissionArray, requestCode);
        }
    }

    private void shareScreenshot(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // and takeScreenshot shows its failure toast.
        Uri imageUri = FileProvider.getUriForFile(this, "com.evlelio.tamantaw.provider", file);
        intent.setDataAndType(imageUri, "image/png");
        // Grants the receiving app read access to the content URI, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(intent, "Send Screenshot"));
    }
}
