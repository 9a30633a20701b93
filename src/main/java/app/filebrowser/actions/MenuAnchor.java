/*
 * Supplies the view that a menu hint points at: the create-new-file menu item, or the overflow
 * icon when that item is absent.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.view.View;

import com.fenlerel.soldatra.R;
import com.fenlerel.showcase.ViewCenterPointProvider;

public final class MenuAnchor implements ViewCenterPointProvider.AnchorViewProvider {

    public final HintFeature owner;
    public final Activity activity;

    public MenuAnchor(HintFeature owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final View getView() {
        View view = null;
        // Uses the activity given at construction when it is non-null. Otherwise it uses
        // findTargetActivity, which returns null unless a visible file browser fragment is
        // showing.
        Activity targetActivity = activity != null ? activity : owner.findTargetActivity(null);

        if (targetActivity != null) {
            view = targetActivity.findViewById(R.id.menu_create_new_file);

            if (view == null) {
                view = targetActivity.findViewById(R.id.overflow_icon_view);
            }
        }

        return view;
    }
}
