// Stands in for the third-party clouds and sign-in services that the app reaches (Box, OneDrive,
// OneDrive for Business through Microsoft Graph, Google Drive, Dropbox; the OAuth sign-in of Box,
// Microsoft, Google and Dropbox; Google, Apple and Huawei sign-in of the maker's account): one small
// HTTP server on this machine (default port 8686, setting "fenlerel.clouds") with a path prefix
// per provider. Each account's files are a folder, <data>/clouds/<provider>/<account e-mail>/:
// files put there show in the app, and what the app does (upload, new folder, rename, delete)
// shows there. README.md, "Server replacement", lists the prefixes and the app's settings.
//
//   /box        Box API 2.0 + OAuth (protocol of the Box stand-in: stubs/java/.../content/BoxConfig.java)
//   /onedrive   OneDrive API v1.0 (protocol of the OneDrive stand-in: stubs/java/com/onedrive/sdk/core/DefaultClientConfig.java)
//   /graph      Microsoft Graph v1.0 (/me, /me/drive/...) as the Graph SDK sends it
//   /microsoft  Microsoft sign-in (/authorize, /token)
//   /drive      Google Drive v3 (/drive/v3/..., also /upload/drive/v3/... and /download/drive/v3/...: its root URL is the server's)
//   /google     Google OAuth (/o/oauth2/auth, /token)
//   /dropbox    Dropbox API v2 (/2/..., RPC and content endpoints), its web sign-in (/1/connect) and /oauth2/token
//   /apple      Sign in with Apple (/auth/authorize) and /huawei Huawei ID (/oauth2/v3/authorize), for the maker's account
//
// Start: start(port, dataDir, maker) (maker: the running localserver.LocalServer, which Google/
// Apple/Huawei sign-in of the maker's account needs; may be null), stop(); LocalServer.main starts
// one beside itself.
package localserver.clouds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localserver.LocalServer;

public final class CloudServer {

    public static final int DEFAULT_PORT = 8686;

    /** The folders of the providers' accounts, under <data>/clouds. */
    public static final String BOX = "box", ONEDRIVE = "onedrive", GRAPH = "graph", DRIVE = "drive", DROPBOX = "dropbox";

    private final File root;
    private final HttpServer http;
    final SignIns signIns;
    final UploadSessions uploads = new UploadSessions();
    private final Map<String, AccountFiles> accounts = new HashMap<>();
    private final BoxApi box = new BoxApi(this);
    private final OneDriveApi oneDrive = new OneDriveApi(this, ONEDRIVE);
    private final OneDriveApi graph = new OneDriveApi(this, GRAPH);
    private final DriveApi drive = new DriveApi(this);
    private final DropboxApi dropbox = new DropboxApi(this);

    private CloudServer(int port, File dataDir, LocalServer maker) throws IOException {
        root = new File(dataDir, "clouds");
        root.mkdirs();
        signIns = new SignIns(root, maker);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on port (0: any free port) that keeps its data in dataDir/clouds. */
    public static CloudServer start(int port, File dataDir, LocalServer maker) throws IOException {
        CloudServer s = new CloudServer(port, dataDir, maker);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The folder that holds an account's files (provider: BOX, ONEDRIVE, GRAPH, DRIVE, DROPBOX). */
    public File accountFolder(String provider, String account) {
        return files(provider, account).dir;
    }

    /**
     * For tests (no HTTP endpoint): signs an account in without the sign-in page and returns an
     * access token of the sign-in service of the provider.
     */
    public String signIn(String provider, String account) throws IOException {
        return signIns.issue(service(provider), account, account, false).get("access_token").asText();
    }

    static String service(String provider) {
        switch (provider) {
            case BOX: return SignIns.BOX;
            case ONEDRIVE: case GRAPH: return SignIns.MICROSOFT;
            case DRIVE: return SignIns.GOOGLE;
            case DROPBOX: return SignIns.DROPBOX;
            default: throw new IllegalArgumentException(provider);
        }
    }

    synchronized AccountFiles files(String provider, String account) {
        String key = provider + "/" + account.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9@._+-]", "_");
        return accounts.computeIfAbsent(key, k -> new AccountFiles(new File(root, k)));
    }

    /** The signed-in account of a call to a provider's API, or null (the provider then answers 401). */
    SignIns.Grant grant(Call c, String provider) {
        return signIns.check(c.bearer(), service(provider));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String first = path.length() > 1 ? path.substring(1).split("/", 2)[0] : "";
        String prefix = "/" + first;
        try {
            Call c = new Call(ex, prefix);
            switch (first) {
                case "box":
                    if (c.path.startsWith("/oauth2/")) {
                        signIns.box(c, c.path.substring("/oauth2".length()));
                    } else {
                        box.handle(c);
                    }
                    break;
                case "onedrive":
                    oneDrive.handle(c);
                    break;
                case "graph":
                    graph.handle(c);
                    break;
                case "microsoft":
                    signIns.microsoft(c);
                    break;
                case "drive":
                case "upload":
                case "download":
                    // Google's client takes a root URL without a path (setting gdrive.server.url =
                    // http://localhost:8686/): its calls come to /drive/v3/.., /upload/drive/v3/..
                    // and /download/drive/v3/..
                    drive.handle(new Call(ex, ""));
                    break;
                case "google":
                    signIns.google(c);
                    break;
                case "dropbox":
                    if (c.path.startsWith("/2/")) {
                        dropbox.handle(c);
                    } else {
                        signIns.dropbox(c, c.path);
                    }
                    break;
                case "apple":
                    signIns.apple(c);
                    break;
                case "huawei":
                    signIns.huawei(c);
                    break;
                default:
                    c.text(first.isEmpty() ? 200 : 404, first.isEmpty()
                            ? "local replacement of the third-party clouds (see README.md, \"Server replacement\")" : "not found");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.getResponseHeaders().set("Content-Type", "text/plain");
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer had begun already
            }
        } finally {
            ex.close();
        }
    }

    /** Standalone: java localserver.clouds.CloudServer [port [dataDir]] (without the maker's server). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "target/server-data");
        CloudServer s = start(port, data, null);
        System.out.println("[clouds] serving http://localhost:" + s.getPort() + " from " + new File(data, "clouds").getAbsolutePath());
    }
}
