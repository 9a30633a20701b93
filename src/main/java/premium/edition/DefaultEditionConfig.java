/*
 * Generic edition: channel soldatra_generic and overlay DefaultOverlay, with a store check that
 * raises a Debug assertion and answers false.
 */
package premium.edition;

import com.fenlerel.android.ui.Debug;

public final class DefaultEditionConfig extends BaseEditionConfig {

    @Override
    public final String getChannelId() {
        return "soldatra_generic";
    }

    @Override
    public final String getOverlayName() {
        return "DefaultOverlay";
    }

    @Override
    public final boolean isInstalledFromSamsungStore() {
        Debug.assertNow();
        return false;
    }
}
