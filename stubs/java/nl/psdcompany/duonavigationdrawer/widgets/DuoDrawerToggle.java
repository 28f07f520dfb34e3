// A small stand-in for the DuoNavigationDrawer library's DuoDrawerToggle, written from the app's calls.
package nl.psdcompany.duonavigationdrawer.widgets;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

/**
 * Puts a drawer icon on the toolbar that opens and closes the DuoDrawerLayout, and turns the icon
 * into an arrow as the drawer opens.
 */
public class DuoDrawerToggle implements DrawerLayout.DrawerListener {

    private final DuoDrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final DrawerArrowDrawable arrowDrawable;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, Toolbar toolbar,
                           int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        arrowDrawable = new DrawerArrowDrawable(activity);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DuoDrawerToggle.this.drawerLayout.isDrawerOpen()) {
                    DuoDrawerToggle.this.drawerLayout.closeDrawer();
                } else {
                    DuoDrawerToggle.this.drawerLayout.openDrawer();
                }
            }
        });
    }

    /** Shows the icon for the drawer's present state. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen();
        arrowDrawable.setProgress(open ? 1f : 0f);
        toolbar.setNavigationIcon(arrowDrawable);
        toolbar.setNavigationContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        arrowDrawable.setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        arrowDrawable.setProgress(1f);
        toolbar.setNavigationContentDescription(closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        arrowDrawable.setProgress(0f);
        toolbar.setNavigationContentDescription(openDrawerContentDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
