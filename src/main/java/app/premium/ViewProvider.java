/*
 * Supplies a showcase anchor by searching under the given view for viewId on each call, so the
 * result follows the current hierarchy and can be null.
 */
package app.premium;

import android.view.View;

import com.fenlerel.showcase.ViewCenterPointProvider.AnchorViewProvider;

public final class ViewProvider implements AnchorViewProvider {
    public final View view;
    public final int viewId;

    public ViewProvider(View view, int viewId) {
        this.view = view;
        this.viewId = viewId;
    }

    @Override
    public View getView() {
        return view.findViewById(viewId);
    }
}
