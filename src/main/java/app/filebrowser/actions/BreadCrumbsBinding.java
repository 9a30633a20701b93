package app.filebrowser.actions;

import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.ui.BreadCrumbs;

import navigation.FragmentNavigator;

/* 
 * Holds the bread crumbs, their fragment manager and navigator for the bread crumbs listener.
 */
public final class BreadCrumbsBinding implements BreadCrumbs.BreadCrumbsListener {
    public final BreadCrumbs breadCrumbs;
    public final FragmentManager fragmentManager;
    public final FragmentNavigator navigator;

    /**
     * The references are stored as given and never replaced, since the fields are final.
     */
    public BreadCrumbsBinding(final BreadCrumbs breadCrumbs, final FragmentManager fragmentManager, final FragmentNavigator navigator) {
        this.breadCrumbs = breadCrumbs;
        this.fragmentManager = fragmentManager;
        this.navigator = navigator;
    }
}
