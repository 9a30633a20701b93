/*
 * Configures the edition sold through a separate store. It reports edition type 2 and its own
 * channel and overlay. It blanks every cross-promotion store link and returns null for the group
 * link. Store origin is decided from the installer package recorded by LicenseManager. It also
 * implements StartupTask.
 */
package premium.edition;

import com.fenlerel.registration2.LicenseManager;

import app.accounts.MarketUtils;
import app.core.StoreLinks;
import app.features.StartupTask;


public final class SamsungEditionConfig extends BaseEditionConfig implements StartupTask {

    @Override
    public final int getEditionType() {
        return 2;
    }

    @Override
    public final String getChannelId() {
        return "soldatra_samsung_galaxy_store_free";
    }

    @Override
    public final String getOfficeStoreUrl() {
        return "";
    }

    @Override
    public final String getSoldatraStoreUrl() {
        return "";
    }

    @Override
    public final String getAquaMailStoreUrl() {
        return "";
    }

    @Override
    public final String getMobiscannerStoreUrl() {
        return "";
    }

    @Override
    public final String getUbReaderStoreUrl() {
        return "";
    }

    @Override
    public final String getFacebookGroupUrl() {
        return null;
    }

    @Override
    public final String getOverlayName() {
        return "SamsungOverlay";
    }

    @Override
    public final boolean isInstalledFromSamsungStore() {
        //Build channel check
        if (!"soldatra_generic".equals("soldatra_generic"))
               return false;
        // The check succeeds only when the recorded installer package equals the expected store
        // package; a null installer gives false.
        String currPackage = LicenseManager.getInstance().installerPackage;
        return currPackage != null && "com.sec.android.app.samsungapps".equals(currPackage);
    }

    @Override
    public final void resetCachedState() {
        // Both cached values are cleared first. Then getMarket and initLinks run, in that order,
        // to set them up again.
        StoreLinks.linkMap = null;
        MarketUtils.market = null;
        MarketUtils.getMarket();
        StoreLinks.initLinks();
    }
}
