/*
 * Lays out product logos in a grid and opens the product detail screen when an in-stock logo is
 * tapped. For each position, getView inflates a fresh cell and picks the image source from the
 * logo string in a fixed order: the local-image prefix, then an inline data URI, then a remote
 * URL. The tap handler is attached only when the status is not "out of stock". The detail screen
 * receives the product's id, image string, group, notes and required-input flags as Intent extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.ProductDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.wallet.core.model.Product;

public class ProductImageAdapter extends BaseAdapter {

    Context context;
    List<Product> products;

    public ProductImageAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount () {
        return products.size();
    }

    @Override
    public Object getItem (int position) {
        return products.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.product_image_list, null);

        ImageView productImage = gridView.findViewById(R.id.product_image);

        // The comparison is exact and case-sensitive, so any other status, including one spelled
        // with different capitalisation, counts as available.
        if (products.get(position).getStatus().equals("out of stock")) {
            productImage.setBackgroundResource(R.drawable.purchase_unavailable_product_border);
        }

        final String imageUrl = products.get(position).getLogoImageUrl();

        // Prefixed names map to bundled drawables. A prefixed name with no matching case below
        // sets no image.
        if (imageUrl.startsWith("L0c@L1imG_")) {
            switch (imageUrl) {
                case "L0c@L1imG_mytel":
                    productImage.setImageResource(R.drawable.mytel);
                    break;
                case "L0c@L1imG_telenor":
                case "L0c@L1imG_atom":
                    productImage.setImageResource(R.drawable.atom);
                    break;
                case "L0c@L1imG_ooredoo":
                    productImage.setImageResource(R.drawable.ooredoo);
                    break;
                case "L0c@L1imG_supernet":
                    productImage.setImageResource(R.drawable.ooredoo_supernet);
                    break;
                case "L0c@L1imG_mpt":
                    productImage.setImageResource(R.drawable.mpt);
                    break;
                case "L0c@L1imG_mlbb":
                    productImage.setImageResource(R.drawable.mlbb);
                    break;
            }
        } else {
            // Inline base64 data URIs are decoded directly, anything else is loaded as a remote URL
            if (imageUrl.startsWith("data:image")) {
                // The base64 payload is the text after the comma. For
                // "data:image/png;base64,<payload>", split[1] is <payload>.
                String[] split = imageUrl.split(",");
                byte[] decodedByte = Base64.decode(split[1].getBytes(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                productImage.setImageBitmap(bitmap);

            } else {
                // Picasso fetches and decodes the image asynchronously and sets it on the view
                // when it arrives.
                Picasso.get().load(imageUrl).into(productImage);
            }

        }

        if (!products.get(position).getStatus().equals("out of stock")) {
            productImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);

                    intent.putExtra("id", products.get(position).getId());
                    // Passes the raw logo string, so the detail screen receives the prefixed name,
                    // the data URI or the URL unchanged.
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("group", products.get(position).getGroup());
                    intent.putExtra("notes", products.get(position).getNotes());
                    intent.putExtra("needAccountId", products.get(position).getNeedAccountId());
                    intent.putExtra("needTargetPhone", products.get(position).getNeedTargetPhone());
                    intent.putExtra("needZoneId", products.get(position).getNeedZoneId());

                    // Starting an activity from a context that is not an Activity requires the
                    // new-task flag, and this context may not be one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        return gridView;
    }
}
