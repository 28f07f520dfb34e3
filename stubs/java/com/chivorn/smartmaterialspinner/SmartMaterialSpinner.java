// A small stand-in for the SmartMaterialSpinner library's SmartMaterialSpinner, written from the app's calls.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/**
 * A spinner filled from a list of items, its item texts shown in the typeface given.
 */
public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    private Typeface typeface;
    private ArrayAdapter<T> itemAdapter;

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
}
