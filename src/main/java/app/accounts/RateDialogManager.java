/*
 * Decides when to show the rate dialog and keeps its counters in the 'rate_dialog_prefs'
 * preferences, opened lazily into the shared static prefs field by whichever method needs it
 * first. shouldShowRateDialog combines tag manager settings, network and store checks, a
 * saved-version rule run by checkAppVersion, counted-action thresholds and the stored launch, show
 * and time counters; showRateDialog builds the dialog only when that passes. rateApp opens the
 * store listing, turns the dialog off and resets the stats. Most storage errors are swallowed, so
 * a failure falls back to not showing.
 */
package app.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlerel.files.ServerUrls;
import com.fenlerel.office.rate_dialog.CountedAction;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

import app.tagmanager.TagManager;
import app.log.DebugLog;
import feedback.FeedbackManager;
import app.network.NetworkUtils;
import app.dialog.RateDialog5;
import prefs.PrefsStore;
import app.util.ActivityHelper;
import app.util2.DialogUtils;

public class RateDialogManager
{
    /**
     * Shared by every method; wasDisplayedOnce reads it without opening it, so it must already be
     * set, which shouldShowRateDialog does before calling it.
     */
    public static SharedPreferences prefs;

    public static void incrementShowsCounter()
    {
        DebugLog.logLine(Log.DEBUG, "RateDialog", "incrementShowsCounter");
        if (prefs == null)
        {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try
        {
            // A missing counter reads as 0, so the first call stores 1.
            int showsCounter = prefs.getInt("shows_counter", 0) + 1;
            PrefsStore.putInt(prefs, "shows_counter", showsCounter);
        }
        catch (Throwable ignored) {}
    }

    /**
     * Beyond a first-run write, stores the forced version from the 'rateDialogForceVersion' tag as
     * the saved app version only when saved < forced <= current, comparing up to three
     * dot-separated numeric parts. Example: saved 1.2.0, forced 1.3, current 1.3.5: saved is older
     * (2 < 3) and forced does not exceed current (3 equals 3, then 0 < 5), so 1.3 is saved. Any
     * exception, including a missing forced or current version, leaves the saved value as it was.
     */
    public static void checkAppVersion()
    {
        if (prefs == null)
        {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try
        {
            String newVersion = null;
            String savedVersion = prefs.getString("app_version", null);
            String newVesrionName = ServerUrls.productNameUrl;
            String forceVersionName = "rateDialogForceVersion";
            String forceVersion = TagManager.getStringOrDefault(forceVersionName, null);
            String currentVersion = DialogUtils.getAppVersionName();
            // First run: the current version becomes the saved one, and the last-shown time starts
            // now unless already stored, which starts the day count before the first show.
            if (savedVersion == null)
            {
                setAppVersion(currentVersion);
                savedVersion = currentVersion;

                if (!prefs.contains("last_shown_time")) {
                  markLastShown();
                }
            }

            // Compare the saved version with the forced one, and the forced one with the current one.
            boolean isNewVersion;
            // A forced version equal to the saved one needs no update; a null forced version fails
            // this check and then throws below, ending the method through the outer catch.
            if (savedVersion.equals(forceVersion)) {
                isNewVersion = false;
            }
            else
            {

              //parts of the saved version
              StringTokenizer st0 = new StringTokenizer(savedVersion, ".");
              // Missing or non-numeric parts stay 0, so '2' is compared as 2.0.0 and '2.x.1' as
              // 2.0.1; a missing token throws from nextToken and is caught the same way.
              int ver00 = 0;
              int ver01 = 0;
              int ver02 = 0;
              try {
                ver00 = Integer.valueOf(st0.nextToken());
              } catch (Exception ignored) {
              }
              try {
                ver01 = Integer.valueOf(st0.nextToken());
              } catch (Exception ignored) {
              }
              try {
                ver02 = Integer.valueOf(st0.nextToken());
              } catch (Exception ignored) {
              }

              int ver10;
              int ver11;
              int ver12;
              if (forceVersion == null)
              {
                throw new InvalidParameterException("versionName is null");
              }
              else {
                //parts of the forced version
                StringTokenizer st1 = new StringTokenizer(forceVersion, ".");
                ver10 = 0;
                ver11 = 0;
                ver12 = 0;
                try {
                  ver10 = Integer.valueOf(st1.nextToken());
                } catch (Exception ignored) {
                }
                try {
                  ver11 = Integer.valueOf(st1.nextToken());
                } catch (Exception ignored) {
                }
                try {
                  ver12 = Integer.valueOf(st1.nextToken());
                } catch (Exception ignored) {
                }

                //parts of the current version
                if (currentVersion == null) {
                  throw new InvalidParameterException("versionName is null");
                }
                else {
                  StringTokenizer st = new StringTokenizer(currentVersion, ".");
                  int ver20 = 0;
                  int ver21 = 0;
                  int ver22 = 0;
                  try {
                    ver20 = Integer.valueOf(st.nextToken());
                  } catch (Exception ignored) {
                  }
                  try {
                    ver21 = Integer.valueOf(st.nextToken());
                  } catch (Exception ignored) {
                  }
                  try {
                    ver22 = Integer.valueOf(st.nextToken());
                  } catch (Exception ignored) {
                  }
                  // Compares on the first differing part; a negative result means the saved
                  // version is older than the forced one.
                  int comparison0 = 0;
                  if (ver00 != ver10)
                  {
                    comparison0 = ver00 - ver10;
                  } else if (ver01 != ver11)
                  {
                    comparison0 = ver01 - ver11;
                  } else
                  {
                    comparison0 = ver02 - ver12;
                  }
                  isNewVersion = comparison0 < 0;
                  if (isNewVersion) {
                    int comparison1 = 0;
                    if (ver10 != ver20)
                    {
                      comparison1 = ver10 - ver20;
                    } else if (ver11 != ver21)
                    {
                      comparison1 = ver11 - ver21;
                    } else
                    {
                      comparison1 = ver12 - ver22;
                    }
                    isNewVersion = comparison1 <= 0; //the current version has reached the forced one
                  }
                }
              }
            }

            if (isNewVersion) {
                newVersion = forceVersion;
            }

            // Nothing is written unless both comparisons passed.
            if (newVersion == null) {
                return;
            }

            setAppVersion(newVersion);
        }
        catch (Throwable t) {}
    }

    /**
     * True only when the 'rateDialogEnabled' tag is on, the network is available and the store app
     * is both installed and supported; each failing check is logged, and any exception yields
     * false.
     */
    public static boolean isRateDialogAvailable()
    {
        boolean result = false;
        try
        {
            if (!TagManager.getBoolean("rateDialogEnabled", false))
            {
                DebugLog.logLine(Log.DEBUG, "RateDialog", "disabled");
            }
            else if (!NetworkUtils.isNetworkAvailable())
            {
                DebugLog.logLine(Log.DEBUG, "RateDialog", "no network");
            }
            else
            {
                MarketUtils.StoreMarket market = MarketUtils.getMarket();

                if (!market.isInstalled())
                {
                    DebugLog.logLine(Log.DEBUG, "RateDialog", "store not installed");
                }
                else if (!market.isSupported())
                {
                    DebugLog.logLine(Log.DEBUG, "RateDialog", "no market rate");
                }
                else
                {
                    result = true;
                }
            }
        }
        catch (Throwable ignored)
        {
        }
        return result;
    }

    /**
     * Returns false at once if RateDialog5.shown is set, and false on any exception, so an error
     * never leads to a show.
     */
    public static boolean shouldShowRateDialog()
    {
        boolean result = false;
        try
        {
            if (RateDialog5.shown)
            {
                return false;
            }
            // Opened on every call so that wasDisplayedOnce below has preferences to read.
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
            if (!isRateDialogAvailable())
            {
                return false;
            }
            // Runs before the counters are read, since it may rewrite the saved version and, on
            // first run, set the last-shown time.
            checkAppVersion();
            // Counted-action mode: a forced feedback request shows the dialog at once; otherwise
            // the action threshold must be reached and no feedback may have been sent, and then
            // the time and show limits below still apply.
            if (isCountedActionsEnabled())
            {
                DebugLog.logLine(3, "RateDialog", CountedAction.dumpCounters());

                if (FeedbackManager.shouldForceRateDialog())
                {
                    return true;
                }
                if (!CountedAction.isThresholdReached())
                {
                    return false;
                }

                if (FeedbackManager.prefs.getLong("feedback_last_sent", 0L) > 0L)
                {
                    return false;
                }
                if (!CountedAction.isThresholdReached())
                {
                    return false;
                }
            }
            // rateApp stores false here, so after a visit to the store the dialog stays off until
            // resetStats(true) copies the tag value back.
            if (!prefs.getBoolean("rate_dialog_enabled", true))
            {
                DebugLog.logLine(3, "RateDialog", "already rated");
                return false;
            }
            int numLaunches = prefs.getInt("num_launches", 0);
            long lastShownTime = prefs.getLong("last_shown_time", 0L);
            int showsCounter = prefs.getInt("shows_counter", 0);

            // A non-numeric launch minimum leaves minNumLaunches null, which skips the show
            // entirely.
            String minNumLaunchesStr =
                    TagManager.getStringOrDefault("rateDialogMinNumLaunches", "5");
            Integer minNumLaunches = null;
            try
            {
                minNumLaunches = Integer.valueOf(minNumLaunchesStr);
            }
            catch (NumberFormatException e)
            {
            }
            // The wait counts from the last show (default 7 days) once the dialog has been
            // displayed, otherwise the first-launch wait applies (default 3 days); both are
            // measured against the stored last_shown_time, which the first run sets.
            Integer minNumDays = wasDisplayedOnce() ?
                    TagManager.getInt("rateDialogMinNumDaysPastLastShow", 7) :
                    TagManager.getInt("rateDialogMinNumDaysPastFirstLaunch", 3);

            // With the default of 0 and a show counter starting at 0, showsCounter < maxNumShows
            // is false, so the tag must raise this limit for the dialog to appear.
            Integer maxNumShows = TagManager.getInt("rateDialogMaxShowCounter", 0);

            if (minNumDays != null && minNumLaunches != null && maxNumShows != null)
            {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - lastShownTime;
                if (isCountedActionsEnabled()) {
                    DebugLog.logLine(3, "RateDialog", String.format("time in days: %.1f of %d Shows: %d of %d", (float) diffTime / (24 * 60 * 60 * 1000), minNumDays, showsCounter, maxNumShows));
                    // Example: 7 days is 7 * 86,400,000 = 604,800,000 ms; this path ignores the
                    // launch count.
                    long minDaysDiff = minNumDays * 24L * 60 * 60 * 1000;
                    boolean showDialog = (diffTime >= minDaysDiff && showsCounter < maxNumShows);
                    return showDialog;
                }

                DebugLog.logLine(3, "RateDialog", String.format("time in days: %.1f of %d Launches: %d of %d, Shows: %d of %d", (float)diffTime / (24*60*60*1000), minNumDays, numLaunches, minNumLaunches, showsCounter, maxNumShows));
                // Outside counted-action mode, the elapsed time, the launch count and the show
                // limit must all pass.
                if (diffTime >= minNumDays * 24L * 60 * 60 * 1000 &&
                    numLaunches >= minNumLaunches &&
                    showsCounter < maxNumShows)
                {
                  result = true;
                }
            }
        }
        catch (Throwable t)
        {
        }
        return result;
    }

    public static void showRateDialog(@NonNull  Activity activity, @NonNull CountedAction action)
    {
        // Shows only in counted-action mode and only when shouldShowRateDialog agrees; the dialog
        // cannot be closed by touching outside it, and any failure while building or showing it is
        // dropped.
        if (isCountedActionsEnabled() && shouldShowRateDialog())
        {
            try
            {
                Dialog dialog = new RateDialog5(activity, action);
                dialog.setCanceledOnTouchOutside(false);
                DialogUtils.showDialog(dialog);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * A null activity returns before any change. The store listing opens in a new task only when
     * the market gives an intent, yet the dialog is disabled and the counters reset either way.
     */
    public static void rateApp(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        MarketUtils.StoreMarket market = MarketUtils.getMarket();
        Intent marketIntent = market.createOpenIntent();
        if (marketIntent != null)
        {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityHelper.startActivitySafe(activity, marketIntent);
        }
        if (prefs == null)
        {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try
        {
            PrefsStore.putBoolean(prefs, "rate_dialog_enabled", false);
        }
        catch (Throwable ignored)
        {
        }
        // Passing false keeps the disabled flag just stored, because the key now exists.
        resetStats(false);
    }

    public static void setAppVersion(String versionName)
    {
        DebugLog.logLine(Log.DEBUG, "RateDialog", (new StringBuilder())
                .append("setNewAppVersion ")
                .append(versionName)
                .toString());
        if (prefs == null)
        {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try
        {
            PrefsStore.putString(prefs, "app_version", versionName);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Zeroes the launch count, restarts the wait from now, and zeroes each counted action's
     * counter under its toString key; rate_dialog_enabled is rewritten from the
     * 'rateDialogEnabled' tag when asked or when the key is absent.
     */
    public static void resetStats(boolean setRateDialogEnabled)
    {
        DebugLog.logLine(Log.DEBUG, "RateDialog", "resetStats");
        if (prefs == null)
        {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try
        {
            PrefsStore.putInt(prefs, "num_launches", 0);
            PrefsStore.putLong(prefs, "last_shown_time", System.currentTimeMillis());
            if (setRateDialogEnabled || !prefs.contains("rate_dialog_enabled"))
            {
                PrefsStore.putBoolean(prefs, "rate_dialog_enabled", TagManager.getBoolean("rateDialogEnabled", false));
            }
        }
        catch (Throwable ignored)
        {
        }
        // reset the counters of all counted actions
        SharedPreferences.Editor preferences = CountedAction.prefs.edit();
        // The counted-action counters are reset even if the preference writes above failed, since
        // they sit outside that try block.
        for (CountedAction it : (Iterable<CountedAction>) CountedAction.values) {
            preferences.putInt(it.toString(), 0);
        }
        preferences.apply();
    }

    public static void markLastShown() {
        if (prefs == null) {
            prefs = PrefsStore.getPrefs("rate_dialog_prefs");
        }
        try {
            PrefsStore.putLong(prefs, "last_shown_time", System.currentTimeMillis());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Needs prefs already opened; a call before any other method has set it throws
     * NullPointerException.
     */
    public static boolean wasDisplayedOnce() {
        return prefs.getBoolean("rate_displayed_once", false);
    }

    /**
     * Tag switch between counted-action mode and the launch-count mode, off by default.
     */
    public static boolean isCountedActionsEnabled() {
        return TagManager.getBoolean("useRateWithCountedActions", false);
    }

    public interface Callback2
    {
        void onResult();
    }
}
