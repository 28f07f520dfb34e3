/*
 * Wraps a blocking progress dialog. show builds a fresh transparent, heavily dimmed dialog on
 * every call, and dismiss closes the most recent one. show must be called before dismiss, because
 * dismiss uses the dialog field that show assigns.
 */
package com.evlelio.tamantaw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.evlelio.tamantaw.R;

public class LoadingDialog {
    private Context context;
    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_layout, null);
        builder.setView(dialogView);
        // The later setCancelable(false) on the created dialog overrides this, so pressing back
        // does not close it.
        builder.setCancelable(true);

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim amount of 0.85 darkens the screen behind the dialog to 85 percent.
        dialog.getWindow().setDimAmount(0.85f);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
