// A small stand-in for the DuoNavigationDrawer library's DuoDrawerLayout, written from the app's calls.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Holds a menu view behind a content view. The menu is the DuoMenuView child declared in the
 * layout (one is made when the layout declares none); the first other child is the content.
 * Opening slides and shrinks the content to the side and shows the menu; closing puts it back.
 */
public class DuoDrawerLayout extends FrameLayout {

    private static final float CONTENT_SHIFT = 0.6f;
    private static final float CONTENT_SHRINK = 0.3f;

    private DuoMenuView menuView;
    private View contentView;
    private DrawerLayout.DrawerListener drawerListener;
    private boolean drawerOpen;

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (menuView == null && child instanceof DuoMenuView) {
                menuView = (DuoMenuView) child;
            } else if (contentView == null) {
                contentView = child;
            }
        }
        if (menuView == null) {
            menuView = new DuoMenuView(getContext(), null);
        } else {
            removeView(menuView);
        }
        // The menu lies under the content.
        addView(menuView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset(0f);
    }

    public View getMenuView() {
        return menuView;
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerListener = listener;
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    /**
     * Jumps straight to the open position and reports onDrawerOpened at once, where the library's
     * drawer animates there and reports slide offsets along the way.
     */
    public void openDrawer() {
        drawerOpen = true;
        applyOffset(1f);
        if (drawerListener != null) drawerListener.onDrawerOpened(menuView);
    }

    public void closeDrawer() {
        drawerOpen = false;
        applyOffset(0f);
        if (drawerListener != null) drawerListener.onDrawerClosed(menuView);
    }

    private void applyOffset(float offset) {
        if (contentView != null) {
            contentView.setPivotX(0f);
            contentView.setPivotY(getHeight() / 2f);
            contentView.setTranslationX(offset * CONTENT_SHIFT * getWidth());
            contentView.setScaleX(1f - offset * CONTENT_SHRINK);
            contentView.setScaleY(1f - offset * CONTENT_SHRINK);
        }
        menuView.setAlpha(offset);
        menuView.setVisibility(offset > 0f ? VISIBLE : INVISIBLE);
        if (drawerListener != null) drawerListener.onDrawerSlide(menuView, offset);
    }
}
