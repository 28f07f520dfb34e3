/*
 * Builds the home screen: user name, phone, balance and version text, plus a grid of menu items
 * that each open another screen. onCreateView reads the stored user details from the "user" shared
 * preferences, starts UserInfoTask to refresh the balance from the server and wires up the grid.
 * onResume runs after it, reloads commission and balance from the session, and sets a new adapter
 * and click listener that replace the ones from onCreateView. When UserInfoTask finishes, its
 * result updates the fields and the balance text on the main thread.
 */
package com.evlelio.tamantaw.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;

import app.adapter.CategoryAdapter;
import api.WalletApi;
import app.wallet.core.model.ActionResponse;

public class HomeFragment extends Fragment {
    GridView menuGrid;
    TextView userNameView, phoneView, balanceView, commissionView, versionView;
    ImageView agentIcon;
    SharedPreferences prefs;
    String userType, phoneNumber, userName, uniqueDeviceKey;
    /**
     * onResume writes commission and balance from the session, and UserInfoTask writes them again,
     * so whichever runs last wins.
     */
    float commission;
    long balance;
    boolean isAgent;
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    CategoryAdapter menuAdapter;
    /**
     * menuLabels and menuIcons are paired by index, so both arrays must keep the same order and
     * length; the click listeners match on these exact label strings.
     */
    String[] menuLabels = {  "Top Up", "Purchase", "Gift Cards", "Balance Transfer", "Cash-In", "Transactions", "Agents","FAQ","Contact Us"};
    int[] menuIcons = { R.drawable.topup_medium,R.drawable.purchase_medium, R.drawable.commissions_medium , R.drawable.balance_transfer_medium,
            R.drawable.cash_in_medium, R.drawable.transactions_medium,R.drawable.agents_medium,R.drawable.faq_medium,R.drawable.contactus_medium };

    @Override
    public void onResume() {
        super.onResume();
        commission = (float) WalletApi.session.getBonus();
        balance = WalletApi.session.getBalance();
        // userType is set in onCreateView, which the fragment lifecycle runs before onResume.
        isAgent = userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent");
        menuAdapter = new CategoryAdapter(getContext(), menuLabels, menuIcons);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = null;
                // The item text is compared with the strings in menuLabels, so a renamed label
                // needs its branch renamed too.
                String text = menuAdapter.getItem(position).toString();
                if(text.equals("Top Up")) {
                    intent = new Intent(getContext(), TopUpTabContainerActivity.class);
                    startActivity(intent);
                }else if(text.equals("Cash-In")) {
                    // Picks one of two cash-in screens by user type; any other type opens nothing.
                    if(userType.equals("Normal") || userType.equalsIgnoreCase("New User")) {
                        intent = new Intent(getContext(), CashInActivity.class);
                        startActivity(intent);
                    }else if(userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent")){
                        intent = new Intent(getContext(), AgentCashInActivity.class);
                        startActivity(intent);
                    }
                }else if(text.equals("Transactions")) {
                    // Unlike the listener in onCreateView, this one sends no selectedTab extra;
                    // because it replaces that listener on resume, this one handles the clicks.
                    intent = new Intent(getContext(), TransactionActivity.class);
                    startActivity(intent);
                }else if(text.equals("Purchase")) {
                    intent = new Intent(getContext(), PurchaseActivity.class);
                    // Purchase and Gift Cards open the same activity and differ only in the
                    // processingMethod extra, "manual" or "api".
                    intent.putExtra("processingMethod","manual");
                    startActivity(intent);
                }else if(text.equals("Agents")) {
                    intent = new Intent(getContext(), AgentListActivity.class);
                    startActivity(intent);
                }else if(text.equals("Gift Cards")) {
                    intent = new Intent(getContext(), PurchaseActivity.class);
                    intent.putExtra("processingMethod","api");
                    startActivity(intent);
                }
                else if(text.equals("Balance Transfer")) {
                    intent = new Intent(getContext(), BalanceTransferCheckActivity.class);
                    startActivity(intent);
                }
                else if(text.equals("Contact Us")) {
                    intent = new Intent(getContext(), ContactUsActivity.class);
                    startActivity(intent);
                }
                else if(text.equals("FAQ")) {
                    intent = new Intent(getContext(), FAQActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        menuGrid = v.findViewById(R.id.gridView);
        userNameView = v.findViewById(R.id.txt_user_name);
        balanceView = v.findViewById(R.id.txt_balance);
        phoneView = v.findViewById(R.id.txt_user_phone);
        agentIcon = v.findViewById(R.id.img_agent);
        commissionView = v.findViewById(R.id.txt_commission);
        versionView = v.findViewById(R.id.txt_version_code);
        // Each value falls back to an empty string when its key is absent; an empty userType
        // matches no branch below, which leaves agentIcon as the layout set it.
        prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        uniqueDeviceKey = prefs.getString("uniqueDeviceKey", "");
        userType =  prefs.getString("userType","");
        phoneNumber = prefs.getString("phoneNumber","");
        userName = prefs.getString("userName","");
        // Without a network, the method returns null before any view is set up, so the fragment
        // shows no view.
        if(ConnectionChecker.isNetworkAvailable(getContext())) {
            UserInfoTask userInfoTask = new UserInfoTask();
            userInfoTask.execute();
        }else
            return null;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            // Joins versionName, versionCode and a fixed suffix with no separators: versionName
            // "1.2" and code 5 give "version - 1.25" followed by the suffix.
            versionView.setText( "version - "+version+verCode+"20221118");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        phoneView.setText("Ph-"+phoneNumber+" ");
        userNameView.setText(userName);
        // Agent user types show the agent icon, and normal user types hide it.
        if(userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent")){
            agentIcon.setVisibility(View.VISIBLE);
        }else if(userType.equalsIgnoreCase("Normal")
                || userType.equalsIgnoreCase("New User")){
            agentIcon.setVisibility(View.GONE);
        }
        commissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StaticsActivity.class);
                startActivity(intent);
            }
        });
        // This adapter and listener last only until onResume installs its own.
        menuAdapter = new CategoryAdapter(getContext(), menuLabels, menuIcons);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = null;
                String text = menuAdapter.getItem(position).toString();
                if(text.equals("Top Up")) {
                    intent = new Intent(getContext(), TopUpTabContainerActivity.class);
                    startActivity(intent);
                }else if(text.equals("Cash-In")) {
                    if(userType.equals("Normal") || userType.equalsIgnoreCase("New User")) {
                        intent = new Intent(getContext(), CashInActivity.class);
                        startActivity(intent);
                    }else if(userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent")){
                        intent = new Intent(getContext(), AgentCashInActivity.class);
                        startActivity(intent);
                    }
                }else if(text.equals("Transactions")) {
                    intent = new Intent(getContext(), TransactionActivity.class);
                    // Asks TransactionActivity to open on tab index 1.
                    intent.putExtra("selectedTab", 1);
                    startActivity(intent);
                } else if(text.equals("Purchase")) {
                    intent = new Intent(getContext(), PurchaseActivity.class);
                    intent.putExtra("processingMethod", "manual");
                    startActivity(intent);
                }else if(text.equals("Agents")) {
                    intent = new Intent(getContext(), AgentListActivity.class);
                    startActivity(intent);
                }
                else if(text.equals("Balance Transfer")) {
                    intent = new Intent(getContext(), BalanceTransferCheckActivity.class);
                    startActivity(intent);
                }else if(text.equals("Gift Cards")) {
                     intent = new Intent(getContext(), PurchaseActivity.class);
                    intent.putExtra("processingMethod","api");
                    startActivity(intent);
                }else if(text.equals("Contact Us")) {
                    intent = new Intent(getContext(), ContactUsActivity.class);
                    startActivity(intent);
                }else if(text.equals("FAQ")) {
                    intent = new Intent(getContext(), FAQActivity.class);
                    startActivity(intent);
                }

            }
        });
        return v;
    }
    /**
     * Fetches the balance for the stored device key in the background and applies it on the main
     * thread.
     */
    public class UserInfoTask extends AsyncTask<Void, Void, ActionResponse> {
        @Override
        protected ActionResponse doInBackground(Void... voids) {
            // Uses the device key read from preferences in onCreateView, not the one held by the
            // session.
            ActionResponse response = WalletApi.getBalance(uniqueDeviceKey);
            return response;
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            super.onPostExecute(response);
            // Only code "200" updates the fields and views; any other response, or none, leaves
            // them as they were.
            if (response != null && response.getCode().equals("200")) {
                commission = response.getBonus();
                balance = response.getBalance();
                // The name comes from the session and replaces the value read from preferences.
                userNameView.setText(WalletApi.session.getUserName());
                // amountFormat groups thousands and shows no decimals, rounding half-even. For
                // example, a balance of 1234567 is shown as "1,234,567".
                balanceView.setText(amountFormat.format(balance));
                // Recomputed from the same userType, so it equals the value set in onResume.
                isAgent = userType.equalsIgnoreCase("Agent") || userType.equalsIgnoreCase("New Agent");
            }

        }
    }
}
