/*
 * Shows one balance transfer record from intent extras. The record is marked outgoing in red when
 * its source id equals the session user id, and incoming in green otherwise. The camera menu item
 * captures the detail layout as a bitmap with ScreenshotHelper, saves it to a file and offers it
 * through a share chooser using a FileProvider content URI. Storage permissions are requested
 * during capture, and their results only produce toasts.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import java.io.File;
import java.text.DecimalFormat;

import lib.screenshot.capture.ScreenshotHelper;
import api.WalletApi;

public class BalanceTransferTransDetailActivity extends BaseActivity {

    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    private TextView titleText;
    private TextView orderCodeText;
    private TextView closingBalanceText;
    private TextView amountText;
    private TextView remarkText;
    private TextView dateText;
    private ImageView typeImage;
    private LinearLayout detailLayout;

    /**
     * Wraps the saved file in a content URI and opens a chooser for an ACTION_SEND of a PNG.
     */
    private void shareScreenshot(File imageFile) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // directory saveBitmap writes to. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(BalanceTransferTransDetailActivity.this,
                "com.evlelio.tamantaw.provider", imageFile);

        share.setDataAndType(photoURI,"image/png");
        // Lets the receiving app read the content URI, which it could not open without this grant.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, photoURI);

        startActivity(Intent.createChooser(share, "Send Screenshot"));
    }

    /**
     * Capture path behind the camera menu item. requestPermissions is asynchronous, so on Android
     * M and later the prompts appear while capture and save continue in the same call without
     * waiting for an answer. Any Throwable from capture, save or sharing ends in the "Screenshot
     * failed." toast.
     */
    private void takeScreenshot() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,1);
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,2);
            }
            // Captures only detailLayout, not the whole window.
            Bitmap bitmap = ScreenshotHelper.getInstance().captureView(detailLayout);
            File imageFile = ScreenshotHelper.getInstance().saveBitmap(this, bitmap, "tamantaw_app_screenshots_");

            Toast.makeText(BalanceTransferTransDetailActivity.this, "Screenshot saved. ", Toast.LENGTH_SHORT).show();
            try {
                // Blocks the calling thread, here the main thread, for 500 ms between the saved
                // toast and opening the chooser. On interrupt, Thread.interrupted() clears the
                // status and sharing goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }
            shareScreenshot(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Screenshot failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks only when the permission is currently denied. requestId comes back to
     * onRequestPermissionsResult, where codes 1 and 2 are handled.
     */
    public void requestPermission(String permission, int requestId) {
        if (ContextCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestId);
        }
    }

    public void bindViews() {
        titleText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_title);
        orderCodeText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_order_code);
        closingBalanceText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_closing_balance);
        amountText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_amount);
        remarkText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_remark);
        dateText = (TextView) findViewById(R.id.txt_balanceTransfer_detail_transaction_date);
        typeImage = (ImageView) findViewById(R.id.img_balanceTransfer_detail);
        detailLayout = (LinearLayout) findViewById(R.id.ll_balanceTransfer_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer_trans_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindViews();

        Intent intent = getIntent();

        // A missing extra falls back to 0. The int sourceId widens to long for the comparison,
        // e.g. sourceId 42 with session user id 42 marks the record as outgoing.
        int sourceId = intent.getIntExtra("sourceId", 0);
        long userId = WalletApi.session.getUserId();

        if (sourceId == userId) {
            typeImage.setImageResource(R.drawable.balance_transfer_out);
            titleText.setTextColor(Color.rgb(211,53,41));
            amountText.setTextColor(Color.rgb(211,53,41));
        }
        else {
            typeImage.setImageResource(R.drawable.balance_transfer_in);
            titleText.setTextColor(Color.rgb(72,158,90));
            amountText.setTextColor(Color.rgb(72,158,90));
        }

        // The amounts are read with getIntExtra, so the sender must put them as int. An extra
        // stored as another type, such as long, reads as the default 0.
        titleText.setText(amountFormat.format(intent.getIntExtra("transferAmount", 0)) + " Ks");
        orderCodeText.setText(intent.getStringExtra("transactionCode"));
        closingBalanceText.setText(amountFormat.format(intent.getIntExtra("srcClosingBalance", 0)) + " Ks");
        amountText.setText(amountFormat.format(intent.getIntExtra("transferAmount", 0)) + " Ks");
        dateText.setText(intent.getStringExtra("transactionDate"));
        remarkText.setText(intent.getStringExtra("remark"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the menu_camera item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
            finish();
            return true;
        }
        else if (id == R.id.menu_camera){
            takeScreenshot();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message;
        // Codes 1 and 2 are the write-storage and read-storage requests from takeScreenshot. Each
        // result only shows a toast, and other codes are ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    message = "Screenshot saved to SD Card\\Pictures directory.";
                } else {
                    message = "Storage Permission Denied";
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    message = "Sharing screenshot";
                } else {
                    message = "Camera Permission Denied";
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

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

}
