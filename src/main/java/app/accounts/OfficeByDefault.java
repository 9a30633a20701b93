/*
 * Decides whether documents open with OfficeSuite by default. A stored preference, read once when
 * the class loads, takes priority. Without one, the remote value useOfficeSuiteToOpenDocs decides,
 * and 1, which is also its default, means yes.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import app.features.FeatureFlags;
import app.tagmanager.TagManager;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.OverlayController;

public final class OfficeByDefault {

    public static boolean hasSetting;
    public static OfficeByDefault INSTANCE = new OfficeByDefault();
    public boolean useOffice;

    public static synchronized boolean shouldUseOffice() {

        if (hasSetting) {
            return INSTANCE.useOffice;
        }
        // Without a stored choice the remote setting decides
        ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();
        return TagManager.getInt("useOfficeSuiteToOpenDocs", 1) == 1;
    }

    static {
        synchronized (OfficeByDefault.class) {
            SharedPreferences nonce = BaseApplication.get().getSharedPreferences("use_office_by_default", Context.MODE_PRIVATE);
            hasSetting = nonce.contains("should_use_office");
            // Defaults to true, but it is read only when hasSetting is true, because
            // shouldUseOffice checks that first.
            INSTANCE.useOffice = nonce.getBoolean("should_use_office", true);
        }
    }
}
