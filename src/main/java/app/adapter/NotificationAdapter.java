/*
 * Shows notifications in a RecyclerView, one list_notification row per item. View type 1 maps to
 * NotificationViewHolder, which finds its three text views once. onBindViewHolder fills the title,
 * message and date from the notification at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.BaseViewHolder;

import java.util.List;

import app.wallet.core.model.Notification;
import mm.technomation.mmtext.MMTextView;

public class NotificationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    Context context;

    List<Notification> notifications;
    /**
     * Starts false. While it is false, getItemViewType gives 1 for every position. When true, the
     * position of the last notification gets type 0 instead.
     */
    private boolean hasFooter = false;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == notifications.size() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        // Only type 1 produces a NotificationViewHolder.
        switch (viewType) {
            case 1:
                viewHolder = new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false));
                break;


        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof NotificationViewHolder)
            bindNotification((NotificationViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // notifications must be non-null here, since its size is read directly.
        return notifications.size();
    }

    /**
     * Title and message go through setMyanmarText. The date is plain text.
     */
    private void bindNotification(NotificationViewHolder holder, int position) {
        holder.titleText.setMyanmarText(notifications.get(position).getTitle());
        holder.messageText.setMyanmarText(notifications.get(position).getMessage());
        holder.dateText.setText(notifications.get(position).getTransactionDate());

    }


    /**
     * Static, so it keeps no reference to the adapter. View lookups run once per holder, not on
     * each bind.
     */
    public static class NotificationViewHolder extends BaseViewHolder {
        MMTextView titleText;
        MMTextView messageText;
        private TextView dateText;


        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleText = (MMTextView) itemView.findViewById(R.id.txt_title);
            messageText = (MMTextView) itemView.findViewById(R.id.txt_message);
            dateText = (TextView) itemView.findViewById(R.id.txt_transaction_date);

        }
    }

}
