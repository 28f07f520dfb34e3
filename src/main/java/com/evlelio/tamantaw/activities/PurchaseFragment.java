/*
 * Shows the user's purchase history as a list that grows one page at a time when the scroll view
 * reaches its bottom. The scroll listener calls loadNextPage, which increments pageNumber and
 * starts PurchaseLoadTask. The task appends that page to items and binds a new PurchaseAdapter
 * over the whole list. The totalCount from the latest reply decides whether further pages are
 * requested. onCreateView starts no load; loadNextPage and reset are public for callers.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.evlelio.tamantaw.R;

import api.WalletApi;
import app.adapter.PurchaseAdapter;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.PurchaseItem;

public class PurchaseFragment extends Fragment{
    private RecyclerView recyclerView;
    private PurchaseAdapter adapter;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private LinearLayout emptyLayout;
    /**
     * Set from the latest result's getCount() and used only to bound paging.
     */
    int totalCount = 0;
    private int pageNumber = 0;
    private List<PurchaseItem> items = new ArrayList<>();

    /**
     * Puts paging back before the first page so the next loadNextPage requests page 1; the current
     * adapter keeps showing the old list until a new page arrives.
     */
    public void reset() {
        pageNumber = 0;
        totalCount = 0;
        items = new ArrayList<>();
        if (scrollView != null) scrollView.setScrollY(0);
    }

    public void loadNextPage() {
        // Pages are requested from 1 because pageNumber starts at 0 and is incremented before the
        // request.
        pageNumber++;
        new PurchaseLoadTask(pageNumber).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        scrollView = rootView.findViewById(R.id.idNestedSV);
        emptyLayout = rootView.findViewById(R.id.ll_alert_message);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Load the next page of 20 items once scrolled to the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
                // Equality holds only at the very bottom, where scrollY equals the content height
                // minus the viewport height. The progress bar's visibility then serves as the busy
                // flag, so no second load starts while one is shown.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (progressBar.getVisibility() == View.GONE) {
                        // Example: totalCount 45 gives 45 / 20 = 2, so loads go on while
                        // pageNumber is 0, 1 or 2, which requests pages up to 3.
                        if (pageNumber <= totalCount / 20) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadNextPage();
                        }
                    }
                }
            }
        });

        return  rootView;
    }


    private class PurchaseLoadTask extends AsyncTask<String, Void, PagedResult<PurchaseItem>> {
        private int pageIndex;

        private PurchaseLoadTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected PagedResult<PurchaseItem> doInBackground(String... params) {
            return WalletApi.getPurchaseHistory(WalletApi.session.getUserId(), pageIndex);
        }

        @Override
        protected void onPostExecute(PagedResult<PurchaseItem> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // A zero count on any page, not just the first, hides the list and shows the empty
            // message.
            totalCount = result.getCount();
            if (result.getCount() > 0) {
                items.addAll(result.getData());
                // Each page replaces the adapter with a new one over the full accumulated list.
                adapter = new PurchaseAdapter(getContext(), items);
                recyclerView.setAdapter(adapter);
            } else {
                scrollView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
