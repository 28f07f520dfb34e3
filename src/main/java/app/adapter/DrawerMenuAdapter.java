package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlelio.tamantaw.R;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoOptionView;

/**
 * Drawer menu adapter. Every view returned by getView is also kept in items at its position so
 * that setSelectedPosition can reach it.
 */
public class DrawerMenuAdapter extends BaseAdapter {

    private ArrayList<String> titles = new ArrayList<>();

    private ArrayList<DuoOptionView> items = new ArrayList<>();
    public DrawerMenuAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }
    /**
     * Sets the view at position to isChecked and every other remembered view to the opposite.
     * Passing false selects all the others.
     */
    public void setSelectedPosition(int position, boolean isChecked){
        for(int i = 0; i<items.size(); i++){
            DuoOptionView item = items.get(i);
            if(i==position){
                item.setSelected(isChecked);
            }else{
                item.setSelected(!isChecked);
            }
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String title = titles.get(position);
        DuoOptionView view;

        if( convertView == null){
            view = new DuoOptionView( parent.getContext() );
        }else{
            view = (DuoOptionView)convertView;
        }

        TextView optionText = (TextView) view.getRootView().findViewById(R.id.duo_view_option_text);
        optionText.setTextColor(Color.WHITE);
        // setTextSize(float) uses sp units, so this is 15sp.
        optionText.setTextSize(15);

        view.bind( title, null, null);
        if( position < items.size()){
            items.set(position, view);
        }else{
            items.add(view);
        }
        return view;
    }


}
