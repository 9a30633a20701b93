package com.facebook.internal;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import app.concurrent.BackgroundThread;
import app.dialogs.BaseBottomDialog;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.UiStateMarker;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.fc_common.converter.ConverterActivity.FileListLoader;
import com.fenlerel.files.BrowserRefreshRunnable;
import com.fenlerel.files.MdFileSaver;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.monetization.AgitationSource;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.office.ui.BottomDorbeNixActivity;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import app.agitation.LannoVioFeature;

import java.util.Objects;

// Runs one of several UI actions on a single target, selected by kind.
public final class f_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f_2(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Each kind expects its own target type; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                FileLruCache.a((FileLruCache) target);
                return;
            case 1:
                FileListLoader loader = (FileListLoader) target;
                Objects.requireNonNull(loader);
                // A null loader fails here, before the background thread over the activity's
                // conversion data is started.
                new BackgroundThread(loader.activity.conversionData).start();
                return;
            case 2:
                MdFileSaver mdFileSaver = (MdFileSaver) target;
                int requestNone = MdFileSaver.requestNone;
                Objects.requireNonNull(mdFileSaver);
                // Opening the account folder (g_2 kind 3) happens only once the user is logged in.
                mdFileSaver.runIfLoggedIn(new g_2(mdFileSaver, 3), null);
                return;
            case 3:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) target;
                SharedPreferences sharedPreferences = FileBrowserActivity.browserSettings;
                fileBrowserActivity.closeDrawer();
                return;
            case 4:
                PasteTask pasteTask = (PasteTask) target;
                PasteTask.Defaults defaults = PasteTask.msg_saving_file;
                pasteTask.finish();
                return;
            case 5:
                LannoVio lannoVio = (LannoVio) target;
                boolean debugMode = LannoVio.DEBUG_MODE;
                // All state changes run under the bar's lock. Nothing happens once the bar is
                // closed or when no valid pending feature is waiting.
                synchronized (lannoVio) {
                    if (!lannoVio.closed) {
                        AgitationSource agitationSource = lannoVio.pendingFeature;
                        if (agitationSource != null && agitationSource.isValidForLannoVio()) {
                            // On the first showing of a new feature, pending becomes current and
                            // listeners get featureShown. The method then returns without binding
                            // the view.
                            if (!lannoVio.shown) {
                                LannoVioFeature lannoVioFeature = lannoVio.currentFeature;
                                LannoVioFeature lannoVioFeature2 = lannoVio.pendingFeature;
                                if (lannoVioFeature != lannoVioFeature2) {
                                    lannoVio.currentFeature = lannoVioFeature2;
                                    lannoVio.pendingFeature = null;
                                    lannoVio.updateFeatureState();
                                    lannoVio.currentFeature.onShow();
                                    lannoVio.shown = true;
                                    for (LannoVioData listener : lannoVio.listeners) {
                                        listener.featureShown(lannoVio.currentFeature);
                                    }
                                    // Checked again after the listeners run. A browser refresh is
                                    // posted only while the bar is open and the feature is still
                                    // valid.
                                    if (!lannoVio.closed) {
                                        AgitationSource agitationSource2 = lannoVio.currentFeature;
                                        if (agitationSource2 != null && agitationSource2.isValidForLannoVio()) {
                                            UiStateMarker uiStateMarker = lannoVio.stateMarker;
                                            if (uiStateMarker != null) {
                                                // The state marker must be a
                                                // SoldaTraBrowser.BrowserRefresh, or this cast
                                                // throws.
                                                UiStateMarker browser = (SoldaTraBrowser.BrowserRefresh) uiStateMarker;
                                                BaseApplication.mainHandler.post(new BrowserRefreshRunnable(browser, true, null));
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                            // Reached when the bar is already shown or the pending feature equals
                            // the current one. The pending one is dropped and the current feature
                            // rebinds to the container, if there is one.
                            lannoVio.pendingFeature = null;
                            ViewGroup viewGroup = lannoVio.container;
                            if (viewGroup != null) {
                                lannoVio.bindView(viewGroup, false);
                                lannoVio.currentFeature.onBindView(lannoVio.container);
                            }
                        }
                    }
                }
                return;
            case 6:
                BottomDorbeNixActivity bottomDorbeNixActivity = (BottomDorbeNixActivity) target;
                bottomDorbeNixActivity.messageView.setText(R.string.msg_shown_sharing_file_as_link);
                // Large screens and landscape (orientation 2) get a different content background
                // before the view is shown.
                if (DialogUtils.isLargeScreen(bottomDorbeNixActivity, false) || bottomDorbeNixActivity.getResources().getConfiguration().orientation == 2) {
                    bottomDorbeNixActivity.contentView.setBackgroundColor(bottomDorbeNixActivity.getResources().getColor(17170445));
                }
                ViewUtils.show(bottomDorbeNixActivity.contentView);
                return;
            case 7:
                BaseBottomDialog baseBottomDialog = (BaseBottomDialog) target;
                String tag = BaseBottomDialog.tag;
                baseBottomDialog.dismiss();
                return;
            default:
                ((ShareOptionsBottomPickerDialogFragment) target).dismiss();
                return;
        }
    }
}
