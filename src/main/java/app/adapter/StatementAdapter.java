/*
 * Lists account statement entries in a RecyclerView, colors each amount by its sign and opens the
 * statement detail screen on tap. Each position reports view type 1, gets a StatementViewHolder
 * and is filled by bindStatement. Because holders are reused, every field the row shows, plus its
 * click handler, is set on each bind.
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
import com.evlelio.tamantaw.activities.StatementDetailActivity;
import com.evlelio.tamantaw.util.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import app.wallet.core.model.Statement;

public class StatementAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Statement> statements;
    /**
     * Grouping pattern with no decimal places, shared by all rows.
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    public StatementAdapter(Context context, List<Statement> statements) {
        this.context = context;
        // The caller's list is held by reference, not copied.
        this.statements = statements;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 has a layout, which matches getItemViewType.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.statements_list, parent, false);
            return new StatementViewHolder(itemView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return statements == null ? 0 : statements.size();
    }

    // Every row uses the single statement view type
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof StatementViewHolder) bindStatement((StatementViewHolder) holder, position);
    }

    private void bindStatement(StatementViewHolder holder, int position) {

        // Negative amounts are money going out, the rest money coming in
        if (statements.get(position).getAmount() < 0) {
            holder.amountText.setTextColor(Color.rgb(173, 39, 41));
            holder.iconImage.setImageResource(R.drawable.statement_amount_out);
        } else {
            // Zero amounts also land here and show in green with the incoming icon.
            holder.amountText.setTextColor(Color.rgb(78, 148, 73));
            holder.iconImage.setImageResource(R.drawable.statement_amount_in);
        }

        // The sign stays in the text, so -2500 shows as "-2,500 Ks".
        holder.amountText.setText (priceFormat.format(statements.get(position).getAmount()) + " Ks");

        // The date and the description are shown as received.
        holder.dateText.setText(statements.get(position).getTransactionDate());

        holder.descriptionText.setText(statements.get(position).getDescription());

        // The listener uses the position captured at bind time and reads the entry when the row is
        // clicked.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Statement statement = statements.get(position);

                Intent intent = new Intent(context, StatementDetailActivity.class);

                // Five extras reach the detail screen. The amount keeps its raw numeric value
                // rather than the formatted text.
                intent.putExtra("referenceNumber", statement.getReferenceNumber());
                intent.putExtra("closingBalance", statement.getClosingBalance());
                intent.putExtra("amount", statement.getAmount());
                intent.putExtra("transactionDate", statement.getTransactionDate());
                intent.putExtra("description", statement.getDescription());

                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the statement row's views once per holder. The ids come from statements_list.
     */
    public class StatementViewHolder extends BaseViewHolder {

        TextView amountText, dateText, descriptionText;
        ImageView iconImage;
        LinearLayout itemLayout;

        public StatementViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.txt_statement_amount);
            dateText = itemView.findViewById(R.id.txt_statement_trans_date);
            descriptionText = itemView.findViewById(R.id.txt_statement_description);
            iconImage = itemView.findViewById(R.id.img_statement_icon);
            itemLayout = itemView.findViewById(R.id.ll_item_list);
        }
    }
}
