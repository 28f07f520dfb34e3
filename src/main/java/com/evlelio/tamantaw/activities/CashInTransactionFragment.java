/*
 * Shows the signed-in user's cash-in transactions as a list that loads more items each time the
 * user scrolls to the bottom. onCreateView picks the request type from the session's user type and
 * registers a scroll listener. Reaching the end calls loadNextPage, which starts a
 * LoadTransactionsTask for the next page. On the main thread, the task appends the results to the
 * shared transactions list and rebuilds the adapter, or replaces the list with an alert when the
 * count is zero. The progress bar's visibility also serves as the in-flight flag shared by the
 * listener and the task.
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

import java.util.ArrayList;

import com.evlelio.tamantaw.R;

import app.adapter.TransactionAdapter;
import api.WalletApi;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Transaction;

public class CashInTransactionFragment extends Fragment {
    /**
     * Total item count from the most recent response; it limits how many pages the scroll listener
     * will request.
     */
    int totalCount = 0;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    ArrayList<Transaction> transactions;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private LinearLayout alertMessageLayout;
    /**
     * Number of pages already requested; page numbers sent to the server start at 1.
     */
    private int pageNumber = 0;
    String transactionType;
    String cashInType;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cash_in_transaction,container, false);
        recyclerView = v.findViewById(R.id.cash_in_recycler);
        progressBar = v.findViewById(R.id.progress_bar);
        scrollView = v.findViewById(R.id.idNestedSV);
        alertMessageLayout = v.findViewById(R.id.ll_alert_message);
        // cashInType and transactionType are set only for these four user types; "Normal" must
        // match exactly, while the others ignore case.
        String userType = WalletApi.session.getUserType();
        if(userType.equals("Normal") || userType.equalsIgnoreCase("New User")) {
            cashInType = "Customer CashIn";
            transactionType = "CashIn";
        }else if(userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent")){
            cashInType = "AgentCashIn";
            transactionType = "CashInAgent";
        }
        transactions = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height, for example 1500 - 600 = 900.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // GONE means no page load is running, so this blocks a second request while
                    // one is in flight; onPostExecute sets the bar back to GONE.
                    if (progressBar.getVisibility() == View.GONE) {
                        // totalCount holds the total item count, and pages hold 20 items. With 45
                        // items, 45/20 = 2, so loads run while pageNumber is 0, 1 or 2, fetching
                        // pages 1 to 3.
                        if (pageNumber <= totalCount/20){
                            // change the progress bar visibility
                            progressBar.setVisibility(View.VISIBLE);
                            loadNextPage();
                        }

                    }
                }
            }
        });
        return v;
    }
    /**
     * Clears the paging state so the next loadNextPage fetches page 1 again; the adapter and the
     * views are not touched here.
     */
    public void reset() {
        pageNumber = 0;
        totalCount = 0;
        transactions = new ArrayList<>();
        if (scrollView != null) { // Nullcheck scroll view
            scrollView.setScrollY(0);
        }
    }
    public void loadNextPage(){
        // The task takes pageNumber + 1 before the increment, so from 0 the first call requests
        // page 1 and leaves pageNumber at 1.
        LoadTransactionsTask task = new LoadTransactionsTask(pageNumber+1);
        pageNumber++;
        task.execute();
    }
    private class LoadTransactionsTask extends AsyncTask<Void, Void, PagedResult<Transaction>>{
        private int page;
        private LoadTransactionsTask(int page){
            this.page = page;
        }
        @Override
        protected PagedResult<Transaction> doInBackground(Void... voids) {
            PagedResult<Transaction> response;
            // Customer cash-ins are read as requests, and the agent type reads cash-in history
            // instead.
            if(cashInType.equals("Customer CashIn")) {
                response = WalletApi.getCashInRequests(WalletApi.session.getUserId(),
                        0, cashInType, null,
                        page, 0);
            }else{
                response = WalletApi.getCashInHistory(WalletApi.session.getUserId(),page, 0);
            }
            return response;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(PagedResult<Transaction> response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // Every response overwrites totalCount, so the scroll limit follows the latest count.
            totalCount = response.getCount();
            if(response.getCount() > 0) {
                transactions.addAll(response.getData());
                // A new adapter is set over the whole accumulated list after each page, so earlier
                // pages stay on screen.
                adapter = new TransactionAdapter(getContext(), transactions, transactionType);
                recyclerView.setAdapter(adapter);
            }else{
                // A zero count hides the list and shows the alert layout instead.
                scrollView.setVisibility(View.GONE);
                alertMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
