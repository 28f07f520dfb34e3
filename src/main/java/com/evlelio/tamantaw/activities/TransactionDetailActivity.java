/*
 * Shows one transaction's receipt, filled only from Intent extras. The CashIn and CashInAgent
 * kinds use the cash-in layout, and any other fragment value uses the top-up layout. onCreate
 * binds every view, hides both receipt layouts, then shows one and fills it, choosing a status
 * icon and colour from the status text. The camera menu item captures whichever receipt layout is
 * visible, saves it to a file and offers it as image/png through a share chooser with a
 * FileProvider URI. Storage permission answers return to onRequestPermissionsResult under request
 * codes 1 and 2, which only show toasts.
 */
package com.evlelio.tamantaw.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import lib.screenshot.capture.ScreenshotHelper;

import java.io.File;
import java.text.DecimalFormat;

public class TransactionDetailActivity extends BaseActivity {

    private LinearLayout cashInLayout;
    private LinearLayout topupLayout;
    private LinearLayout approvalDateLayout;
    private LinearLayout cashInClosingBalanceLayout;
    private LinearLayout topupTypeLayout;
    private LinearLayout operatorIdLayout;
    private LinearLayout closingBalanceLayout;

    private LinearLayout bonusRateLayout;
    private LinearLayout requestUserNameLayout;
    private LinearLayout requestUserPhoneLayout;

    private TextView cashInTransCode;
    private TextView cashInAmount;
    private TextView cashInClosingBalance;
    private TextView topupClosingBalance;
    private TextView cashInStatus;
    private TextView cashInUserName;
    private TextView cashInUserPhone;
    private TextView cashInRequestDate;
    private TextView cashInApprovalDate;
    private TextView cashInBonusRate;

    private TextView topupTransCode;
    private TextView topupAmount;
    private TextView topupPrice;
    private TextView topupDiscount;
    private TextView topupClosingBalanceDetail;
    private TextView topupTransactionDate;
    private TextView topupPhoneNumber;
    private TextView topupTransactionStatus;
    private TextView topupType;
    private TextView topupOperatorId;
    private TextView topupStatusText;

    private TextView cashInStatusText;

    private View userNameDot;
    private View phoneNumberDot;
    private View bonusRateDot;
    private View approveDateDot;

    private ImageView topupStatusImage;
    private ImageView cashInStatusImage;

    private MaterialButton okButton;

    /**
     * Formats with no decimal places, groups by thousands and rounds half-even, so 1234567 becomes
     * "1,234,567" and 12.5 becomes "12". Every amount below has " Ks" appended.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The authority must match a FileProvider declared for the app, and the file must lie under
     * one of its configured paths; otherwise getUriForFile throws IllegalArgumentException, which
     * takeScreenshot catches. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content
     * URI, which is set both as the data and as EXTRA_STREAM.
     */
    private void shareScreenshot(File file) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri photoURI = FileProvider.getUriForFile(
                this,
                "com.evlelio.tamantaw.provider",
                file);

        sharingIntent.setDataAndType(photoURI, "image/png");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        startActivity(
                Intent.createChooser(sharingIntent, "Send Screenshot"));
    }

    /**
     * Captures the receipt layout shown and saves it with the given file-name prefix. Any
     * failure, including a missing permission, is caught, printed and shown in a toast, so the menu
     * action does not crash the screen.
     */
    private void takeScreenshot() {
        try {
            // Runtime permission requests exist only from API 23; on older versions the
            // permissions are granted at install. Neither call waits for the user's answer, so the
            // capture below runs at once whatever is chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        1);
                requestPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        2);
            }
            // Captures the cash-in layout when it is visible and otherwise the top-up layout,
            // which onCreate made visible in that case.
            Bitmap bitmap = ScreenshotHelper.getInstance().captureView(cashInLayout.getVisibility() == View.VISIBLE ? cashInLayout : topupLayout);
            File result = ScreenshotHelper.getInstance().saveBitmap(this, bitmap, "tamantaw_app_screenshots_");
            Toast.makeText(
                    this, "Screenshot saved.", Toast.LENGTH_SHORT)
                    .show();
            try {
                // Pauses half a second on the calling thread before the chooser opens. An
                // interrupt ends the wait early and sharing still goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                Thread.interrupted();
            }
            shareScreenshot(result);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Screenshot failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks only when the permission is currently denied. The answer arrives later in
     * onRequestPermissionsResult with the same requestCode.
     */
    public void requestPermission(String permission, int requestCode) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the current content view, and
     * an id that is not in the layout leaves its field null. topupClosingBalance and
     * topupClosingBalanceDetail both look up tv_topup_closing_balance, so they refer to the same
     * view.
     */
    public void bindViews() {
        // bind linear layouts
        cashInLayout = (LinearLayout) findViewById(R.id.ll_cash_in);
        topupLayout = (LinearLayout) findViewById(R.id.ll_topup);
        approvalDateLayout = (LinearLayout) findViewById(R.id.ll_approval_date);
        cashInClosingBalanceLayout = (LinearLayout) findViewById(R.id.ll_cash_in_closing_balance);
        topupTypeLayout = (LinearLayout) findViewById(R.id.ll_topup_type);
        operatorIdLayout = (LinearLayout) findViewById(R.id.ll_topup_operatorId);
        closingBalanceLayout = (LinearLayout) findViewById(R.id.ll_closing_balance);

        bonusRateLayout = (LinearLayout) findViewById(R.id.ll_bonus_rate);
        requestUserNameLayout = (LinearLayout) findViewById(R.id.ll_request_user_name);
        requestUserPhoneLayout = (LinearLayout) findViewById(R.id.ll_request_user_phone);

        // bind text views
        cashInTransCode = (TextView) findViewById(R.id.cash_in_detail_trans_code);
        cashInAmount = (TextView) findViewById(R.id.cash_in_detail_amount);
        cashInClosingBalance = (TextView) findViewById(R.id.cash_in_detail_closing_balance);
        topupClosingBalance = (TextView) findViewById(R.id.tv_topup_closing_balance);
        cashInStatus = (TextView) findViewById(R.id.cash_in_detail_status);
        cashInUserName = (TextView) findViewById(R.id.cash_in_detail_user_name);
        cashInUserPhone = (TextView) findViewById(R.id.cash_in_detail_user_phone);
        cashInRequestDate = (TextView) findViewById(R.id.cash_in_detail_request_date);
        cashInApprovalDate = (TextView) findViewById(R.id.cash_in_detail_approval);
        cashInBonusRate = (TextView) findViewById(R.id.cash_in_detail_bonus_rate);

        // bind views
        userNameDot = findViewById(R.id.dot_user_name);
        phoneNumberDot = findViewById(R.id.dot_phone_number);
        bonusRateDot = findViewById(R.id.dot_bonus_rate);
        approveDateDot = findViewById(R.id.dot_approve_date);

        // bind text views
        topupTransCode = (TextView) findViewById(R.id.tv_topup_code);
        topupPhoneNumber = (TextView) findViewById(R.id.tv_topup_phoneNumber);
        topupAmount = (TextView) findViewById(R.id.tv_topup_amount);
        topupPrice = (TextView) findViewById(R.id.tv_topup_price);
        topupDiscount = (TextView) findViewById(R.id.tv_topup_discount);
        topupClosingBalanceDetail = (TextView) findViewById(R.id.tv_topup_closing_balance);
        topupTransactionDate = (TextView) findViewById(R.id.tv_topup_transaction_date);
        topupTransactionStatus = (TextView) findViewById(R.id.tv_topup_transaction_status);
        topupType = (TextView) findViewById(R.id.tv_topup_type);
        topupOperatorId = (TextView) findViewById(R.id.tv_topup_operatorId);
        topupStatusText = (TextView) findViewById(R.id.detail_txt_topup);

        // bind image views
        topupStatusImage = (ImageView) findViewById(R.id.img_status);

        // bind textViews
        cashInStatusText = (TextView) findViewById(R.id.txt_cashin_detail);

        // bind image views
        cashInStatusImage = (ImageView) findViewById(R.id.img_cash_in_status);

        // bind button
        okButton = (MaterialButton) findViewById(R.id.btn_detail_ok);
    }
    @Override
    public void onBackPressed() {
        // Only defers to the default handling, which finishes this activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        // enable the home button for going back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // bind views
        bindViews();

        // the two main linear layouts are gone at default
        cashInLayout.setVisibility(View.GONE);
        topupLayout.setVisibility(View.GONE);


        // get params
        Intent intent = getIntent();
        // The fragment extra must be set, since a null value throws on equalsIgnoreCase. Matching
        // ignores case, so "cashin" also selects this branch.
        String fragmentName = intent.getStringExtra("fragment");
        if (fragmentName.equalsIgnoreCase("CashIn")) {
            // show the cash in layout
            cashInLayout.setVisibility(View.VISIBLE);

            // set the params
            cashInTransCode.setText(intent.getStringExtra("transactionCode"));
            // getLongExtra falls back to 0 when requestAmount is missing, which shows "0 Ks".
            cashInAmount.setText(amountFormat.format(intent.getLongExtra("requestAmount", 0)) + " Ks");
            cashInAmount.setTextColor(Color.rgb(78, 148, 73));
            cashInClosingBalance.setText(amountFormat.format(intent.getLongExtra("currentBalance", 0)) + " Ks");
            String status = intent.getStringExtra("status");
            // Upper-cases only the first character and keeps the rest, so "approved" becomes
            // "Approved". An empty status throws StringIndexOutOfBoundsException, and a missing
            // one throws NullPointerException.
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1);
            // set images and texts according to status
            cashInStatusText.setText(statusLabel);
            // The comparisons ignore case, so the capitalising above does not change which branch
            // matches. An unknown status gets the generic icon and keeps the layout's text colour.
            if (statusLabel.equalsIgnoreCase("approved")) {
                cashInStatusImage.setImageResource(R.drawable.success);
                cashInStatusText.setTextColor(Color.rgb(78, 148, 73));
            }
            else if (statusLabel.equalsIgnoreCase("rejected")) {
                cashInStatusImage.setImageResource(R.drawable.rejected);
                cashInStatusText.setTextColor(Color.rgb(227, 128, 54));
            }
            else if (statusLabel.equalsIgnoreCase("pending")) {
                cashInStatusImage.setImageResource(R.drawable.pending);
                cashInStatusText.setTextColor(Color.rgb(62, 98, 168));
            }
            else if (statusLabel.equalsIgnoreCase("canceled")) {
                cashInStatusImage.setImageResource(R.drawable.failed);
                cashInStatusText.setTextColor(Color.rgb(173, 39, 41));
            }
            else if (statusLabel.equalsIgnoreCase("rollback")) {
                cashInStatusImage.setImageResource(R.drawable.rollback);
                cashInStatusText.setTextColor(Color.rgb(78, 14, 86));
            }
            else {
                cashInStatusImage.setImageResource(R.drawable.other_icon);
            }

            cashInRequestDate.setText(intent.getStringExtra("requestedDate"));
            // When the extra is the four-letter text "null", the approval row and its dot are
            // hidden instead of showing that text. The extra must be present, because a missing
            // one throws on equals.
            if (!intent.getStringExtra("approvedDate").equals("null")) {
                cashInApprovalDate.setText(intent.getStringExtra("approvedDate"));
            } else {
                approvalDateLayout.setVisibility(View.GONE);
                approveDateDot.setVisibility(View.GONE);
            }
        } else if (fragmentName.equalsIgnoreCase("CashInAgent")) {
            // show the cash in layout and the type row
            cashInLayout.setVisibility(View.VISIBLE);
            // The agent variant also reveals the type row. This branch writes no text into
            // topupType, so the row shows whatever the layout holds.
            topupTypeLayout.setVisibility(View.VISIBLE);

            // set the params
            cashInTransCode.setText(intent.getStringExtra("transactionCode"));
            // Agent records take the amount from processAmount rather than requestAmount.
            cashInAmount.setText(amountFormat.format(intent.getLongExtra("processAmount", 0)) + " Ks");
            cashInAmount.setTextColor(Color.rgb(78, 148, 73));
            // Only the exact, case-sensitive type "Customer CashIn" shows the destination closing
            // balance. Every other type shows sourceClosingBalance. The cashInType extra must be
            // present.
            if (intent.getStringExtra("cashInType").equals("Customer CashIn")) {
                cashInClosingBalance.setText(amountFormat.format(intent.getLongExtra("destinationClosingBalance", 0)) + " Ks");
            } else {
                cashInClosingBalance.setText(amountFormat.format(intent.getLongExtra("sourceClosingBalance", 0)) + " Ks");
            }
            String status = intent.getStringExtra("status");
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1);
            // set images and texts according to status
            cashInStatusText.setText(statusLabel);
            if (statusLabel.equalsIgnoreCase("approved")) {
                cashInStatusImage.setImageResource(R.drawable.success);
                cashInStatusText.setTextColor(Color.rgb(78, 148, 73));
            }
            else if (statusLabel.equalsIgnoreCase("rejected")) {
                cashInStatusImage.setImageResource(R.drawable.rejected);
                cashInStatusText.setTextColor(Color.rgb(227, 128, 54));
            }
            else if (statusLabel.equalsIgnoreCase("pending")) {
                cashInStatusImage.setImageResource(R.drawable.pending);
                cashInStatusText.setTextColor(Color.rgb(62, 98, 168));
            }
            else if (statusLabel.equalsIgnoreCase("canceled")) {
                cashInStatusImage.setImageResource(R.drawable.failed);
                cashInStatusText.setTextColor(Color.rgb(173, 39, 41));
            }
            else if (statusLabel.equalsIgnoreCase("rollback")) {
                cashInStatusImage.setImageResource(R.drawable.rollback);
                cashInStatusText.setTextColor(Color.rgb(78, 14, 86));
            }
            else {
                cashInStatusImage.setImageResource(R.drawable.other_icon);
            }

            // show the requesting user when present
            if (intent.getStringExtra("sourceUserName") != null) {
                requestUserNameLayout.setVisibility(View.VISIBLE);
                requestUserPhoneLayout.setVisibility(View.VISIBLE);
                userNameDot.setVisibility(View.VISIBLE);
                phoneNumberDot.setVisibility(View.VISIBLE);
                cashInUserName.setText(intent.getStringExtra("sourceUserName"));
                cashInUserPhone.setText(intent.getStringExtra("sourceUserPhone"));
            }

            cashInRequestDate.setText(intent.getStringExtra("requestedDate"));
            // Follows the same "null"-text rule for the approval date as the CashIn branch.
            if (!intent.getStringExtra("approvedDate").equals("null")) {
                cashInApprovalDate.setText(intent.getStringExtra("approvedDate"));
            } else {
                approvalDateLayout.setVisibility(View.GONE);
                approveDateDot.setVisibility(View.GONE);
            }
        }
        else {
            // show the top up layout
            topupLayout.setVisibility(View.VISIBLE);

            // Reached by any fragment value other than CashIn or CashInAgent, ignoring case.
            topupTransCode.setText(intent.getStringExtra("transactionCode"));
            topupPhoneNumber.setText(intent.getStringExtra("targetPhoneNumber"));

            double amount;
            double ratio;
            double price;
            double discount;

            // The whole-number amount is widened to double, so the percentage below keeps its
            // fraction until the format rounds it.
            amount = intent.getLongExtra("amount", 0);
            ratio = intent.getDoubleExtra("commissionRate", 0);

            // calculate price and discount
            discount = (ratio * amount) / 100;
            price = amount - discount;

            topupAmount.setText(amountFormat.format(amount) + " Ks");
            topupPrice.setText(amountFormat.format(price) + " Ks");
            topupPrice.setTextColor(Color.rgb(62, 98, 168));
            topupDiscount.setText(amountFormat.format(discount) + " Ks");
            topupDiscount.setTextColor(Color.rgb(78, 148, 73));

            // Only "transfer", in any case, shows Transfer, and every other value shows E-load.
            // The topupType extra must be present, since null throws here.
            if (intent.getStringExtra("topupType").equalsIgnoreCase("transfer")) {
                topupType.setText("Transfer");
            } else {
                topupType.setText("E-load");
            }

            topupClosingBalance.setText(amountFormat.format(intent.getLongExtra("closingBalance", 0)) + " Ks");
            // The raw status goes into the status row, while the header text below gets the
            // capitalised label.
            topupTransactionStatus.setText(intent.getStringExtra("status"));
            String status = intent.getStringExtra("status");
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1);
            topupStatusText.setText(statusLabel);
            // set images and texts according to status
            if (statusLabel.equalsIgnoreCase("success")) {
                topupStatusImage.setImageResource(R.drawable.success);
                topupStatusText.setTextColor(Color.rgb(78, 148, 73));
            }
            else if (statusLabel.equalsIgnoreCase("failed")) {
                topupStatusImage.setImageResource(R.drawable.failed);
                topupStatusText.setTextColor(Color.rgb(173, 39, 41));
            }
            else if (statusLabel.equalsIgnoreCase("initiated")) {
                topupStatusImage.setImageResource(R.drawable.in_progress);
                topupStatusText.setTextColor(Color.rgb(62, 98, 168));
            }
            else if (statusLabel.equalsIgnoreCase("rollback")) {
                topupStatusImage.setImageResource(R.drawable.rollback);
                topupStatusText.setTextColor(Color.rgb(78, 14, 86));
            }
            else if (statusLabel.equalsIgnoreCase("unavailable")) {
                topupStatusImage.setImageResource(R.drawable.unavailable);
                topupStatusText.setTextColor(Color.rgb(56, 64, 76));
            }
            else {
                topupStatusImage.setImageResource(R.drawable.other_icon);
            }
            topupTransactionDate.setText(intent.getStringExtra("transactionDate"));
            // The ids pair up, so 1 and 5, 2 and 6, 3 and 7, and 4 and 8 each show the same
            // operator name. Any other id, including the default 0, leaves the operator text as
            // the layout has it.
            long operatorId = intent.getLongExtra("operatorId", 0);
            if (operatorId == 1 || operatorId == 5) {
                topupOperatorId.setText("ATOM");
            } else if (operatorId == 2 || operatorId == 6) {
                topupOperatorId.setText("MPT");
            } else if (operatorId == 3 || operatorId == 7) {
                topupOperatorId.setText("MyTel");
            } else if (operatorId == 4 || operatorId == 8) {
                topupOperatorId.setText("Ooredoo");
            }
        }

        // click event for ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes directly rather than going through onBackPressed; both close this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_camera) {
            takeScreenshot();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Codes 1 and 2 match the write and read requests made in takeScreenshot, and any other
        // code shows nothing. An empty grantResults, which the platform sends when a request is
        // cancelled, counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message;
        switch (requestCode) {
            case 1:
                message = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        ? "Screenshot saved to SD Card\\Pictures directory."
                        : "Storage Permission Denied";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                message = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        ? "Sharing screenshot"
                        : "Camera Permission Denied";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so the call follows each return of this screen to the
        // foreground.
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the screen stops being visible, including when the share chooser covers
        // it fully.
        MyApplication.resetIdleTimer();
    }
}
