/*
 * Lets a wallet user see a pending cash-in request, or pick an agent and submit a new cash-in
 * amount when none is pending, and lets them cancel the pending request. onCreate starts
 * LoadWalletInfoTask, which decides which layout to show. For Normal or New User accounts it also
 * starts LoadAgentsTask, which fills the agent spinner and the parallel agentNames and agentIds
 * lists. The request button checks the amount, asks for confirmation, then runs SubmitCashInTask;
 * the cancel button asks for confirmation and runs CancelRequestTask. Each result goes to
 * showResultDialog, which restarts this activity, or to showErrorDialog; a successful submit saves
 * the agent to the "agent" preferences that LoadAgentsTask reads to preselect it.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.LoadingDialog;
import com.evlelio.tamantaw.util.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.wallet.core.model.Agent;
import app.wallet.core.model.ActionResponse;
import app.wallet.core.model.Transaction;
import api.WalletApi;
import mm.technomation.mmtext.MMTextView;

public class CashInActivity extends BaseActivity {

    /**
     * Set by the request button's click handler and read later by SubmitCashInTask on a background
     * thread, so it holds whatever the last click parsed.
     */
    long amount;

    private TextInputEditText cashInAmountEditText;

    private SmartMaterialSpinner agentSpinner;

    List<String> agentNames = new ArrayList<>();
    /**
     * Agent ids in the order of agentNames, so a spinner position gives the id of the agent shown
     * there even when two agents share a name.
     */
    List<String> agentIds = new ArrayList<>();
    /**
     * Maps agent id to name; used only to test whether the saved agent id still belongs to one of
     * the loaded agents.
     */
    HashMap<String, String> agentNameById = new HashMap<>();

    String selectedAgentName;
    /**
     * Set only by the spinner's item listener and null until an item is selected; the request
     * button checks it before any other rule.
     */
    String selectedAgentId;
    String savedAgentId;
    String savedAgentName;
    /**
     * Position of the saved agent, found in LoadAgentsTask; stays at the default 0 when the saved
     * id is not among the loaded agents.
     */
    int selectedAgentIndex;
    /**
     * Both preference fields open the same "agent" file: this one writes after a successful
     * submit, the other reads when agents load.
     */
    private SharedPreferences agentPreferencesForSave;
    private SharedPreferences agentPreferences;

    private LinearLayout cashInFormLayout;
    private LinearLayout pendingCashInLayout;
    private LinearLayout transferAccountLayout;
    private LinearLayout contactMessangerLayout;
    private LinearLayout alertMessageLayout;
    MMTextView messangerText;

    private MaterialButton cashinRequestBtn;
    private MaterialButton cancelBtn;

    private TextView tvAmount, tvPayment, tvPaymentAccount,txtRequestAmount,txtProcessAmount,txtBonousRate;

    /**
     * Groups digits in thousands, e.g. 1234567 formats as 1,234,567 in a locale that uses commas,
     * and drops any fraction.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    Typeface myanmarTypeface;
    private static final String TAG = CashInActivity.class.getSimpleName();

    /**
     * Binds every view the listeners and tasks use; it must run before any of them touch these
     * fields, or the fields stay null.
     */
    private void initViews() {
        cashInFormLayout = (LinearLayout) findViewById(R.id.relative_cash_in);
        pendingCashInLayout = (LinearLayout)findViewById(R.id.ll_cash_in_pending);
        transferAccountLayout = (LinearLayout)findViewById(R.id.ll_transfer_account);
        cashInAmountEditText = (TextInputEditText) findViewById(R.id.edt_cashin_amount);

        cashinRequestBtn = (MaterialButton) findViewById(R.id.btn_request);
        cancelBtn = (MaterialButton) findViewById(R.id.btn_cancel);

        //pending content
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
        tvPaymentAccount = (TextView) findViewById(R.id.tv_account);

        txtRequestAmount = (TextView)findViewById(R.id.txt_request_amount);
        txtProcessAmount = (TextView)findViewById(R.id.txt_process_amount);
        txtBonousRate = (TextView)findViewById(R.id.txt_bonous_rate);

        messangerText = (MMTextView) findViewById(R.id.txt_messanger);

        agentSpinner = (SmartMaterialSpinner) findViewById(R.id.sp_searchable);

        alertMessageLayout = (LinearLayout)findViewById(R.id.ll_cash_in_alert_message);
        contactMessangerLayout = (LinearLayout)findViewById(R.id.ll_contact_messenger);

    }

    /**
     * Shows a one-button dialog with the server's title and message. OK only dismisses it and
     * leaves the screen as it was, so the user can try again; a tap outside does not close it.
     */
    public static void showErrorDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button, null);
        builder.setView(view);
        MMTextView txtTitle = (MMTextView) view.findViewById(R.id.txt_result_error_title);
        MMTextView txtMessage = (MMTextView) view.findViewById(R.id.txt_result_error_message);
        MaterialButton buttonOk = (MaterialButton) view.findViewById(R.id.btn_ok);

        buttonOk.setText("Ok");

        txtTitle.setMyanmarText(title);
        txtMessage.setMyanmarText(message);


        final AlertDialog dialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Used after a successful submit or cancel. OK dismisses the dialog and starts a new
     * CashInActivity with the CLEAR_TOP and CLEAR_TASK flags, so the screen reloads and
     * LoadWalletInfoTask fetches the updated pending state.
     */
    public static void showResultDialog(final Context context, final String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog_rounded);
        View view = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        builder.setView(view);
        MMTextView txtTitle = (MMTextView) view.findViewById(R.id.txt_result_title);
        MMTextView txtMessage = (MMTextView) view.findViewById(R.id.txt_result_message);
        MaterialButton buttonOk = (MaterialButton) view.findViewById(R.id.btn_result_finish);

        txtTitle.setMyanmarText(title);
        txtMessage.setMyanmarText(message);
        buttonOk.setText("OK");



        final AlertDialog dialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent intent = new Intent(context, CashInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns an ACTION_VIEW intent for the url. If the named package is not installed, the
     * NameNotFoundException is caught and the intent is still returned with the parsed url.
     */
    public Intent buildMessengerIntent(String url) {
        PackageManager manager = getPackageManager();
        Uri uri = Uri.parse(url);
        String messengerPackage = "com.facebook.orca";
        try {
            ApplicationInfo info = manager.getApplicationInfo(messengerPackage, 0);
            if (info.enabled) {
                uri = Uri.parse(url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing. Messenger app not installed
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded before the network check so the typeface is set by the time LoadAgentsTask
        // applies it to the spinner.
        myanmarTypeface = Typeface.createFromAsset(getAssets(), "fonts/samsungmyanmar.ttf");

        // With no network the method returns here: no task starts, initViews never runs, and
        // neither button gets a listener.
        if (!ConnectionChecker.isNetworkAvailable(CashInActivity.this)) {
            return;
        }
        // Starting this before initViews works because onPostExecute runs on the main thread, so
        // it cannot run until onCreate has returned and the views are bound.
        new LoadWalletInfoTask().execute();

        initViews();

        String userType = WalletApi.session.getUserType();

        // Only these two types load agents; Normal is matched case-sensitively and New User
        // ignoring case. For any other type the spinner gets no items, so selectedAgentId stays
        // null and a request stops at the agent check.
        if (userType.equals("Normal") || userType.equalsIgnoreCase("New User")) {
            if (!ConnectionChecker.isNetworkAvailable(CashInActivity.this)) {
                return;
            }
            new LoadAgentsTask().execute();

        }
        cashinRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text becomes 0 so the "required" branch reports it. Text of only spaces is
                // not empty here but trims to an empty string, which parseLong rejects, so it gets
                // the invalid-amount alert.
                if (cashInAmountEditText.getText().toString().equals("")) {
                    amount = 0;
                } else {
                    try {
                        // parseLong also throws for numbers beyond the long range and for decimals
                        // such as 10000.5; both lead to the invalid-amount alert.
                        amount = Long.parseLong(cashInAmountEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        AlertDialogs.showCustomAlert(CashInActivity.this,"Invalid amount !","Please enter a valid cash-in amount.","Ok");
                        return;
                    }
                }

                // After the parse, checks run in order: agent, then a non-zero amount, then the
                // range rule. Only the first failing check is reported.
                if (selectedAgentId == null) {
                    AlertDialogs.showCustomAlert(CashInActivity.this,"Choose agent!","Please choose agent for cash-in process.","OK");
                } else if (amount == 0) {
                    AlertDialogs.showCustomAlert(CashInActivity.this,"Amount is required !","Please enter cash-in amount.","Ok");
                } else if (amount < 10000 || amount % 10 != 0) {
                    // At least 10,000 and a multiple of 10
                    AlertDialogs.showCustomAlert(CashInActivity.this,"\u1004\u103d\u1031\u1015\u1019\u102c\u100f \u1019\u103e\u102c\u1038\u101a\u103d\u1004\u103a\u1038\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b","\u1004\u103d\u1031\u1015\u1019\u102c\u100f \u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038 \u1041\u101e\u1031\u102c\u1004\u103a\u1038 \u1016\u103c\u100a\u103a\u1037\u101e\u103d\u1004\u103a\u1038\u101b\u1015\u102b\u1019\u100a\u103a\u104b \u1011\u102d\u102f\u1037\u1021\u1015\u103c\u1004\u103a \u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101e\u100a\u103a\u1037\u1004\u103d\u1031\u1021\u1019\u1031\u102c\u1004\u103a\u1037\u1019\u103e\u102c \u1000\u103b\u1015\u103a\u1005\u103d\u1014\u103a\u1038\u1019\u103b\u102c\u1038\u1011\u100a\u103a\u1037\u101e\u103d\u1004\u103a\u1038\u104d \u1019\u101b\u1015\u102b\u104b","Ok");

                } else {
                    // Reached only when every check passes, e.g. 12340 (at least 10000 and ending
                    // in 0); 9990 and 15005 stop at the range rule. Without a network it returns
                    // before the confirmation opens.
                    if (!ConnectionChecker.isNetworkAvailable(CashInActivity.this)) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashInActivity.this,R.style.CustomDialog_rounded);
                    LayoutInflater inflater = LayoutInflater.from(CashInActivity.this);
                    View view1 = inflater.inflate(R.layout.dialog_user_cash_in_confirm, null);
                    builder.setView(view1);

                    TextView dialogTitle = (TextView) view1.findViewById(R.id.txt_dialog_user_cashin_title);
                    TextView dialogMessage = (TextView) view1.findViewById(R.id.txt_dialog_user_cashin_message);
                    MaterialButton cancelBtn = (MaterialButton)view1.findViewById(R.id.btn_user_cash_in_cancel);
                    MaterialButton continueBtn = (MaterialButton)view1.findViewById(R.id.btn_user_cash_in_ok);

                    dialogTitle.setText("Confirmation");
                    // Shows the parsed amount back to the user, e.g. 12340 appears as 12,340.
                    dialogMessage.setText("Are you sure you want to request this amount ( "+amountFormat.format(amount)+" ) ?");
                    cancelBtn.setText("No");
                    continueBtn.setText("Yes");

                    final AlertDialog dialog = builder.create();
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // SubmitCashInTask reads selectedAgentId and amount when it runs, so
                            // it sends the values set by this click.
                            new SubmitCashInTask().execute();

                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();



                }
            }
        });
// Asks to cancel the pending request shown in pendingCashInLayout, using the same confirm layout
// as a new request; this network check uses the application context.
cancelBtn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        if (!ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(CashInActivity.this,R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(CashInActivity.this);
        View view1 = inflater.inflate(R.layout.dialog_user_cash_in_confirm, null);
        builder.setView(view1);

        TextView dialogTitle = (TextView) view1.findViewById(R.id.txt_dialog_user_cashin_title);
        TextView dialogMessage = (TextView) view1.findViewById(R.id.txt_dialog_user_cashin_message);
        MaterialButton cancelBtn = (MaterialButton)view1.findViewById(R.id.btn_user_cash_in_cancel);
        MaterialButton continueBtn = (MaterialButton)view1.findViewById(R.id.btn_user_cash_in_ok);

        dialogTitle.setText("Confirmation");
        dialogMessage.setText("Are you sure you want to cancel this request ? ");
        cancelBtn.setText("No");
        continueBtn.setText("Yes");

        final AlertDialog dialog = builder.create();
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // CancelRequestTask gets the transaction code from WalletApi.cashInDetails, not
                // from this activity.
                new CancelRequestTask().execute();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }
});

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Registers this screen as the session listener on every resume, before the superclass
        // runs; onStop restarts the idle timer when the screen leaves view.
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.resetIdleTimer();
        super.onStop();
    }

    /**
     * Fetches agents off the main thread, then fills agentNames, agentIds and agentNameById in one
     * order, binds the spinner and preselects the saved agent. The lists are only appended to,
     * never cleared.
     */
    public class LoadAgentsTask extends AsyncTask<Void, Void, List<Agent>> {

        /**
         * Created with the task, shown in onPreExecute and dismissed first thing in onPostExecute.
         */
        LoadingDialog progress = new LoadingDialog(CashInActivity.this);

        @Override
        protected List<Agent> doInBackground(Void... voids) {
            return WalletApi.getAgents();
        }



        @Override
        protected void onPostExecute(List<Agent> agents) {
            super.onPostExecute(agents);
            progress.dismiss();
            // An empty list leaves the spinner with no items and no selection listener.
            if (agents.size() > 0) {
                for (Agent a : agents) {
                    agentNames.add(a.getName());

                    agentIds.add(a.getId());
                    agentNameById.put(a.getId(), a.getName());

                }
                agentSpinner.setItem(agentNames);
                agentSpinner.setTypeface(myanmarTypeface);

                agentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The id is found through the position, which agentIds shares with the
                        // spinner's names.
                        selectedAgentName = adapterView.getItemAtPosition(i).toString();
                        selectedAgentId = agentIds.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // Preselect the agent used for the last successful request
                agentPreferences = getSharedPreferences("agent", Context.MODE_PRIVATE);
                savedAgentName = agentPreferences.getString("agent_name", "");
                savedAgentId = agentPreferences.getString("agent_id", "");

                // An id that was not loaded gets no name from the map, so the check fails.
                // Otherwise the loop finds that id's position: with ids [a7, b2] and b2 saved,
                // index 1 is selected. If an id appeared twice, the last match would win.
                if(agentNames.contains(agentNameById.get(savedAgentId))){
                    for (int i = 0; i < agentNames.size(); i++){
                        String id = agentIds.get(i);
                        if(id.equals(savedAgentId)){
                            selectedAgentIndex = i;
                            agentSpinner.setSelection(selectedAgentIndex);

                        }
                    }
                }else{
                    // With no usable saved agent nothing is preselected, so the user must pick one
                    // before sending a request.
                    agentSpinner.setItem(agentNames);
                }






            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }
    }

    /**
     * Sends the cancel call for the transaction code in WalletApi.cashInDetails. Code "200" counts
     * as success and goes to showResultDialog; any other code goes to showErrorDialog with the
     * server's title and message.
     */
    private class CancelRequestTask extends AsyncTask<Void, Void, ActionResponse> {
        LoadingDialog progress = new LoadingDialog(CashInActivity.this);


        @Override
        protected ActionResponse doInBackground(Void... voids) {
            return WalletApi.cancelCashIn(WalletApi.cashInDetails.getTransactionCode());
        }

        @Override
        protected void onPostExecute(ActionResponse apiResponse) {
            super.onPostExecute(apiResponse);
            progress.dismiss();
            if (apiResponse.getCode().equals("200")) {
                showResultDialog(CashInActivity.this, apiResponse.getTitle(), apiResponse.getMessage());

            } else {
               showErrorDialog(CashInActivity.this,apiResponse.getTitle(),apiResponse.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }
    }

    /**
     * Sends the user id, selected agent id, amount and the PIN stored under "pinNumber" in the
     * "user" preferences. Only a "200" response saves the agent and shows the result dialog.
     */
    private class SubmitCashInTask extends AsyncTask<Void, Void, ActionResponse> {
        LoadingDialog progress = new LoadingDialog(CashInActivity.this);


        @Override
        protected ActionResponse doInBackground(Void... voids) {
            return WalletApi.addCashIn(WalletApi.session.getUserId(), selectedAgentId, amount, getSharedPreferences("user", MODE_PRIVATE).getString("pinNumber", ""));
        }

        @Override
        protected void onPostExecute(ActionResponse apiResponse) {
            super.onPostExecute(apiResponse);
            progress.dismiss();
            if (apiResponse.getCode().equals("200")) {

                agentPreferencesForSave = getSharedPreferences("agent",MODE_PRIVATE);
                SharedPreferences.Editor editor = agentPreferencesForSave.edit();
                editor.putString("agent_name",selectedAgentName);
                editor.putString("agent_id",selectedAgentId);
                // commit writes the file before returning, so the saved agent is already stored
                // when the restarted activity loads agents.
                editor.commit();

            showResultDialog(CashInActivity.this, apiResponse.getTitle(), apiResponse.getMessage());

            } else {
                showErrorDialog(CashInActivity.this,apiResponse.getTitle(),apiResponse.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }
    }

    /**
     * Fetches the user's pending cash-in and chooses which part of the screen to reveal: a
     * non-zero id shows the pending request, an id of 0 shows the request form.
     */
    private class LoadWalletInfoTask extends AsyncTask<Void, Void, Transaction> {
        LoadingDialog progress = new LoadingDialog(CashInActivity.this);


        @Override
        protected Transaction doInBackground(Void... voids) {
            return WalletApi.getPendingCashIn(WalletApi.session.getUserId(), true);
        }

        @Override
        protected void onPostExecute(Transaction cashIn) {
            super.onPostExecute(cashIn);
            progress.dismiss();
            if(cashIn.getId() !=0) {
                pendingCashInLayout.setVisibility(View.VISIBLE);
                // Agent and New Agent accounts see the requested amount, processed amount and
                // bonus rate, e.g. a request of 50000 shows as 50,000 Ks.
                if (WalletApi.session.getUserType().equals("Agent") || WalletApi.session.getUserType().equals("New Agent")) {

                    txtRequestAmount.setText(R.string.agent_request_amount);
                    txtProcessAmount.setText(R.string.agent_process_amount);
                    txtBonousRate.setText(R.string.agent_bonus_rate);

                    tvAmount.setText(amountFormat.format(cashIn.getRequestedAmount()) + " Ks");
                    tvPayment.setText(amountFormat.format(cashIn.getProcessedAmount()) + " Ks");
                    tvPaymentAccount.setText(cashIn.getBonusRate() + " %");

                } else if (WalletApi.session.getUserType().equalsIgnoreCase("Normal") || WalletApi.session.getUserType().equalsIgnoreCase("New User")) {
                    // Normal and New User accounts see the destination user's name, phone and
                    // requested amount, under labels set from the user_* strings.
                    tvAmount.setText(cashIn.getDestinationUserName());
                    tvPayment.setText(cashIn.getDestinationUserPhone());
                    tvPaymentAccount.setText(amountFormat.format(cashIn.getRequestedAmount()) + " Ks");
                    txtRequestAmount.setText(R.string.user_process_amount);
                    txtProcessAmount.setText(R.string.user_bonus_rate);
                    txtBonousRate.setText(R.string.user_request_amount);

                    final String link = cashIn.getContactMessenger();
                    // The contact row appears only for a link longer than 10 characters; a null or
                    // shorter link hides it.
                    if (link != null && link.length()>10) {
                        contactMessangerLayout.setVisibility(View.VISIBLE);
                        messangerText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent msgIntent = buildMessengerIntent(link);
                                startActivity(msgIntent);
                            }
                        });
                    }else{
                        contactMessangerLayout.setVisibility(View.GONE);
                    }


                }
            }else{
                // No pending request: show the form, and the alert message only for New User
                // accounts.
                cashInFormLayout.setVisibility(View.VISIBLE);
                if (WalletApi.session.getUserType().equalsIgnoreCase("New User")){
                    alertMessageLayout.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }
    }



}
