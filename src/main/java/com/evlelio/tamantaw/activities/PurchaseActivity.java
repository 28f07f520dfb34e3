/*
 * Loads product summaries in the background and lays them out as one card per category. onCreate
 * reads the processing method from the launching intent and picks the action bar title from it. It
 * then builds the layout parameters that every card shares and starts a LoadPurchasesTask. The
 * task fetches a map of category name to product list off the main thread. Back on the main thread
 * it sorts the keys and calls addCategory for each one, which appends a card with a title and a
 * four-column product grid to the container. The task is kept in a field so onDestroy can cancel
 * it and close its dialog.
 */
package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ExpandedGridView;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.adapter.ProductImageAdapter;
import api.WalletApi;
import app.wallet.core.model.Product;

@SuppressWarnings("deprecation")
public class PurchaseActivity extends BaseActivity {

    /**
     * Application context set in onCreate, with the app theme applied to it. Every view that
     * addCategory builds is created from this context.
     */
    private Context appContext;
    /**
     * Read from the launching intent in onCreate. It chooses the title and is passed to the
     * product summary request in doInBackground.
     */
    String processingMethod;
    /**
     * Shared by every card built in addCategory. They are created in onCreate before the task
     * starts, so they exist when results arrive.
     */
    private LinearLayout.LayoutParams cardParams, titleParams, containerParams;
    private LinearLayout container;
    private ExpandedGridView productGrid;
    /**
     * Kept so that onDestroy can cancel the load and dismiss the dialog it owns.
     */
    private LoadPurchasesTask task;

    /////CUSTOM METHOD/////
    public class LoadPurchasesTask extends AsyncTask<Void, Void, Map<String, List<Product>>> {

        /**
         * The dialog is bound to the activity rather than appContext, so it can attach to this
         * window. It is shown in onPreExecute and dismissed when the results arrive, or in
         * onDestroy, which cancels a load still running.
         */
        private LoadingDialog progressHelper = new LoadingDialog(PurchaseActivity.this);

        @Override
        protected Map<String, List<Product>> doInBackground(Void... params) {
            // Runs off the main thread. Each map key becomes a category title and its list fills
            // that category's grid.
            return WalletApi.getProductSummary(processingMethod);
        }

        @Override
        protected void onPostExecute(Map<String, List<Product>> result) {

            // Hide the progress dialog
            progressHelper.dismiss();

            // Map order is not relied on. The keys are copied and sorted in natural String order,
            // so keys "b" and "a" give card "a" first, then card "b".
            List<String> mapKeys = new ArrayList<>(result.keySet());
            Collections.sort(mapKeys);
            for(String key : mapKeys) {
                List<Product> list = result.get(key);
                addCategory(key, list);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the progress dialog
            progressHelper.show();
        }

    }

    /**
     * Builds one card per call and appends it to the end of container, so the order of calls sets
     * the order of cards. Runs on the main thread, after onCreate has set container, appContext
     * and the layout params.
     */
    public void addCategory(String categoryName, List<Product> products) {

        MaterialCardView card = new MaterialCardView(appContext);
        card.setLayoutParams(cardParams);
        card.setRadius(5);
        card.setPadding(25,25,25,25);
        card.setCardBackgroundColor(getResources().getColor(R.color.transparent));
        card.setElevation(0);
        card.setBackground(getResources().getDrawable(R.drawable.card_corner_rounded));

        LinearLayout subContainer = new LinearLayout(appContext);
        subContainer.setLayoutParams(containerParams);
        subContainer.setOrientation(LinearLayout.VERTICAL);

        TextView category = new TextView(appContext);
        category.setLayoutParams(titleParams);
        category.setText(categoryName);
        category.setBackground(getResources().getDrawable(R.drawable.card_title_divider));
        category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        category.setTextColor(Color.BLACK);
        category.setPadding(10,20,10,30);
        category.setGravity(Gravity.LEFT);

        subContainer.addView(category);

        // The field is overwritten on each call, so after loading it refers only to the grid of
        // the last category added.
        productGrid = new ExpandedGridView(appContext);
        LinearLayout.LayoutParams unitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        productGrid.setLayoutParams(unitParam);
        productGrid.setBackgroundColor(Color.rgb(253,253,253));
        productGrid.setNumColumns(4);

        subContainer.addView(productGrid);

        ProductImageAdapter productImageAdapter = new ProductImageAdapter(appContext, products);
        productGrid.setAdapter(productImageAdapter);

        card.addView(subContainer);

        container.addView(card);

    }

    /////OVERRIDE METHOD/////
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title and the summary request both depend on this extra, keyed "processingMethod".
        processingMethod = getIntent().getStringExtra("processingMethod");

        // The value "api" gives one title and any other value gives the other.
        if (processingMethod.equals("api")) {
            getSupportActionBar().setTitle("Gift Cards");
        } else {
            getSupportActionBar().setTitle("Purchase");
        }

        container = findViewById(R.id.rv_purchase);
        appContext = this.getApplicationContext();
        // The theme is set on the application context because the views built later in addCategory
        // are created from appContext, not from the activity.
        appContext.setTheme(R.style.BaseMaterialTheme);

        cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        cardParams.setMargins(15, 20, 15, 20);
        titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(5, 5, 5, 5);

        // Started last, after container and all the params are ready, since onPostExecute uses
        // them through addCategory.
        task = new LoadPurchasesTask();
        task.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.resetIdleTimer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels with interruption allowed, so a request still running in doInBackground is
        // interrupted and onPostExecute will not run.
        task.cancel(true);
        task.progressHelper.dismiss();
        super.onDestroy();
    }

}
