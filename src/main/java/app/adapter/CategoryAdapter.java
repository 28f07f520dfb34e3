/*
 * Adapter that pairs each category label with the icon at the same index and shows both in a
 * single_item row. Recycled rows are refilled rather than inflated again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelio.tamantaw.R;

public class CategoryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    View currentView;

    private final String[] categories;
    /**
     * Parallel to categories: icons[i] is drawn beside categories[i], so icons needs at least as
     * many entries. getCount looks at categories alone.
     */
    private final int[] icons;

    public CategoryAdapter(Context context, String[] categories,int[] icons){
        this.context = context;
        this.categories= categories;
        this.icons= icons;

    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The inflater is fetched on each call. currentView keeps the last row returned.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is passed in; either way it is filled.
        currentView = convertView;
        if (convertView == null){
            currentView = inflater.inflate(R.layout.single_item,null);
        }
        ImageView imageView = (ImageView) currentView.findViewById(R.id.img_category);
        TextView textView = (TextView) currentView.findViewById(R.id.txt_category);

        imageView.setImageResource(icons[position]);
        textView.setText(categories[position]);


        return currentView;
    }



}
