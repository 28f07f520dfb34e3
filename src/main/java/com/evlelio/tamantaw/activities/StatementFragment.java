/*
 * Shows the wallet balance and the user's statement entries, loading more entries one page at a
 * time when the scroll view reaches its bottom. The scroll listener calls loadNextPage, which
 * increments pageNumber and starts StatementLoadTask. The task appends the page to items and binds
 * a new StatementAdapter over all of them. The totalCount from the latest reply bounds how many
 * pages are requested. onCreateView starts no load; paging begins when loadNextPage is called.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.evlelio.tamantaw.R;

import api.WalletApi;
import app.adapter.StatementAdapter;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Statement;

public class StatementFragment extends Fragment {
    private RecyclerView recyclerView;
    private StatementAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private NestedScrollView scrollView;
    private TextView balanceView;
    /**
     * Holds the latest result's getCount() and limits further page requests.
     */
    int totalCount = 0;
    /**
     * Groups thousands with commas and shows no decimals; e.g. 1234567.6 is printed as "1,234,568"
     * under DecimalFormat's default half-even rounding.
     */
    DecimalFormat amountFormat = new DecimalFormat( "#,###,###" );
    private int pageNumber = 0;
    private List<Statement> items = new ArrayList<>();

    /**
     * Resets paging so the next loadNextPage asks for page 1; the adapter keeps the previous list
     * until a new result is bound.
     */
    public void reset() {
        pageNumber = 0;
        totalCount = 0;
        items = new ArrayList<>();
        if (scrollView != null) scrollView.setScrollY(0);
    }

    public void loadNextPage() {
        // Increment first, so the first request is page 1, not 0.
        pageNumber++;
        new StatementLoadTask(pageNumber).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statements, container, false);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.statementrecyclerView);
        scrollView = rootView.findViewById(R.id.idstatementNestedSV);
        emptyLayout = rootView.findViewById(R.id.ll_alert_message);
        balanceView = rootView.findViewById(R.id.txt_wallet_balance_value);
        // The balance is read once from the session when the view is created and is not refreshed
        // by the page loads.
        balanceView.setText(amountFormat.format(WalletApi.session.getBalance())+" Ks");

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Load the next page of 20 items once scrolled to the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
                // True only when scrollY equals the content height minus the viewport height, i.e.
                // at the very bottom. A visible progress bar means a load is in flight, which
                // blocks another request.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (progressBar.getVisibility() == View.GONE) {
                        // Example: totalCount 40 gives 40 / 20 = 2, so with pageNumber 2 one more
                        // request goes out for page 3.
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

    public class StatementLoadTask extends AsyncTask<String, Void, PagedResult<Statement>> {
        private int pageIndex;

        private StatementLoadTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected PagedResult<Statement> doInBackground(String... params) {
            return WalletApi.getStatement(WalletApi.session.getUserId(), pageIndex);
        }
        @Override
        protected void onPostExecute(PagedResult<Statement> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Any page whose count is zero hides the list and shows the empty message, even after
            // earlier pages loaded.
            totalCount = result.getCount();
            if (result.getCount() > 0) {
                items.addAll(result.getData());
                // A fresh adapter over the whole accumulated list is set after each page.
                adapter = new StatementAdapter(getContext(), items);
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
