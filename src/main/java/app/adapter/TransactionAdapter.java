/*
 * Shows one of three kinds of rows in a RecyclerView, chosen by the fragment string given to the
 * constructor: "CashIn", "CashInAgent", or anything else for top-up rows. Every position is view
 * type 1, built into a TransactionViewHolder from item_list. bindTransaction fills the same views
 * differently per mode: a status label coloured by status, a type icon, an identifier in the phone
 * slot, an amount followed by " Ks", and a date. Tapping a row opens TransactionDetailActivity
 * with the row's fields as intent extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.TransactionDetailActivity;
import com.evlelio.tamantaw.util.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import app.wallet.core.model.Transaction;

public class TransactionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    Context context;
    /**
     * Selects the branch in bindTransaction by exact, case-sensitive match. It is also passed on
     * to the detail activity.
     */
    String fragment;
    /**
     * Comma-grouped with no fraction: 25000 is shown as "25,000 Ks".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    private List<Transaction> transactions;

    public TransactionAdapter(Context context, List<Transaction> transactions, String fragment) {
        this.transactions = transactions;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Only type 1 builds a holder, and getItemViewType always returns 1.
        switch (viewType) {
            case 1:
                viewHolder = new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof TransactionViewHolder)
            bindTransaction((TransactionViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (transactions == null) {
            return 0;
        }
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * position is final so the click listener below can capture it.
     */
    private void bindTransaction(TransactionViewHolder holder, final int position) {
        // fragment must be non-null. Because equals is case-sensitive, "cashin" falls through to
        // the top-up branch.
        if (fragment.equals("CashIn")) {

            String status = transactions.get(position).getStatus();
            // Upper-cases only the first letter: "pending" becomes "Pending", and "APPROVED" stays
            // as it is. status must be non-null and non-empty, because substring(0, 1) throws on
            // an empty string.
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1, status.length());
            holder.idText.setText(statusLabel);
            // Colour matching ignores case, so the capitalised label still matches these lowercase
            // names. Any status not listed is shown in black.
            if (statusLabel.equalsIgnoreCase("approved")) {
                holder.idText.setTextColor(Color.rgb(78, 148, 73));
            } else if (statusLabel.equalsIgnoreCase("rejected")) {
                holder.idText.setTextColor(Color.rgb(227, 128, 54));
            } else if (statusLabel.equalsIgnoreCase("pending")) {
                holder.idText.setTextColor(Color.rgb(62, 98, 168));
            } else if (statusLabel.equalsIgnoreCase("canceled")) {
                holder.idText.setTextColor(Color.rgb(173, 39, 41));
            } else if (statusLabel.equalsIgnoreCase("rollback")) {
                holder.idText.setTextColor(Color.rgb(78, 14, 86));
            } else {
                holder.idText.setTextColor(Color.BLACK);
            }
            // Plain cash-in rows always use the cash-in icon and put the transaction code in the
            // phone slot.
            holder.typeIcon.setImageResource(R.drawable.cash_in_medium);
            holder.phoneText.setText(transactions.get(position).getTransactionCode());
            // Cash-in rows use the requested amount and requested date. Top-up rows use amount and
            // transaction date instead.
            holder.amountText.setText(amountFormat.format(transactions.get(position).getRequestedAmount()) + " Ks");
            // The date text ends with a trailing space in all three modes.
            holder.dateText.setText(transactions.get(position).getRequestedDate() + " ");
        } else if (fragment.equals("CashInAgent")) {

            String status = transactions.get(position).getStatus();
            // Same capitalising and colouring as the CashIn branch, so the same non-empty status
            // rule applies.
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1, status.length());
            holder.idText.setText(statusLabel);
            if (statusLabel.equalsIgnoreCase("approved")) {
                holder.idText.setTextColor(Color.rgb(78, 148, 73));
            } else if (statusLabel.equalsIgnoreCase("rejected")) {
                holder.idText.setTextColor(Color.rgb(227, 128, 54));
            } else if (statusLabel.equalsIgnoreCase("pending")) {
                holder.idText.setTextColor(Color.rgb(62, 98, 168));
            } else if (statusLabel.equalsIgnoreCase("canceled")) {
                holder.idText.setTextColor(Color.rgb(173, 39, 41));
            } else if (statusLabel.equalsIgnoreCase("rollback")) {
                holder.idText.setTextColor(Color.rgb(78, 14, 86));
            } else {
                holder.idText.setTextColor(Color.BLACK);
            }
            // An approved customer cash-in shows the source user name with money_out. An approved
            // agent cash-in shows the transaction code with money_in. Any other status uses the
            // unavailable icon. cashInType must be non-null.
            String cashInType = transactions.get(position).getCashInType();
            //Customer CashIn
            if (cashInType.equals("Customer CashIn") && statusLabel.equalsIgnoreCase("approved")) {
                holder.phoneText.setText(transactions.get(position).getSourceUserName());
                holder.typeIcon.setImageResource(R.drawable.money_out);
            } else if (cashInType.equals("Agent CashIn") && statusLabel.equalsIgnoreCase("approved")) {
                holder.phoneText.setText(transactions.get(position).getTransactionCode());
                holder.typeIcon.setImageResource(R.drawable.money_in);
            } else {
                // This check ignores case, while the approved checks above compare exactly. So
                // "customer cashin" that is not approved still shows the source user name. A type
                // matching neither leaves phoneText unchanged.
                if (cashInType.equalsIgnoreCase("Customer CashIn")) {
                    holder.phoneText.setText(transactions.get(position).getSourceUserName());
                } else if (cashInType.equals("Agent CashIn")) {
                    holder.phoneText.setText(transactions.get(position).getTransactionCode());
                }
                holder.typeIcon.setImageResource(R.drawable.unavailable);
            }
            holder.amountText.setText(amountFormat.format(transactions.get(position).getRequestedAmount()) + " Ks");
            holder.dateText.setText(transactions.get(position).getRequestedDate() + " ");
        } else {
            // Only this branch makes topupTypeText visible. The cash-in branches leave its
            // visibility untouched.
            holder.topupTypeText.setVisibility(View.VISIBLE);
            long operatorId = transactions.get(position).getOperatorId();
            // Operator ids share icons in pairs: 1 and 5, 2 and 6, 3 and 7, 4 and 8. Any other id
            // leaves typeIcon unchanged.
            if (operatorId == 1L || operatorId == 5L) {
                holder.typeIcon.setImageResource(R.drawable.atom);
            } else if (operatorId == 2L || operatorId == 6L) {
                holder.typeIcon.setImageResource(R.drawable.mpt);
            } else if (operatorId == 3L || operatorId == 7L) {
                holder.typeIcon.setImageResource(R.drawable.mytel);
            } else if (operatorId == 4L || operatorId == 8L) {
                holder.typeIcon.setImageResource(R.drawable.ooredoo);
            }

            String status = transactions.get(position).getStatus();
            String statusLabel = status.substring(0, 1).toUpperCase() + status.substring(1, status.length());
            holder.idText.setText(statusLabel);
            // Top-up rows use their own set of statuses. Success is green, failed is red,
            // initiated is blue, rollback is purple and unavailable is dark grey; anything else is
            // black.
            if (statusLabel.equalsIgnoreCase("success")) {
                holder.idText.setTextColor(Color.rgb(78, 148, 73));
            } else if (statusLabel.equalsIgnoreCase("failed")) {
                holder.idText.setTextColor(Color.rgb(173, 39, 41));
            } else if (statusLabel.equalsIgnoreCase("initiated")) {
                holder.idText.setTextColor(Color.rgb(62, 98, 168));
            } else if (statusLabel.equalsIgnoreCase("rollback")) {
                holder.idText.setTextColor(Color.rgb(78, 14, 86));
            } else if (statusLabel.equalsIgnoreCase("unavailable")) {
                holder.idText.setTextColor(Color.rgb(56, 64, 76));
            } else {
                holder.idText.setTextColor(Color.BLACK);
            }
            // The phone slot shows the target phone number in this mode, not a transaction code or
            // user name.
            holder.phoneText.setText(transactions.get(position).getTargetPhoneNumber());
            holder.amountText.setText(amountFormat.format(transactions.get(position).getAmount()) + " Ks");
            holder.dateText.setText(transactions.get(position).getTransactionDate() + " ");
            // getTopUpType must be non-null. "transfer" in any letter case shows "Transfer" in
            // green, and every other value shows "E-load" in blue.
            if (transactions.get(position).getTopUpType().equalsIgnoreCase("transfer")) {
                holder.topupTypeText.setText("Transfer");
                holder.topupTypeText.setTextColor(Color.rgb(22, 128, 12));
            } else {
                holder.topupTypeText.setText("E-load");
                holder.topupTypeText.setTextColor(Color.BLUE);
            }

        }

        // The listener is set on each bind and, on tap, reads the list at the bound position. It
        // sends the cash-in and top-up fields together, whatever the mode, along with fragment.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TransactionDetailActivity.class);
                intent.putExtra("fragment", fragment);
                intent.putExtra("transactionId", transactions.get(position).getId());
                intent.putExtra("transactionCode", transactions.get(position).getTransactionCode());
                intent.putExtra("requestAmount", transactions.get(position).getRequestedAmount());
                intent.putExtra("currentBalance", transactions.get(position).getCurrentBalance());
                intent.putExtra("status", transactions.get(position).getStatus());
                //cashIn
                intent.putExtra("cashInType",transactions.get(position).getCashInType());
                intent.putExtra("requestedDate",transactions.get(position).getRequestedDate());
                intent.putExtra("approvedDate",transactions.get(position).getApprovedDate());
                intent.putExtra("amount",transactions.get(position).getAmount());

                intent.putExtra("sourceUserName",transactions.get(position).getSourceUserName());
                intent.putExtra("sourceUserPhone",transactions.get(position).getSourceUserPhone());
                intent.putExtra("sourceClosingBalance",transactions.get(position).getSourceClosingBalance());
                intent.putExtra("destinationUserName",transactions.get(position).getDestinationUserName());
                intent.putExtra("destinationClosingBalance",transactions.get(position).getDestinationClosingBalance());

                //topup
                intent.putExtra("operatorId",transactions.get(position).getOperatorId());
                intent.putExtra("topupType",transactions.get(position).getTopUpType());
                intent.putExtra("commissionRate",transactions.get(position).getCommissionRate());
                intent.putExtra("targetPhoneNumber",transactions.get(position).getTargetPhoneNumber());
                intent.putExtra("transactionDate",transactions.get(position).getTransactionDate());
                intent.putExtra("processAmount",transactions.get(position).getProcessedAmount());
                intent.putExtra("bonusRate",transactions.get(position).getBonusRate());
                // closingBalance carries the top-up row's closing balance.
                intent.putExtra("closingBalance",transactions.get(position).getClosingBalance());

                context.startActivity(intent);
            }
        });

    }

    /**
     * Non-static, so each holder also keeps a reference to its adapter. Each row view is found
     * once at creation, so binds only set values.
     */
    public class TransactionViewHolder extends BaseViewHolder {
        public TextView phoneText;
        public TextView amountText;
        public TextView idText;
        public TextView dateText;
        public ImageView typeIcon;
        /**
         * Private, yet bindTransaction sets its click listener. Java allows this because the
         * holder is nested inside the adapter.
         */
        private LinearLayout itemLayout;
        public TextView topupTypeText;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            phoneText = (TextView) itemView.findViewById(R.id.txt_trans_phone_no);
            amountText = (TextView) itemView.findViewById(R.id.txt_trans_amount);
            idText = (TextView) itemView.findViewById(R.id.txt_trans_id);
            dateText = (TextView) itemView.findViewById(R.id.txt_trans_date);
            typeIcon = (ImageView) itemView.findViewById(R.id.img_type_icon);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_list);
            topupTypeText = (TextView) itemView.findViewById(R.id.txt_topup_type);
        }
    }
}
