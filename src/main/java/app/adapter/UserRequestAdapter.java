/*
 * Shows incoming cash-in requests, each with the requester's name, phone, formatted amount and
 * date, plus buttons that open approve or reject dialogs. Rows are built by onCreateViewHolder for
 * view type 1 and filled by bindRequest. Both dialogs get the request's transaction code, and the
 * approve dialog also gets the amount and the requester's name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.BaseViewHolder;
import com.evlelio.tamantaw.util.CashInDialogs;

import java.text.DecimalFormat;
import java.util.List;

import app.wallet.core.model.Transaction;

public class UserRequestAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    Context context;
    private List<Transaction> requests;
    /**
     * Starts false, which makes getItemViewType return 1 for every position.
     */
    private boolean showFooter = false;
    /**
     * These are overwritten by every bindRequest call, so after binding they hold the values of
     * the most recently bound row, not of any particular row.
     */
    String requesterName, amountLabel, requestId;

    public UserRequestAdapter(Context context, List<Transaction> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_request_cash_in_list, parent, false);
            return new UserRequestViewHolder(itemView);
        }
        return null;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return requests == null ? 0 : requests.size();
    }

    // 0 marks the footer row, 1 a request row
    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == requests.size() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof UserRequestViewHolder) bindRequest((UserRequestViewHolder) holder, position);
    }

    private void bindRequest(UserRequestViewHolder holder, final int position) {

        // A new formatter is made per bind. The pattern groups thousands with no decimals, so
        // 50000 shows as "50,000 Ks".
        DecimalFormat priceFormat = new DecimalFormat("#,###,###");
        amountLabel = priceFormat.format(requests.get(position).getRequestedAmount()) + " Ks";
        requestId = requests.get(position).getTransactionCode();
        requesterName = requests.get(position).getSourceUserName();

        holder.nameText.setText(requests.get(position).getSourceUserName());
        holder.phoneText.setText(requests.get(position).getSourceUserPhone());
        holder.amountText.setText(amountLabel);
        holder.dateText.setText(requests.get(position).getRequestedDate());
        // The listener uses the position captured at bind time and reads the request when the
        // button is tapped.
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The approve dialog receives the transaction code, the requested amount and the
                // source user name, in that order.
                CashInDialogs.showApproveCashInDialog(context, requests.get(position).getTransactionCode(),
                        requests.get(position).getRequestedAmount(), requests.get(position).getSourceUserName());
            }
        });

        holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The reject dialog needs only the transaction code.
                CashInDialogs.showRejectCashInDialog(context, requests.get(position).getTransactionCode());
            }
        });

    }

    public class UserRequestViewHolder extends BaseViewHolder {

        /**
         * Public fields let code outside the holder set text and listeners directly.
         */
        public TextView nameText, amountText, dateText, phoneText;
        public MaterialButton confirmButton, ignoreButton;

        /**
         * If a view of another type sits under one of these ids, the holder throws
         * ClassCastException when it is built.
         */
        public UserRequestViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_requested_user_name);
            amountText = (TextView) itemView.findViewById(R.id.tv_requested_amount);
            dateText = (TextView) itemView.findViewById(R.id.tv_requested_date);
            phoneText = (TextView) itemView.findViewById(R.id.tv_requested_phone);
            confirmButton = (MaterialButton) itemView.findViewById(R.id.btn_request_confirm);
            ignoreButton = (MaterialButton) itemView.findViewById(R.id.btn_request_ignore);
        }
    }
}
