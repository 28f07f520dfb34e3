// A small stand-in for the SmartMaterialSpinner library's SmartMaterialSpinner, written from the app's calls.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/**
 * A spinner filled from a list of items, its item texts shown in the typeface given. It starts with
 * its hint and no item chosen: the listener hears of a selection only once an item is chosen, from
 * the list or through setSelection.
 */
public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    private Typeface typeface;
    private ArrayAdapter<T> itemAdapter;
    private OnItemSelectedListener listener;
    private boolean chosen;

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        itemAdapter = new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return applyTypeface(super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return applyTypeface(super.getDropDownView(position, convertView, parent));
            }
        };
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(itemAdapter);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    private View applyTypeface(View view) {
        if (typeface != null && view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
        return view;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (chosen) {
                    SmartMaterialSpinner.this.listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartMaterialSpinner.this.listener.onNothingSelected(parent);
            }
        });
    }

    /** Chooses an item; choosing the item the spinner already rests on is reported too. */
    @Override
    public void setSelection(int position) {
        boolean unreported = !chosen && position == getSelectedItemPosition();
        chosen = true;
        super.setSelection(position);
        if (unreported && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
