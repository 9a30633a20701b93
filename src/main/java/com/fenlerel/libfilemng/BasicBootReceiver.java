/*
 * On every broadcast it receives, it initializes the application from the context and queues the
 * file enumeration service. On boot completion it also starts the daily prune service, schedules
 * it through ServiceScheduler when scheduling is enabled, and obtains the UpdateChecker instance.
 * After the app package is replaced, it clears a stored custom-notification check result and
 * schedules a config update.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.android.BaseApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.libfilemng.search.EnumerateFilesService;
import app.premium.promo.CustomNotificationPrefs;
import com.fenlerel.office.util.SystemUtils;

import com.fenlerel.cfgmanager.ConfigLoader;
import scheduling.ServiceScheduler;
import app.utils2.ServiceStartTask;
import app.tagmanager.TagManager;
import app.updates.UpdateChecker;

/**
 * Custom {@link BroadcastReceiver} that starts file enumeration on every received broadcast
 * and does additional work on boot and on package replacement.
 */
public class BasicBootReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Runs before anything else, so the services, preferences and helpers below are used with
        // the application already initialized.
        BaseApplication.initFromContext(context);

        intent.getAction();
        Intent i;

        // Enumerate files
        i = new Intent(context, EnumerateFilesService.class);
        EnumerateFilesService.writeLog("enqueueWork");
        // Enumeration is queued for every action, including the boot and package-replaced actions
        // handled below.
        new ServiceStartTask(EnumerateFilesService.class, 900, i)
                .executeOnExecutor(SystemUtils.executor);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            i = new Intent(Intent.ACTION_BOOT_COMPLETED, null, context, DailyPruneService.class);
            new ServiceStartTask(DailyPruneService.class, 901, i)
                    .executeOnExecutor(SystemUtils.executor);
            if (ServiceScheduler.enabled)
                ServiceScheduler.schedule(DailyPruneService.class, Intent.ACTION_BOOT_COMPLETED, ServiceScheduler.getScheduleSpec(2, 9, "dailyprune"), 0, false);

            UpdateChecker.getInstance();
        }
        else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))
        {
            // Only a passed check is reset, both in the preferences and in TagManager; a false or
            // missing value is left as it is.
            if (CustomNotificationPrefs.prefs.getBoolean("isCustomNotificationCheckPassed", false))
            {
                SharedPrefsUtils.putBoolean2(CustomNotificationPrefs.prefs, "isCustomNotificationCheckPassed", false);
                TagManager.putValue("customNotificationCheckPassed", Boolean.FALSE);
            }

            ConfigLoader.scheduleUpdate(false);
        }
    }
}
