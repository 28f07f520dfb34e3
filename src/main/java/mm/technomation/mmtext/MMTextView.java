package mm.technomation.mmtext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MMTextView extends TextView {

    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so MMTextUtils.prepareView gets a fully built view.
        MMTextUtils.prepareView(context, this);
    }

    public CharSequence getMyanmarText() {
        return MMText.getText(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setMyanmarText(String text) {
        // The view shows what MMText.processText returns, not the given string.
        this.setText(MMText.processText(text,1,true,true));
    }
}
