/*
 * Lists the user's notifications, fetched by WalletApi.getNotifications in NotificationLoadTask,
 * which onCreate starts once. A non-empty result goes into the RecyclerView through
 * NotificationAdapter, while an empty one hides the lists and shows txtResult. Both back and the
 * action-bar up button leave the same way: they start HomeActivity with clear-top and clear-task
 * flags and finish this activity.
 */
package com.evlelio.tamantaw.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import app.adapter.NotificationAdapter;
import api.WalletApi;
import app.wallet.core.model.Notification;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity {

    /**
     * Hidden in both result branches; notiRecycler is the view that shows the items.
     */
    private ListView listNoti;
    NotificationAdapter adapter;
    TextView txtResult;

    private RecyclerView notiRecycler;
    LinearLayoutManager layoutManager;

    private int pageSize = 10;
    private int page = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    public void onBackPressed() {
        // The default back handling runs first. HomeActivity is then started with
        // FLAG_ACTIVITY_CLEAR_TASK, which replaces the whole task with a new Home instance.
        super.onBackPressed();
        Intent intent = new Intent(NotificationActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listNoti = (ListView) findViewById(R.id.list_noti);
        txtResult = (TextView) findViewById(R.id.txt_result);
        notiRecycler = (RecyclerView) findViewById(R.id.noti_recycler);

        // A LinearLayoutManager lays items out vertically by default, and it must be set for the
        // RecyclerView to show any items.
        layoutManager = new LinearLayoutManager(this);
        notiRecycler.setLayoutManager(layoutManager);

        new NotificationLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up item is handled here, and it returns true. Every other item goes to the
        // superclass.
        switch (item.getItemId()){

            case android.R.id.home:
                Intent intent = new Intent(NotificationActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same as the login screen: this activity is handed to MyApplication.setSessionListener on
        // every resume.
        MyApplication.setSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets MyApplication's idle timer whenever this screen stops.
        MyApplication.resetIdleTimer();
    }

    public class NotificationLoadTask extends AsyncTask<Void, Void, ArrayList<Notification>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Notification> doInBackground(Void... voids) {
            // Runs off the main thread. The result is then read in onPostExecute on the main
            // thread.
            ArrayList<Notification> result = WalletApi.getNotifications();
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Notification> notifications) {
            super.onPostExecute(notifications);

            // With no notifications, the RecyclerView and ListView are both hidden and only
            // txtResult is shown.
            if (notifications.size() > 0){
                listNoti.setVisibility(View.GONE);
                txtResult.setVisibility(View.GONE);
                // A new adapter is built on each load over the fetched list.
                adapter = new NotificationAdapter(NotificationActivity.this, notifications);
                notiRecycler.setAdapter(adapter);
            }else {
                notiRecycler.setVisibility(View.GONE);
                listNoti.setVisibility(View.GONE);
                txtResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
