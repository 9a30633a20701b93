package com.fenlerel.debug;

import app.connect.login.FeatureFlags;

/**
 * This enum holds the debug flags used in the application.<br>
 * A flag is on when the feature flag with the name of its enum constant
 * is enabled. To access the value of a flag we read the on field like this:<br>
 * {@link DebugFlags} <name of flag>.on
 */
public enum DebugFlags {

    /* Debug property to have pops to show for non implemented payments */
    DEBUG_PAYMENTS_SUPPORTED,
    /* Debug property to display a message for unhandle exceptions in broadcast
     * receivers. */
    BROADCAST_RECEIVER_ERRORS,
    /* Debug property for displaying the ads LOG. */
    PRINT_AD_LOGS,
    /* Debug property for the printing the Go Premium promotion LOG */
    GO_PREMIUM_PROMOTION_LOGS,
    /* Debug property for the printing the dormant users notification LOG */
    DORMANT_USER_NOTIFICATION_LOGS,
    /* Debug property for uriops logs */
    URI_OPS_LOGS,
    /* Debug property for trace utils logs */
    TRACE_UTILS_LOGS,
    /* Debug property for activity lifecycle logs */
    ACTIVITY_LIFECYCLE_LOGS,
    /* Debug property for android N active window logs */
    ANDROID_N_ACTIVE_WINDOW_LOGS,
    /* Debug property for editor lounch logs */
    EDITOR_LAUNCHER_DEBUG,
    /* Debug property for the serial number 2 logs */
    SERIAL_NUMBER_2_LOGS,
    /* Debug property for the connect logs */
    FENLEREL_CONNECT_LOGS,
    /* Debug property for the fonts logs */
    FONTS_LOGS,
    /*
     * Debug property for track eula logs
     */
    TRACK_EULA_LOGS,
    /**
     * Debug property for enumerate files service log
     */
    ENUMERATE_FILES_SERVICE_LOGS,
    /* Debug property for displaying engagement notification and last user activity logs. */
    ENGAGEMENT_NOTIFICATION_LOGS,
    /* Debug property for the custom notification (custom messages of the server) logs. */
    CUSTOM_NOTIFICATION_LOGS,
    /** Debug property for the checkForUpdates logs */
    CHECK_FOR_UPDATES_LOGS,
    /** Debug property for the AnonUtils logs */
    ANON_UTILS_LOGS,
    /** Debug property for the PrivoViaManager logs */
    PRIVOVIA_MANAGER_LOGS,
    /** Debug property for the EulaActivity logs */
    EULA_ACTIVITY_LOGS,
    /** Debug property for the fanalytics logs that starts with 'Printing'. */
    FANALYTICS_PRINT_LOGS,
    /** Debug property for the fanalytics logs for Flurry. */
    FLURRY_LOGS,
    /** Debug property for the connect UI logs */
    CONNECT_UI_LOGS,
    /** Debug property for the mscloud logs */
    MSCLOUD_LOGS,
    /** Debug property for the file commander strict mode */
    FC_STRICT_MODE,
    /** Debug property for the fanalytics logs for Firebase. */
    FIREBASE_ANALYTICS_PRINT_LOGS,
    /** Debug property for the lib2 logs */
    LIB2_LOGS,
    /** Debug property for the lib2 logs related to skydrive */
    LIB2_SKYDRIVE,
    /** Debug property for lib2 without clouds */
    LIB2_NO_CLOUDS,
    /**
     * Constants without their own comment work the same way: each is on when the feature flag of
     * the same name is enabled.
     */
    SPELLCHECK_LOGS,
    MARKED_RANGES_LOGS,
    THUMBS_MGR_LOGS,
    /** connect chat tests */
    FORCE_ENABLE_CHATS,
    CHAT_SEARCH_CONTACTS,

    /** Debug property for the banderol logs */
    BANDEROL_LOGS,
    /** Debug property for slow Paste */
    SLOW_PASTE,
    /** Debug property for new formula analyzer */
    NEW_ANALYZER,

    /** Debug property for refreshing the font caches */
    FONT_REFRESH_CACHES,

    /** Debug property for the recent files logs */
    RECENT_LOGS,

    /** Debug property for the input connection logs */
    INPUT_CONNECTION_LOGS,

    /** Debug property for JSON logger logs */
    JSON_LOGGER_LOGS,

    /** Debug property for anon device data */
    ANON_DEVICE_DATA_LOGS,

    DUMMY;

    /**
     * Evaluated once per constant when the enum is initialized, so later feature flag changes are
     * not reflected in on. Renaming a constant changes which flag it reads, because name() returns
     * the declared identifier.
     */
    final public boolean on = FeatureFlags.isEnabled(name());
}
