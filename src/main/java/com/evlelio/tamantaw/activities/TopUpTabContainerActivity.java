/*
 * Fetches the available top-up services and shows one tab per service type that has operators, or
 * an alert panel when there are none. onCreate starts LoadServicesTask, whose onPostExecute stores
 * the operator counts in transferCount and eloadCount. setupViewPager reads those counts, so it
 * must run after they are set. TabPagerAdapter holds the pages in the order they are added. Up
 * navigation restarts HomeActivity on a cleared task.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;

import api.WalletApi;
import app.wallet.core.model.ServicesResponse;

import java.util.ArrayList;
import java.util.List;

public class TopUpTabContainerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout alertLayout;
    /**
     * Set from the service response before setupViewPager is called; both stay 0 until then.
     */
    int transferCount, eloadCount;

    /**
     * E-load is added before Transfer, so with both available E-load is the first tab. With only
     * Transfer operators, Transfer is the only tab, at position 0.
     */
    private void setupViewPager(ViewPager viewPager){
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        if(eloadCount > 0)
            adapter.addFragment(new ELoadTopUpFragment(), "E-load");

        if(transferCount > 0)
            adapter.addFragment(new TransferTopUpFragment(), "Transfer");
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        // Calls finish() first, then the default back handling, which also ends the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_tab_container);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        new LoadServicesTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                // Clearing the task and starting a new one leaves HomeActivity as the only screen
                // in the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);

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

    private class LoadServicesTask extends AsyncTask<Void, Void, ServicesResponse>{
        LoadingDialog loadingDialog;

        public LoadServicesTask(){
            super();
            loadingDialog = new LoadingDialog(TopUpTabContainerActivity.this);
        }


        @Override
        protected ServicesResponse doInBackground(Void... voids) {

            return WalletApi.getTopUpDenominations();
        }

        @Override
        protected void onPostExecute(ServicesResponse response)
        {
            super.onPostExecute(response);
            // "200".equals keeps a null code on the failure branch instead of throwing.
            if ("200".equals(response.getCode())){
                // Only the list sizes are kept; the fragments are created without the operator
                // lists.
                transferCount = response.getTransferOperators().size();
                eloadCount = response.getEloadOperators().size();
                // Show the tabs only when at least one top-up service is available
                if(transferCount > 0 || eloadCount > 0) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager = (ViewPager) findViewById(R.id.vp_topup);
                    // The TabLayout is bound before the adapter exists. setupWithViewPager also
                    // listens for the adapter being set, so the tabs take their titles from
                    // getPageTitle once setupViewPager runs.
                    tabLayout.setupWithViewPager(viewPager);
                    setupViewPager(viewPager);
                }
                else {
                    tabLayout.setVisibility(View.GONE);
                    alertLayout = (LinearLayout) findViewById(R.id.ll_alert_service);
                    alertLayout.setVisibility(View.VISIBLE);
                }
            }
            else {
                // The services call failed: no code, or another status. The same alert shows.
                alertLayout = (LinearLayout) findViewById(R.id.ll_alert_service);
                alertLayout.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed on every branch, after the visible state has been chosen.
            loadingDialog.dismiss();

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }






    /**
     * Keeps pages and titles in two parallel lists that addFragment keeps in step, so index i
     * names the same page in both. A count of 0 leaves the ViewPager empty.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return titles.get(pos);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The order of calls sets the tab order.
         */
        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }


    }
}
