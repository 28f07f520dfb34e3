/*
 * Binds purchase orders into a RecyclerView, one row per PurchaseItem, and opens the purchase
 * detail screen with the order's fields when a row is tapped. Every position reports view type 1,
 * onCreateViewHolder answers that type with a PurchaseViewHolder, and onBindViewHolder fills the
 * holder through bindOrder. Because holders are reused across positions, bindOrder rewrites the
 * text fields, the target visibility and the click handler on each bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.PurchaseDetailActivity;
import com.evlelio.tamantaw.util.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.wallet.core.model.PurchaseItem;

public class PurchaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so changes the caller makes appear on the next bind
     * after the adapter is notified.
     */
    private final List<PurchaseItem> orders;

    public PurchaseAdapter(Context context, List<PurchaseItem> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 is built here, which matches getItemViewType.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.purchase_item_list, parent, false);
            return new PurchaseViewHolder(itemView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return orders == null ? 0 : orders.size();
    }

    // Every row uses the single order view type
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type check keeps bindOrder from receiving any other holder class.
        if (holder instanceof PurchaseViewHolder) bindOrder((PurchaseViewHolder) holder, position);
    }

    private void bindOrder(PurchaseViewHolder holder, final int position) {

        // The logo source is chosen in this order: the "unavailable_image" placeholder, a prefixed
        // local drawable name, an inline data URI, and otherwise a remote URL.
        String imageUrl = orders.get(position).getLogoImage();

        if (imageUrl.equals("unavailable_image")) {
            holder.logoImage.setImageResource(R.drawable.blank_photo);
        } else {
            // A prefixed name with no matching case sets no image on this bind.
            if (imageUrl.startsWith("L0c@L1imG_")) {
                switch (imageUrl) {
                    case "L0c@L1imG_mytel":
                        holder.logoImage.setImageResource(R.drawable.mytel);
                        break;
                    case "L0c@L1imG_telenor":
                    case "L0c@L1imG_atom":
                        holder.logoImage.setImageResource(R.drawable.atom);
                        break;
                    case "L0c@L1imG_ooredoo":
                        holder.logoImage.setImageResource(R.drawable.ooredoo);
                        break;
                    case "L0c@L1imG_supernet":
                        holder.logoImage.setImageResource(R.drawable.ooredoo_supernet);
                        break;
                    case "L0c@L1imG_mpt":
                        holder.logoImage.setImageResource(R.drawable.mpt);
                        break;
                    case "L0c@L1imG_mlbb":
                        holder.logoImage.setImageResource(R.drawable.mlbb);
                        break;
                }
            } else {
                // Inline base64 data URIs are decoded directly, anything else is loaded as a remote URL
                if (imageUrl.startsWith("data:image")) {
                    // The base64 payload is the text after the comma of a
                    // "data:image/...;base64,..." string.
                    String[] split = imageUrl.split(",");
                    byte[] decodedByte = Base64.decode(split[1].getBytes(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                    holder.logoImage.setImageBitmap(bitmap);

                } else {
                    // Picasso fetches the image and sets it asynchronously.
                    Picasso.get().load(imageUrl)
                            .into(holder.logoImage);
                }
            }
        }

        // The order number is shown as the row's code.
        holder.codeText.setText(orders.get(position).getOrderNumber());

        // The status checks ignore case, so "SUCCESS" and "success" get the same color. "failed"
        // and "cancelled" share the same red. A status not listed keeps the text color the view
        // already has.
        String orderStatus = orders.get(position).getStatus();
        if (orderStatus.equalsIgnoreCase("success"))
            holder.statusText.setTextColor(Color.rgb(78, 148, 73));
        if (orderStatus.equalsIgnoreCase("failed"))
            holder.statusText.setTextColor(Color.rgb(173, 39, 41));
        if (orderStatus.equalsIgnoreCase("pending"))
            holder.statusText.setTextColor(Color.rgb(0, 0, 0));
        if (orderStatus.equalsIgnoreCase("in-progress"))
            holder.statusText.setTextColor(Color.rgb(7, 184, 149));
        if (orderStatus.equalsIgnoreCase("rejected"))
            holder.statusText.setTextColor(Color.rgb(227,128,54));
        if (orderStatus.equalsIgnoreCase("rollback"))
            holder.statusText.setTextColor(Color.rgb(78, 14, 86));
        if (orderStatus.equalsIgnoreCase("cancelled"))
            holder.statusText.setTextColor(Color.rgb(173, 39, 41));
        // The status text is shown as received, not normalised.
        holder.statusText.setText(orderStatus);
        // The cast drops any fractional part and adds no grouping, so 1500.75 becomes "1500 Ks".
        holder.priceText.setText((int) orders.get(position).getPrice() + " Ks");
        holder.descriptionText.setText(orders.get(position).getVariantName() + "");

        String target = orders.get(position).getPaymentTarget();
        // Visibility is set in both branches so a reused row does not keep the target line from an
        // earlier order.
        if (target != null && target.length() > 0) {
            holder.targetText.setVisibility(View.VISIBLE);
            holder.targetText.setText(target);
        } else {
            holder.targetText.setVisibility(View.GONE);
        }
        // The date string is shown as received, without reformatting.
        holder.dateText.setText(orders.get(position).getTransactionDate());

        // The position is captured at bind time, and the order is read from the list when the row
        // is tapped.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                PurchaseItem purchaseItem = orders.get(position);

                // Sends the order's fields as thirteen extras. The payment target goes under the
                // key accountPhone and the variant name under productDescription.
                Intent intent = new Intent(context, PurchaseDetailActivity.class);

                intent.putExtra("id", purchaseItem.getId());
                intent.putExtra("status", purchaseItem.getStatus());
                intent.putExtra("orderCode", purchaseItem.getOrderNumber());
                intent.putExtra("accountPhone", purchaseItem.getPaymentTarget());
                intent.putExtra("productGroup", purchaseItem.getGroup());
                intent.putExtra("productDescription", purchaseItem.getVariantName());
                intent.putExtra("closingBalance", purchaseItem.getClosingBalance());
                intent.putExtra("price", purchaseItem.getPrice());
                intent.putExtra("userCashBack", purchaseItem.getUserCashBack());
                intent.putExtra("transactionDate", purchaseItem.getTransactionDate());
                intent.putExtra("remark", purchaseItem.getRemark());
                intent.putExtra("paymentValue", purchaseItem.getPaymentValue());
                intent.putExtra("serialNumber", purchaseItem.getSerialNumber());

                context.startActivity(intent);
            }
        });
    }

    public class PurchaseViewHolder extends BaseViewHolder {

        ImageView logoImage;
        TextView codeText, statusText, priceText, targetText, dateText, descriptionText;
        RelativeLayout rowLayout;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            // The ids come from purchase_item_list, the layout inflated in onCreateViewHolder.
            logoImage = itemView.findViewById(R.id.img_order_logo);
            codeText = itemView.findViewById(R.id.txt_order_code);
            statusText = itemView.findViewById(R.id.txt_order_status);
            priceText = itemView.findViewById(R.id.txt_order_price);
            descriptionText = itemView.findViewById(R.id.txt_order_description);
            targetText = itemView.findViewById(R.id.txt_order_target);
            dateText = itemView.findViewById(R.id.txt_order_date);
            rowLayout = itemView.findViewById(R.id.rl_purchase);

        }
    }
}
