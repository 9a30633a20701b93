package connectcore;

import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;

/**
 * The addresses of the maker's servers, all derived from one setting: the base address of the
 * server. It is read from the system property "fenlerel.server", else from the environment
 * variable FENLEREL_SERVER, else it is the server on this machine's loopback, port 8480. Each
 * service is a path under that base: the Connect command API at "/api", events at "/events", the
 * applications server (conversion, device events) at "/applications".
 */
public final class ServerConfig {

    public static final String SERVER_PROPERTY = "fenlerel.server";
    public static final String SERVER_ENV = "FENLEREL_SERVER";
    public static final String DEFAULT_SERVER = "http://localhost:8480";

    /**
     * The application key sent as the "app" header; the property "fenlerel.appkey" overrides the
     * app's package name.
     */
    public static final String APP_KEY_PROPERTY = "fenlerel.appkey";

    private ServerConfig() {
    }

    /**
     * The base address with no trailing '/', e.g. "http://localhost:8480".
     */
    public static String getServerBase() {
        String value = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(value)) {
            value = System.getenv(SERVER_ENV);
        }
        if (TextUtils.isEmpty(value)) {
            value = DEFAULT_SERVER;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Where ApiClient posts Connect commands (the "/api" resource of the API interfaces).
     */
    public static String getServerUrl() {
        return getServerBase() + "/api";
    }

    /**
     * Base of the events service; callers append "/events".
     */
    public static String getEventsBaseUrl() {
        return getServerBase();
    }

    /**
     * Base of the applications server; callers append their servlet path.
     */
    public static String getApplicationsServerUrl() {
        return getServerBase() + "/applications";
    }

    public static String getAppKey() {
        String value = System.getProperty(APP_KEY_PROPERTY);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return BaseApplication.get().getPackageName();
    }
}
