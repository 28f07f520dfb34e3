/*
 * Shows five swipeable transaction-history pages (statement, top-up, purchase, cash-in and balance
 * transfer) in a ViewPager that is linked to a TabLayout. Each page is a fragment held in a final
 * field and added to a TabPagerAdapter in a fixed order. The page-change listener and the tab
 * icons both depend on that order for their indices. Selecting a page resets that fragment and
 * asks it for its next page, so each visit reloads from the start. Back and the action-bar home
 * button go to HomeActivity in a fresh task when the toActivity extra was given, and otherwise
 * close this screen.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.WalletApi;

import com.google.android.material.tabs.TabLayout;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The fragments are created with the activity, so the listener in onCreate can call them
     * directly; the adapter hands out these same instances from getItem.
     */
    private final TopupListFragment topupFragment = new TopupListFragment();
    private final PurchaseFragment purchaseFragment = new PurchaseFragment();
    private final CashInTransactionFragment cashInFragment = new CashInTransactionFragment();
    private final StatementFragment statementFragment = new StatementFragment();
    private final BalanceTransferFragment balanceTransferFragment = new BalanceTransferFragment();

    String accountPhone;
    /**
     * Holds the toActivity extra. Only whether it is null matters here, because its text is never
     * compared.
     */
    String returnTarget;

    /**
     * Titles are empty strings, so the tabs show only the icons set in onCreate. The order of
     * adding fixes positions 0 to 4, which must match the onPageSelected branches and the getTabAt
     * calls.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(statementFragment,"");
        adapter.addFragment(topupFragment,"" );
        adapter.addFragment(purchaseFragment,"");
        adapter.addFragment(cashInFragment,"");
        adapter.addFragment(balanceTransferFragment, "");
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK empties the current task before HomeActivity starts,
        // so this screen and the ones beneath it are removed.
        if (returnTarget != null) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are this instance's fragment fields, so no fragment of an earlier instance is
        // restored in their place.
        super.onCreate(null);
        setContentView(R.layout.activity_transaction);

        // enable the home button for going back
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        accountPhone = WalletApi.session.getPhoneNumber();

        // bind views
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // getting last activity
        returnTarget = intent.getStringExtra("toActivity");

        setupViewPager(viewPager);

        // refresh the fragment of the selected page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(final int position) {
                // With five pages added, positions outside 0 to 4 never arise, and such a position
                // would do nothing.
                if (position == 0) {
                    statementFragment.reset();
                    statementFragment.loadNextPage();
                } else if (position == 1) {
                    topupFragment.resetPaging();
                    topupFragment.loadNextPage();
                } else if (position == 2) {
                    purchaseFragment.reset();
                    purchaseFragment.loadNextPage();
                } else if (position == 3) {
                    cashInFragment.reset();
                    cashInFragment.loadNextPage();
                } else if (position == 4) {
                    balanceTransferFragment.reset();
                    balanceTransferFragment.loadNextPage();
                }
            }
        });

        // The default start tab is 1 (top-up) when the extra is absent. The listener is added
        // before this call, so starting on a page other than the current one fires onPageSelected
        // and loads it. The pager makes its pages' views on its first layout, so the tab is
        // selected after it, when the page that the request fills has its views.
        final int tab = intent.getIntExtra("selectedTab", 1);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(tab);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page, so getTabAt(0) to getTabAt(4) return
        // tabs only because all five fragments were added in setupViewPager first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.statement_amount_in); // statement
        tabLayout.getTabAt(1).setIcon(R.drawable.topup_small); // top up
        tabLayout.getTabAt(2).setIcon(R.drawable.purchase_small); // purchase
        tabLayout.getTabAt(3).setIcon(R.drawable.cash_in_small); // cash in
        tabLayout.getTabAt(4).setIcon(R.drawable.balance_trasfer_small); // balance transfer
    }

    /**
     * FragmentPagerAdapter keeps each created page in the FragmentManager and calls getItem only
     * when no fragment is stored for that position. The two lists share an index and must be
     * filled before setAdapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists at once, which keeps a fragment and its title at the same
         * position; getCount reads the fragment list's size.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Follows the same two paths as onBackPressed. Returning true marks the home event as
            // handled.
            if (returnTarget != null) {
                Intent intent = new Intent(TransactionActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                finish();
                super.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first, after super.onResume.
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.resetIdleTimer();
    }
}
