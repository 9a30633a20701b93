/*
 * Runs one of several deferred actions, chosen by kind and applied to target: showing a progress
 * bar, cancelling a token source, dismissing two auth dialogs, signing in through a provider's
 * stored credentials, refreshing a profile, opening a backup folder, restarting a conversion,
 * loading prices and features for premium products, starting an animation, or removing a touch
 * listener. run() casts target to its case's type, so a mismatched pair throws ClassCastException.
 * The sign-in and pricing cases read shared state: provider prefs, the login instance and license
 * feature flags.
 */
package androidx.core.widget;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import app.premium.config.InAppConfig;

import com.facebook.bolts.CancellationTokenSource;
import com.facebook.internal.FacebookWebFallbackDialog;
import com.facebook.login.DeviceAuthDialog;
import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.fc_common.backup.BackupCardEntry;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.GoPremium.FeaturesCallback;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;


import app.premium2.PremiumPurchaseUtils;

import app.connect.login.SignInProvider;
import signin.SignInRunnable;
import signin.SignInCallback;

import account.ui.AccountSettingsDialog;

import app.connect.ConnectLog;

import app.features.FeatureFlags;
import app.premium.FlaggedPurchaseListener;
import app.util.FlagTracker;

import com.fenlerel.connect.client.connect.ConnectManager;

import kotlin.jvm.internal.Intrinsics;
/**
 * Posted action; {@code kind} selects which piece of work runs on {@code target}.
 */
public final class d_2 implements Runnable {
    /**
     * Values 0 to 10 (but 4) select a case. Anything else treats target as a NestedScrollingRecyclerView.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ContentLoadingProgressBar) target).show();
                return;
            case 1:
                ((CancellationTokenSource) target).cancel();
                return;
            case 2:
                ((FacebookWebFallbackDialog) target).dismiss();
                return;
            case 3:
                ((DeviceAuthDialog) target).dismiss();
                return;
            case 5:
                {
                    SignInProvider.HuaweiSignIn.AuthRequest request = (SignInProvider.HuaweiSignIn.AuthRequest) target;
                    // is_web defaults to false, so a missing preference tries the stored id token
                    // first.
                    boolean isWeb = SignInProvider.HuaweiSignIn.getPrefs(request.provider).getBoolean("is_web", false);
                    if (!isWeb) {
                        String idToken = SignInProvider.HuaweiSignIn.getPrefs(request.provider).getString("id_token", null);
                        // only whether a token is stored gets logged, never the token itself
                        ConnectLog.log("saved id token: ", !TextUtils.isEmpty(idToken));
                        // With a stored token, sign-in is tried directly by id; progress is shown
                        // during the attempt and hidden after it, whatever the result.
                        if (!TextUtils.isEmpty(idToken)) {
                            request.provider.showProgress();
                            ConnectLog.log("will try to connect by id token");
                            boolean connected = request.provider.connectClient.connectById(6L, idToken, request.userId);
                            ConnectLog.log("connectById:", connected);
                            SignInProvider provider = request.provider;
                            provider.hideProgress(provider.getActivity());
                            if (connected) {
                                // On success the follow-up is posted to the UI thread, and the
                                // exchange-code path below is skipped.
                                request.provider.getActivity().runOnUiThread(new SignInRunnable(request));
                                return;
                            }
                        }
                    }
                    // Reached when is_web is true, no token is stored, or connecting by token
                    // failed; e.g. is_web false with a stored token that fails shows progress a
                    // second time and tries the code exchange.
                    String authCode = SignInProvider.HuaweiSignIn.getPrefs(request.provider).getString("server_auth_code", null);
                    ConnectLog.log("saved server auth token: ", !TextUtils.isEmpty(authCode));
                    request.provider.showProgress();
                    // The stored auth code can be null here; it is passed on unchanged, together
                    // with the isWeb flag.
                    request.provider.connectClient.connectByXchangeCode(6L, authCode, isWeb, new SignInCallback(request), request.userId);
                    return;
                }
            case 6:
                ((AccountSettingsDialog) target).refreshProfile();
                return;
            case 7:
                BackupCardEntry.openBackupFolder((BackupCardEntry) target);
                return;
            case 8:
                {
                    ConverterActivity activity = (ConverterActivity) target;
                    int defaultIndex = ConverterActivity.DEFAULT_INDEX;
                    // A new conversion is started before the content is initialised.
                    activity.startConvertOperation(true);
                    activity.initContent();
                    return;
                }
            case 9:
                {
                    InAppPurchaseApi.IntResultCallback callback = (InAppPurchaseApi.IntResultCallback) target;
                    try {
                        InAppConfig config = GoPremiumMD.Companion.createPersonalProducts();
                        FlagTracker tracker = new FlagTracker();
                        FlaggedPurchaseListener listener = new FlaggedPurchaseListener(tracker, callback);
                        // Example: SKUs [a, b] where a has a price and b returns null gives i = 1,
                        // so prices are cached through the listener; if both have prices, i = 0
                        // and the listener gets result 0 at once.
                        Iterator iterator = ((ArrayList) config.getSkuList(Boolean.TRUE)).iterator();
                        int i;
                        // prices are cached again if any SKU has no price for the current store yet
                        while (true) {
                            if (!iterator.hasNext()) {
                                i = 0;
                                break;
                            }
                            if (PremiumPurchaseUtils.getPriceForStore((String) iterator.next(), FeatureFlags.getIapProvider()) == null) {
                                i = 1;
                                break;
                            }
                        }
                        if (i != 0) {
                            PremiumPurchaseUtils.cacheIapPrice(config, FeatureFlags.getIapProvider(), listener);
                        } else {
                            listener.onResult(0);
                        }
                        // Logged-in users also get a bulk features request for the SKUs plus the
                        // premium package name; it shares the tracker and callback with the price
                        // listener.
                        if (com.fenlerel.android.BaseApplication.getLoginInstance().isLoggedIn()) {
                            ArrayList list = new ArrayList<>(config.getSkuList(Boolean.TRUE));
                            list.add(GoPremiumMD.packageName);
                            ILogin.LoginCallbacks callbacks = com.fenlerel.android.BaseApplication.getLoginInstance().getCallbacks();
                            // A null callbacks object throws here and lands in the catch below.
                            Intrinsics.checkNotNull(callbacks);
                            FeaturesCallback featuresCallback = new FeaturesCallback(tracker, callback);
                            ((ConnectManager) callbacks).getBulkFeatures(list, featuresCallback, true);
                        }
                        return;
                    } catch (Throwable e) {
                        // Any failure reports result 6 to a non-null callback; a failure after the
                        // listener already reported can give the callback a second result.
                        if (callback != null) {
                            callback.onResult(6);
                        }
                    }
                    return;
                }
            case 10:
                ((AnimationDrawable) target).start();
                return;
            default:
                {
                    View view = (NestedScrollingRecyclerView) target;
                    // Passing null removes the view's touch listener.
                    view.setOnTouchListener(null);
                    return;
                }
        }
    }

    /**
     * kind is not validated; 4 and any unlisted value take the default branch.
     */
    public d_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
