/*
 * Loads a configurable list of promoted apps from TagManager values and hands it to a listener.
 * GaldeRelLoader.compute reads the entry count and builds one GaldeRelItem per index, keeping the
 * valid ones. It then starts an icon load for each item and blocks on a CyclicBarrier until those
 * loads join or the barrier is broken, and sorts the list. onPostExecute delivers the result,
 * which is null if building the list threw, and onCancelled resets the barrier so a blocked
 * compute can return. startThread runs the loader on a BackgroundThread unless it was already
 * cancelled.
 */
package app.analytics;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GaldeRelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.connect.BitmapLoader;
import app.concurrent.BackgroundThread;
import app.concurrent.ResultTask;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;

public final class GaldeRelManager
{
    /**
     * Current load; GaldeRelViewModel cancels it when the view model is cleared.
     */
    public GaldeRelLoader loadTask;

    public ArrayList<GaldeRelItem> items;

    /**
     * Error events are sent only when this TagManager flag is set; it defaults to false.
     */
    public static boolean isTrackingEnabled() {
        return TagManager.getBoolean("galdeRelEnableTracking", false);
    }

    public interface OnGaldeRelLoadedListener
    {
        void onLoaded(ArrayList<GaldeRelItem> items);
    }

    /**
     * One worker thread, so tasks submitted here run one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Icons are resolved once, at class load, with a null context passed to DialogUtils.
     */
    public static Drawable galdeRelIcon = DialogUtils.getDrawable(null, R.drawable.ic_our_apps);
    public static Drawable galdeRelWhiteIcon = DialogUtils.getDrawable(null, R.drawable.ic_our_apps_white);

    /**
     * Reads up to galdeRelMaxN entries from TagManager, keeps the valid ones, waits for their icon
     * loads and returns them sorted.
     */
    public static final class GaldeRelLoader extends ResultTask
    {
        public int maxCount = 0;
        public OnGaldeRelLoadedListener listener;
        public CyclicBarrier barrier;

        public GaldeRelLoader(OnGaldeRelLoadedListener listener)
        {
            this.listener = listener;
        }

        @Override
        public final Object compute()
        {
            ArrayList<GaldeRelItem> ret = null;

            // A missing value gives 0, so no entries are read and the barrier below has a single
            // party.
            maxCount = TagManager.getInt("galdeRelMaxN", 0);

            // The configured version is copied into the OUR_APPS_VERSION preferences before any
            // entry is read.
            int k = TagManager.getInt("galdeRelVersion", 0);
            PrefsStore.getSharedPrefs("OUR_APPS_VERSION").edit().putInt("OUR_APPS_VERSION", k).apply();

            Resources resources = BaseApplication.get().getResources();
            float sizeCover = resources.getDimension(R.dimen.badge_text_size_our_apps);
            float padding = resources.getDimension(R.dimen.badge_padding_our_apps);
            // Runs on TagManager.executor, apart from this thread, with the badge text size and
            // padding in pixels.
            new GaldeRelLoadTask(sizeCover, padding).executeOnExecutor(TagManager.executor, new Void[0]);

            try {
                ArrayList<GaldeRelItem> items = new ArrayList<>();
                // Keys are built per index, e.g. index 2 reads "galdeRel2title",
                // "galdeRel2marketURL" and so on.
                for (int index = 0; index < maxCount; index++) {
                    // An empty description or market URL falls back to its Failback key; the other
                    // fields have no fallback.
                    String description = TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%ddescription", index), null);
                    if (TextUtils.isEmpty(description)) {
                        description = TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%ddescriptionFailback", index), null);
                    }

                    String marketUrl = TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dmarketURL", index), null);
                    if (TextUtils.isEmpty(marketUrl)) {
                        marketUrl = TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dfailbackMarketURL", index), null);
                    }

                    String packageName = TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dpackageName", index), null);
                    GaldeRelItem item = new GaldeRelItem(
                            TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dtitle", index), null),
                            description,
                            TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dimageSrc", index), null),
                            TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dimageSrcFailback", index), null),
                            marketUrl, packageName,
                            TagManager.getStringOrDefault(String.format(Locale.ENGLISH, "galdeRel%dAppID", index), null),
                            TagManager.getInt(String.format(Locale.ENGLISH, "galdeRel%dorderIndex", index), index));
                    // Invalid items are dropped; orderIndex defaults to the loop index, e.g. entry
                    // 4 sorts as 4 unless galdeRel4orderIndex is set.
                    if (item.get_isValid())
                        items.add(item);
                    DialogUtils.getPackageVersion(packageName, -1);
                }

                // One party per icon load plus one for this thread's own await, e.g. three valid
                // items give four parties; with no items the await returns at once.
                barrier = new CyclicBarrier(items.size() + 1);
                for (GaldeRelItem item : items) {
                    BitmapLoader.loadBitmap(item.getImageSrc(), new GaldeRelIconLoadCallback(this, item));
                }
                BaseApplication.get();
                // BarrierResetRunnable is posted to the main handler with a 2000 ms delay; if it
                // breaks the barrier, the await below throws BrokenBarrierException, which is
                // caught, so compute still returns the items.
                BaseApplication.mainHandler.postDelayed(new BarrierResetRunnable(this), 2000L);

                try {
                    barrier.await();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (BrokenBarrierException e) {
                    e.printStackTrace();
                }

                ret = items;
            } catch(Exception ex) {
                // A failure while building the list leaves ret null, and onPostExecute passes that
                // null to the listener.
                if (GaldeRelManager.isTrackingEnabled()) {
                    AnalyticsEvent event = Analytics.createEvent("our_apps_error");
                    event.putParam("exception", ex.getMessage());
                    event.sendMsEvent();
                }
            }

            // Ordered by GaldeRelItem's natural order.
            if (null != ret)
                Collections.sort(ret);

            return ret;
        }

        @Override
        public final void onPostExecute(Object o)
        {
            // The result is null when compute failed.
            ArrayList<GaldeRelItem> items = (ArrayList<GaldeRelItem>) o;
            super.onPostExecute(items);
            listener.onLoaded(items);
        }

        @Override
        public final void onCancelled()
        {
            super.onCancelled();
            // barrier stays null until compute creates it; resetting it makes a thread blocked in
            // await throw BrokenBarrierException and carry on.
            if (null != barrier)
                barrier.reset();
        }

        public static void startThread(GaldeRelLoader loader)
        {
            // A loader cancelled before this call never starts its thread.
            if (!loader.isCancelled())
                new BackgroundThread(new GaldeRelLoaderRunnable(loader)).start();
        }
    }
}
