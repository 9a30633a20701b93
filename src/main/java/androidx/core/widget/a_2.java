/*
 * Runs one of several deferred actions, chosen by kind and applied to target: showing a progress
 * bar, closing the converter screen, passing a converter status to the registered listener,
 * starting the first-run flow, resetting the drawer, dismissing login and browser dialogs,
 * dropping a premium package and reporting it, handling an entered subscription key, or deleting a
 * folder tree. run() casts target to the type each case expects. Several cases swallow exceptions,
 * so a failure there ends the action silently.
 */
package androidx.core.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.office.ui.SubscriptionKeyDialog;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import java.io.File;
import java.util.Objects;

import app.convert.ConverterStatus;

import app.util.FileUtils;

import app.log.DebugLog;
import app.premium2.PremiumPurchaseUtils;
import analytics2.Analytics;
import firstflow.FirstFlowController;

import kotlin.jvm.internal.Intrinsics;
/**
 * Posted action; {@code kind} selects which piece of work runs on {@code target}.
 */
public final class a_2 implements Runnable {
    /**
     * Values 0, 3 to 7, 9 and 10 select a case (the sync-trigger and crop kinds of other builds,
     * which nothing here constructs, are gone). Any other value (11: the old thumbnails folder)
     * falls to the default branch, which treats target as a File.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ContentLoadingProgressBar) target).show();
                return;
            case 3:
                {
                    ConverterActivity activity = (ConverterActivity) target;
                    int defaultIndex = ConverterActivity.DEFAULT_INDEX;
                    Objects.requireNonNull(activity);
                    try {
                        activity.finish();
                    } catch (Exception e) {}
                    return;
                }
            case 4:
                {
                    ConverterStatus snapshot = (ConverterStatus) target;
                    // A null snapshot throws NullPointerException here, before the listener is
                    // touched.
                    Intrinsics.checkNotNullParameter(snapshot, "$snapshot");
                    // The static listener is read once into a local, so the null check and the
                    // call use the same object.
                    ConverterService.ConverterListener listener = ConverterService.listener;
                    if (listener != null) {
                        ((ConverterActivity) listener).onStatusChanged(snapshot);
                    }
                    return;
                }
            case 5:
                {
                    SoldaTraBrowser browser = (SoldaTraBrowser) target;
                    Objects.requireNonNull(browser);
                    DebugLog.logLine(-1, "FirstFlowController",
                            " -> tryStartFirstFlowController() -> run()=" + FirstFlowController.class.getName());
                    FirstFlowController.start(browser);
                    return;
                }
            case 6:
                ((FileBrowserActivity) target).resetDrawerState();
                return;
            case 7:
                {
                    Fragment fragment = (BasicBrivaRia) target;
                    Objects.requireNonNull(fragment);
                    // Every login dialog is dismissed first; the hosting activity's dialogs follow
                    // only if it is a FileBrowserActivity.
                    com.fenlerel.android.BaseApplication.getLoginInstance().dismissDialogs(ILogin.DismissDialogs.ALL);
                    FragmentActivity activity = fragment.getActivity();
                    // A detached fragment returns a null activity, which fails instanceof and
                    // skips that step.
                    if (activity instanceof FileBrowserActivity) {
                        ((FileBrowserActivity) activity).dismissDialogs();
                    }
                    return;
                }
            case 9:
                {
                    InAppPurchaseApi.IntResultCallback callback = (InAppPurchaseApi.IntResultCallback) target;
                    int defaultStore = PremiumPurchaseUtils.DEFAULT_STORE;
                    // The package is dropped before the callback hears the result; a null callback
                    // only skips the notification.
                    LicenseManager.getInstance().unsetPremiumPackage(15);
                    if (callback != null) {
                        callback.onResult(8);
                    }
                    return;
                }
            case 10:
                {
                    SubscriptionKeyDialog dialog = (SubscriptionKeyDialog) target;
                    Objects.requireNonNull(dialog);
                    try {
                        // The key is processed first, and the analytics event depends on the
                        // dialog's license level: pro sends the personal event, any other level
                        // the premium one.
                        dialog.onKeyEntered(false, -1);
                        if (LicenseLevel.pro == dialog.licenseLevel) {
                            Analytics.createEvent("go_personal_activation_key_entered").sendMsEvent();
                        } else {
                            Analytics.createEvent("go_premium_activation_key_entered").sendMsEvent();
                        }
                        // If anything above throws, the catch swallows it and this dismiss is
                        // skipped, leaving the dialog open.
                        dialog.dismiss();
                    } catch (Throwable e) {}
                    return;
                }
            default:
                {
                    File file = (File) target;
                    // the old thumbnail folder, with everything in it
                    FileUtils.deleteRecursively(file);
                    return;
                }
        }
    }

    /**
     * kind is stored unchecked; an unlisted value makes run() treat target as a File.
     */
    public a_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
