/*
 * Shows product variants as cards with a name, a sell price and an optional earning row. The card
 * whose index equals selectedPosition is highlighted. The caller sets the selection and then has
 * the view redraw. getView inflates a fresh card on every call, so nothing carries over from a row
 * drawn earlier.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.wallet.core.model.ProductDetail;

import com.evlelio.tamantaw.R;

import java.text.DecimalFormat;
import java.util.List;

import mm.technomation.mmtext.MMTextView;

public class ProductDetailAdapter extends BaseAdapter {

    Context context;
    List<ProductDetail> products;
    /**
     * -1 matches no index, so no card is highlighted until a selection is set.
     */
    int selectedPosition = -1;
    /**
     * Groups thousands and drops the fractional digits with DecimalFormat's default half-even
     * rounding. For example, 1234567 becomes "1,234,567" and 1500.6 becomes "1,501".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    public ProductDetailAdapter(Context context, List<ProductDetail> products) {
        this.context = context;
        this.products = products;
    }

    public void setSelectedPosition (int position) {
        selectedPosition = position;
    }

    public int getCount () {
        // A null list counts as empty, so no cards are shown.
        return products == null ? 0 : products.size();
    }

    public Object getItem (int position) {
        // Returns the ProductDetail model at that index, not a view.
        return products.get(position);
    }

    public long getItemId (int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.product_detail_list, null);

        TextView productDescription = gridView.findViewById(R.id.txt_description);
        final TextView productPrice = gridView.findViewById(R.id.txt_product_detail_sell_price);
        MMTextView cashBack = gridView.findViewById(R.id.txt_cash_back);
        MMTextView cashBackKyat = gridView.findViewById(R.id.txt_cash_back_kyat);
        LinearLayout productCard = gridView.findViewById(R.id.product_card_view);
        TextView productCommission = gridView.findViewById(R.id.txt_product_detail_commission_price);
        LinearLayout cashBackLayout = gridView.findViewById(R.id.ll_cash_back);
        CardView cardview = gridView.findViewById(R.id.cardview_product);

        productDescription.setText(products.get(position).getVariantName());

        productPrice.setText(priceFormat.format(products.get(position).getSellPrice()) + "");

        // The commission row is only shown when there is something to pay back
        if (products.get(position).getEarning() > 0) {
            // When earning is zero or negative, the row keeps the visibility set in the layout.
            cashBackLayout.setVisibility(View.VISIBLE);
            productCommission.setText(priceFormat.format(products.get(position).getEarning()) + "");
        }

        // Both branches set a background, so the highlight follows selectedPosition exactly on
        // each redraw.
        if (selectedPosition == position) {
            productCard.setBackground(context.getDrawable(R.drawable.variants_selected_background));
        } else {
            productCard.setBackground(context.getDrawable(R.drawable.variants_background));
        }

        return gridView;
    }
}
