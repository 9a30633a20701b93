package testsupport;

import static org.junit.Assert.assertTrue;

import com.fenlerel.cfgmanager.ConfigLoader;

import app.tagmanager.TagManager;

/**
 * Remote config values (the tag manager's container) as the maker's server hands them out: set on
 * the replacement server, then loaded by the app (ConfigLoader) before the call returns.
 */
public final class RemoteConfig {
    private RemoteConfig() {
    }

    public static void set(String key, String value) throws Exception {
        if (value.equals(TagManager.getStringOrDefault(key, ""))) {
            return;
        }
        TestServers.maker().setConfigValue(key, value);
        ConfigLoader.forceUpdate();
        long end = System.currentTimeMillis() + 10000;
        while (!value.equals(TagManager.getStringOrDefault(key, ""))) {
            assertTrue("config not loaded: " + key, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
