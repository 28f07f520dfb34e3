// A small stand-in for the mmtext library's view helper (called by MMTextView), written from the app's calls.
package mm.technomation.mmtext;

import android.content.Context;
import android.widget.TextView;

/**
 * Prepares a Myanmar text view once it is built: the text its layout declares is shown the way
 * MMTextView.setMyanmarText shows text.
 */
public class MMTextUtils {

    public static void prepareView(Context context, TextView view) {
        CharSequence declared = view.getText();
        if (declared.length() > 0) {
            view.setText(MMText.processText(declared.toString(), 1, true, true));
        }
    }
}
