package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import localserver.LocalServer;
import localserver.clouds.CloudServer;

/**
 * Starts the replacement of the maker's servers and of the third-party clouds on free loopback ports,
 * once per class loader, and points the app's settings at them.
 */
public final class TestServers {
    private static LocalServer maker;
    private static CloudServer clouds;

    private TestServers() {
    }

    public static synchronized LocalServer maker() {
        start();
        return maker;
    }

    public static synchronized CloudServer clouds() {
        start();
        return clouds;
    }

    private static void start() {
        if (maker != null) {
            return;
        }
        try {
            File data = Files.createTempDirectory("server-data").toFile();
            maker = LocalServer.start(0, data);
            clouds = CloudServer.start(0, data, maker);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String c = "http://localhost:" + clouds.getPort();
        System.setProperty("fenlerel.server", "http://localhost:" + maker.getPort());
        System.setProperty("box.server.url", c + "/box");
        System.setProperty("onedrive.server.url", c + "/onedrive");
        System.setProperty("graph.server.url", c + "/graph/v1.0");
        System.setProperty("ms.login.url", c + "/microsoft");
        System.setProperty("gdrive.server.url", c + "/");
        System.setProperty("google.oauth.auth.url", c + "/google/o/oauth2/auth");
        System.setProperty("google.oauth.token.url", c + "/google/token");
        System.setProperty("dropbox.server.url", c + "/dropbox");
        System.setProperty("apple.auth.url", c + "/apple/auth/authorize");
        System.setProperty("remoteconfig.server.url", "http://localhost:" + maker.getPort() + "/remoteconfig");
        System.setProperty("fenlerel.flag.cfg-path", "http://localhost:" + maker.getPort() + "/containers/");
        // the maker's web site (AppConfig.getWebServer(): activation reports, account pages)
        System.setProperty("fenlerel.flag.webserver", "http://localhost:" + maker.getPort());
    }
}
