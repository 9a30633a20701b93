package app.connect.login;

import android.content.Context;

import connectcore.ServerConfig;

/**
 * Named flags of the app. A flag's value is the system property "fenlerel.flag." + name; a flag
 * that isn't given has the caller's default.
 */
public class FeatureFlags {

    public static final String PROPERTY_PREFIX = "fenlerel.flag.";

    /**
     * The "debug" flag, read once.
     */
    public static final boolean debugMode = isSet("debug");

    /**
     * Whether any flag is given at all; null until init.
     */
    public static Boolean enabled;

    public static final boolean debugBuild = isSet("debug-build");
    public static final boolean testMode = isSet("test-mode");
    public static final boolean allowScreenCapture = isSet("allow-screen-capture");

    public static void init() {
        boolean any = false;
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX)) {
                any = true;
                break;
            }
        }
        enabled = any;
    }

    public static String getValue(String name, String defaultValue) {
        return getString(name, defaultValue);
    }

    public static boolean getBoolean(String name) {
        return isSet(name);
    }

    public static boolean isFlagEnabled(String name) {
        return isSet(name);
    }

    /**
     * The flags that are given (name to value), in no set order.
     */
    public static java.util.Map<String, String> getOverrides() {
        java.util.Map<String, String> result = new java.util.HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX))
                result.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
        }
        return result;
    }

    public static String getString(String name, String defaultValue) {
        String value = System.getProperty(PROPERTY_PREFIX + name);
        return value != null ? value : defaultValue;
    }

    /**
     * True when the flag's value is "true" (any letter case).
     */
    public static boolean isSet(String name) {
        return Boolean.parseBoolean(getString(name, "false"));
    }

    public static boolean isEnabled(String name) {
        return isSet(name);
    }

    /**
     * Base address of the maker's servers (see ServerConfig).
     */
    public static String getServerUrl() {
        return ServerConfig.getServerBase();
    }

    /**
     * Base that the server's relative download and upload URLs are resolved against.
     */
    public static String getApiBaseUrl() {
        return ServerConfig.getServerBase();
    }

    /**
     * The Firebase application id of the app's resources (google_app_id), or null.
     */
    public static String getFirebaseApplicationId(Context context) {
        return getResourceString(context, "google_app_id");
    }

    /**
     * The Firebase api key of the app's resources (google_api_key), or null.
     */
    public static String getFirebaseApiKey(Context context) {
        return getResourceString(context, "google_api_key");
    }

    /**
     * The Firebase messaging sender id of the app's resources (gcm_defaultSenderId), or null.
     */
    public static String getFirebaseSenderId() {
        return getResourceString(com.fenlerel.android.BaseApplication.get(), "gcm_defaultSenderId");
    }

    public static String getFirebaseProjectId() {
        return getString("firebase.project_id", null);
    }

    private static String getResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
