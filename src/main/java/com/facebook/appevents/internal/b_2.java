/*
 * A Runnable with two jobs, chosen by which constructor set the mode field b. Mode 0 holds an
 * activity Context and passes the timestamp and name to ActivityLifecycleTracker.b. Mode 1 holds a
 * TagSink and writes parameters into it: the current date and weekday, the country if known, trial
 * days left, and the age in days and formatted times of first install, first start and last
 * update. After all parameters are written, it calls AnalyticsHelper.setAbTestGroup.
 */
package com.facebook.appevents.internal;

import android.content.Context;

import com.fenlerel.android.ui.TimeSettings;
import com.fenlerel.cfgmanager.ConfigManager;
import com.fenlerel.registration2.LicenseManager;

import analytics.AnalyticsHelper;

import app.tagmanager.TagManager;
import app.tagmanager.TagSink;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

import common.DeviceUtils;
import common.LocaleHelper;

public final class b_2 implements Runnable {
	public final int b;
	public final long d;
	public final String e;
	/**
	 * Holds a Context in mode 0 and a TagSink in mode 1; run() casts it by mode, so a mismatched
	 * constructor would fail with a ClassCastException.
	 */
	public final Object g;

	public b_2(long timestamp, String activityName, Context context) {
		b = 0;
		this.d = timestamp;
		this.e = activityName;
		this.g = context;
	}

	public b_2(TagSink tagSink, String country, long firstStartTime) {
		b = 1;
		this.g = tagSink;
		this.e = country;
		this.d = firstStartTime;
	}

	/**
	 * Mode 0 forwards to the lifecycle tracker; any other mode writes device,
	 * license and install/update date parameters into the sink.
	 */
	@Override
	public final void run() {
		switch (b) {
			case 0:
				{
					ActivityLifecycleTracker.b(d, e, (Context) g);
					break;
				}
			case 1:
			default:
				{
					final TagSink listener = (TagSink) g;
					String deviceCountry = e;
					String firstInstallDateTime;
					String firstStartDateTime;
					String lastUpdateDateTime;

					long startTime = d;
					boolean initialized = TagManager.initialized;
					ThreadLocal<SimpleDateFormat> dateTimeFormat;
					ThreadLocal<SimpleDateFormat> dayNameFormat;
					// This is an identity check, so "language" is only written when this exact
					// sink instance is the shared ConfigManager listener.
					if (ConfigManager.valueListener == listener) {
						Executor executor = DeviceUtils.executor;
						Locale locale = LocaleHelper.getLocale();
						String language = locale.getLanguage();
						listener.put("language", language);
					}
					// Upper-casing with Locale.ENGLISH keeps the weekday's case rules fixed,
					// whatever the device locale.
					Locale locale = Locale.ENGLISH;
					Calendar cal = Calendar.getInstance(locale);
					dateTimeFormat = TimeSettings.dateFormat;
					// Each thread gets its own formatter from the ThreadLocal, since
					// SimpleDateFormat is not thread-safe.
					SimpleDateFormat sdf = dateTimeFormat.get();
					Date time = cal.getTime();
					String deviceDateTime = sdf.format(time);
					listener.put("deviceDate", deviceDateTime);
					cal = Calendar.getInstance(locale);
					dayNameFormat = TimeSettings.dayNameFormat;
					sdf = dayNameFormat.get();
					time = cal.getTime();
					String dayOfTheWeek = sdf.format(time);
					dayOfTheWeek = dayOfTheWeek.toUpperCase(locale);
					listener.put("deviceDayOfTheWeek", dayOfTheWeek);
					// A null country is skipped rather than written.
					if (deviceCountry != null) {
						listener.put("country", deviceCountry);
					}
					boolean inTrial2 = LicenseManager.getInstance().isTrial2();
					if (inTrial2) {
						LicenseManager license = LicenseManager.getInstance();
						listener.put("trialDaysLeft", license.getTrialDaysLeft());
					}
					long from1970 = System.currentTimeMillis();
					long firstInstallTime = DeviceUtils.getFirstInstallTime();
					long lastUpdateTime = DeviceUtils.getLastUpdateTime();
					long timeSinceFirstInstall = from1970 - firstInstallTime;
					long timeSinceFirstStart = from1970 - startTime;
					long timeSinceLastUpdate = from1970 - lastUpdateTime;
					// 24*60*60*1000 ms; integer division truncates, so 129,600,000 ms (1.5 days)
					// gives 1 day.
					long dayMillis = 86400000;
					timeSinceFirstInstall /= dayMillis;
					int daysSinceFirstInstall2 = (int) timeSinceFirstInstall;
					timeSinceFirstStart /= dayMillis;
					int daysSinceFirstStart2 = (int) timeSinceFirstStart;
					timeSinceLastUpdate /= dayMillis;
					int daysSinceLastUpdate2 = (int) timeSinceLastUpdate;
					listener.put("daysSinceFirstInstall", daysSinceFirstInstall2);
					listener.put("daysSinceFirstStart", daysSinceFirstStart2);
					listener.put("daysSinceLastUpdate", daysSinceLastUpdate2);
					ThreadLocal<SimpleDateFormat> threadLocal3 = TimeSettings.dateTimeFormat;
					SimpleDateFormat sdf2 = threadLocal3.get();
					// SimpleDateFormat.format(Object) reads a Number as epoch milliseconds, so the
					// times are boxed to Long.
					Long firstInstallLong = Long.valueOf(firstInstallTime);
					firstInstallDateTime = sdf2.format(firstInstallLong);
					listener.put("firstInstallDateTime", firstInstallDateTime);
					sdf2 = threadLocal3.get();
					Long startLong = Long.valueOf(startTime);
					firstStartDateTime = sdf2.format(startLong);
					listener.put("firstStartDateTime", firstStartDateTime);
					sdf2 = threadLocal3.get();
					Long lastUpdateLong = Long.valueOf(lastUpdateTime);
					lastUpdateDateTime = sdf2.format(lastUpdateLong);
					listener.put("lastUpdateDateTime", lastUpdateDateTime);
					AnalyticsHelper.setAbTestGroup();
				}
		}
	}
}
