/*
 * Base activity that hosts a navigation drawer in one of two forms. When drawerLayoutMode is set,
 * it is a DrawerLayout driven by an ActionBarDrawerToggle; otherwise it is a SlidingPaneLayout
 * reached through drawerPaneHolder. Every drawer method first checks drawerCallback, the
 * controller a subclass supplies, and does nothing or answers false while it is null. The
 * setContentView and setSupportActionBar overrides only record, in contentViewSet and toolbarSet,
 * whether a layout and a toolbar were installed. Lifecycle hooks keep the toggle in step, and the
 * home item opens or closes the pane in two-pane mode.
 */
package app.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import app.filebrowser.actions.PrivoViaHostActivity;

public abstract class BaseDrawerActivity extends PrivoViaHostActivity
{
    /**
     * Set by setSupportActionBar: true only when the last toolbar passed in was non-null.
     */
    public boolean toolbarSet;
    public boolean contentViewSet;
    /**
     * Chooses whether the methods below use drawerToggle with getDrawerLayout, or
     * drawerPaneHolder; the other is never touched.
     */
    public boolean drawerLayoutMode; // two-pane layout or drawer layout

    @Nullable
    public DrawerController drawerCallback;
    public ActionBarDrawerToggle drawerToggle;
    @Nullable
    public NavDrawerHelper drawerPaneHolder;

    /**
     * May return null, and while drawerCallback is null every drawer method in this class is a
     * no-op or returns false.
     */
    @Nullable
    public abstract DrawerController createDrawerCallback();

    public final void closeDrawer() {
        if (drawerCallback == null) {
            return;
        }
        // Only a DrawerLayout is closed here; in two-pane mode the pane is left as it is.
        if (drawerLayoutMode) {
            getDrawerLayout().closeDrawers();
        }
    }

    public final boolean isDrawerOpened() {
        if (drawerCallback == null) {
            return false;
        }
        if (drawerLayoutMode) {
            return getDrawerLayout().isDrawerOpen(Gravity.START);
        } else {
            return false;
        }
    }

    public final boolean isPaneOpened() {
        if (drawerCallback == null) {
            return false;
        }
        if (drawerLayoutMode) {
            return false;
        } else {
            // Relies on drawerPaneHolder being set whenever two-pane mode is used with a non-null
            // callback.
            return drawerPaneHolder.getTwoPaneLayout().isOpen();
        }
    }

    public final void resetDrawerState() {
        if (drawerCallback == null) {
            return;
        }
        drawerCallback.refreshNavigation();
    }

    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        contentViewSet = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentViewSet = true;
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentViewSet = true;
    }

    @Override
    public final void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        toolbarSet = toolbar != null;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerCallback == null) {
            return;
        }

        if (drawerLayoutMode) {
            // syncState after the activity has restored its state makes the toggle icon match the
            // drawer's open or closed state. It runs only when Debug.checkAssert returns true for
            // the non-null check.
            if (Debug.checkAssert(drawerToggle != null)) {
                drawerToggle.syncState();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerCallback == null) {
            return;
        }

        if (drawerLayoutMode) {
            if (Debug.checkAssert(drawerToggle != null)) {
                drawerToggle.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Returns false without calling super when there is no drawer callback, so subclasses must
     * handle other items themselves. In drawer mode the toggle decides the result. In two-pane
     * mode only the home item is consumed, and it flips the pane between open and closed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (drawerCallback == null) {
            return false;
        }
        if (drawerLayoutMode) {
            return drawerToggle.onOptionsItemSelected(item);
        } else {
            final int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                SlidingPaneLayout drawerLayout = drawerPaneHolder.getTwoPaneLayout();
                if (drawerLayout.isOpen()) {
                    drawerLayout.closePane();
                } else {
                    drawerLayout.openPane();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Looks the view up by id on each call, so the content view must contain
     * navigation_drawer_layout for the drawer-mode branches to work.
     */
    public final DrawerLayout getDrawerLayout()
    {
        return (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
    }
}
