/*
 * Loads the agent list on a background task while a loading dialog shows, then binds the list to a
 * ListView. Only after the adapter exists does it wire the search field to the adapter's filter,
 * so each edit filters by the whole field text.
 */
package com.evlelio.tamantaw.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.LoadingDialog;

import java.util.List;

import api.WalletApi;
import app.adapter.AgentListAdapter;
import app.wallet.core.model.Agent;

/**
 * Lists the agents from WalletApi.getAgents(); text typed in the search field narrows the list
 * through the adapter's name filter.
 */
public class AgentListActivity extends BaseActivity {
    private ListView agentList;
    private EditText searchField;
    private AgentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        agentList = (ListView) findViewById(R.id.list_agent);
        searchField = (EditText) findViewById(R.id.edt_search_agent);
        // Started once per onCreate; nothing in this class loads the list again.
        new LoadAgentsTask().execute();
    }

    private class LoadAgentsTask extends AsyncTask<Void, Void, List<Agent>> {
        /**
         * Created with the task and shown in onPreExecute on the UI thread, before the server call
         * begins.
         */
        LoadingDialog progress = new LoadingDialog(AgentListActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected List<Agent> doInBackground(Void... voids) {
            return WalletApi.getAgents();
        }

        @Override
        protected void onPostExecute(List<Agent> agents) {
            super.onPostExecute(agents);
            progress.dismiss();
            // The list from getAgents goes to the adapter as returned. The adapter is kept in a
            // field so the watcher below can reach its filter.
            adapter = new AgentListAdapter(AgentListActivity.this, agents);
            agentList.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The Filter matches off the UI thread and publishes its results later. Each
                    // call passes the full current text, for example "Au" and then "Aun".
                    adapter.getFilter().filter(s);
                }
            });
        }
    }
}
