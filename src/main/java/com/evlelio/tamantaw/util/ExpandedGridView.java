/*
 * A GridView that measures tall enough to show every row, rather than scrolling, when its layout
 * height is WRAP_CONTENT.
 */
package com.evlelio.tamantaw.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandedHeightSpec = heightMeasureSpec;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            // Integer.MAX_VALUE >> 2 fits within MeasureSpec's size bits, whose top two bits hold
            // the mode.
            expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec,expandedHeightSpec);
    }
}
