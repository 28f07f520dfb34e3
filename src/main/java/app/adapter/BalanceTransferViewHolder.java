/*
 * Holds a balance-transfer row's amount, status, date, icon and container views. They are looked
 * up once, when the holder is built, so binding code does not have to search for them again.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.BaseViewHolder;

class BalanceTransferViewHolder extends BaseViewHolder {

    TextView amountText, statusText, dateText;
    ImageView iconImage;
    LinearLayout itemLayout;

    /**
     * Each lookup returns null if the given view has no child with that id.
     */
    public BalanceTransferViewHolder(View itemView) {
        super(itemView);
        amountText = itemView.findViewById(R.id.txt_balancetransfer_amount);
        statusText = itemView.findViewById(R.id.txt_balancetransfer_status);
        dateText = itemView.findViewById(R.id.txt_balancetransfer_date);
        itemLayout = itemView.findViewById(R.id.ll_item_list);
        iconImage = itemView.findViewById(R.id.img_balance_transfer_icon);
    }
}
