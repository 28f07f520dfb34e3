// A small stand-in for the PassCodeView library's PassCodeView, written from the app's calls.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a pass code of DIGIT_LENGTH digits from its own keypad (keys 0-9 and delete) or from key
 * events, shows one dot per digit (filled for each digit typed) and tells the listener the code
 * after every change.
 */
public class PassCodeView extends LinearLayout {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    /** The app's PIN length. */
    private static final int DIGIT_LENGTH = 6;
    private static final String DELETE_KEY = "\u232B";

    private final StringBuilder passCode = new StringBuilder();
    private final List<ImageView> dots = new ArrayList<>();
    private final List<TextView> keys = new ArrayList<>();
    private TextChangeListener textChangeListener;
    private int emptyDrawable;
    private int filledDrawable;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        int unit = Math.round(8 * getResources().getDisplayMetrics().density);

        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < DIGIT_LENGTH; i++) {
            ImageView dot = new ImageView(context);
            LayoutParams params = new LayoutParams(2 * unit, 2 * unit);
            params.setMargins(unit, unit, unit, unit);
            dotRow.addView(dot, params);
            dots.add(dot);
        }
        addView(dotRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE_KEY}};
        for (String[] row : rows) {
            LinearLayout keyRow = new LinearLayout(context);
            for (final String label : row) {
                TextView key = new TextView(context);
                key.setText(label);
                key.setGravity(Gravity.CENTER);
                key.setTextSize(24);
                if (!label.isEmpty()) {
                    key.setClickable(true);
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (label.equals(DELETE_KEY)) {
                                deleteDigit();
                            } else {
                                addDigit(label.charAt(0));
                            }
                        }
                    });
                }
                keyRow.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                keys.add(key);
            }
            // The key rows share the view's height, so the whole keypad shows at any height.
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        showDots();
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /** Clears the code typed so far. */
    public void reset() {
        passCode.setLength(0);
        showDots();
    }

    public void setTypeFace(Typeface typeface) {
        for (TextView key : keys) {
            key.setTypeface(typeface);
        }
    }

    public void setKeyTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    public void setEmptyDrawable(int resId) {
        emptyDrawable = resId;
        showDots();
    }

    public void setFilledDrawable(int resId) {
        filledDrawable = resId;
        showDots();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addDigit(char digit) {
        if (passCode.length() >= DIGIT_LENGTH) return;
        passCode.append(digit);
        codeChanged();
    }

    private void deleteDigit() {
        if (passCode.length() == 0) return;
        passCode.deleteCharAt(passCode.length() - 1);
        codeChanged();
    }

    private void codeChanged() {
        showDots();
        if (textChangeListener != null) textChangeListener.onTextChanged(passCode.toString());
    }

    private void showDots() {
        for (int i = 0; i < dots.size(); i++) {
            int resId = i < passCode.length() ? filledDrawable : emptyDrawable;
            if (resId != 0) dots.get(i).setImageResource(resId);
        }
    }
}
