// A small stand-in for the DuoNavigationDrawer library's DuoOptionView, written from the app's calls.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelio.tamantaw.R;

/**
 * One option row of the drawer menu: a text (id duo_view_option_text) with an optional icon and an
 * optional selector background. A selected option is shown at full opacity, the others dimmed.
 */
public class DuoOptionView extends LinearLayout {

    private final TextView textView;

    public DuoOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        textView.setId(R.id.duo_view_option_text);
        textView.setCompoundDrawablePadding(padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setSelected(false);
    }

    public void bind(String optionText, Drawable optionIcon, Drawable selectorDrawable) {
        textView.setText(optionText);
        textView.setCompoundDrawablesWithIntrinsicBounds(optionIcon, null, null, null);
        setBackground(selectorDrawable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        textView.setAlpha(selected ? 1f : 0.6f);
    }
}
