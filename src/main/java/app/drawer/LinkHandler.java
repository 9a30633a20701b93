package app.drawer;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.fenlerel.office.jalbeVex.accounts.AuthTracker;
import app.prefs.PrefsCache;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.StorageRootConvertOp;
import com.fenlerel.libfilemng.UriOps;

import filesource.FileEntry;

import navigation.ShortcutNavigator;

/**
 * Intercepts predefined links and takes the necessary actions
 */
public final class LinkHandler implements LinkInterceptor {

    /**
     * Shows the login for login links and closes the drawer once signed in; opens other links in the file browser.
     * @return true if handled
     */
    @Override
    public final boolean intercept(final DrawerController controller, boolean longClick, FileEntry fe) {
        // Pending cloud calls are cancelled before any decision, even when the link ends up
        // unhandled.
        AuthTracker.finishAllAuths();
        Uri u = fe.getUri();

        //Pressing once (not longpress) on... login scheme
        if (!longClick && "login".equals(u.getScheme())) {
            int logoRes = PrefsCache.NONE;

            //Show the login
            if (controller.activity instanceof FileBrowserActivity) {
                // The last flag is true only when the host is the file browser.
                BaseApplication.getLoginInstance().showLogin(true, true, true);
            } else {
                BaseApplication.getLoginInstance().showLogin(true, true, false);
            }

            //Only close if the user is signed in
            if (BaseApplication.getLoginInstance().isLoggedIn()) {
                controller.drawerHelper.closeDrawer();
            }
            return true; //Handled
        }

        //Check to see if we are currently active
        final Activity activity = controller.activity;
        // Everything below needs a FileBrowserActivity; other hosts leave the link to the next
        // interceptor or the controller's own fallbacks.
        if (!(activity instanceof FileBrowserActivity)) {
            return false;
        }

        final FileBrowserActivity fbMng = (FileBrowserActivity) activity;

        //Pressing once (not longpress) on...
        if (!longClick) {
            Bundle intentExtras = fe.getArguments();
            //Close drawer
            controller.drawerHelper.closeDrawer();

            //File uris go through the storage root conversion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "file".equals(u.getScheme())) {
                // The conversion path is used only on API 23 and up; older versions open file uris
                // directly like any other link.
                new StorageRootConvertOp(u, fbMng).requestAccess(fbMng);
            } else {
                ShortcutNavigator.openUri(fbMng, u, null, intentExtras);
            }
            return true; //Handled
        } else {
            //Pressing longpress on...

            //Account uris
            if ("account".equals(UriOps.getUriScheme(u))) {
                UriOps.isMsCloudUri(u);
                // Long presses are never handled here; both branches return false, so later
                // interceptors and the controller's fallbacks still run.
                return false; //Unhandled
            }

            return false; //Unhandled
        }
    }

    static {
        new Bundle().putBoolean("clearBackStack", true);
    }

}
