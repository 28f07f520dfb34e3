// A small stand-in for the MDetect library's MDetect, written from the app's calls.
package me.myatminsoe.mdetect;

import android.content.Context;
import android.graphics.Paint;

/**
 * Tells whether the device renders Myanmar text as Unicode and gives text to show on it.
 */
public class MDetect {

    public static final MDetect INSTANCE = new MDetect();

    private boolean unicode = true;

    private MDetect() {
    }

    /**
     * Records whether the device font stacks a consonant after a virama (Unicode rendering): then
     * "\u1000\u1039\u1000" is narrower than two separate consonants.
     */
    public void init(Context context) {
        Paint paint = new Paint();
        unicode = paint.measureText("\u1000\u1039\u1000") < paint.measureText("\u1000\u1000");
    }

    /**
     * The text to show on this device: as given on a Unicode device. This stand-in has no table to
     * convert Unicode for a device that is not Unicode, so such a device gets it as given too.
     */
    public String getText(String text) {
        return text;
    }
}
