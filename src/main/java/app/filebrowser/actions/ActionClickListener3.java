package app.filebrowser.actions;

import android.view.View;


import com.fenlerel.android.BaseApplication;
import com.fenlerel.registration2.InAppPurchaseReflection;

/**
 * Shared click listeners chosen by actionId. 0 opens the login screen. Any other value invokes
 * refundOneOffs by reflection on the class named in the call.
 */
public final class ActionClickListener3 implements View.OnClickListener {

    public static final ActionClickListener3 refreshAction = new ActionClickListener3(0);
    public static final ActionClickListener3 refundAction = new ActionClickListener3(1);

    public final int actionId;

    public ActionClickListener3(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {
                BaseApplication.getLoginInstance().createLoginDialog(true, true,
                        null, 10, false);
            }
            break;

            default: {
                // Debug action: refunds the one-off purchases of the Huawei store, when that store's
                // in-app class is in the build (otherwise the reflection failure is only reported).
                InAppPurchaseReflection.invokeStaticMethod("refundOneOffs", result -> { },
                        "com.fenlerel.registration2.HuaweiInApp");
            }
            break;
        }
    }
}
