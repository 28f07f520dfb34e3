/*
 * Shows one statement entry from the launching intent's extras and lets the user capture the
 * statement area as an image and share it. onCreate fills in the amount, reference, closing
 * balance, date and description. The camera menu item calls saveScreenshot, which requests storage
 * permissions, captures statementLayout through ScreenshotHelper, saves it, and hands the file to
 * shareFile. Permission answers arrive later in onRequestPermissionsResult, which only shows a
 * toast.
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

import lib.screenshot.capture.ScreenshotHelper;

import java.io.File;
import java.text.DecimalFormat;

public class StatementDetailActivity extends BaseActivity {

    private TextView titleView, orderCodeView, amountView, closingBalanceView;
    private TextView transactionDateView, descriptionView;
    private ImageView statementImage;
    private LinearLayout statementLayout;

    /**
     * Groups thousands with commas and prints no decimals: 1234567 becomes "1,234,567" and -1500
     * becomes "-1,500".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    /**
     * Builds an ACTION_SEND chooser for a saved PNG. The file is exposed through FileProvider
     * under the given authority, and the read-grant flag lets the receiving app open that content
     * URI. getUriForFile throws if the file lies outside the provider's configured paths.
     */
    private void shareFile(File file){
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(this, "com.evlelio.tamantaw.provider", file);
        intent.setDataAndType(uri, "image/png");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(intent, "Send Screenshot"));
    }

    private void saveScreenshot() {
        try{
            // Runtime permissions exist from API 23, and codes 1 and 2 are the ones
            // onRequestPermissionsResult switches on. The requests return at once, so the capture
            // below does not wait for the user's answer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,1);
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,2);
            }
            // Captures the statementLayout view alone, not the whole window.
            Bitmap bitmap = ScreenshotHelper.getInstance().captureView(statementLayout);

            // The string prefix is passed to saveBitmap along with the bitmap, and the returned
            // File is what gets shared.
            File file = ScreenshotHelper.getInstance().saveBitmap(this, bitmap, "wallet_app_screenshots_");

            Toast.makeText(this, "Screenshot saved.", Toast.LENGTH_SHORT).show();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }

            shareFile(file);


        }catch(Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Screenshot failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prompts only while the permission is denied, so repeated menu taps don't prompt again once
     * it is granted.
     */
    public void requestPermission(String permission, int requestCode)  {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }

    }


    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_statement_detail_title);
        orderCodeView = (TextView) findViewById(R.id.txt_statement_detail_order_code);
        closingBalanceView = (TextView) findViewById(R.id.txt_statement_detail_closing_balance);
        amountView = (TextView) findViewById(R.id.txt_statement_detail_amount);
        transactionDateView = (TextView) findViewById(R.id.txt_statement_detail_transaction_date);
        descriptionView = (TextView) findViewById(R.id.txt_statement_detail_description);
        statementLayout = (LinearLayout) findViewById(R.id.ll_statement);
        statementImage = (ImageView) findViewById(R.id.img_statement_detail);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initViews();
        Intent intent = getIntent();

        // The amount's sign picks the icon and colour: -1500 gives the out icon and "-1,500 Ks",
        // and 2000 gives the in icon. Zero matches neither branch, so the title and image keep
        // what the layout sets.
        int amount = intent.getIntExtra("amount", 0);
        // Outgoing amounts are shown in red, incoming ones in green
        if(amount < 0) {
            statementImage.setImageResource(R.drawable.statement_amount_out);
            titleView.setText(amountFormat.format(amount) + " Ks");
            titleView.setTextColor(Color.rgb(173,39,41));
        }
        else if( amount > 0) {
            statementImage.setImageResource(R.drawable.statement_amount_in);
            titleView.setText(amountFormat.format(amount) + " Ks");
            titleView.setTextColor(Color.rgb(78, 148, 73));
        }


        orderCodeView.setText(intent.getStringExtra("referenceNumber"));
        closingBalanceView.setText(amountFormat.format(intent.getIntExtra("closingBalance", 0)) + " Ks");
        amountView.setText(amountFormat.format(amount) + " Ks");

        transactionDateView.setText(intent.getStringExtra("transactionDate"));
        // Appending "" turns a missing description into the text "null".
        descriptionView.setText(intent.getStringExtra("description") + "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.menu_camera:
                saveScreenshot();
                return true;
            case android.R.id.home:
                finish();
                return true;


        }
        return super.onOptionsItemSelected(item);


    }

    /**
     * Codes 1 and 2 match the two requests in saveScreenshot. An empty grantResults, as when the
     * request is cancelled, counts as denied, and any other code returns without a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String message = "";

        switch (requestCode){
            case 1:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    message = "Screenshot saved to SD Card\\Pictures directory.";
                }else{
                    message = "Storage Permission Denied";
                }
                break;
            case 2:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    message = "Sharing screenshot";
                }else{
                    message = "Camera Permission Denied";
                }
                break;
            default:
                return;
        }

        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();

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


}
