/*
 * Shows a three-page welcome pager with dot indicators, then moves on to a login screen. onCreate
 * first checks the session. When the user is not logged in, it goes to login and finishes, though
 * the rest of onCreate still runs. Otherwise it removes the stored phone number and device key.
 * Page changes recolour the dots and turn Next into Start on the last page. Skip, or Next on the
 * last page, calls goToLogin, which marks the session logged out and picks a login screen by
 * whether a phone number is stored.
 */
package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.LayoutPagerAdapter;
import app.wallet.core.session.SessionManager;

import com.evlelio.tamantaw.R;

public class WelcomeActivity extends AppCompatActivity {

    private Button btnSkip, btnNext;
    private LayoutPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private SessionManager sessionManager;
    private SharedPreferences preferences;
    private String phoneNumber;

    private TextView[] dots;
    private int[] layouts;
    private ViewPager viewPager;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addDots(position);
            // With three layouts the last index is 2, so page 2 shows Start and hides Skip.
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Rebuilds every dot on each call. Both colour arrays are indexed by the current page, so each
     * needs at least layouts.length entries. Inactive dots also take the current page's inactive
     * colour.
     */
    private void addDots(int currentPage) {
        dots = new TextView[layouts.length];
        int[] colorActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorInActive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorInActive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards against an empty layouts array, where indexing dots would fail.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorActive[currentPage]);
    }

    private void makeStatusBarTransparent() {
        // make full transparent statusBar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Offset from the current page; it can pass the last index, which the Next handler checks.
     */
    private int getNextPosition(int number) {
        return viewPager.getCurrentItem() + number;
    }

    private void goToLogin(){
        sessionManager.setLoggedIn(false);
        phoneNumber = preferences.getString("phoneNumber", "");
        // A non-empty stored phone number leads to LoginSplashActivity; otherwise LoginActivity
        // opens.
        if(phoneNumber.length() > 0 ){
            startActivity(new Intent(WelcomeActivity.this, LoginSplashActivity.class));
        }else {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        }
        // Removes this activity, so Back from the login screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me.myatminsoe.mdetect.MDetect.INSTANCE.init(this);
        sessionManager = new SessionManager(this);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        if (!sessionManager.isLoggedIn()) {
            goToLogin();
            finish();
        }else{
            // Each removal is its own synchronous commit. Unless the phone number is stored again
            // meanwhile, a later goToLogin finds none and opens LoginActivity.
            preferences.edit().remove("phoneNumber").commit();
            preferences.edit().remove("uniqueDeviceKey").commit();
        }

        // making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content lay out under the status bar; makeStatusBarTransparent then clears the
            // bar's colour.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.welcome_slider1,
                R.layout.welcome_slider2,
                R.layout.welcome_slider3};

        // Drawn by hand because the page listener is added later and only reacts to page changes.
        addDots(0);  // adding bottom dots

        makeStatusBarTransparent();

        pagerAdapter = new LayoutPagerAdapter(this, layouts);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 the next position is 2, which is below 3, so the pager moves. On page
                // 2 it is 3, so goToLogin runs instead.
                int current = getNextPosition(1);
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    goToLogin();
                }
            }
        });
    }
}
