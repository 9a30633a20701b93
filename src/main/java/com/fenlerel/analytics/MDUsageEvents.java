/*
 * Sends usage analytics for screens and tabs. trackNavigation maps a directory or tab URI to a
 * constant and hands it to openEvent, which ignores a repeat of the current event. startEvent,
 * which does nothing unless a user is logged in, first reports the time spent on the previous
 * event. It then records the new current event and its start time in the static fields and sends
 * the opened event with an auto_opened flag. Those two static fields are the only tracking state
 * and are shared by every caller without locking.
 */
package com.fenlerel.analytics;

import android.net.Uri;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.files.TabUris;

import filesource.FileEntry;

public enum MDUsageEvents {
    MyFiles("my_files_tab_opened", "my_files_tab_time_spent"),
    Recent("recent_tab_opened", "recent_tab_time_spent"),
    /**
     * A null time-spent id means reportTimeSpent sends nothing when this screen is left.
     */
    Shared("shared_tab_opened", null),
    SharedWithMe("shared_with_me_tab_opened", "shared_with_me_tab_time_spent"),
    SharedByMe("shared_by_me_tab_opened", "shared_by_me_tab_time_spent"),
    Collections("collections_tab_opened", "collections_tab_time_spent"),
    Pictures("pictures_collection_opened", "pictures_collection_time_spent"),
    Music("music_collection_opened", "music_collection_time_spent"),
    Documents("documents_collection_opened", "documents_collection_time_spent"),
    Videos("videos_collection_opened", "videos_collection_time_spent"),
    Search("search_screen_opened", "search_screen_time_spent"),
    Offline("offline_files_screen_opened", "offline_files_screen_time_spent"),
    Bin("bin_screen_opened", "bin_screen_time_spent");

    public static final UsageTracker Companion = new UsageTracker();
    /**
     * Never reset to null here, so reopening the last event is ignored even after its time was
     * reported.
     */
    public static MDUsageEvents currentEvent;
    /**
     * -1 means no timer is running; reportTimeSpent sets it back to -1 after each report.
     */
    public static long currentEventStartMillis = -1;
    private final String eventOpenedId;
    private final String eventTimeSpentId;

    MDUsageEvents(String eventOpenedId, String eventTimeSpentId) {
        this.eventOpenedId = eventOpenedId;
        this.eventTimeSpentId = eventTimeSpentId;
    }

    public String getEventOpenedId() {
        return eventOpenedId;
    }

    public String getEventTimeSpentId() {
        return eventTimeSpentId;
    }

    /**
     * Fixed directories are checked first and always report auto_opened as false; otherwise the
     * tab URI decides, and an unmatched URI sends nothing.
     */
    public static final void trackNavigation(Uri directory, Uri screenUri, boolean isRestored, Boolean autoOpened) {
        UsageTracker companion = Companion;
        if (FileEntry.mdbinUri.equals(directory)) {
            companion.openEvent(Bin, false);
            return;
        }
        if (FileEntry.offlineUri.equals(directory)) {
            companion.openEvent(Offline, false);
            return;
        }
        if (FileEntry.mdDeepSearchUri.equals(directory)) {
            companion.openEvent(Search, false);
            return;
        }
        if (LibraryType.audio.uri.equals(directory)) {
            companion.openEvent(Music, false);
            return;
        }
        if (LibraryType.video.uri.equals(directory)) {
            companion.openEvent(Videos, false);
            return;
        }
        if (LibraryType.image.uri.equals(directory)) {
            companion.openEvent(Pictures, false);
            return;
        }
        if (LibraryType.document.uri.equals(directory)) {
            companion.openEvent(Documents, false);
            return;
        }
        // An explicit autoOpened wins; otherwise the result is true, except on a restore, where it
        // is true only if nothing was tracked yet. Example: isRestored true, currentEvent Recent,
        // autoOpened null gives false.
        boolean autoOpened2 = currentEvent == null;
        boolean autoOpened1 = isRestored ? autoOpened2 : true;
        boolean result;
        if (autoOpened != null)
            result = autoOpened.booleanValue();
        else
            result = autoOpened1;
        if (TabUris.driveTabUri.equals(screenUri))
            companion.openEvent(MyFiles, result);
        else if (TabUris.recentTabUri.equals(screenUri))
            companion.openEvent(Recent, result);
        else if (TabUris.collectionsTabUri.equals(screenUri))
            companion.openEvent(Collections, result);
        else if (TabUris.sharedTabUri.equals(screenUri) && !isRestored)
            companion.openEvent(Shared, result);
    }

    public static final class UsageTracker {

        public final void openEvent(MDUsageEvents event, boolean autoOpened) {
            if (event == MDUsageEvents.currentEvent) {
                // nothing to track
                return;
            }
            startEvent(event, autoOpened);
        }

        /**
         * The previous event's time is reported before the current-event fields are overwritten;
         * if no user is logged in, the old event keeps running.
         */
        public final void startEvent(MDUsageEvents event, boolean autoOpened) {
            if (!BaseApplication.getLoginInstance().isLoggedIn())
                return;
            long startMillis = System.currentTimeMillis();
            reportTimeSpent();
            MDUsageEvents.currentEventStartMillis = startMillis;
            MDUsageEvents.currentEvent = event;
            AnalyticsEvent analyticsEvent = Analytics.createEvent(event.getEventOpenedId());
            analyticsEvent.putParam("auto_opened", autoOpened);
            analyticsEvent.sendMsEvent();
        }

        public final void reportTimeSpent() {
            // Nothing is sent without a current event, a running timer or a time-spent id, so a
            // second call cannot report twice.
            if (MDUsageEvents.currentEvent == null || MDUsageEvents.currentEventStartMillis == -1 ||
                    MDUsageEvents.currentEvent.getEventTimeSpentId() == null)
                return;

            AnalyticsEvent analyticsEvent = Analytics.createEvent(MDUsageEvents.currentEvent.getEventTimeSpentId());
            long timeSpent = -1;
            if (MDUsageEvents.currentEventStartMillis != -1)
                timeSpent = System.currentTimeMillis() - MDUsageEvents.currentEventStartMillis;

            // Elapsed wall-clock milliseconds since startEvent recorded the start.
            analyticsEvent.putParam("time_spent", timeSpent);
            analyticsEvent.sendMsEvent();
            MDUsageEvents.currentEventStartMillis = -1;
        }
    }

}
