/*
 * Runs the main screen: a drawer menu whose positions either swap fragments into the container or
 * open external links, plus a notification icon in the action bar. On creation it reads the stored
 * phone number, device key and PIN from the "user" preferences. It then logs in again in the
 * background with LoginTask when asked and fetches status with StatusTask. LoginTask then matches
 * the push topic subscription to the user type and may show a stored announcement. Each onResume
 * resets the screen to the home fragment, reruns StatusTask and registers the local broadcast
 * receiver. Back presses use currentPosition and two counters to choose between popping fragments
 * and exiting.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.DrawerMenuAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.MyApplication;

import app.wallet.core.model.ActionResponse;
import app.wallet.core.model.UserSession;
import api.WalletApi;

import java.util.ArrayList;
import java.util.Arrays;

import mm.technomation.mmtext.MMTextView;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.views.DuoMenuView;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

public class HomeActivity extends BaseActivity implements DuoMenuView.OnMenuClickListener {

    private NavHolder navHolder;
    private DrawerMenuAdapter menuAdapter;
    private BroadcastReceiver registrationReceiver;
    /**
     * userPrefs holds the login fields and userType, and subscribePrefs holds the current push
     * topic under "subscribe". announcementPrefs stays null until LoginTask.onPostExecute loads
     * it.
     */
    SharedPreferences userPrefs, subscribePrefs, announcementPrefs;
    String phoneNumber, deviceKey, pinNumber, subscribe, announceTitle, announceMessage, announceTime;
    boolean hasNewNotification;
    /**
     * currentPosition is the last drawer position chosen and steers onBackPressed. backPressCount
     * is only ever incremented, so after its first toast every later press on that path exits.
     */
    int currentPosition = 0,backPressCount = 0;
    /**
     * Double-press flag for the home item: set on the first back press and cleared by a delayed
     * runnable 2000 ms later.
     */
    boolean exitPending = false;
    int viewCount;

    /**
     * Replaced in onCreate by the menuOptions array. The same list feeds the adapter and the
     * titles, so index n of the array is drawer position n in onOptionClicked.
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    /**
     * Replaces whatever is in R.id.container. When root is true the transaction goes onto the back
     * stack under "root_fragment", which onBackPressed can pop. Home is always shown with false,
     * so it is never stacked.
     */
    private void showFragment(Fragment fragment, boolean root) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (root) transaction.addToBackStack("root_fragment");
        transaction.commit();
    }

    /**
     * syncState aligns the toggle icon with the drawer's current state. The menu view starts at
     * alpha 0.
     */
    private void setupDrawer() {
        DuoDrawerToggle actionBarDrawerToggle = new DuoDrawerToggle(this, navHolder.drawer, navHolder.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navHolder.drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navHolder.drawer.getMenuView().setAlpha(0);
    }

    /**
     * Needs menuItems filled and navHolder built first, because the adapter takes the list as it
     * stands and the menu view comes from navHolder.
     */
    private void setupMenuAdapter() {
        menuAdapter = new DrawerMenuAdapter(menuItems);
        navHolder.menuView.setOnMenuClickListener(this);
        navHolder.menuView.setAdapter(menuAdapter);
    }

    private void setupToolbar() {
        setSupportActionBar(navHolder.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        phoneNumber = userPrefs.getString("phoneNumber", "");
        deviceKey = userPrefs.getString("uniqueDeviceKey", "");
        pinNumber = userPrefs.getString("pinNumber", "");

        subscribePrefs = getApplicationContext().getSharedPreferences("subscribed", Context.MODE_PRIVATE);
        subscribe = subscribePrefs.getString("subscribe", null);

        // A missing needLogin extra defaults to true, so login is repeated unless the caller
        // explicitly passes false.
        if (getIntent().getBooleanExtra("needLogin", true))
            new LoginTask().execute();
        new StatusTask().execute();

        menuItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));

        // NavHolder looks up its views in its constructor, so it must come after setContentView
        // and before the setup methods that read its fields.
        navHolder = new NavHolder();

        // The toolbar must be the action bar before the toggle binds to it, and the adapter must
        // exist before setSelectedPosition below.
        setupToolbar();
        setupMenuAdapter();
        setupDrawer();

        showFragment(new HomeFragment(), false);
        menuAdapter.setSelectedPosition(0, true);
        setTitle(menuItems.get(0));

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // actions are checked but nothing is done with them
                if (!intent.getAction().equals("registrationComplete")) {
                    intent.getAction().equals("pushNotification");
                }
            }
        };
    }

    /**
     * Fetches the balance response for the stored device key off the main thread. Code "200"
     * stores the new-notification flag and rebuilds the options menu. Code "404" opens
     * LoginActivity on top of this screen. A null response or any other code changes nothing.
     */
    public class StatusTask extends AsyncTask<Void, Void, ActionResponse> {

        @Override
        protected ActionResponse doInBackground(Void... voids) {
            return WalletApi.getBalance(deviceKey);
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            super.onPostExecute(response);
            if (response != null && response.getCode().equals("200")) {
                hasNewNotification = response.getHasNewNotification();
                invalidateOptionsMenu();
            } else if (response != null && response.getCode().equals("404")) {
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * Title, currentPosition and highlight are updated before the switch, so they change even when
     * a network check below returns early. Positions 1–4 and 7 stack their fragment. Position 0
     * and any unknown position show home without stacking. Positions 5 and 6 start an ACTION_VIEW
     * intent.
     */
    @Override
    public void onOptionClicked(int position, Object holder) {
        setTitle(menuItems.get(position));
        currentPosition = position;
        menuAdapter.setSelectedPosition(position, true);
        Fragment fragment = null;
        Intent intent = null;

        switch (position) {
            case 0:
                fragment = new HomeFragment();
                showFragment(fragment, false);
                navHolder.drawer.closeDrawer();
                break;
            case 1:
                fragment = new ProfileFragment();
                showFragment(fragment, true);
                navHolder.drawer.closeDrawer();
                break;
            case 2:
                fragment = new ChangePinFragment();
                showFragment(fragment, true);
                navHolder.drawer.closeDrawer();
                break;
            case 3:
                fragment = new TermsFragment();
                showFragment(fragment, true);
                navHolder.drawer.closeDrawer();
                break;
            case 4:
                fragment = new ContactUsFragment();
                showFragment(fragment, true);
                navHolder.drawer.closeDrawer();
                break;
            case 5:
                // With no network the method returns before startActivity and before closeDrawer,
                // so the drawer stays open.
                if(!ConnectionChecker.isNetworkAvailable(this)) return;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evlelio.tamantaw"));
                startActivity(intent);
                navHolder.drawer.closeDrawer();
                break;
            case 6:
                if(!ConnectionChecker.isNetworkAvailable(this)) return;
                intent = buildOpenUrlIntent("https://www.facebook.com/examplewalletpage");
                startActivity(intent);
                navHolder.drawer.closeDrawer();
                break;
            case 7:
                fragment = new LogoutFragment();
                showFragment(fragment, true);
                navHolder.drawer.closeDrawer();
                break;
            default:
                fragment = new HomeFragment();
                showFragment(fragment, false);
                navHolder.drawer.closeDrawer();
                break;
        }
    }

    /**
     * Builds a view intent for the url. If the package queried below is installed and enabled, the
     * url becomes the href parameter of that app's own URI scheme so the app handles it. If the
     * package is installed but disabled, or NameNotFoundException is thrown because it is missing,
     * the plain url is kept.
     */
    public Intent buildOpenUrlIntent(String url) {
        PackageManager pm = getPackageManager();
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInformation = pm
                    .getApplicationInfo("com.facebook.katana", 0);
            if (applicationInformation.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public void onFooterClicked() {
        finish();
    }

    /**
     * Returns true without inflating anything, so the menu is shown; its only item is added in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu in StatusTask and
     * onPause. The icon choice reads the static WalletApi.hasNewNotification flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // notification icon, item id 100
        MenuItem menuItem = menu.add(Menu.NONE, 100, Menu.NONE, "");
        menuItem.setIcon(WalletApi.hasNewNotification ? R.drawable.noti_new : R.drawable.noti_default);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches the id given in onPrepareOptionsMenu. The flags clear the task before
        // NotificationActivity starts, and finish removes this activity too. Every other id
        // returns false.
        if (item.getItemId() == 100) {
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(notificationIntent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onHeaderClicked() {

    }

    public void k() {

    }

    @Override
    public void onBackPressed() {
        // Off the home item with stacked fragments, the pop removes every entry, inclusive, and
        // the home fragment underneath reappears. currentPosition keeps its value, so the next
        // press finds an empty stack and takes the counter path.
        if (currentPosition > 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitle(menuItems.get(0));
                menuAdapter.setSelectedPosition(0, true);
            } else {
                backPressCount++;
                if (backPressCount == 1) {
                    Toast.makeText(this, "Click BACK again to exit", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                    finishAffinity();
                }
            }
        } else if (currentPosition == 0) {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, "Click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rebuilding the menu here makes onPrepareOptionsMenu run again, so the notification icon
        // reflects the current flag.
        invalidateOptionsMenu();
    }

    /**
     * Every return to the foreground refreshes the session, rechecks status and resets the
     * fragment, highlight and title to home. currentPosition is not reset here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSessionListener(this);
        WalletApi.session.refresh();
        new StatusTask().execute();
        showFragment(new HomeFragment(), false);
        menuAdapter.setSelectedPosition(0, true);
        setTitle(menuItems.get(0));

        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));

        // One receiver instance handles all three local actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("pushNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("confirm"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.resetIdleTimer();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key event on this screen resets the idle timer, as does leaving it in
        // onStop.
        MyApplication.resetIdleTimer();
    }

    /**
     * If the new intent carries a notiFromBack string, it is shown in a non-cancelable dialog with
     * the app name as title. OK removes the extra from that intent and dismisses the dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String notiFromBack = extras.getString("notiFromBack");
            if (notiFromBack != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setIcon(R.drawable.tamantaw_logomark)
                        .setMessage(notiFromBack)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent.removeExtra("notiFromBack");
                                dialog.dismiss();

                            }
                        }).show();
                // Looked up only after show(), because the dialog's message view exists only once
                // the dialog is shown; the text is then set to 14sp.
                TextView textView = (TextView) alertDialog
                        .findViewById(android.R.id.message);
                textView.setTextSize(14);
            }
        }
    }

    /**
     * Logs in again with the stored phone, PIN and device key, passing null as the last argument.
     * On code "200" it writes the credentials and the returned userType back to the "user"
     * preferences. It also moves the push subscription between the "agent" and "user" topics when
     * the stored topic doesn't match the type.
     */
    private class LoginTask extends AsyncTask<Void, Void, UserSession> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserSession doInBackground(Void... voids) {
            return WalletApi.login(phoneNumber, pinNumber, deviceKey,null);

        }

        @Override
        protected void onPostExecute(UserSession response) {
            super.onPostExecute(response);
            if ("200".equals(response.getCode())) {
                String userType = response.getUserType();
                SharedPreferences.Editor e = subscribePrefs.edit();
                SharedPreferences.Editor e2 = userPrefs.edit();
                e2.putString("pinNumber", pinNumber);
                e2.putString("phoneNumber",phoneNumber);
                e2.putString("userType",userType);
                // && binds tighter than ||, so each side pairs one user type with the stored
                // topic. Example: "New User" with subscribe "agent" unsubscribes agent, subscribes
                // user and stores "user". A null subscribe matches neither branch.
                if (userType.equals("Normal") && "agent".equals(subscribe) || userType.equals("New User") && "agent".equals(subscribe)) {

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("agent");
                    FirebaseMessaging.getInstance().subscribeToTopic("user");
                    e.putString("subscribe","user");

                } else if (userType.equals("Agent") && "user".equals(subscribe) || userType.equals("New Agent") && "user".equals(subscribe)) {

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("user");
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    e.putString("subscribe","agent");
                }

                // commit writes synchronously on the main thread. Both editors commit even when no
                // topic changed, so the credentials and userType are always saved on success.
                e.commit();
                e2.commit();
            }

            // The announcement step runs whatever the login code was.
            announcementPrefs = getSharedPreferences("announcement",MODE_PRIVATE);

            announceTitle = announcementPrefs.getString("announceTitle","Wallet");
            announceMessage = announcementPrefs.getString("announceMessage","Wallet");
            // A missing count defaults to 4, which fails the check below, so nothing shows when no
            // announcement was stored.
            viewCount = announcementPrefs.getInt("announceViewCount", 4);
            announceTime = announcementPrefs.getString("announceTime","");

            // Shown only when the starting intent asks for it and the count is below 2. Counts 0
            // and 1 show the dialog, and each OK tap increments and commits the count.
            if(getIntent().getBooleanExtra("showAnnouncement",false)) {
                if (viewCount < 2) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.CustomDialog_rounded);

                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    View customView = inflater.inflate(R.layout.announcement_alert_dialog, null);
                    builder.setView(customView);

                    MMTextView alertTitle = (MMTextView) customView.findViewById(R.id.custom_alert_title);
                    MMTextView alertMessage = (MMTextView) customView.findViewById(R.id.custom_alert_message);
                    TextView alertTimestamp = (TextView) customView.findViewById(R.id.custom_alert_timestamp);
                    ImageView imageView = (ImageView) customView.findViewById(R.id.img_success);
                    imageView.setImageResource(R.drawable.notification_announcement);

                    MaterialButton alertOkButton = (MaterialButton) customView.findViewById(R.id.custom_alert_ok);

                    alertTitle.setMyanmarText(announceTitle);
                    alertMessage.setMyanmarText(announceMessage);

                    alertTimestamp.setVisibility(View.VISIBLE);
                    alertTimestamp.setText(announceTime);

                    alertOkButton.setText("OK");

                    final AlertDialog dialog = builder.create();

                    alertOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewCount++;

                            SharedPreferences.Editor e = announcementPrefs.edit();
                            e.putInt("announceViewCount",viewCount);
                            e.commit();
                            dialog.dismiss();
                        }
                    });

                    if (viewCount == 2) {
                        SharedPreferences.Editor e = announcementPrefs.edit();
                        e.clear();
                    }

                    // Touches outside the dialog are ignored, which leaves the OK button as the
                    // way to close it and record a view.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * The menu view comes from the drawer rather than from an id lookup, so the drawer layout must
     * contain it.
     */
    private class NavHolder {
        private DuoDrawerLayout drawer;
        private DuoMenuView menuView;
        private Toolbar toolbar;

        NavHolder() {
            drawer = (DuoDrawerLayout) findViewById(R.id.drawer);
            menuView = (DuoMenuView) drawer.getMenuView();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
    }

}
