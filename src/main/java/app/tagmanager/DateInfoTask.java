/*
 * Writes locale, date, country, trial and install-age tags into a tag sink, which the code casts
 * to ConfigEditor, and then calls Analytics.sendAbTestGroup. TagManager.pushUserTags builds this
 * task with the login user name as country and the EULA agree time as first start time. It then
 * hands the task to the editor's execute method.
 */
package app.tagmanager;

import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.cfgmanager.ConfigLoader.ConfigEditor;
import com.fenlerel.registration2.LicenseManager;

import analytics2.Analytics;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateInfoTask implements Runnable {
    public final TagSink sink;
    public final String country;
    public final long firstStartTime;

    public DateInfoTask(TagSink sink, String country, long firstStartTime) {
        this.sink = sink;
        this.country = country;
        this.firstStartTime = firstStartTime;
    }

    @Override
    public final void run() {
        final TagSink sink = this.sink;
        final String country = this.country;
        final long firstStartTime = this.firstStartTime;
        // Only the shared ConfigLoader.tagSink sink receives the language tag.
        if (sink == ConfigLoader.tagSink) {
            String language = DialogUtils.getLocale().getLanguage();
            ((ConfigEditor) sink).put("language", language);
        }

        // Both calendars use Locale.ENGLISH, and the weekday name is upper-cased with
        // Locale.ENGLISH, so the stored values do not follow the device language; a day formatted
        // as Monday is stored as MONDAY.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String deviceDate = DateFormatUtils.isoDateFormat.get().format(calendar.getTime());
        ConfigEditor editor = (ConfigEditor) sink;
        editor.put("deviceDate", deviceDate);

        Calendar dayOfTheWeek = Calendar.getInstance(Locale.ENGLISH);
        editor.put("deviceDayOfTheWeek", DateFormatUtils.dayNameFormat.get().format(dayOfTheWeek.getTime()).toUpperCase(Locale.ENGLISH));

        // A null country skips the country tag entirely rather than writing null.
        if (country != null) {
            editor.put("country", country);
        }
        if (LicenseManager.getInstance().isTrial2()) {
            editor.put("trialDaysLeft", LicenseManager.getInstance().getTrialDaysRemaining());
        }
        long now = System.currentTimeMillis();
        long install = AppUtils.getFirstInstallTime();
        long lastUpdate = AppUtils.getLastUpdateTime();
        // Integer division by the 86400000 milliseconds in a day truncates, so an install 47 hours
        // ago gives 1. When no agree time was saved, the -1 default makes daysSinceFirstStart
        // count from the epoch.
        int daysSinceInstall = (int) ((now - install) / 86400000);
        int daysSinceStart = (int) ((now - firstStartTime) / 86400000);
        int daysSinceUpdate = (int) ((now - lastUpdate) / 86400000);
        editor.put("daysSinceFirstInstall", daysSinceInstall);
        editor.put("daysSinceFirstStart", daysSinceStart);
        editor.put("daysSinceLastUpdate", daysSinceUpdate);
        ThreadLocal dateTimeFormat = DateFormatUtils.dateTimeFormat;
        // Each time is boxed to Long because SimpleDateFormat.format(Object) takes a Number as
        // epoch milliseconds. The format objects come from per-thread holders, so each thread uses
        // its own instance.
        editor.put("firstInstallDateTime", ((SimpleDateFormat) dateTimeFormat.get()).format(Long.valueOf(install)));
        editor.put("firstStartDateTime", ((SimpleDateFormat) dateTimeFormat.get()).format(Long.valueOf(firstStartTime)));
        editor.put("lastUpdateDateTime", ((SimpleDateFormat) dateTimeFormat.get()).format(Long.valueOf(lastUpdate)));

        Analytics.sendAbTestGroup();
    }
}
