/*
 * Purchase handler for the Google Play store, used by the premium purchase screen.
 * ensurePurchaseApi queries existing purchases and requests subscription prices through
 * GooglePlayInAppPurchases. startPurchase connects to billing with a SubsPurchaseCallback bound to
 * the host activity. showBillingUnavailable opens the store app and schedules a follow-up, and
 * onFlowState shows an error toast for some failure states.
 */
package app.premium2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.util.ActivityHelper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.SubsPurchaseCallback;

import java.util.Objects;

import v1.StoreRedirectFollowUp;

public final class GooglePlayPurchaseHandler extends PurchaseHandler {

	public GooglePlayPurchaseHandler(GoPremiumActivity host) {
		super(host);
    }

	@Override
	public final String getDescription() {
		return "Google Play";
	}

	@Override
	public final void ensurePurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest request) {
		// host must be set; requireNonNull fails fast before the purchase query and the price
		// request use it.
		Objects.requireNonNull(host);
		GooglePlayInAppPurchases.queryPurchases(host);

		try {
            if (purchaseApi == null) {
                createPurchaseApi(request);
                purchaseApi = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	@Override
	public final InAppPurchaseApi createPurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest request) {
		// The host's license provider is passed as the listener for the price results. No API
		// object is built, so this method returns null.
		GooglePlayInAppPurchases.requestPrices(host.getLicenseProvider(), request);
		return null;
	}

	@Override
	public final void showBillingUnavailable() {
        Intent i =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/").buildUpon().build());
        // setPackage limits the view intent to the store app. FLAG_ACTIVITY_NEW_TASK is needed
        // because the intent is started from the application context, not from an activity.
        i.setPackage("com.android.vending");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityHelper.startContextSafe(
			BaseApplication.get(), i);
        // Runs StoreRedirectFollowUp on the main handler 500 ms after the store launch was
        // requested.
        BaseApplication.mainHandler.postDelayed(StoreRedirectFollowUp.INSTANCE, 500);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001:
			case 1002:
			case 1004:
				break;
		}
	}

	@Override
	public final void onFlowState(int state) {
		if (state == 3 ||
			state == 4 ||
			state == 5 ||
			state == 6 ||
			state == 60
		) {
			// State 3 is one of the handled states but shows no toast. States 4, 5, 6 and 60 each
			// show the long error toast.
			if (state != 3)
				Toast.makeText(BaseApplication.get(),
					R.string.go_premium_error_short, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void startPurchase(@NonNull InAppPurchaseApi.Price price) {
		GoPremiumActivity activity = host;
        SharedPreferences preferences = GooglePlayInAppPurchases.priceCache;

        if (!Debug.checkAssert(true)) {
            Debug.reportNonFatal(new Exception(), "requestInAppUpgradeOrBuy without price");
            ((GoPremiumMD) activity).onResult(4);
        } else {
            // The callback receives the chosen price and the host activity, which fills two of its
            // argument slots.
            SubsPurchaseCallback listener = new SubsPurchaseCallback(price, activity, activity);
            GooglePlayInAppPurchases.connectAndExecute(activity, listener);
        }
	}
}
