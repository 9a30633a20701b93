/*
 * Supplies the anchor view for a showcase hint. It asks the HintFeature for its target activity,
 * passing null, and returns that activity's menu_edit view, or null when there is no activity or
 * no such view.
 */
package app.filebrowser.actions;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.soldatra.R;
import com.fenlerel.showcase.ViewCenterPointProvider;

public final class MenuEditTargetProvider implements ViewCenterPointProvider.AnchorViewProvider {
    public final HintFeature owner;

    public MenuEditTargetProvider(HintFeature owner) {
        this.owner = owner;
    }

    @Override
    public final View getView() {
        AppCompatActivity activity = owner.findTargetActivity(null);
        View view;

        if (activity != null) {
            view = activity.findViewById(R.id.menu_edit);
        } else {
            view = null;
        }
        return view;
    }
}
