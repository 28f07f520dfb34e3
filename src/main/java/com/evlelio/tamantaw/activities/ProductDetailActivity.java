/*
 * Shows one product and lets the user order a variant. onCreate fills the image, title and notes
 * from the launching intent, shows only the input fields the intent asks for, and starts
 * ProductListTask to fetch the variants. Tapping a variant records its code and price in fields
 * that the submit listener reads, and submit does nothing until one is tapped. Submit checks each
 * required input in turn, stops at the first failure with an alert, and otherwise passes the
 * product, variant, inputs, price and stored PIN to AmountPinDialogs.
 */
package com.evlelio.tamantaw.activities;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.wallet.core.model.ProductDetail;

import app.adapter.ProductDetailAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.AmountPinDialogs;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;
import com.squareup.picasso.Picasso;

import api.WalletApi;

import java.util.List;

import mm.technomation.mmtext.MMTextView;
import me.myatminsoe.mdetect.MDetect;

public class ProductDetailActivity extends BaseActivity {
    /**
     * selectedProductCode stays null until a variant is tapped, and the submit listener returns
     * early while it is null.
     */
    private String selectedProductCode,pinNumber;
    private ListView productListView;
    private MaterialButton submitButton;
    /**
     * Price of the tapped variant; 0 until one is tapped.
     */
    private int selectedSellPrice;
    private MMTextView notesText;
    private TextView groupText;

    private TextInputLayout phoneLayout;
    private TextInputLayout accountLayout;
    private TextInputLayout zoneLayout;
    private TextInputEditText phoneInput;
    private TextInputEditText accountInput;
    private TextInputEditText zoneInput;
    private ImageView productImage;
    SharedPreferences userPrefs;
    int productId;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout; onCreate
     * calls it right after.
     */
    public void bindViews(){
        productImage = (ImageView) findViewById(R.id.img_product_detail);
        groupText = (TextView) findViewById(R.id.txt_group);
        notesText = (MMTextView) findViewById(R.id.txt_notes);
        productListView = (ListView) findViewById(R.id.product_detail_recycler_view);
        phoneInput = (TextInputEditText) findViewById(R.id.edt_phone_number);
        accountInput = (TextInputEditText) findViewById(R.id.edt_account_id);
        zoneInput = (TextInputEditText) findViewById(R.id.edt_zone_id);
        phoneLayout = (TextInputLayout) findViewById(R.id.til_target_phone_number);
        accountLayout = (TextInputLayout) findViewById(R.id.til_account_id);
        zoneLayout = (TextInputLayout) findViewById(R.id.til_zone_id);
        submitButton = (MaterialButton) findViewById(R.id.btn_submit_order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();


        userPrefs = getSharedPreferences("user", MODE_PRIVATE);
        // PIN saved by a successful login, or an empty string if none was stored; passed unchanged
        // to the amount dialog.
        pinNumber = userPrefs.getString("pinNumber", "");

        submitButton.setText(MDetect.INSTANCE.getText("\u101d\u101a\u103a\u101a\u1030\u1019\u100a\u103a"));

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; ProductListTask requests the variants for this
        // id.
        productId = intent.getIntExtra("id", 0);
        // A known local key with the L0c@L1imG_ prefix picks a bundled drawable, with telenor
        // sharing the atom image; any other value falls to the default branch.
        switch (intent.getStringExtra("imageUrl")){
            case "L0c@L1imG_atom": productImage.setImageResource(R.drawable.atom);
                break;
            case "L0c@L1imG_mlbb": productImage.setImageResource(R.drawable.mlbb);
                break;
            case "L0c@L1imG_telenor": productImage.setImageResource(R.drawable.atom);
                break;
            case "L0c@L1imG_mytel": productImage.setImageResource(R.drawable.mytel);
                break;
            case "L0c@L1imG_supernet": productImage.setImageResource(R.drawable.ooredoo_supernet);
                break;
            case "L0c@L1imG_ooredoo": productImage.setImageResource(R.drawable.ooredoo);
                break;
            case "L0c@L1imG_mpt": productImage.setImageResource(R.drawable.mpt);
                break;
            default: {
                // Data URI: split(",")[1] takes the part after the first comma as Base64 image
                // data, which is decoded into a bitmap.
                if (intent.getStringExtra("imageUrl").startsWith("data:image")) {
                    String encodedImage = intent.getStringExtra("imageUrl").split(",")[1];
                    byte[] decodedBytes = Base64.decode(encodedImage.getBytes(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    productImage.setImageBitmap(bmp);
                }else if (!intent.getStringExtra("imageUrl").startsWith("L0c@L1imG_")) {
                    // unknown local image keys show no image
                    Picasso.get().load(intent.getStringExtra("imageUrl")).into(productImage);
                }
            }
        }
        groupText.setText(intent.getStringExtra("group"));
        notesText.setMyanmarText(intent.getStringExtra("notes"));

        // Tapping the notes copies their text to the clipboard.
        notesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(notesText.getText());
            }
        });
        String groupName = intent.getStringExtra("group");
        // telenor and atom both get the ATOM title, matching the shared image above; other groups
        // show their own name in small text.
        if(groupName.equalsIgnoreCase("telenor")||groupName.equalsIgnoreCase("atom")){
            getSupportActionBar().setTitle(Html.fromHtml("<small>ATOM</small>"));
        } else {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + groupName + "</small>"));
        }



        // Each flag defaults to false; these flags are the only place the fields are made visible
        // here.
        final boolean needTargetPhone = intent.getBooleanExtra("needTargetPhone",false);
        final boolean needAccountId = intent.getBooleanExtra("needAccountId",false);
        final boolean needZoneId = intent.getBooleanExtra("needZoneId",false);
        if(needTargetPhone){
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if(needAccountId){
            accountLayout.setVisibility(View.VISIBLE);
        }
        if(needZoneId){
            zoneLayout.setVisibility(View.VISIBLE);
        }

        // Started after the views are bound, since its result fills productListView and allows a
        // variant to be chosen.
        new ProductListTask().execute();

        submitButton.setOnClickListener(new View.OnClickListener() {

            // Held on the listener, so they keep their values between clicks; an input that is not
            // required stays null and is passed to the dialog as null.
            String selectedPhone;
            String accountId;
            String zoneId;
            @Override
            public void onClick(View v) {

                // No variant tapped yet, so the click is ignored without any message.
                if(selectedProductCode == null){
                    return;
                }
                boolean inputValid = true;

                if(needTargetPhone){
                    // A null Editable is treated as empty text.
                    selectedPhone = phoneInput.getText() == null ? "" : phoneInput.getText().toString();
                    if(selectedPhone.trim().equals("")){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Phone number is required !", "Please choose phone number from your contacts or enter phone number.", "Ok");
                    } else if(selectedPhone.length() < 9 || selectedPhone.length() > 12){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Invalid phone number !", "Your phone number is incorrect. Please check your phone number.", "OK");
                    }
                }
                // Each later check runs only if the earlier ones passed, so a click shows at most
                // one alert.
                if(inputValid && needAccountId){
                    accountId = accountInput.getText() == null ? "" : accountInput.getText().toString();
                    if(accountId.trim().equals("")){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Account ID is required !", "Please enter Account ID.", "Ok");
                    }else if(accountId.length() > 15){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Invalid Account ID !", "Your account id is incorrect. Please check your Account ID.", "OK");
                    }
                }
                if(inputValid && needZoneId){
                    zoneId = zoneInput.getText() == null ? "" : zoneInput.getText().toString();
                    if(zoneId.trim().equals("")){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Zone ID is required !", "Please enter Zone ID.", "Ok");
                    }else if(zoneId.length() > 6){
                        inputValid = false;
                        AlertDialogs.showCustomAlert(ProductDetailActivity.this, "Invalid Zone ID !", "Your Zone ID is incorrect. Please check your Zone ID .", "OK");
                    }
                }

                if(inputValid) {
                    // Reached only with a chosen variant and every required input valid.
                    AmountPinDialogs.showAmountPinDialog(ProductDetailActivity.this, productId, selectedProductCode, selectedPhone, accountId, zoneId, selectedSellPrice,pinNumber);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //for actionbar finish button
            case android.R.id.home: {
                // The up arrow closes this screen.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Calls resetIdleTimer on MyApplication whenever this screen stops.
        MyApplication.resetIdleTimer();
    }

    public class ProductListTask extends AsyncTask<Void, Void, List<ProductDetail>> {

        /**
         * Built when the task is created, with the activity as its context; shown before the fetch
         * and dismissed when the result returns.
         */
        private final LoadingDialog progressHelper = new LoadingDialog(ProductDetailActivity.this);

        @Override
        protected void onPreExecute() {
            progressHelper.show();
        }

        @Override
        protected List<ProductDetail> doInBackground(Void... voids) {
            // Runs off the main thread and returns the variants for productId.
            return WalletApi.getProductVariants(productId);
        }

        @Override
        protected void onPostExecute(final List<ProductDetail> products) {
            progressHelper.dismiss();
            // An empty list sets no adapter or click listener, so no variant can be chosen and
            // submit stays inert.
            if(products.size() > 0){
                final ProductDetailAdapter productDetailAdapter = new ProductDetailAdapter(ProductDetailActivity.this, products);
                productListView.setAdapter(productDetailAdapter);
                productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Marks the tapped row and redraws the list so the adapter can show the
                        // selection.
                        productDetailAdapter.setSelectedPosition(position);
                        productDetailAdapter.notifyDataSetChanged();
                        // These fields feed the submit listener; tapping another row overwrites
                        // them.
                        selectedProductCode = products.get(position).getVariantCode();
                        selectedSellPrice = products.get(position).getSellPrice();
                        // Recolours the submit button once a variant is chosen; the code never
                        // sets it back.
                        submitButton.setBackgroundColor(getResources().getColor(R.color.custom_color4));
                    }
                });
            }
        }
    }

}
