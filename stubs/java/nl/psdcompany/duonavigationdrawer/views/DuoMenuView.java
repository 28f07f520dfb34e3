// A small stand-in for the DuoNavigationDrawer library's DuoMenuView, written from the app's calls.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * The drawer's menu: a column with the adapter's option views. A child the layout declares with
 * android:tag="header" is put above the options and one tagged "footer" stays below them; clicks on
 * the header, the footer and each option go to the OnMenuClickListener.
 */
public class DuoMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onFooterClicked();

        void onHeaderClicked();

        void onOptionClicked(int position, Object objectClicked);
    }

    private final LinearLayout optionsLayout;
    private OnMenuClickListener onMenuClickListener;

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(VERTICAL);
        addView(optionsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = findViewWithTag("header");
        if (header != null && header.getParent() == this) {
            removeView(header);
            addView(header, 0);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickListener != null) onMenuClickListener.onHeaderClicked();
                }
            });
        }
        View footer = findViewWithTag("footer");
        if (footer != null && footer.getParent() == this) {
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickListener != null) onMenuClickListener.onFooterClicked();
                }
            });
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    public void setAdapter(final BaseAdapter adapter) {
        optionsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View option = adapter.getView(position, null, optionsLayout);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickListener != null) {
                        onMenuClickListener.onOptionClicked(position, adapter.getItem(position));
                    }
                }
            });
            optionsLayout.addView(option);
        }
    }
}
