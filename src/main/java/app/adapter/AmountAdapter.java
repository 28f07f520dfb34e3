/*
 * Supplies a list or grid of amount strings and draws one entry highlighted, chosen through
 * setSelectedPosition. Each getView call inflates a new row, so the selection styling is worked
 * out again from selectedPosition on every redraw.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlelio.tamantaw.R;

public class AmountAdapter extends BaseAdapter {

    Context context;
    String[] amounts;
    /**
     * Starts at 1, so the second amount is highlighted until setSelectedPosition is called.
     */
    int selectedPosition = 1;

    public AmountAdapter(String[] amounts, Context context) {
        this.amounts = amounts;
        this.context = context;
    }

    public void setSelectedPosition (int position) {
        selectedPosition = position;
    }

    public int getCount () {
        return amounts.length;
    }

    public Object getItem (int position) {
        return amounts[position];
    }

    public long getItemId (int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.amount_list, null);

        TextView amount = itemView.findViewById(R.id.txt_amount);
        // Double quotes are removed for display only, so an entry stored with quotes around 500
        // shows as 500.
        amount.setText(amounts[position].replace("\"", ""));

        if (selectedPosition == position) {
            amount.setBackground(itemView.getResources().getDrawable(R.drawable.snow_corner_rounded));
            amount.setTextColor(Color.WHITE);
        } else {
            // The text color is left at the default of the freshly inflated layout.
            amount.setBackground(itemView.getResources().getDrawable(R.drawable.amount_background));
        }
        return itemView;
    }
}
