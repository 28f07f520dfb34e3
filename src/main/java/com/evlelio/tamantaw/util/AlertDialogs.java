/*
 * Builds and shows modal dialogs from inflated layouts, and every method follows the same
 * sequence. It inflates a layout into a rounded-style builder, fills the title and message through
 * setMyanmarText, creates the dialog, and then attaches click listeners that capture the created
 * dialog so they can dismiss it. Every dialog ignores touches outside it, so a button is the only
 * way to act on it. The methods differ only in what their buttons do: close, open a URL, or move
 * to another activity.
 */
package com.evlelio.tamantaw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.LoginActivity;
import com.evlelio.tamantaw.activities.PinActivity;

import mm.technomation.mmtext.MMTextView;

public class AlertDialogs {

    /**
     * Shows a one-button notice whose button label is the text argument; the button does nothing
     * but dismiss the dialog.
     */
    public static void showCustomAlert(Context context, String title, String message, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
        builder.setView(dialogView);

        MMTextView tv_head = dialogView.findViewById(R.id.custom_alert_title);
        MMTextView tv_message = dialogView.findViewById(R.id.custom_alert_message);
        Button btn_ok = dialogView.findViewById(R.id.custom_alert_ok);

        tv_head.setMyanmarText(title);
        tv_message.setMyanmarText(message);
        btn_ok.setText(text);

        // The dialog must be created before the listener is attached, because the listener
        // captures it in order to dismiss it.
        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The url argument chooses the button's behaviour. With a url, the button shows text and opens
     * the link through an ACTION_VIEW intent, leaving the dialog open. With null, the button reads
     * "OK" and text becomes a routing key: "other" dismisses and restarts HomeActivity in a fresh
     * task, while "changePin" or any other value only dismisses.
     */
    public static void showErrorDialog(Context context, String title, String message, String text, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_error_one_button, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.txt_result_error_title);
        MMTextView tv_message = dialogView.findViewById(R.id.txt_result_error_message);
        MaterialButton btn_ok = dialogView.findViewById(R.id.btn_ok);

        tv_title.setMyanmarText(title);
        tv_message.setMyanmarText(message);
        final AlertDialog dialog = builder.create();

        View.OnClickListener listener;
        if (url != null) {
            btn_ok.setText(text);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            };
        } else {

            btn_ok.setText("OK");

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Matching ignores case, so "Other" and "OTHER" route the same way. On this
                    // branch text must be non-null because it is dereferenced when the button is
                    // clicked.
                    if (text.equalsIgnoreCase("other")) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK discards the existing back stack, so
                        // HomeActivity becomes the only activity in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (text.equalsIgnoreCase("changePin")) {
                        dialog.dismiss();
                    }

                }
            };
        }

        btn_ok.setOnClickListener(listener);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Callers must pass an Activity, because the cast below throws ClassCastException for any
     * other context. On OK, text picks the destination without regard to case: "home" opens
     * HomeActivity, "login" opens LoginActivity and "changePin" opens PinActivity.
     */
    public static void showNavigationResultDialog(Context context, String title, String message, String text) {
        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.result_alert_box, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.txt_result_title);
        MMTextView tv_message = dialogView.findViewById(R.id.txt_result_message);
        Button btn_ok = dialogView.findViewById(R.id.btn_result_finish);

        tv_title.setMyanmarText(title);
        tv_message.setMyanmarText(message);
        btn_ok.setText("OK");
        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = null;

                if (text.equalsIgnoreCase("home")) {
                    intent = new Intent(context, HomeActivity.class);
                } else if (text.equalsIgnoreCase("login")) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (text.equalsIgnoreCase("changePin")) {
                    intent = new Intent(context, PinActivity.class);
                }

                context.startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the same task that
                // share its affinity, so the newly started screen is the one the user sees.
                activity.finishAffinity();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Reuses the PIN dialog layout as a two-choice update prompt. The PIN field is hidden, and the
     * two buttons each dismiss the dialog and then open playStoreLink or directLink.
     */
    public static void showUpdateLinkDialog(Context context, String title, String message, String data, String playStoreLink, String directLink) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_rounded);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.profile_pin_alert_dialog, null);
        builder.setView(dialogView);

        MMTextView tv_title = dialogView.findViewById(R.id.pin_alert_title);
        MMTextView tv_message = dialogView.findViewById(R.id.pin_alert_message);
        PinView pinView = dialogView.findViewById(R.id.firstPinView);
        // GONE removes the PIN entry from the layout, leaving only the title, the message and the
        // buttons.
        pinView.setVisibility(View.GONE);
        Button btn_ok = dialogView.findViewById(R.id.pin_alert_ok);
        Button btn_cancel = dialogView.findViewById(R.id.pin_alert_cancel);

        tv_title.setMyanmarText(title);
        tv_message.setMyanmarText(message);

        btn_ok.setText("Google PlayStore");
        btn_cancel.setText("Direct Link");

        final AlertDialog dialog = builder.create();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink));
                context.startActivity(intent);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directLink));
                context.startActivity(intent);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
