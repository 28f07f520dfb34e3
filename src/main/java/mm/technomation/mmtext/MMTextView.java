package mm.technomation.mmtext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MMTextView extends TextView {

    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so b_2.a gets a fully built view.
        b_2.a(context, this);
    }

    public CharSequence getMyanmarText() {
        return c_2.d(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
    }

    public void setMyanmarText(String text) {
        // The view shows what c_2.f returns, not the given string.
        this.setText(c_2.f(text,1,true,true));
    }
}
