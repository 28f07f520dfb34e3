/*
 * Shows the user's top-up history one page at a time and loads the next page when the nested
 * scroll view reaches its bottom. Each page comes from a TopupLoadTask that runs on a background
 * thread. The task appends that page's transactions to the shared items list and sets a new
 * adapter over the whole list. The scroll listener, resetPaging and the task share page,
 * totalCount and items. The listener uses the progress bar's GONE state to tell whether a load is
 * already running.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TransactionAdapter;
import api.WalletApi;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Transaction;

import com.evlelio.tamantaw.R;

import java.util.ArrayList;
import java.util.List;

public class TopupListFragment extends Fragment {

    /**
     * Total record count from the latest response. The scroll check compares it against a page
     * size of 20 to decide whether more pages remain.
     */
    int totalCount = 0;
    private NestedScrollView nestedScrollView;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Last page number requested. With 0, the first loadNextPage asks for page 1.
     */
    private int page = 0;
    private List<Transaction> items = new ArrayList<>();
    private LinearLayout alertLayout;

    /**
     * Returns paging to its starting state and scrolls back to the top, so the scroll check passes
     * again. The adapter already on screen stays until the next response sets a new one.
     */
    public void resetPaging()
    {
        page=0;
        totalCount=0;
        items = new ArrayList<>();
        if(nestedScrollView!=null) {
            nestedScrollView.setScrollY(0);
        }
    }

    public void loadNextPage()
    {
        // The counter rises before the request, so each call asks for the page after the last one
        // requested.
        page++;
        new TopupLoadTask(page).execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.idNestedSV);
        progressBar = rootView.findViewById(R.id.progress_bar);
        alertLayout = (LinearLayout) rootView.findViewById(R.id.ll_alert_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the exact bottom, because child height minus viewport height is the
                // largest scrollY possible.
                if (scrollY == view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) {
                    // Example: a totalCount of 45 gives 45/20 = 2, so loads continue while page is
                    // 0, 1 or 2, and the last request is for page 3. While the bar is visible, a
                    // second request cannot start.
                    if(progressBar.getVisibility()==View.GONE && page<=totalCount/20) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadNextPage();
                    }
                }
            }
        });

        return rootView;
    }

    private class TopupLoadTask extends AsyncTask<String, Void, PagedResult<Transaction>> {

        /**
         * Copy of the page number taken when the task is made, so later changes to the fragment's
         * page do not alter this request.
         */
        private int page;

        private TopupLoadTask(int page) {
            this.page = page;
        }

        // runs in background thread
        @Override
        protected PagedResult<Transaction> doInBackground(String... params) {
            return WalletApi.getTopUpHistory(WalletApi.session.getUserId(), this.page, 0L);
        }

        // runs in UI thread
        @Override
        protected void onPostExecute(PagedResult<Transaction> data) {
            super.onPostExecute(data);

            progressBar.setVisibility(View.GONE);
            // Every response overwrites totalCount, so the scroll check always uses the latest
            // count.
            totalCount = data.getCount();
            // A positive count appends the page and rebuilds the adapter. A zero count hides the
            // whole list and shows the alert layout, even if earlier pages were already shown.
            if (data.getCount() > 0) {
                items.addAll(data.getData());
                adapter = new TransactionAdapter(getContext(), items, "Topup");
                recyclerView.setAdapter(adapter);
            } else {
                nestedScrollView.setVisibility(View.GONE);
                alertLayout.setVisibility(View.VISIBLE);
            }
        }

        // runs in UI thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
