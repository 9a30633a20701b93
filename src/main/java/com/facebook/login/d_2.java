/*
 * Implements several callback interfaces in one class. Each constructor records a mode in b and up
 * to four arguments in d, k, e and g, and the interface method for that mode casts them back. Mode
 * 0 forwards a platform service result bundle to LoginManager, mode 2 completes a Remote Config
 * fetch once the installation tasks are done, and mode 3 pages through Box search results. Modes 5
 * and 6 handle Google Play purchase query results; a distinguishes them by switching on b.
 */
package com.facebook.login;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.constraintlayout.core.state.f_2;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.facebook.LoginStatusCallback;
import com.facebook.internal.PlatformServiceClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.fenlerel.box.BoxApiHelper;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.office.chat.cache.ChatCache;
import com.fenlerel.registration2.GooglePlayInAppHelper;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.Payments;

import cursors.MetricsCursorReader;
import app.settings.FeatureFlags;
import loader.ResourceLoader;
import app.filebrowser.PaymentsLog;
import metrics.MetricsReport;
import payments.LicensePaymentIn;
import persistence.SQLiteStore;
import app.gopremium.PurchaseRequestTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Callback shared by several call sites; b selects which one this instance serves.
 */
public final class d_2 implements PlatformServiceClient.CompletedListener, SQLiteStore.Function, Continuation,
		BoxApiHelper.BoxIteratorSource, ResourceLoader.JobFactory, i_2 {

	/**
	 * Only a switches on this value. The other interface methods read the fields as laid out by
	 * the constructor that matches their own interface.
	 */
	public final int b;
	public final Object d;
	/**
	 * The slots are reused per mode. d holds the first constructor argument, except in mode 3,
	 * where k holds the search API and d the query. In mode 0 the toast message sits in k, not g.
	 */
	public final Object k;
	public final Object e;
	public final Object g;

	public d_2(BoxApiSearch searchApi, String query, String[] folderIds, String[] extensions) {
		this.b = 3;
		this.k = searchApi;
		this.d = query;
		this.e = folderIds;
		this.g = extensions;
	}

	public d_2(ConfigFetchHandler fetchHandler, Task installationIdTask, Task installationTokenTask,
							 Date currentTime) {
		this.b = 2;
		this.d = fetchHandler;
		this.k = installationIdTask;
		this.e = installationTokenTask;
		this.g = currentTime;
	}

	public d_2(InAppPurchaseApi.InAppFinishedListener inAppFinishedListener, ArrayList payments,
							 ArrayList otherPayments, PremiumTapped premiumTapped) {
		this.b = 6;
		this.d = inAppFinishedListener;
		this.k = payments;
		this.e = otherPayments;
		this.g = premiumTapped;
	}

	public d_2(Runnable runnable, ArrayList payments,
							 ArrayList otherPayments, PremiumTapped premiumTapped) {
		this.b = 5;
		this.d = runnable;
		this.k = payments;
		this.e = otherPayments;
		this.g = premiumTapped;
	}

	public d_2(String loggerRef, LoginLogger loginLogger, LoginStatusCallback loginStatusCallback, String toastMessage) {
		this.b = 0;
		this.d = loggerRef;
		this.e = loginLogger;
		this.g = loginStatusCallback;
		this.k = toastMessage;
	}

	@Override
	public void a(g_2 billingResult, List list) {
		switch (this.b) {
			case 5:
				// Mode 5 reports only through the runnable. It runs directly on a failed result or
				// when no payment is found; otherwise it is handed to enhanceAndSavePurchases.
				Runnable runnable = (Runnable) this.d;
				ArrayList payments = (ArrayList) this.k;
				ArrayList otherPayments = (ArrayList) this.e;
				PremiumTapped premiumTapped = (PremiumTapped) this.g;
				SharedPreferences sharedPreferences = GooglePlayInAppHelper.cachePrefs;
				PaymentsLog.log("GooglePlayInApp.handleResponsePrv -> checkItems: ONEOFFS");
				// Any value other than 0 in billingResult.a skips all purchase processing.
				if (billingResult.a != 0) {
					runnable.run();
					return;
				}
				// Both caller lists are passed in, and the steps below read payments afterwards,
				// so entries added here and by the debug loop decide which path is taken.
				GooglePlayInAppHelper.processPurchases(list, payments, otherPayments, premiumTapped);
				if (LicenseManager.debugPaymentsEnabled) {
					ArrayList<Payments.Entry> debugEntries = new ArrayList<>();
					Payments.loadDebugEntries(debugEntries);
					Date time = Calendar.getInstance().getTime();
					// Only entries that have started and not yet expired are added
					for (Payments.Entry entry : debugEntries) {
						Date validFrom = entry.validFrom;
						// Example: an entry that started yesterday with no end date is added. One
						// with a null validFrom is skipped, as is one starting exactly now,
						// because the start check is strict. One ending exactly now is also
						// skipped, because compareTo >= 0 treats the end instant as expired.
						if (validFrom != null && validFrom.compareTo(time) < 0) {
							Date validUntil = entry.validUntil;
							if (validUntil != null && time.compareTo(validUntil) >= 0) {
								continue;
							}
							payments.add(entry);
						}
					}
				}
				if (payments.size() > 0) {
					GooglePlayInAppHelper.enhanceAndSavePurchases(payments, 6, f_2.k, runnable);
					return;
				} else {
					runnable.run();
					return;
				}
			default:
				// Mode 6 reports through requestFinished: 6 on a failed query, 7 or 8 when nothing
				// is found. Otherwise completion is left to the PurchaseRequestTask.
				InAppPurchaseApi.InAppFinishedListener inAppFinishedListener = (InAppPurchaseApi.InAppFinishedListener) this.d;
				ArrayList foundPayments = (ArrayList) this.k;
				ArrayList skippedPayments = (ArrayList) this.e;
				PremiumTapped tapped = (PremiumTapped) this.g;
				SharedPreferences cachePrefs = GooglePlayInAppHelper.cachePrefs;
				PaymentsLog.log("GooglePlayInApp.checkItems: ONEOFFS");
				if (billingResult.a != 0) {
					inAppFinishedListener.requestFinished(6);
					return;
				}
				GooglePlayInAppHelper.processPurchases(list, foundPayments, skippedPayments, tapped);
				if (LicenseManager.debugPaymentsEnabled) {
					ArrayList<Payments.Entry> debugEntries = new ArrayList<>();
					Payments.loadDebugEntries(debugEntries);
					Date now = Calendar.getInstance().getTime();
					// This is the same date filter as in mode 5: validFrom must be before now, and
					// validUntil must be null or after now.
					for (Payments.Entry entry : debugEntries) {
						Date validFrom = entry.validFrom;
						if (validFrom != null && validFrom.compareTo(now) < 0) {
							Date validUntil = entry.validUntil;
							if (validUntil != null && now.compareTo(validUntil) >= 0) {
								continue;
							}
							foundPayments.add(entry);
						}
					}
				}
				if (inAppFinishedListener instanceof InAppPurchaseApi.PaymentAcceptor) {
					// The filtered list replaces foundPayments, so the empty check and everything
					// after it see only accepted payments.
					foundPayments = GooglePlayInAppHelper.filterPayments(foundPayments, (InAppPurchaseApi.PaymentAcceptor) inAppFinishedListener);
				}
				if (foundPayments.size() == 0) {
					// With the product flag on, premium is set even though no purchase was found.
					// A LicensePaymentIn is added first unless the login overlay flag is on, in
					// which case the list passed stays empty.
					if (FeatureFlags.isProductEnabled()) {
						if (!FeatureFlags.isLoginOverlayEnabled()) {
							foundPayments.add(new LicensePaymentIn());
						}
						LicenseManager.getInstance().setPremiumWithInAppPayments(18, foundPayments);
						inAppFinishedListener.requestFinished(7);
						return;
					}
					// With the flag off, in-app premium is unset and 8 is reported instead of 7.
					LicenseManager.getInstance().unsetPremiumPurchaseWithInApp(6, true);
					inAppFinishedListener.requestFinished(8);
					return;
				}
				// Purchase ids are saved before the enhance call. That call receives a
				// PurchaseRequestTask wrapping the listener, which finishes the request.
				GooglePlayInAppHelper.savePurchaseIds(foundPayments);
				GooglePlayInAppHelper.enhanceAndSavePurchases(foundPayments, 6, androidx.constraintlayout.core.state.a_2.p, new PurchaseRequestTask(inAppFinishedListener, 3));
				return;
		}
	}

	@Override
	public Object apply(Object obj) {
		SQLiteStore store = (SQLiteStore) this.k;
		String query = (String) this.d;
		Map metricsMap = (Map) this.e;
		MetricsReport.Builder builder = (MetricsReport.Builder) this.g;
		SQLiteDatabase database = (SQLiteDatabase) obj;
		return (MetricsReport) SQLiteStore.tryWithCursor(database.rawQuery(query, new String[0]),
				new MetricsCursorReader(store, metricsMap, builder));
	}

	@Override
	public ResourceLoader.Job create(ResourceLoader.Request request) {
		ResourceLoader loader = (ResourceLoader) this.e;
		String source = (String) this.d;
		String key = (String) this.k;
		ChatCache.Callback callback = (ChatCache.Callback) this.g;
		ResourceLoader sharedLoader = ResourceLoader.INSTANCE;
		return new ResourceLoader.LoadJob(source, key, request, loader.executor, callback, null);
	}

	@Override
	public void completed(Bundle bundle) {
		// The values are passed in the mode 0 constructor's parameter order, d, e, g and then k,
		// not in field declaration order, with the bundle appended last.
		LoginManager.a((String) this.d, (LoginLogger) this.e, (LoginStatusCallback) this.g, (String) this.k, bundle);
	}

	@Override
	public BoxIterator getPage(int i) throws BoxException {
		BoxApiSearch searchApi = (BoxApiSearch) this.k;
		String query = (String) this.d;
		String[] folderIds = (String[]) this.e;
		String[] extensions = (String[]) this.g;
		// The offset i counts items, not pages, and each request asks for at most 200 results. For
		// example, i = 400 covers results 400 to 599, limited to the given ancestor folders and
		// the helper's content types and fields.
		BoxRequestsSearch.Search limitContentTypes = searchApi.getSearchRequest(query).setFields(BoxApiHelper.REQUESTED_FIELDS).setOffset(i).setLimit(200).limitAncestorFolderIds(folderIds).limitContentTypes(BoxApiHelper.CONTENT_TYPES);
		// A null extensions array means no extension filter is applied.
		if (extensions != null) {
			limitContentTypes.limitFileExtensions(extensions);
		}
		return (BoxIterator) limitContentTypes.send();
	}

	@Override
	public Object then(Task task) {
		ConfigFetchHandler fetchHandler = (ConfigFetchHandler) this.d;
		Task installationIdTask = (Task) this.k;
		Task installationTokenTask = (Task) this.e;
		Date currentTime = (Date) this.g;
		Task resultTask;
		// The task argument is ignored and the two stored tasks are read instead. isSuccessful is
		// false for a task that has not completed, so calling this before both finish reports a
		// failure. The id task is checked first, so if both failed only the id failure is
		// reported, with its exception as the cause.
		if (!installationIdTask.isSuccessful()) {
			resultTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.",
					installationIdTask.getException()));
		} else if (!installationTokenTask.isSuccessful()) {
			resultTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.",
					installationTokenTask.getException()));
		} else {
			String installationId = (String) installationIdTask.getResult();
			String installationToken = ((InstallationTokenResult) installationTokenTask.getResult()).getToken();
			try {
				ConfigFetchHandler.FetchResponse fetchResponse = fetchHandler.fetchFromBackend(installationId, installationToken, currentTime);
				// A nonzero status returns the response without touching the cache. Status 0 first
				// stores the fetched configs and only then continues on the handler's executor, so
				// a failed cache write fails the returned task.
				resultTask = fetchResponse.getStatus() != 0 ? Tasks.forResult(fetchResponse)
						: fetchHandler.fetchedConfigsCache.put(fetchResponse.getFetchedConfigs()).onSuccessTask(fetchHandler.executor, new androidx.core.view.a_2(fetchResponse));
			} catch (FirebaseRemoteConfigException exception) {
				// Fetch errors come back as a failed task rather than being thrown, so callers see
				// every failure through the task.
				resultTask = Tasks.forException(exception);
			}
		}
		return resultTask;
	}
}
