/*
 * Drives the app's real screens from tests. It opens Home with needLogin set to false, taps a menu
 * entry picked by its label and returns the intent that tap started. It then reads text, finds
 * dialogs and finds list rows for the assertions that follow. Every helper reads the state at the
 * moment it is called, through Robolectric shadows or the views themselves. Callers must therefore
 * perform the click or show before inspecting its result.
 */
package com.evlelio.tamantaw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evlelio.tamantaw.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the cash-in and history tests take through the real screens. */
final class Screens {
    /**
     * Only static helpers are used, so no instance is ever made.
     */
    private Screens() {
    }

    /** Opens Home for the signed-in user, taps the menu item with this label and returns the screen it starts. */
    static Intent openFromHome(String label) {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("needLogin", false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // The queue is drained first so that whatever Home started during setup is discarded. The
        // intent returned at the end can then only come from the menu tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not the menu's
        }
        // Every entry whose toString equals the label is clicked, not just the first. If none
        // matches, nothing is started and the final call returns null.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).toString().equals(label)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws NullPointerException if the id is absent and ClassCastException if the view is not a
     * TextView; the two overloads below behave the same way.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog shown last, if it is showing and holds a view with this id. */
    static Dialog shownDialogWith(int id) {
        // The latest dialog may already be dismissed, hence the isShowing check. A null result
        // means no showing dialog holds the id, not that none was ever shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int id) {
        // There is no null check: this throws if no dialog was ever shown or the latest one lacks
        // the id.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The row view of a list whose text view with this id shows the text. */
    static View row(ViewGroup list, int id, String text) {
        // Only the list's current child views are searched, so a row without a bound view is never
        // found. The first matching child wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
