/*
 * Inflates a RecyclerView list, binds it to an empty request list and starts a background fetch of
 * pending requests. When the fetch returns, the rows are copied into that same list and a fresh
 * adapter over it is set. The empty-state text shows when the server reports zero requests.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.UserRequestAdapter;
import api.WalletApi;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Transaction;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import java.util.ArrayList;

/**
 * Shows the pending customer cash-in requests, fetched once when the view is created.
 */
public class UserCashInRequestsFragment extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private UserRequestAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Owned by this fragment and shared by both adapters; only onPostExecute adds to it.
     */
    ArrayList<Transaction> requests;
    ProgressBar progressBar;
    /**
     * Shown when the server reports no requests and hidden when it reports some.
     */
    TextView emptyText;
    /**
     * Sent to the server as the request-type filter together with the "pending" status.
     */
    String requestType = "Customer CashIn";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_user_request_cash_in, container, false);
        recyclerView = rootView.findViewById(R.id.cash_in_recycler);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyText = rootView.findViewById(R.id.tv_nothing);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a network the fragment returns no view, and no request is made.
        if (!ConnectionChecker.isNetworkAvailable(getActivity()))
            return null;

        // The task starts before requests and adapter are assigned. onPostExecute runs on the UI
        // thread only after onCreateView returns, so both exist by then.
        new PendingCashInTask().execute();

        requests = new ArrayList<>();
        adapter = new UserRequestAdapter(getActivity(), requests);
        // The RecyclerView has an adapter from the start and shows no rows until the task fills
        // requests.
        recyclerView.setAdapter(adapter);

        return rootView;
    }


    /**
     * An inner, non-static class, so it reads requestType and the fragment's views directly and
     * holds a reference to the fragment while it runs.
     */
    public class PendingCashInTask extends AsyncTask<Void, Void, PagedResult<Transaction>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PagedResult<Transaction> doInBackground(Void... voids) {
            // Runs off the UI thread and takes the signed-in user's id from WalletApi.session.
            // requestType and "pending" select which requests come back.
            return WalletApi.getCashInRequests(0L, WalletApi.session.getUserId(), requestType, "pending", 1L, 0L);
        }

        @Override
        protected void onPostExecute(PagedResult<Transaction> data) {
            super.onPostExecute(data);

            // A negative total matches neither branch, and emptyText keeps its layout visibility.
            if (data.getCount() == 0) {
                // With a zero total only the empty text changes, and no rows are added.
                emptyText.setVisibility(View.VISIBLE);
            } else if (data.getCount() > 0) {
                emptyText.setVisibility(View.GONE);


                // This copy is used only for its size; the fields below are read from
                // data.getData() by index.
                ArrayList<Transaction> items = new ArrayList<Transaction>();
                items.addAll(data.getData());


                // Bounded by the copy's size, which equals the size of data.getData() when the
                // copy was taken. For example, 3 items give indexes 0 to 2.
                for (int i = 0; i < items.size(); i++) {
                    // Only the eight fields set below are copied into the new Transaction; any
                    // others stay at their defaults.
                    Transaction transaction = new Transaction();

                    transaction.setId(data.getData().get(i).getId());
                    transaction.setCashInType(data.getData().get(i).getCashInType());
                    transaction.setSourceUserName(data.getData().get(i).getSourceUserName());
                    transaction.setRequestedDate(data.getData().get(i).getRequestedDate());
                    transaction.setStatus(data.getData().get(i).getStatus());
                    transaction.setTransactionCode(data.getData().get(i).getTransactionCode());
                    transaction.setSourceUserPhone(data.getData().get(i).getSourceUserPhone());
                    transaction.setRequestedAmount(data.getData().get(i).getRequestedAmount());
                    // requests is never cleared here, so running the task again on the same list
                    // would add duplicate rows.
                    requests.add(transaction);
                }


                // Replaces the empty adapter set in onCreateView with one over the same, now
                // filled, list.
                adapter = new UserRequestAdapter(getActivity(), requests);
                // setAdapter drops the old adapter's views and binds every row of requests again.
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
