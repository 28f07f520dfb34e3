/*
 * An input filter that refuses new line breaks once the text already holds maxLines - 1 of them,
 * that is, once it has reached its line limit.
 */
package com.evlelio.tamantaw.util;

import android.text.InputFilter;
import android.text.Spanned;

public class NewlineLimitFilter implements InputFilter {

    /**
     * The maximum number of lines; with maxLines 3, two line breaks are allowed.
     */
    private final int maxLines;

    public NewlineLimitFilter(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Counts how often c appears in str with a linear scan; an empty string gives 0.
     */
    public static int countChar(String str, char c){
        int count = 0;

        for(int i=0; i < str.length(); i++){
            if(str.charAt(i) == c)
                count++;
        }

        return count;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
        // Line breaks in the replaced range dest[destStart, destEnd) go with it, so they are not counted.
        String currentText = dest.subSequence(0, destStart).toString() + dest.subSequence(destEnd, dest.length());

        int currentLines = countChar(currentText,'\n');

        int newLines = countChar(source.toString(),'\n');

        // Reject input that adds a line break once the line limit is reached
        if(currentLines >= (maxLines - 1)
                && newLines > 0){
            // Returning "" drops the whole inserted chunk, including any ordinary characters
            // pasted along with the line break, while null keeps the input unchanged. For example,
            // with maxLines 3 and existing text "a\nb\nc", typing "\n" gives currentLines 2, which
            // is >= 2, so the input is rejected.
            return "";
        }
        return null;
    }
}
