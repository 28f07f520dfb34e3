/*
 * Abstract RecyclerView view holder that only passes the item view to its superclass, for
 * subclasses to build on.
 */
package com.evlelio.tamantaw.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
