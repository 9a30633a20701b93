/*
 * compute builds a store intent from the activity's current intent, and onPostExecute starts it
 * and finishes the activity. When no file name is found, compute schedules finishLater and returns
 * null, and onPostExecute then does nothing. Otherwise the store link comes from IntentFactory
 * when it has the market scheme, or else from a fixed link chosen by appToInstall, and gets
 * referrer params naming a shareable copy of the file and its mime type.
 */
package app.filebrowser.actions;

import android.content.Intent;
import android.net.Uri;

import app.accounts.IntentFactory;
import app.accounts.MarketUtils;
import app.concurrent.ResultTask;
import app.core.StoreLinks;
import app.features.FeatureFlags;
import app.util2.MimeTypes;
import com.fenlerel.android.BaseApplication;
import app.util.ActivityHelper;
import app.util.FileUtils2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FcOfficeFiles;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.monetization.MonetizationUtils;

/**
 * It asynchronously computes the {@link Intent} that opens the store page of the app to install,
 * with referrer parameters describing the opened file.
 */
public final class OpenWithInstallTask extends ResultTask<Intent> {
    public final FcOfficeFiles files;

    public OpenWithInstallTask(final FcOfficeFiles files) {
        this.files = files;
    }

    @Override
    public final Intent compute() {
        // The copy constructor keeps the activity's own intent untouched by the edits below.
        final Intent resultIntent = new Intent(files.getIntent());
        final String displayName = files.getFileName(resultIntent.getData());
        Intent referrer = null;
        if (displayName == null) {
            files.finishLater();
        } else {
            final Uri data = resultIntent.getData();
            final Uri resolvedUri = UriOps.resolveUriOrSelf(data, true, true);
            final String originalMimeType = resultIntent.getType();
            final String extension = FileUtils2.getExtension(displayName);
            // The intent's own type wins; only a null type falls back to a lookup by file
            // extension.
            final String basicMimeTypeOrDefault = originalMimeType == null ?
                    MimeTypes.getMimeTypeOrDefault(extension) :
                    originalMimeType;
            // Content uris are copied into the cache under the display name, so the shared link
            // points at that copy; other schemes are used as they are.
            final Uri tmpCopy = "content".equals(resolvedUri.getScheme()) ?
                    files.copyUriToCache(resolvedUri, displayName) :
                    resolvedUri;
            boolean media = files.appToInstall == FcOfficeFiles.AppToInstall.OFFICE;

            Intent officeIntent = IntentFactory.buildOpenWithIntent(resultIntent, extension,
                    data, media, true, false);
            // A missing open-with intent, or one whose data scheme is not the market's, is
            // replaced by the fixed link for appToInstall; FC also calls FeatureFlags.checkHost
            // first.
            if (officeIntent == null || !officeIntent.getData().getScheme().equals(MarketUtils.getMarket().getScheme())) {
                officeIntent = new Intent();
                if (files.appToInstall == FcOfficeFiles.AppToInstall.UB_READER) {
                    officeIntent.setData(Uri.parse(FeatureFlags.getUbreaderUrl()));
                } else if (files.appToInstall == FcOfficeFiles.AppToInstall.OFFICE) {
                    officeIntent.setData(Uri.parse(FeatureFlags.getOfficeAppUrl()));
                } else if (files.appToInstall == FcOfficeFiles.AppToInstall.FC) {
                    FeatureFlags.checkHost();
                    officeIntent.setData(Uri.parse(StoreLinks.getStoreLink("", 8)));
                } else if (files.appToInstall == FcOfficeFiles.AppToInstall.AQUA_MAIL) {
                    officeIntent.setData(Uri.parse(FeatureFlags.getAquamailUrl()));
                }
            }
            officeIntent.setData(officeIntent.getData());
            // The referrer value is the file's shareable uri, a colon, and the mime type.
            referrer = IntentFactory.addReferrerParams(officeIntent, MonetizationUtils.getUtmSource(),
                    "OpenWithSoldaTra", UriOps.getShareableUri(tmpCopy, null, null).toString() + ":"
                            + basicMimeTypeOrDefault);
            // ACTION_VIEW with no component lets the system pick the app that handles the store
            // link.
            referrer.setAction(Intent.ACTION_VIEW);
            referrer.setComponent(null);
            final String scheme = referrer.getData().getScheme();
            // Only a market-scheme or https link is expected at this point.
            Debug.checkAssert(MarketUtils.getMarket().getScheme().equals(scheme) ||
                    "https".equals(scheme));
            if (UriOps.isMsCloudUri(tmpCopy) && !BaseApplication.getLoginInstance().isLoggedIn() && FeatureFlags.isLoginEnabled()) {
                Debug.fail();
            }
        }
        return referrer;
    }

    /**
     * Starts the computed {@link Intent} and closes the activity.
     */
    @Override
    public final void onPostExecute(final Intent intent) {
        // Any failure while preparing or starting is reported as non-fatal, and finish is then
        // skipped, leaving the activity open.
        if (intent != null) {
            try {
                files.prepareIntentData(intent, false);
                ActivityHelper.startActivitySafe(files, intent);
                files.finish();
            } catch (Throwable t) {
                Debug.reportNonFatal(t, "FcOfficeFiles -> Install");
            }
        }
    }
}
