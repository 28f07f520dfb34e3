/*
 * Shows the session user's balance transfers as a list that grows one page at a time as the user
 * scrolls to the bottom. The scroll listener decides whether another page may load. loadNextPage
 * advances the page counter and starts a background task. When that task finishes, it appends the
 * rows to the shared list, sets a new adapter and hides the progress bar. The progress bar's
 * visibility doubles as the "load in progress" flag. reset clears the paging state so that the
 * next load asks for page 1 again.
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

import api.WalletApi;
import app.adapter.BalanceTransferAdapter;
import app.wallet.core.model.BalanceTransfer;
import app.wallet.core.model.PagedResult;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.LoadingDialog;

public class BalanceTransferFragment extends Fragment {

    private BalanceTransferAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private LinearLayout alertMessageLayout;

    /**
     * Count reported by the last response. It is compared against pages of 20 to decide whether
     * more pages remain.
     */
    int totalCount = 0;
    /**
     * Last page requested. It is pre-incremented, so starting from 0 the first request is page 1.
     */
    private int pageNumber = 0;
    /**
     * Rows from every page loaded so far. Each new adapter is built over this same list.
     */
    private List<BalanceTransfer> transactions = new ArrayList<>();

    /**
     * Replaces the list instead of clearing it, so the adapter already set keeps its old rows
     * until the next load sets a new adapter.
     */
    public void reset(){
        pageNumber = 0;
        totalCount = 0;
        transactions = new ArrayList<>();

        if (scrollView != null){
            scrollView.setScrollY(0);
        }
    }

    public void loadNextPage() {
        // The counter advances before the request returns. From 0 this asks for page 1, then 2,
        // and so on.
        new LoadTransactionsTask(++pageNumber).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance_transfer_transaction, container, false);

        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        scrollView = rootView.findViewById(R.id.idNestedSV);
        alertMessageLayout = rootView.findViewById(R.id.ll_alert_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom. For example, with content 2400 px tall in an 800
                // px viewport, it fires when scrollY is 1600.
                if (scrollY == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {

                    //load next data here
                    if ( (progressBar.getVisibility() == View.GONE) ){
                            // Integer division sets the limit. With totalCount 45, 45 / 20 = 2, so
                            // a load starts while pageNumber is 0, 1 or 2.
                            if(pageNumber <= ( totalCount / 20 )) {
                                // Showing the bar before starting the task makes the GONE check
                                // above refuse a second load until onPostExecute hides the bar
                                // again.
                                progressBar.setVisibility(View.VISIBLE);
                                loadNextPage();
                            }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Inner class
     */
    class LoadTransactionsTask extends AsyncTask<String, Void, PagedResult<BalanceTransfer>> {

        private final int page;

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        private LoadTransactionsTask(int page) {
            this.page = page;
        }

        @Override
        protected PagedResult<BalanceTransfer> doInBackground(String... args) {
            // Runs off the main thread and sends the page number fixed at construction.
            return WalletApi.getBalanceTransfers(WalletApi.session.getUserId(), page);
        }

        @Override
        protected void onPostExecute(PagedResult<BalanceTransfer> paged) {
            super.onPostExecute(paged);
            // Hidden first on every result, including an empty one, so a later scroll to the
            // bottom can trigger the next load.
            progressBar.setVisibility(View.GONE);
            totalCount = paged.getCount();
            // A count of 0 swaps the whole scroll view for the alert message layout.
            if(paged.getCount() > 0){
                transactions.addAll(paged.getData());
                adapter = new BalanceTransferAdapter(getContext(), transactions);
                recyclerView.setAdapter(adapter);
            }else{
                scrollView.setVisibility(View.GONE);
                alertMessageLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
