// A small stand-in for the mmtext library's text helper (called by MMTextView), written from the app's calls.
package mm.technomation.mmtext;

import android.widget.TextView;

/**
 * Gives the text a Myanmar text view shows and the text it holds. This stand-in has no table to
 * convert between Zawgyi and Unicode, so text passes through as given.
 */
public class MMText {

    /** The text the view holds. */
    public static CharSequence getText(TextView view) {
        return view.getText();
    }

    /**
     * The text to show for the given text. MMTextView asks for encoding 1 with both options on;
     * no conversion is needed for the text as given, so it comes back unchanged.
     */
    public static String processText(String text, int encoding, boolean option1, boolean option2) {
        return text;
    }
}
