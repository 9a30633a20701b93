package app.filebrowser.actions;

import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.showcase.ViewCenterPointProvider;
import com.fenlerel.soldatra.R;

/**
 * Anchor for the hints about the add button: the FAB of the current file browser, or null when
 * there is none.
 */
public final class HintAnchor implements ViewCenterPointProvider.AnchorViewProvider {
    public final HintFeature owner;

    public HintAnchor(HintFeature owner) {
        this.owner = owner;
    }

    @Nullable
    @Override
    public View getView() {
        FileBrowserActivity activity = owner.findTargetActivity(null);
        if (activity == null) {
            return null;
        }
        return activity.findViewById(R.id.fab_button_container);
    }
}
