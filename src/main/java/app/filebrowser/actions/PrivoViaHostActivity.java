/*
 * Owns one PrivoViaManager for the screen, created on first use and released on destroy. The task
 * is hidden while paused and shown on resume, and the manager is handed to others as host data.
 */
package app.filebrowser.actions;

import androidx.fragment.app.Fragment;

import app.analytics.PromoFragment;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.soldatra.R;

/**
 * Hosts fragments that implement {@link PasteResultListener}
 * Supplies the activity PrivoViaManager functionality
 */
public class PrivoViaHostActivity extends PromoFragment {

    // created lazily, with the content fragment as its listener when it is one
    public final PrivoViaManager getTaskManager() {
        if (privoViaManager == null) {
            final Fragment fragmentById = getSupportFragmentManager().findFragmentById(
                    R.id.content_container);
            // The listener is fixed at creation: a later fragment replacement in content_container
            // does not change it.
            privoViaManager = new PrivoViaManager(this, this, fragmentById instanceof PasteResultListener ? (PasteResultListener) fragmentById : null);
        }
        return privoViaManager;
    }

    @Override
    public void onDestroy() {
        if (privoViaManager != null) {
            privoViaManager.release();
            // Cleared after release, so a later call builds a new manager.
            privoViaManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hiding runs before the superclass pause, mirroring onResume, which shows the task only
        // after the superclass resume.
        getTaskManager().hideTask();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getTaskManager().showTask();
    }

    @Override
    public final Object getHostData() {
        return getTaskManager();
    }

    public PrivoViaManager privoViaManager;

}
