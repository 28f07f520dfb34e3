/*
 * Lets the session user send a cash-in request or cancel a pending one. When the network is
 * available, a load task asks for a pending cash-in. A non-zero id shows the pending panel.
 * Otherwise the request panel appears and a second task fetches the monthly cash-in total and
 * bonus rate. The Request and Cancel buttons each confirm through a dialog before starting a
 * submit or cancel task. Their results appear in the static success or error dialogs. The success
 * dialog reopens AgentCashInActivity with selectedTab 1. All tasks use the context field set in
 * onCreateView.
 */
package com.evlelio.tamantaw.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;

import mm.technomation.mmtext.MMTextView;

import api.WalletApi;
import app.wallet.core.model.ActionResponse;
import app.wallet.core.model.Transaction;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.AlertDialogs;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.LoadingDialog;

public class CashInRequestFragment extends Fragment {

    View rootView;
    /**
     * Set from the input each time Request is tapped, and read later by SubmitRequestTask. A value
     * of 0 stands for an empty field.
     */
    long amount = 0;
    String userType;
    private TextView monthlyCashInText, bonusRateText;
    private TextInputEditText amountInput;
    private MaterialButton requestButton, cancelButton;
    private LinearLayout cashInLayout, pendingLayout;

    /**
     * One-button dialog that ignores taps outside it, so only OK closes it. It does nothing else
     * on dismiss.
     */
    public static void showErrorDialog(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error_one_button,null);
        builder.setView(dialogView);
        MMTextView titleText = dialogView.findViewById(R.id.txt_result_error_title);
        MMTextView messageText = dialogView.findViewById(R.id.txt_result_error_message);
        Button okButton = dialogView.findViewById(R.id.btn_ok);
        okButton.setText("OK");
        titleText.setMyanmarText(title);
        messageText.setMyanmarText(message);

        final AlertDialog dialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * OK dismisses the dialog and starts AgentCashInActivity with CLEAR_TOP and CLEAR_TASK. The
     * task is cleared and that activity becomes its root, opened with selectedTab 1.
     */
    public static void showSuccessDialog(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.result_alert_box, null);
        builder.setView(dialogView);
        MMTextView titleText = dialogView.findViewById(R.id.txt_result_title);
        MMTextView messageText = dialogView.findViewById(R.id.txt_result_message);
        Button okButton = dialogView.findViewById(R.id.btn_result_finish);

        titleText.setMyanmarText(title);
        messageText.setMyanmarText(message);
        okButton.setText("OK");
        final AlertDialog dialog = builder.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AgentCashInActivity.class);
                intent.putExtra("selectedTab", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.startActivity(intent);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Must run after rootView is inflated and before any button listener is set. The pending-panel
     * labels bound here are only read in onPostExecute callbacks.
     */
    public void bindViews(){
        cashInLayout = rootView.findViewById(R.id.ll_cash_in);
        pendingLayout = rootView.findViewById(R.id.ll_cash_in_pending);
        amountInput = rootView.findViewById(R.id.edt_cashin_amount);
        requestAmountLabel = rootView.findViewById(R.id.txt_request_amount);
        amountText = rootView.findViewById(R.id.tv_amount);
        processAmountLabel = rootView.findViewById(R.id.txt_process_amount);
        paymentText = rootView.findViewById(R.id.tv_payment);
        bonusRateLabel = rootView.findViewById(R.id.txt_bonus_rate);
        accountText = rootView.findViewById(R.id.tv_account);
        monthlyCashInText = rootView.findViewById(R.id.tv_monthly_cashin);
        bonusRateText = rootView.findViewById(R.id.tv_bonus_rate);
        requestButton = rootView.findViewById(R.id.btn_request);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
    }

    /**
     * Decides which panel to show: the pending panel, or the request panel followed by a summary
     * fetch.
     */
    private class LoadRequestTask extends AsyncTask<Void,Void,Transaction> {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        @Override
        protected Transaction doInBackground(Void... voids) {
            return WalletApi.getPendingCashIn(WalletApi.session.getUserId(), false);
        }

        @Override
        protected void onPostExecute(Transaction transaction) {
            super.onPostExecute(transaction);
            loadingDialog.dismiss();

            // An id of 0 is treated as "no pending request".
            if (transaction.getId() != 0){
                    pendingLayout.setVisibility(View.VISIBLE);

                    // Only the Agent and New Agent user types get these labels and figures. Other
                    // types see the pending panel with whatever text the layout holds.
                    if (WalletApi.session.getUserType().equals("Agent")  ||  WalletApi.session.getUserType().equals("New Agent")){
                        requestAmountLabel.setText(R.string.agent_request_amount);
                        processAmountLabel.setText(R.string.agent_process_amount);
                        bonusRateLabel.setText(R.string.agent_bonus_rate);
                        // amountFormat groups thousands, so 1500000 shows as "1,500,000 Ks".
                        amountText.setText(amountFormat.format(transaction.getRequestedAmount()) + " Ks");
                        paymentText.setText(amountFormat.format(transaction.getProcessedAmount()) + " Ks");
                        // The bonus rate goes into the view bound as accountText, with a percent
                        // suffix.
                        accountText.setText(transaction.getBonusRate() + " %");
                    }

            }else{
                cashInLayout.setVisibility(View.VISIBLE);
                // The summary is fetched only when there is no pending request, because only the
                // request panel shows it.
                new FetchSummaryTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request and dismissed first thing in
            // onPostExecute.
            loadingDialog.show();
        }
    }

    /**
     * Sends the amount parsed on the last Request tap.
     */
    private class SubmitRequestTask extends AsyncTask<Void,Void,ActionResponse>{
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        @Override
        protected ActionResponse doInBackground(Void... voids) {
            // Passes null as the second argument and sends the PIN stored under pinNumber in the
            // "user" preferences.
            return WalletApi.addCashIn(WalletApi.session.getUserId(), null, amount, context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("pinNumber", ""));
        }

        @Override
        protected void onPostExecute(ActionResponse response) {
            super.onPostExecute(response);

            loadingDialog.dismiss();

            // Three outcomes: "200" opens the success dialog; "METHOD_NOT_ALLOWED" shows a plain
            // alert and switches to the pending panel; any other code opens the error dialog.
            if (response.getCode().equals("200")){
                showSuccessDialog(context,response.getTitle(), response.getMessage());
            }else if (response.getCode().equals("METHOD_NOT_ALLOWED")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.unsuccessful);
                builder.setTitle(response.getTitle());
                builder.setMessage(response.getMessage());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                // The panel switch runs without a reload, so the pending views keep whatever text
                // they already hold.
                pendingLayout.setVisibility(View.VISIBLE);
                cashInLayout.setVisibility(View.GONE);
            }
            else{
                showErrorDialog(context,response.getTitle(),response.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * Cancels using the transaction code held in the static WalletApi.cashInDetails, not anything
     * this fragment loaded.
     */
    private class CancelRequestTask extends AsyncTask<Void, Void, ActionResponse>{
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        @Override
        protected ActionResponse doInBackground(Void... voids){
            return WalletApi.cancelCashIn(WalletApi.cashInDetails.getTransactionCode());
        }

        @Override
        protected void onPostExecute(ActionResponse response){
            super.onPostExecute(response);
            loadingDialog.dismiss();
            if (response.getCode().equals("200")){
                showSuccessDialog(context, response.getTitle(), response.getMessage());
            }else{
                showErrorDialog(context, response.getTitle(), response.getMessage());
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * Runs without a loading dialog and is keyed by the session's device key instead of the user
     * id.
     */
    public class FetchSummaryTask extends AsyncTask<Void,Void, Transaction> {
        @Override
        protected Transaction doInBackground(Void... voids) {
            return WalletApi.checkCashIn(WalletApi.session.getUniqueDeviceKey());
        }

        @Override
        protected void onPostExecute(Transaction transaction) {
            super.onPostExecute(transaction);

            // On any code other than "200", both summary views keep their layout text.
            if (transaction.getCode().equals("200")){
                monthlyCashInText.setText(amountFormat.format(transaction.getMonthlyCashInAmount()));
                bonusRateText.setText(transaction.getBonusRate() + " %");
            }
        }
    }

    /**
     * Groups digits by three with no decimals, for example 1234567 becomes "1,234,567".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    /**
     * Set from getActivity in onCreateView. The tasks use it for dialogs, preferences and starting
     * activities.
     */
    Context context;
    private TextView requestAmountLabel;
    private TextView amountText;
    private TextView processAmountLabel;
    private TextView paymentText;
    private TextView bonusRateLabel;
    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_agent_request_cash_in,container,false);
        // Offline, the fragment returns no view, starts no load and sets no listeners, and context
        // stays unset.
        if (!ConnectionChecker.isNetworkAvailable(getActivity())){
            return null;
        }
        context = getActivity();


        // Starting the task before bindViews still works, because onPostExecute runs on the main
        // thread only after onCreateView has returned and the views are bound.
        new CashInRequestFragment.LoadRequestTask().execute();

        bindViews();

        userType = WalletApi.session.getUserType();

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exactly empty field becomes 0 and is reported as required below. A blank-only
                // field such as "  " is not equal to "", trims to "", fails to parse and is
                // reported as invalid.
                if (amountInput.getText().toString().equals("")) {
                    amount = 0;
                } else {
                    try {
                        // Non-digits, or values outside the long range, throw
                        // NumberFormatException and stop here with the invalid-amount alert.
                        amount = Long.parseLong(amountInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        AlertDialogs.showCustomAlert(getContext(), "Invalid amount !", "Please enter a valid cash-in amount.", "Ok");
                        return;
                    }
                }

                if (amount == 0){
                    AlertDialogs.showCustomAlert(getContext(), "Amount is required !", "Please enter cash-in amount.", "Ok");
                } else{

                    // When offline, this returns before any confirmation dialog opens.
                    if (!ConnectionChecker.isNetworkAvailable(getActivity())) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog_rounded);
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_cash_in_confirm, null);
                    builder.setView(dialogView);

                    TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_dialog_user_cashin_title);
                    TextView txtSubject = (TextView) dialogView.findViewById(R.id.txt_dialog_user_cashin_message);
                    Button btnCancel = (Button)dialogView.findViewById(R.id.btn_user_cash_in_cancel);
                    Button btnOk = (Button) dialogView.findViewById(R.id.btn_user_cash_in_ok);


                    txtTitle.setText("Confirmation");
                    // The amount is shown grouped, for example 50000 appears as "( 50,000 )".
                    txtSubject.setText("Are you sure you want to request this amount ( " + amountFormat.format(amount) +" ) ?");
                    btnCancel.setText("No");
                    btnOk.setText("Yes");

                    final AlertDialog dialog = builder.create();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The request starts only from Yes, after the dialog closes. No just
                            // closes the dialog.
                            new SubmitRequestTask().execute();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  dialog.dismiss(); }
                    });



                    // Tapping outside does not close the confirmation; the user must choose Yes or
                    // No.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });

        // Same confirmation layout and network check as Request, but Yes starts the cancel task.
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                if (!ConnectionChecker.isNetworkAvailable(getActivity())) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog_rounded);
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_cash_in_confirm, null);
                builder.setView(dialogView);

                TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_dialog_user_cashin_title);
                TextView txtSubject = (TextView) dialogView.findViewById(R.id.txt_dialog_user_cashin_message);
                Button btnCancel = (Button)dialogView.findViewById(R.id.btn_user_cash_in_cancel);
                Button btnOk = (Button) dialogView.findViewById(R.id.btn_user_cash_in_ok);


                txtTitle.setText("Confirmation");
                txtSubject.setText("Are you sure you want to cancel this request ? ");
                btnCancel.setText("No");
                btnOk.setText("Yes");

                final AlertDialog dialog = builder.create();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new CancelRequestTask().execute();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {  dialog.dismiss(); }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }

        });

        return rootView;
    }
}
