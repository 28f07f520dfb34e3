/*
 * Builds a two-page ViewPager over fixed fragment instances with matching tab titles. It opens on
 * the tab the launching intent asks for and links a TabLayout to the pager.
 */
package com.evlelio.tamantaw.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evlelio.tamantaw.R;

/**
 * Agent-side cash-in screen. Tab 0 lists the users' pending requests (UserCashInRequestsFragment),
 * tab 1 holds the agent's own request with the monthly summary (CashInRequestFragment). The
 * "selectedTab" extra picks the tab to open on.
 */
public class AgentCashInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_cash_in);

        // Both fragments are made once per onCreate. FragmentPagerAdapter calls getItem only for
        // positions whose fragment the fragment manager does not already hold.
        final Fragment[] pages = {new UserCashInRequestsFragment(), new CashInRequestFragment()};
        final String[] titles = {"User Requests", "Cash-In Request"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // A missing extra opens tab 0. ViewPager clamps values past the last page, so 5 opens tab
        // 1. This is set before setupWithViewPager, so the tab row starts on the same page.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedTab", 0));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
