/*
 * Lists balance transfers in a RecyclerView and opens a detail screen when a row is tapped. Every
 * position reports view type 1, which onCreateViewHolder turns into a BalanceTransferViewHolder.
 * bindTransfer reads the transfer at that position and compares its source id with the signed-in
 * user id from WalletApi.session to choose the outgoing or incoming icon and colour. It then fills
 * the amount, remark and date.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.BalanceTransferTransDetailActivity;
import com.evlelio.tamantaw.util.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import api.WalletApi;
import app.wallet.core.model.BalanceTransfer;

public class BalanceTransferAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final List<BalanceTransfer> balanceTransfers;
    /**
     * Groups digits in threes with commas and shows no fraction. For example, 1500000 becomes
     * "1,500,000", displayed as "1,500,000 Ks".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    public BalanceTransferAdapter(Context context, List<BalanceTransfer> balanceTransfers) {
        this.context = context;
        this.balanceTransfers = balanceTransfers;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        // Only type 1 builds a holder. getItemViewType returns 1 for every position, so no other
        // type arises here.
        switch (viewType)
        {
            case 1:
                viewHolder = new BalanceTransferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_tranfer_trans_list, parent, false));
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, final int position) {
        if (viewHolder instanceof BalanceTransferViewHolder)
            bindTransfer((BalanceTransferViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (balanceTransfers == null) {
            return 0;
        }
        return balanceTransfers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private void bindTransfer(BalanceTransferViewHolder balance, int position) {
        int amount = balanceTransfers.get(position).getTransferAmount();

        long sourceId = balanceTransfers.get(position).getSourceId();
        // WalletApi.session must already hold the signed-in user when rows are bound.
        long clientId = WalletApi.session.getUserId();

        // Outgoing transfers are red, incoming ones green
        if(sourceId== clientId){
            balance.iconImage.setImageResource(R.drawable.balance_transfer_out);
            balance.amountText.setTextColor(Color.rgb(211, 53, 41));
        }else {
            balance.iconImage.setImageResource(R.drawable.balance_transfer_in);
            balance.amountText.setTextColor(Color.rgb(72, 158, 90));
        }
        // The amount is formatted from the int transfer amount and suffixed with " Ks". Remark and
        // date are set as plain text.
        balance.amountText.setText(amountFormat.format(amount)+ " Ks");
        balance.statusText.setText(balanceTransfers.get(position).getRemark());
        balance.dateText.setText(balanceTransfers.get(position).getTransactionDate());
        // On tap, the list is read again at the position from bind time, so that index must still
        // be valid. Each field is passed to BalanceTransferTransDetailActivity under a fixed extra
        // key.
        balance.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BalanceTransferTransDetailActivity.class);
                intent.putExtra("transactionCode",balanceTransfers.get(position).getTransactionCode());
                intent.putExtra("srcClosingBalance",balanceTransfers.get(position).getSourceClosingBalance());
                intent.putExtra("transferAmount",balanceTransfers.get(position).getTransferAmount());
                intent.putExtra("status",balanceTransfers.get(position).getStatus());
                intent.putExtra("transactionDate",balanceTransfers.get(position).getTransactionDate());
                intent.putExtra("remark",balanceTransfers.get(position).getRemark());
                intent.putExtra("sourceId",balanceTransfers.get(position).getSourceId());
                context.startActivity(intent);
            }
        });

    }
}
