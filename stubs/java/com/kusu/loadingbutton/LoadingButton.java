// A small stand-in for the LoadingButton library's LoadingButton, written from the app's calls.
package com.kusu.loadingbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app uses this button only as a button (click listener, clickable); it calls none of its
 * loading display, so this stand-in is the button alone.
 */
public class LoadingButton extends AppCompatButton {

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
