// Stands in for the maker's servers (the Connect command API, the files service and its data
// transfers, chats, payments/licence queries, the applications server with the converter,
// device events, and the tag-manager container): a small server on this machine that the app
// reaches through connectcore.ServerConfig (system property "fenlerel.server", default
// http://localhost:8480). It takes the requests that the app sends (see
// /work/tools/connect-protocol.md and the API interfaces com.fenlerel.connect.common.api.*) and
// answers from what it keeps in its data folder. Start it with start(port, dataDir) / stop(), or
// standalone with main.
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenlerel.connect.common.api.AccountSubscriptions;
import com.fenlerel.connect.common.api.Applications;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.api.Events;
import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.beans.GroupEventsList;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.fc.FileConvertStatusType;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FileRevisionResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.ShareDetails;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.connect.common.util.params.Params;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LocalServer {

    public static final int DEFAULT_PORT = 8480;
    /** bytes per upload piece that the server asks for */
    static final long CHUNK = 1L << 20;

    private static final ThreadLocal<String> BASE = new ThreadLocal<>();
    private static volatile String defaultBase = "http://localhost:" + DEFAULT_PORT;

    /** rel made absolute against the address the current request came to. */
    static String absolute(String rel) {
        if (rel == null || rel.startsWith("http:") || rel.startsWith("https:")) {
            return rel;
        }
        String base = BASE.get();
        return (base != null ? base : defaultBase) + rel;
    }

    /** The headers of the request being answered (connect-protocol.md, section 2). */
    private static final class Ctx {
        String account, tkn, pushtkn;
    }

    private static final ThreadLocal<Ctx> CTX = new ThreadLocal<>();

    private final File dataDir;
    private final HttpServer http;
    final AccountStore accounts;
    final FileStore files;
    final ChatStore chats;
    private final CommandServer commands = new CommandServer();
    private final ObjectMapper json = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ops = new AtomicLong(1);

    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<Long, FileOpProgress> copies = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private final Map<String, Payments.FeaturesResult> plans = new HashMap<>();
    private final List<Events.EventBean> events = new ArrayList<>();
    /** The applications server's custom messages ("get-messages"), by tag, as the JSON objects it answers with. */
    private final Map<String, List<Map<String, Object>>> customMessages = new HashMap<>();
    /** The activation reports received (/mobile/activations.php), one map of query fields each. */
    private final List<Map<String, String>> activations = new ArrayList<>();

    /** Remote config and tag-manager values that the server holds: empty unless set. */
    public static final class Config {
        public int version;
        public Map<String, String> values = new TreeMap<>();
    }

    private Config config = new Config();

    private LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        accounts = new AccountStore(dataDir);
        files = new FileStore(dataDir, accounts);
        chats = new ChatStore(dataDir, accounts, files);
        files.sharing = chats;
        File cfg = new File(dataDir, "config.json");
        if (cfg.exists()) {
            config = json.readValue(cfg, Config.class);
        }
        serve(Auth.class, new AuthApi());
        serve(Connect.class, new ConnectApi());
        serve(Profile.class, new ProfileApi());
        serve(Files.class, new FilesApi());
        serve(Groups.class, new GroupsApi());
        serve(Payments.class, new PaymentsApi());
        serve(AccountSubscriptions.class, new SubscriptionsApi());
        serve(Storage.class, new StorageApi());
        serve(Applications.class, new ApplicationsApi());
        serve(Events.class, new EventsApi());
        serve(DeviceStorage.class, new DeviceStorageApi());
        serve(FileConvert.class, new ConvertApi());
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on port (0: any free port) that keeps its data in dataDir. */
    public static LocalServer start(int port, File dataDir) throws IOException {
        LocalServer s = new LocalServer(port, dataDir);
        s.http.start();
        defaultBase = "http://localhost:" + s.getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /**
     * Standalone: java localserver.LocalServer [port [dataDir]]. The port defaults to the one of
     * the setting fenlerel.server (FENLEREL_SERVER), else 8480; the data folder to the setting
     * fenlerel.server.data (FENLEREL_SERVER_DATA), else target/server-data.
     */
    public static void main(String[] args) throws IOException {
        String server = setting("fenlerel.server", "FENLEREL_SERVER", "http://localhost:" + DEFAULT_PORT);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(server).getPort() > 0 ? URI.create(server).getPort() : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : setting("fenlerel.server.data", "FENLEREL_SERVER_DATA", "target/server-data"));
        LocalServer s = start(port, data);
        System.out.println("[local server] serving http://localhost:" + s.getPort() + " from " + data.getAbsolutePath());
        // Beside it, the replacement of the third-party clouds and sign-in services (its port: setting
        // fenlerel.clouds / FENLEREL_CLOUDS, default http://localhost:8686).
        String clouds = setting("fenlerel.clouds", "FENLEREL_CLOUDS", "http://localhost:" + localserver.clouds.CloudServer.DEFAULT_PORT);
        int cloudPort = URI.create(clouds).getPort() > 0 ? URI.create(clouds).getPort() : localserver.clouds.CloudServer.DEFAULT_PORT;
        localserver.clouds.CloudServer cs = localserver.clouds.CloudServer.start(cloudPort, data, s);
        System.out.println("[clouds] serving http://localhost:" + cs.getPort() + " from " + new File(data, "clouds").getAbsolutePath());
    }

    private static String setting(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty()) {
            v = System.getenv(env);
        }
        return v == null || v.isEmpty() ? def : v;
    }

    // ---- calls that only tests and the start command make (no HTTP endpoint)

    /**
     * Grants an account features (e.g. {"MDP-A": "yes"}) for validMillis; the app then reads them as its licence.
     * Two keys are plan values rather than features: "storageSize" (bytes) and "storageTier".
     */
    public synchronized void grantFeatures(String identity, Map<String, String> features, long validMillis) {
        AccountStore.Account a = accounts.find(identity);
        if (a == null) {
            throw new IllegalArgumentException("no account " + identity);
        }
        a.features = new HashMap<>(features);
        a.featuresExpire = System.currentTimeMillis() + validMillis;
        accounts.save();
    }

    /** Holds what a purchasable item (in-app id) would give, for the premium screens. */
    public synchronized void definePlan(String inAppId, Payments.FeaturesResult plan) {
        plans.put(inAppId, plan);
    }

    /** Sets (or with null removes) a remote config / tag-manager value. */
    public synchronized void setConfigValue(String key, String value) throws IOException {
        if (value == null) {
            config.values.remove(key);
        } else {
            config.values.put(key, value);
        }
        config.version++;
        json.writeValue(new File(dataDir, "config.json"), config);
    }

    /** The messages (emails, SMS) that the server would have sent. */
    public List<AccountStore.Message> outbox() {
        return accounts.outbox();
    }

    /** A one-time code for an identity of another network, to pass to the connect-by-* commands. */
    public String issueExternalCode(long network, String subject, String email, String name) {
        return accounts.issueExternalCode(network, subject, email, name);
    }

    /** The folder that holds an account's drive ("My files"). */
    public File driveFolder(String identity) {
        AccountStore.Account a = accounts.find(identity);
        return a == null ? null : files.drive(a.id).area(FileStore.DRIVE);
    }

    public synchronized List<Events.EventBean> loggedEvents() {
        return new ArrayList<>(events);
    }

    /**
     * The custom messages that "get-messages" answers for a tag: objects with id, items (language to
     * {title, content, lang, payload}), payload, validFrom, validTo (as MsAppsClient.CustomMsg reads them).
     */
    public synchronized void setCustomMessages(String tag, List<Map<String, Object>> messages) {
        customMessages.put(tag, new ArrayList<>(messages));
    }

    /** The activation reports that the app sent, each as its query fields. */
    public synchronized List<Map<String, String>> activations() {
        return new ArrayList<>(activations);
    }

    // ---- dispatch

    private void serve(Class<?> api, Object handler) {
        Object proxy = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, args) -> {
            Method h;
            try {
                h = handler.getClass().getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(handler, args);
                }
                throw new ApiException(ApiErrorCode.serverError, "not served by the local server: " + api.getSimpleName() + "." + m.getName());
            }
            try {
                return h.invoke(handler, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        commands.register(proxy);
    }

    private AccountStore.Account user() {
        Ctx c = CTX.get();
        return accounts.authenticate(c.account, c.tkn);
    }

    private String me() {
        return user().id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            BASE.set(host != null ? "http://" + host : defaultBase);
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/applications/api")) {
                messages(ex);
            } else if (method.equals("POST") && (path.equals("/api") || path.endsWith("/events"))) {
                command(ex);
            } else if (path.startsWith("/data/upload/")) {
                uploadPiece(ex, path.substring("/data/upload/".length()));
            } else if (path.startsWith("/data/file/")) {
                download(ex, path.substring("/data/file/".length()));
            } else if (path.startsWith("/pic/")) {
                picture(ex, path.substring("/pic/".length()));
            } else if (path.startsWith("/share/")) {
                shareLink(ex, path.substring("/share/".length()));
            } else if (path.startsWith("/convert/")) {
                convertData(ex, path.substring("/convert/".length()));
            } else if (path.startsWith("/containers/")) {
                container(ex);
            } else if (path.equals("/applications/api")) {
                applicationsCommand(ex);
            } else if (path.equals("/mobile/activations.php")) {
                synchronized (this) {
                    activations.add(query(ex));
                }
                text(ex, 200, "OK");
            } else if (path.equals("/remoteconfig/fetch")) {
                remoteConfig(ex);
            } else if (path.equals("/validate")) {
                boolean ok;
                synchronized (this) {
                    ok = accounts.validate(query(ex).get("token"));
                }
                text(ex, ok ? 200 : 404, ok ? "Your email address is validated." : "This link is not valid.");
            } else if (path.equals("/reset-password")) {
                resetPassword(ex);
            } else if (path.equals("/")) {
                text(ex, 200, "local server of the app (see README.md, \"Server replacement\")");
            } else {
                text(ex, 404, "not found");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                text(ex, 500, String.valueOf(t));
            } catch (IOException ignored) {
            }
        } finally {
            BASE.remove();
            ex.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return m;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
        return m;
    }

    private static void text(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A command: form fields "path", "command" and one per parameter (JSON text); answered as CommandServer builds it. */
    private void command(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String[]> params = new HashMap<>();
        fields.forEach((k, v) -> params.put(k, new String[]{v}));
        Ctx c = new Ctx();
        c.account = ex.getRequestHeaders().getFirst("account");
        c.tkn = ex.getRequestHeaders().getFirst("tkn");
        c.pushtkn = ex.getRequestHeaders().getFirst("pushtkn");
        CTX.set(c);
        String answer;
        try {
            synchronized (this) {
                answer = commands.execute(Params.fromRequest(params), new HashMap<>());
                files.flush();
            }
        } finally {
            CTX.remove();
        }
        if (Boolean.getBoolean("fenlerel.server.log")) {
            String a = answer.replaceAll("\\s+", " ");
            System.out.println("[local server] " + c.account + " " + String.valueOf(fields).replaceAll("\\s+", " ") + " -> "
                    + (a.length() > 600 ? a.substring(0, 600) + "..." : a));
        }
        send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The applications server's servlet (MsAppsClient): form fields "command" and its parameters. */
    private void applicationsCommand(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if ("get-messages".equals(fields.get("command"))) {
            List<Map<String, Object>> list;
            synchronized (this) {
                list = new ArrayList<>(customMessages.getOrDefault(fields.get("tag"), List.of()));
            }
            send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(list));
        } else {
            text(ex, 404, "unknown command " + fields.get("command"));
        }
    }

    /**
     * The applications server's messages (MsAppsClient: form fields "command" and "tag", a bare JSON
     * answer): the custom messages of a tag are the JSON array in the data folder's
     * messages/&lt;tag&gt;.json, as the maker puts them there; none without that file.
     */
    private void messages(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String tag = fields.getOrDefault("tag", "").replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(new File(dataDir, "messages"), tag + ".json");
        JsonNode all;
        synchronized (this) {
            // the messages a test set for the tag (setCustomMessages), else the data folder's file
            List<Map<String, Object>> set = customMessages.get(fields.get("tag"));
            all = set != null ? json.valueToTree(set) : f.isFile() ? json.readTree(f) : json.createArrayNode();
        }
        String command = fields.get("command");
        if ("get-messages".equals(command)) {
            send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(all));
        } else if ("get-message-with-payload".equals(command) && all.size() > 0) {
            send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(all.get(random.nextInt(all.size()))));
        } else {
            text(ex, 404, "no message");
        }
    }

    private String newToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- file data

    /** An upload that stream-create opened: its pieces go to part until stream-commit. */
    private static final class Upload {
        String token, requester, owner, key, rev, name, dirKey, contentType, description;
        boolean thumb, version;
        Files.DeduplicateStrategy strategy;
        Date forceModified;
        Map<String, String> metadata;
        File part;
        long received, total = -1;
    }

    private static final class Download {
        String owner, key, rev, name, contentType;
        boolean thumb;
        long expires;
    }

    private void uploadPiece(HttpExchange ex, String token) throws IOException {
        Upload u;
        synchronized (this) {
            u = uploads.get(token);
        }
        if (u == null || !(ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST"))) {
            text(ex, 404, "no such upload");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        synchronized (u) {
            long first = 0, total = -2;
            if (range != null) {
                String r = range.trim().replaceFirst("^bytes\\s+", "");
                String span = r.substring(0, r.indexOf('/'));
                String t = r.substring(r.indexOf('/') + 1);
                total = t.equals("*") ? -1 : Long.parseLong(t);
                if (!span.equals("*")) {
                    first = Long.parseLong(span.substring(0, span.indexOf('-')));
                }
            }
            if (first != u.received) {
                text(ex, 416, "expected the piece at " + u.received);
                return;
            }
            long n;
            try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(u.part, true)) {
                n = in.transferTo(out);
            }
            u.received += n;
            if (u.received > files.uploadLimit) {
                text(ex, 413, "file too large");
                return;
            }
            u.total = total == -2 ? u.received : total;
            if (u.total >= 0 && u.received > u.total) {
                text(ex, 400, "more bytes than the range says");
                return;
            }
            text(ex, 200, "{\"received\":" + u.received + "}");
        }
    }

    private void download(HttpExchange ex, String path) throws IOException {
        String token = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        File data;
        byte[] bytes = null;
        String type;
        synchronized (this) {
            Download d = downloads.get(token);
            if (d == null || d.expires < System.currentTimeMillis()) {
                text(ex, 404, "this address has expired");
                return;
            }
            FileStore.Loc loc;
            try {
                loc = files.resolve(d.owner, new FileId(d.owner, d.key), false);
                data = files.data(loc, d.rev);
            } catch (ApiException e) {
                text(ex, 404, String.valueOf(e.getApiErrorCode()));
                return;
            }
            type = d.contentType;
            if (d.thumb) {
                File t = new File(loc.drive.dir, "thumbs/" + d.key);
                if (t.exists()) {
                    data = t;
                } else {
                    bytes = Conversions.thumbnail(java.nio.file.Files.readAllBytes(data.toPath()), 320);
                    if (bytes == null) {
                        text(ex, 404, "no thumbnail");
                        return;
                    }
                }
                type = "image/jpeg";
            }
        }
        if (bytes != null) {
            send(ex, 200, type, bytes);
            return;
        }
        long length = data.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.contains("-")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Long.parseLong(start), length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
        if (length - from > 0) {
            try (RandomAccessFile in = new RandomAccessFile(data, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(from);
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    private void picture(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, "pictures/" + name.replace("/", "").replace("..", ""));
        if (!f.isFile()) {
            text(ex, 404, "no picture");
            return;
        }
        send(ex, 200, "image/jpeg", java.nio.file.Files.readAllBytes(f.toPath()));
    }

    private void shareLink(HttpExchange ex, String link) throws IOException {
        File data = null;
        String type = null;
        StringBuilder listing = null;
        synchronized (this) {
            FileStore.Loc loc = null;
            for (FileStore.Drive d : files.drives.values()) {
                for (FileStore.Meta m : d.index.files.values()) {
                    if (link.equals(m.link) && !FileStore.BIN.equals(m.area)) {
                        loc = new FileStore.Loc(d, m.area, m.path, m);
                    }
                }
            }
            if (loc != null && loc.file().exists()) {
                if (loc.isDir()) {
                    listing = new StringBuilder();
                    for (FileStore.Loc c : files.list(loc, false)) {
                        listing.append(c.name()).append(c.isDir() ? "/" : "").append('\n');
                    }
                } else {
                    data = loc.file();
                    type = files.head(loc.meta).contentType;
                }
            }
            files.flush();
        }
        if (listing != null) {
            text(ex, 200, listing.toString());
        } else if (data != null && data.isFile()) {
            ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + data.getName().replace("\"", "") + "\"");
            send(ex, 200, type, java.nio.file.Files.readAllBytes(data.toPath()));
        } else {
            text(ex, 404, "this link is not shared");
        }
    }

    private void resetPassword(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (ex.getRequestMethod().equals("POST")) {
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            boolean ok;
            synchronized (this) {
                ok = accounts.resetPassword(q.get("token"), q.get("password"));
            }
            text(ex, ok ? 200 : 400, ok ? "Your password is changed." : "This link is not valid.");
            return;
        }
        boolean valid;
        synchronized (this) {
            valid = accounts.isResetLink(q.get("token"));
        }
        if (!valid) {
            text(ex, 404, "This link is not valid.");
            return;
        }
        String t = q.get("token").replaceAll("[^A-Za-z0-9_-]", "");
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><form method=\"post\" action=\"/reset-password?token=" + t + "\">"
                + "New password: <input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"Set\"></form></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---- remote config and tag manager

    private synchronized byte[] containerZip() throws IOException {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("containerVersionId", String.valueOf(config.version));
        List<Object> variables = new ArrayList<>();
        for (Map.Entry<String, String> e : config.values.entrySet()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("name", e.getKey());
            v.put("type", "c");
            v.put("parameter", List.of(Map.of("type", "template", "key", "value", "value", e.getValue())));
            // the app's "Always" trigger (ConfigLoader.alwaysEnabledIds): a constant wins only when a trigger enables it
            v.put("enablingTriggerId", List.of(2147479555L));
            variables.add(v);
        }
        c.put("variable", variables);
        c.put("trigger", List.of());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("container.json"));
            zip.write(json.writeValueAsBytes(c));
        }
        return bytes.toByteArray();
    }

    /** HEAD/GET /containers/<id>.zip: the held values as a tag-manager container (none held: 404). */
    private void container(HttpExchange ex) throws IOException {
        int version;
        byte[] zip;
        synchronized (this) {
            version = config.version;
            zip = config.values.isEmpty() ? null : containerZip();
        }
        if (zip == null) {
            text(ex, 404, "no container");
            return;
        }
        try {
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip));
            ex.getResponseHeaders().set("x-goog-meta-containerversionid", String.valueOf(version));
            ex.getResponseHeaders().set("x-goog-hash", "md5=" + md5);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        send(ex, 200, "application/zip", zip);
    }

    /** POST /remoteconfig/fetch, as the Firebase Remote Config stand-in of stubs/java asks. */
    private void remoteConfig(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (this) {
            // The state is "UPDATE" on every fetch, even when no values are held and the body is
            // ignored. Firebase Remote Config instead answers states such as "EMPTY_CONFIG",
            // "NO_TEMPLATE" or "NO_CHANGE" when there is nothing new to give.
            answer.put("state", "UPDATE");
            answer.put("entries", new TreeMap<>(config.values));
        }
        send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(answer));
    }

    // ---- the API groups

    public final class AuthApi {
        public ApiToken signIn(String email, String password) {
            return accounts.signIn(email, password);
        }

        public ApiToken registerWithName(String email, String password, String name) {
            return accounts.register(email, password, name);
        }

        public Void resendValidation(String email) {
            accounts.resendValidation(email);
            return null;
        }

        public Void resendValidationAfterReset(String token) {
            accounts.resendValidationForLink(token);
            return null;
        }

        public ApiToken verifyPhoneNumber(String code, String token) {
            return accounts.verifyPhone(code, null);
        }

        public Void resetPasswordRequest(String email) {
            accounts.resetPasswordRequest(email);
            return null;
        }

        public Void resetPassword(String email) {
            AccountStore.Account a = accounts.find(email);
            if (a == null || a.email == null) {
                throw new ApiException(ApiErrorCode.identityNotFound);
            }
            String password = newToken().substring(0, 12);
            accounts.setNewPassword(a, password);
            accounts.send(a.email, "your new password", password);
            accounts.save();
            return null;
        }

        public ApiToken resetPasswordAttempt(String phone, String code, String password) {
            return accounts.resetPasswordAttempt(phone, code, password);
        }
    }

    public final class ConnectApi {
        public ApiToken connectByXchangeCode(long network, String code) {
            return accounts.connect(network, code);
        }

        public ApiToken connectByXchangeCode(long network, String code, Map<String, String> params) {
            return accounts.connect(network, code);
        }

        public ApiToken connectByWebXchangeCode(long network, String code) {
            return accounts.connect(network, code);
        }

        public ApiToken connectByToken(long network, String token) {
            return accounts.connect(network, token);
        }

        public ApiToken connectById(long network, String ticket) {
            return accounts.connect(network, ticket);
        }

        public Boolean checkConnectEnabled(Map<String, String> params) {
            return Boolean.TRUE;
        }
    }

    public final class ProfileApi {
        public ApiToken refreshApiAccess() {
            return accounts.refresh(user(), CTX.get().tkn);
        }

        public Void signOut() {
            user();
            accounts.signOut(CTX.get().tkn);
            return null;
        }

        public UserProfile loadUserProfile() {
            return accounts.profile(user());
        }

        public UserProfile updateName(String name) {
            AccountStore.Account a = user();
            a.name = name;
            accounts.save();
            return accounts.profile(a);
        }

        public UserProfile saveProfilePicture(String pictureBase64, String contentType) throws IOException {
            AccountStore.Account a = user();
            byte[] data = Base64.getMimeDecoder().decode(pictureBase64);
            String name = "account-" + a.id + "-" + System.currentTimeMillis() + ".jpg";
            File dir = new File(dataDir, "pictures");
            dir.mkdirs();
            java.nio.file.Files.write(new File(dir, name).toPath(), data);
            removePicture(a.picture);
            a.picture = "/pic/" + name;
            accounts.save();
            return accounts.profile(a);
        }

        public UserProfile removeProfilePicture() {
            AccountStore.Account a = user();
            removePicture(a.picture);
            a.picture = null;
            accounts.save();
            return accounts.profile(a);
        }

        public Void changePassword(String oldPassword, String newPassword) {
            accounts.changePassword(user(), oldPassword, newPassword);
            return null;
        }

        public Void setPassword(String newPassword) {
            accounts.setNewPassword(user(), newPassword);
            return null;
        }

        public Void saveMeta(Map<String, String> meta) {
            AccountStore.Account a = user();
            if (meta != null) {
                a.meta.putAll(meta);
            }
            accounts.save();
            return null;
        }

        public ApiToken saveEmail(String address) {
            return accounts.saveEmail(user(), address, CTX.get().tkn);
        }

        public ApiToken deleteEmail(String address) {
            return accounts.deleteAlias(user(), address, CTX.get().tkn);
        }

        public ApiToken deletePhoneNumber(String number) {
            return accounts.deleteAlias(user(), number, CTX.get().tkn);
        }

        public Void resendValidationAfterSaveAlias(String alias) {
            accounts.sendAliasCode(user(), alias);
            return null;
        }

        public ApiToken verifyNumberAfterSave(String number, String secret) {
            AccountStore.Account a = user();
            try {
                return accounts.verifyPhone(secret, a);
            } catch (ApiException e) {
                // the app sends the code as the first argument
                return accounts.verifyPhone(number, a);
            }
        }

        public Void deleteAccount() {
            AccountStore.Account a = user();
            chats.forget(a.id);
            files.forget(a.id);
            removePicture(a.picture);
            accounts.deleteAccount(a);
            return null;
        }
    }

    private void removePicture(String rel) {
        if (rel != null && rel.startsWith("/pic/")) {
            new File(dataDir, "pictures/" + rel.substring(5)).delete();
        }
    }

    public final class FilesApi {

        private FileStore.Loc loc(FileId id, boolean write) {
            return files.resolve(me(), id, write);
        }

        private FileResult result(FileStore.Loc l) {
            return files.result(l, me());
        }

        private Pager<FileResult> results(List<FileStore.Loc> all, ListOptions options) {
            Pager<FileStore.Loc> p = FileStore.page(all, options);
            List<FileResult> items = new ArrayList<>();
            for (FileStore.Loc l : p.getItems()) {
                items.add(result(l));
            }
            return new Pager<>(items, p.getCursor());
        }

        private List<FileStore.Loc> search(SearchRequest request) {
            SearchRequest r = SearchRequest.norm(request);
            if (r.getRoot() != null && "SHARED_WITH_ME".equals(r.getRoot().getKey())) {
                // the files shared with the user, searched as a folder (the collections search it)
                ListSharedFilesRequest shared = new ListSharedFilesRequest();
                shared.setFilter(r.getFilter());
                shared.setDirsOrFiles(r.getDirsOrFiles());
                List<FileStore.Loc> all = new ArrayList<>();
                for (SharedFileResult f : sharedWithMe(shared, r.getType() == SearchRequest.Type.recursive).getItems()) {
                    all.add(loc(new FileId(f.getAccount(), f.getKey()), false));
                }
                all.sort(FileStore.order(r.getSortOrder(), r.getDirPosition()));
                return all;
            }
            FileStore.Loc root = loc(r.getRoot(), false);
            if (!root.isDir()) {
                throw new ApiException(ApiErrorCode.faeNotDir);
            }
            List<FileStore.Loc> all = new ArrayList<>();
            for (FileStore.Loc l : files.list(root, r.getType() == SearchRequest.Type.recursive)) {
                if (FileStore.matches(r.getFilter(), l, r.getDirsOrFiles())) {
                    all.add(l);
                }
            }
            all.sort(FileStore.order(r.getSortOrder(), r.getDirPosition()));
            return all;
        }

        public Pager<FileResult> searchAdv(SearchRequest request) {
            return results(search(request), SearchRequest.norm(request).getOptions());
        }

        public Integer countAdv(SearchRequest request) {
            return search(request).size();
        }

        public Pager<FileResult> search(FileId root, FileFilter filter, ListOptions options) {
            return searchAdv(new SearchRequest(root, filter, SearchRequest.Type.recursive, null, options, null, null));
        }

        public Pager<FileResult> list(FileId root, ListOptions options) {
            return searchAdv(new SearchRequest(root, null, SearchRequest.Type.flat, null, options, null, null));
        }

        public Pager<FileResult> listRecursive(FileId root, ListOptions options) {
            return searchAdv(new SearchRequest(root, null, SearchRequest.Type.recursive, null, options, null, null));
        }

        public FileResult fileResult(FileId id) {
            return result(loc(id, false));
        }

        public FileResult findByKey(String key) {
            return fileResult(new FileId(me(), key));
        }

        public FileResult find(FileId parent, String name) {
            FileStore.Loc dir = loc(parent, false);
            FileStore.requireDir(dir);
            String n = FileStore.checkName(name);
            if (!new File(dir.file(), n).exists()) {
                throw new ApiException(ApiErrorCode.faeEntryNotFound, name);
            }
            return result(files.child(dir, n));
        }

        public Details details(FileId id) {
            FileStore.Loc l = loc(id, false);
            Details d = CommandServer.getMapper().convertValue(result(l), Details.class);
            d.setOwnerProfile(accounts.accountProfile(accounts.get(l.drive.account)));
            return d;
        }

        public FileResult mkdir(FileId parent, String name) {
            return result(files.mkdir(loc(parent, true), name, Files.DeduplicateStrategy.fail));
        }

        public FileResult mkdirAdv(FileId parent, String name, Files.DeduplicateStrategy strategy) {
            return result(files.mkdir(loc(parent, true), name, strategy == null ? Files.DeduplicateStrategy.fail : strategy));
        }

        public FileResult fileRenameWithResult(FileId id, String newName) {
            return result(files.rename(loc(id, true), newName));
        }

        public FileResult moveTo(FileId src, FileId dst) {
            return moveTo(src, dst, Files.DeduplicateStrategy.fail);
        }

        public FileResult moveTo(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
            return result(files.move(loc(src, true), loc(dst, true), strategy));
        }

        public FileResult copyNow(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
            return result(files.copy(loc(src, false), loc(dst, true), strategy, me()));
        }

        public CopyNowAndSharedLink copyNowAndShare(FileId src, FileId dst, Files.DeduplicateStrategy strategy, String share) {
            FileStore.Loc copy = files.copy(loc(src, false), loc(dst, true), strategy, me());
            String link = share == null ? null : link(copy, ShareAccess.get(share) == null ? "read" : share);
            CopyNowAndSharedLink r = new CopyNowAndSharedLink();
            r.setFileResult(result(copy));
            r.setPublicShareLink(link);
            return r;
        }

        /** files-copy-adv: the copy is made at once; files-op-progress tells its result. */
        public Long copy(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
            long id = ops.getAndIncrement();
            FileOpProgress p = new FileOpProgress();
            p.setOpId(id);
            p.setStarted(new Date());
            try {
                FileStore.Loc copy = files.copy(loc(src, false), loc(dst, true), strategy, me());
                p.setRootResult(files.idOf(copy));
                p.setBytesTransaction(FileStore.size(copy.file()));
                p.setNumFileEntriesProcessed(copy.isDir() ? files.list(copy, true).size() + 1 : 1);
            } catch (ApiException e) {
                p.setErrorCode(e.getApiErrorCode());
                p.setErrorDetails(e.getMessage());
            }
            p.setCompleted(new Date());
            copies.put(id, p);
            return id;
        }

        public FileOpProgress progress(Long operation) {
            FileOpProgress p = operation == null ? null : copies.get(operation);
            if (p == null) {
                throw new ApiException(ApiErrorCode.faeEntryNotFound, "operation " + operation);
            }
            return p;
        }

        public Boolean fileDeleteToBin(FileId id, String revision) {
            files.deleteToBin(loc(id, true));
            return true;
        }

        public Boolean fileDelete(FileId id, String revision) {
            FileStore.Loc l = loc(id, true);
            if (!l.drive.account.equals(me())) {
                throw new ApiException(ApiErrorCode.faeNoOwnerAccess);
            }
            files.delete(l);
            return true;
        }

        public Pager<FileResult> listBin(ListBinsRequest request) {
            ListBinsRequest r = request == null ? new ListBinsRequest() : request;
            List<FileStore.Loc> all = new ArrayList<>();
            for (FileStore.Loc l : files.list(files.loc(files.drive(me()), FileStore.BIN, ""), false)) {
                if (FileStore.matches(r.getFileFilter(), l, SearchRequest.DirsOrFiles.both)) {
                    all.add(l);
                }
            }
            SearchRequest.SortOrder order = r.getSortOrder() != null ? r.getSortOrder()
                    : new SearchRequest.SortOrder(SearchRequest.Sort.deleted, SearchRequest.Direction.desc);
            all.sort(FileStore.order(order, r.getDirPosition()));
            return results(all, r.getListOptions());
        }

        public Boolean fileRestore(FileId id) {
            files.restore(loc(id, true));
            return true;
        }

        public Boolean binPuge() {
            files.emptyBin(files.drive(me()));
            return true;
        }

        public FileResult forceModified(FileId id, Date date) {
            FileStore.Loc l = loc(id, true);
            if (date != null) {
                l.file().setLastModified(date.getTime());
            }
            return result(files.loc(l.drive, l.area, l.path));
        }

        public FilesStorage accountStorage() {
            FileStore.Drive d = files.drive(me());
            return new FilesStorage(files.quota(d), files.used(d));
        }

        // -- upload

        public StreamCreateResponse streamCreate(StreamCreateRequest request) throws IOException {
            AccountStore.Account a = user();
            Upload u = new Upload();
            u.requester = a.id;
            u.token = newToken();
            u.contentType = request.getContentType();
            u.description = request.getDescription();
            u.metadata = request.getFileMetadata();
            u.forceModified = request.getForceModified();
            u.strategy = request.getStrategy();
            FileId id;
            boolean headChanged = false;
            if (request.getType() == DataType.thumb || request.getId() != null) {
                FileStore.Loc l = loc(request.getId(), true);
                if (l.isDir()) {
                    throw new ApiException(ApiErrorCode.faeNotFile);
                }
                u.thumb = request.getType() == DataType.thumb;
                u.version = !u.thumb;
                u.owner = l.drive.account;
                u.key = l.meta.key;
                u.name = l.name();
                u.rev = u.thumb ? files.head(l.meta).id : String.valueOf(l.meta.lastRev + 1);
                headChanged = request.getRevision() != null && !request.getRevision().equals(files.head(l.meta).id);
                id = files.idOf(l);
            } else {
                FileStore.Loc dir = loc(request.getParent(), true);
                FileStore.requireDir(dir);
                String name = FileStore.checkName(request.getName());
                File existing = new File(dir.file(), name);
                if (existing.exists() && request.getStrategy() == Files.DeduplicateStrategy.fail) {
                    // the payload's "key" names the entry that holds the name (FileExistsDialog reads it)
                    throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, name, "key", files.child(dir, name).meta.key);
                }
                u.owner = dir.drive.account;
                u.dirKey = dir.key();
                u.name = name;
                if (existing.isFile() && request.getStrategy() == Files.DeduplicateStrategy.override) {
                    FileStore.Loc l = files.child(dir, name);
                    u.version = true;
                    u.key = l.meta.key;
                    u.rev = String.valueOf(l.meta.lastRev + 1);
                } else {
                    u.key = UUID.randomUUID().toString();
                    u.rev = "1";
                }
                id = new FileId(u.owner, u.key, files.idOf(dir), name);
            }
            Long size = request.getFileSize();
            if (size != null && !u.thumb) {
                if (size > files.uploadLimit) {
                    throw new ApiException(ApiErrorCode.faeFileTooLarge);
                }
                files.checkQuota(files.drive(u.owner), size);
            }
            File dir = new File(files.drive(u.owner).dir, "uploads");
            dir.mkdirs();
            u.part = new File(dir, u.token);
            u.part.delete();
            u.part.createNewFile();
            uploads.put(u.token, u);
            StreamCreateResponse r = new StreamCreateResponse();
            r.setId(id);
            r.setRevisionId(u.rev);
            r.setChunk(CHUNK);
            r.setUrl(absolute("/data/upload/" + u.token));
            r.setMethod("PUT");
            r.setPendingFileId(id);
            r.setHeadChanged(headChanged);
            return r;
        }

        public StreamCreateResponse streamCreateVersion(StreamCreateRequest request, String session) throws IOException {
            if (request.getContentType() == null && session != null && session.contains("/")) {
                request.setContentType(session);
            }
            return streamCreate(request);
        }

        private Upload pending(FileId id, String revision) {
            String me = me();
            for (Upload u : uploads.values()) {
                if (u.requester.equals(me) && id != null && u.key.equals(id.getKey()) && (revision == null || u.rev.equals(revision))) {
                    return u;
                }
            }
            throw new ApiException(ApiErrorCode.faeEntryNotFound, "no upload for " + (id == null ? null : id.getKey()));
        }

        public FileResult streamCommit(FileId id, String revision, DataType streamType) {
            Upload u = pending(id, revision);
            synchronized (u) {
                if (u.total < 0 || u.received != u.total) {
                    throw new ApiException(ApiErrorCode.faeUploadCanceled, "the upload has " + u.received + " bytes of " + u.total);
                }
                uploads.remove(u.token);
            }
            FileStore.Drive d = files.drive(u.owner);
            if (u.thumb) {
                File t = new File(d.dir, "thumbs/" + u.key);
                t.getParentFile().mkdirs();
                t.delete();
                u.part.renameTo(t);
                return result(loc(new FileId(u.owner, u.key), false));
            }
            FileStore.Loc existing = u.version ? loc(new FileId(u.owner, u.key), true) : null;
            files.checkQuota(d, u.part.length() - (existing == null ? 0 : existing.file().length()));
            FileStore.Loc dir = existing != null ? null : u.dirKey == null ? files.loc(d, FileStore.DRIVE, "")
                    : loc(new FileId(u.owner, u.dirKey), true);
            FileStore.Loc l = files.commit(d, u.part, dir, u.name, u.key, existing, u.strategy, u.contentType, u.requester,
                    u.forceModified, u.description, u.metadata);
            files.recent(u.requester, l, existing == null ? "created" : "modified", null);
            if (FileStore.BACKUPS.equals(l.area)) {
                String now = String.valueOf(System.currentTimeMillis());
                files.loc(d, FileStore.BACKUPS, "").meta.metadata.put(FileId.LAST_BACKUP_TS, now);
                if (l.path.contains("/")) {
                    files.loc(d, FileStore.BACKUPS, l.path.substring(0, l.path.indexOf('/'))).meta.metadata.put(FileId.LAST_BACKUP_TS, now);
                }
                d.save();
            }
            return result(l);
        }

        public Void streamUpdateStatus(FileId id, StreamStatus status) {
            if (status == StreamStatus.canceled || status == StreamStatus.failed) {
                Upload u = pending(id, null);
                uploads.remove(u.token);
                u.part.delete();
            }
            return null;
        }

        // -- download

        public Files.UrlAndRevision urlAndRevision(FileId id, String revision, DataType type, Date expires) {
            FileStore.Loc l = loc(id, false);
            FileStore.Rev r = files.rev(l, revision);
            Download d = new Download();
            d.owner = l.drive.account;
            d.key = l.meta.key;
            d.rev = r.id;
            d.name = l.name();
            d.contentType = r.contentType;
            d.thumb = type == DataType.thumb;
            d.expires = expires != null ? expires.getTime() : System.currentTimeMillis() + TimeUnit.HOURS.toMillis(6);
            String token = newToken();
            downloads.values().removeIf(old -> old.expires < System.currentTimeMillis());
            downloads.put(token, d);
            String url = absolute("/data/file/" + token + "/" + URLEncoder.encode(l.name(), StandardCharsets.UTF_8).replace("+", "%20"));
            return new Files.UrlAndRevision(url, r.id);
        }

        /** The download link: a path, which the app puts after the server's base (MSCloudListEntry). */
        public Files.UrlAndRevision urlAndRevisionAdvPretty(FileId id, String revision, DataType type, Long duration) {
            Files.UrlAndRevision u = urlAndRevision(id, revision, type, duration == null ? null : new Date(System.currentTimeMillis() + duration));
            String base = absolute("");
            String url = u.getUrl().startsWith(base) ? u.getUrl().substring(base.length()) : u.getUrl();
            return new Files.UrlAndRevision(url, u.getRevision());
        }

        public String url(FileId id, String revision, DataType type, Date expires) {
            return urlAndRevision(id, revision, type, expires).getUrl();
        }

        // -- versions

        public Pager<Revision> listRevisions(FileId id, ListOptions options) {
            FileStore.Loc l = loc(id, false);
            List<Revision> all = new ArrayList<>();
            List<FileStore.Rev> revs = l.meta == null ? List.of() : l.meta.revs;
            for (int i = revs.size() - 1; i >= 0; i--) {
                FileStore.Rev r = revs.get(i);
                all.add(new Revision(r.id, new Date(r.created), r.creator, r.size, r.md5, r.md5, r.contentType, false, i,
                        new Date(r.modified), null));
            }
            return FileStore.page(all, options);
        }

        public FileRevisionResult fileRevisionResult(FileId id, String revision) {
            FileStore.Loc l = loc(id, false);
            FileStore.Rev r = files.rev(l, revision);
            FileRevisionResult f = CommandServer.getMapper().convertValue(result(l), FileRevisionResult.class);
            f.setId(r.id);
            f.setCreator(r.creator);
            f.setIdx(l.meta.revs.indexOf(r));
            f.setSize(r.size);
            f.setModified(new Date(r.modified));
            f.setContentType(r.contentType);
            f.setMd5(r.md5);
            return f;
        }

        public FileResult restoreRevision(FileId id, String revision) {
            return result(files.restoreRevision(loc(id, true), revision, me()));
        }

        // -- sharing

        private String link(FileStore.Loc l, String access) {
            if (!l.drive.account.equals(me())) {
                throw new ApiException(ApiErrorCode.faeNoOwnerAccess);
            }
            if (l.meta == null || FileStore.BIN.equals(l.area)) {
                throw new ApiException(ApiErrorCode.faeCannotModifyShareRoot);
            }
            if (access == null || access.equals("none")) {
                l.meta.link = null;
                l.meta.linkAccess = null;
            } else {
                if (l.meta.link == null) {
                    l.meta.link = newToken();
                    l.meta.linkDate = System.currentTimeMillis();
                }
                l.meta.linkAccess = access;
            }
            l.drive.save();
            return l.meta.link == null ? null : absolute("/share/" + l.meta.link);
        }

        public String sharePublicly(FileId id, boolean share) {
            return link(loc(id, false), share ? "read" : null);
        }

        public String sharePubliclyWithAccess(FileId id, ShareAccess access) {
            return link(loc(id, false), access == null ? null : access.name());
        }

        public ShareDetails getFileShareDetails(FileId id) {
            FileStore.Loc l = loc(id, false);
            boolean privately = l.meta != null && chats.sharedBy(l.drive.account).containsKey(l.meta.key);
            String link = l.meta == null || l.meta.link == null ? null : absolute("/share/" + l.meta.link);
            return new ShareDetails(link == null ? ShareAccess.none : ShareAccess.get(l.meta.linkAccess), link, privately);
        }

        public Void shareToGroup(FileId id, Long group, String access) {
            chats.addFiles(me(), group, Set.of(id), access, false);
            return null;
        }

        public Pager<FileResult> listSharedByMe(ListSharedFilesRequest request) {
            ListSharedFilesRequest r = request == null ? new ListSharedFilesRequest() : request;
            String me = me();
            FileStore.Drive d = files.drive(me);
            Map<String, Long> shared = new HashMap<>(chats.sharedBy(me));
            for (FileStore.Meta m : d.index.files.values()) {
                if (m.link != null) {
                    shared.merge(m.key, m.linkDate, Math::max);
                }
            }
            List<FileStore.Loc> all = new ArrayList<>();
            for (String key : shared.keySet()) {
                try {
                    FileStore.Loc l = loc(new FileId(me, key), false);
                    if (!FileStore.BIN.equals(l.area) && FileStore.matches(r.getFilter(), l, r.getDirsOrFiles())) {
                        all.add(l);
                    }
                } catch (ApiException gone) {
                    // deleted since it was shared
                }
            }
            all.sort(FileStore.order(r.getSortOrder(), r.getDirPosition()));
            Pager<FileResult> p = results(all, r.getListOptions());
            for (FileResult f : p.getItems()) {
                f.setDateShared(new Date(shared.get(f.getKey())));
            }
            return p;
        }

        private Pager<SharedFileResult> sharedWithMe(ListSharedFilesRequest request, boolean recursive) {
            ListSharedFilesRequest r = request == null ? new ListSharedFilesRequest() : request;
            String me = me();
            List<FileStore.Loc> all = new ArrayList<>();
            Map<FileStore.Loc, ChatStore.SharedFile> origin = new HashMap<>();
            for (ChatStore.SharedFile f : chats.sharedWith(me)) {
                try {
                    FileStore.Loc l = loc(new FileId(f.owner, f.key), false);
                    List<FileStore.Loc> found = new ArrayList<>(List.of(l));
                    if (recursive && l.isDir()) {
                        found.addAll(files.list(l, true));
                    }
                    for (FileStore.Loc x : found) {
                        if (FileStore.matches(r.getFilter(), x, r.getDirsOrFiles())) {
                            all.add(x);
                            origin.put(x, f);
                        }
                    }
                } catch (ApiException gone) {
                    // deleted or no longer shared
                }
            }
            all.sort(FileStore.order(r.getSortOrder(), r.getDirPosition()));
            Pager<FileStore.Loc> p = FileStore.page(all, r.getListOptions());
            List<SharedFileResult> items = new ArrayList<>();
            for (FileStore.Loc l : p.getItems()) {
                SharedFileResult s = CommandServer.getMapper().convertValue(result(l), SharedFileResult.class);
                s.setOwner(accounts.accountProfile(accounts.get(l.drive.account)));
                s.setSharedWithMeDate(new Date(origin.get(l).date));
                items.add(s);
            }
            return new Pager<>(items, p.getCursor());
        }

        public Pager<SharedFileResult> listSharedWithMe(ListSharedFilesRequest request) {
            return sharedWithMe(request, false);
        }

        public Pager<SharedFileResult> listSharedWithMeRecursive(ListSharedFilesRequest request) {
            return sharedWithMe(request, true);
        }

        public Integer countSharedWithMeRecursive(ListSharedFilesRequest request) {
            ListSharedFilesRequest r = request == null ? new ListSharedFilesRequest() : request;
            r.setListOptions(null);
            return sharedWithMe(r, true).getItems().size();
        }

        // -- recent files

        public Pager<RecentFile> listRecents(String category, ListOptions options) {
            String me = me();
            List<RecentFile> all = new ArrayList<>();
            for (FileStore.Recent r : new ArrayList<>(files.drive(me).index.recents)) {
                try {
                    FileStore.Loc l = loc(new FileId(r.owner, r.key), false);
                    if (!FileStore.BIN.equals(l.area)) {
                        all.add(new RecentFile(result(l), accounts.accountProfile(accounts.get(r.owner)), category,
                                new Date(r.date), RecentFile.Type.valueOf(r.type), r.metadata));
                    }
                } catch (ApiException gone) {
                    // deleted since
                }
            }
            return FileStore.page(all, options);
        }

        public Void makeRecent(FileId id, Map<String, String> metadata) {
            files.recent(me(), loc(id, false), "opened", metadata);
            return null;
        }

        public List<RecentFile> makeRecents(List<Files.MakeRecentRequestItem> items) {
            List<RecentFile> out = new ArrayList<>();
            for (Files.MakeRecentRequestItem i : items == null ? List.<Files.MakeRecentRequestItem>of() : items) {
                FileStore.Loc l = loc(i.getFileId(), false);
                files.recent(me(), l, "opened", i.getMetadata());
                out.add(new RecentFile(result(l), accounts.accountProfile(accounts.get(l.drive.account)), null, new Date(),
                        RecentFile.Type.opened, i.getMetadata()));
            }
            return out;
        }

        // -- device backups

        public OfferBackupResponse offerBackup(OfferBackupRequest request) {
            AccountStore.Account a = user();
            FileStore.Drive d = files.drive(a.id);
            String device = CTX.get().pushtkn == null ? "" : CTX.get().pushtkn;
            Map<String, String> info = accounts.device(device).info;
            Map<String, String> meta = new HashMap<>();
            meta.put("deviceForm", info.getOrDefault("deviceForm", "phone"));
            meta.put("deviceType", info.getOrDefault("deviceType", "mobile"));
            FileStore.Loc folder = files.deviceFolder(d, device, info.getOrDefault("deviceName", "Android device"), meta);
            List<OfferBackupResponse.Item> items = new ArrayList<>();
            for (OfferBackupRequest.Item i : request.getItems()) {
                String path = i.getLocalPath().replace('\\', '/');
                String name = path.substring(path.lastIndexOf('/') + 1);
                String parent = path.substring(0, path.lastIndexOf('/') + 1).replaceAll("^/+", "");
                File f = new File(new File(folder.file(), parent), name);
                if (f.isFile()) {
                    FileStore.Loc l = files.child(files.mkdirs(folder, parent), name);
                    FileStore.Rev h = files.head(l.meta);
                    if (h.md5 == null) {
                        h.md5 = FileStore.md5(f);
                        d.save();
                    }
                    OfferBackupResponse.Type type = h.md5.equals(i.getHash()) ? OfferBackupResponse.Type.SAMEHASH : OfferBackupResponse.Type.DIFFHASH;
                    // the hash answered is the one offered: BackupCheckLogic drops answers about another content
                    items.add(new OfferBackupResponse.Item(type, files.idOf(l), null, i.getLocalPath(), i.getHash()));
                } else {
                    FileStore.Loc dir = files.mkdirs(folder, parent);
                    d.index.pendingLocalPaths.put(dir.key() + "/" + name, i.getLocalPath());
                    d.save();
                    items.add(new OfferBackupResponse.Item(OfferBackupResponse.Type.NOTFOUND, null, files.idOf(dir), i.getLocalPath(), null));
                }
            }
            return new OfferBackupResponse(items);
        }

        public Void clearBackup(String device) {
            FileStore.Drive d = files.drive(me());
            String own = CTX.get().pushtkn == null ? "" : CTX.get().pushtkn;
            for (Map.Entry<String, String> e : new ArrayList<>(d.index.devices.entrySet())) {
                if ("*".equals(device) || e.getKey().equals(device == null ? own : device)) {
                    File f = new File(d.area(FileStore.BACKUPS), e.getValue());
                    if (f.exists()) {
                        files.delete(files.loc(d, FileStore.BACKUPS, e.getValue()));
                    }
                    d.index.devices.remove(e.getKey());
                }
            }
            d.save();
            return null;
        }
    }

    public final class GroupsApi {
        public PaginatedResults<GroupProfile> listGroups(ListOptions options) {
            return chats.list(me(), options, false);
        }

        public PaginatedResults<GroupProfile> listHiddenGroups(ListOptions options) {
            return chats.list(me(), options, true);
        }

        public PaginatedResults<GroupSearchResult> searchGroups(String search, ListOptions options) {
            return chats.search(me(), search, options);
        }

        public GroupProfile getGroup(long group) {
            return chats.get(me(), group);
        }

        public GroupEventsList listEvents(Long group, ListEventsFilter filter, ListOptions options) {
            return chats.events(me(), group, filter, options);
        }

        public GroupProfile createGroup(Set<String> accounts, Set<FileId> files) {
            return chats.create(me(), accounts, files, null);
        }

        public GroupProfile createGroup(Long groupToCopy, Set<String> accounts, Set<FileId> files) {
            return chats.create(me(), accounts, files, groupToCopy);
        }

        public GroupProfile findOrCreatePersonalGroup(String otherUserId, Set<FileId> files) {
            return chats.create(me(), Set.of(otherUserId), files, null);
        }

        public GroupProfile groupAddAccounts(Long group, Set<String> accounts, boolean clearSeen) {
            return chats.addAccounts(me(), group, accounts, clearSeen);
        }

        public GroupProfile groupAddFiles(Long group, Set<FileId> files, boolean clearSeen) {
            return chats.addFiles(me(), group, files, "read", clearSeen);
        }

        public GroupProfile groupMessage(Long group, String message, boolean clearSeen) {
            return chats.message(me(), group, message, clearSeen);
        }

        public GroupProfile leaveGroup(Long group) {
            return chats.leave(me(), group);
        }

        public Void deleteGroup(Long group) {
            chats.delete(me(), group);
            return null;
        }

        public GroupProfile muteGroup(long group, boolean mute) {
            return chats.setState(me(), group, "mute", mute);
        }

        public GroupProfile hideGroup(long group, boolean hidden) {
            return chats.setState(me(), group, "hide", hidden);
        }

        public GroupProfile clearGroupContent(long group, boolean clear) {
            return chats.setState(me(), group, "clear", clear);
        }

        public Void markSeen(Long group) {
            chats.setState(me(), group, "seen", true);
            return null;
        }

        public Integer totalUnreadMessages() {
            return chats.unread(me());
        }

        public Void block(String id, boolean block) {
            chats.block(me(), id, block);
            return null;
        }

        public PaginatedResults<BlockedProfile> listBlocked(ListOptions options) {
            return chats.blocked(me(), options);
        }

        public GroupsConfiguration loadGroupsConfiguration(ListOptions options) {
            return chats.configuration(me());
        }

        public GroupProfile saveGroupPicture(long group, String picture, String contentType) throws IOException {
            String me = me();
            chats.get(me, group);
            String name = "group-" + group + "-" + System.currentTimeMillis() + ".jpg";
            File dir = new File(dataDir, "pictures");
            dir.mkdirs();
            java.nio.file.Files.write(new File(dir, name).toPath(), Base64.getMimeDecoder().decode(picture));
            return chats.picture(me, group, "/pic/" + name);
        }

        public GroupProfile removeGroupPicture(long group) {
            return chats.picture(me(), group, null);
        }
    }

    /** The licence: only what an account was granted (grantFeatures); no premium otherwise. */
    private Payments.FeaturesResult features(AccountStore.Account a) {
        Payments.FeaturesResult f = new Payments.FeaturesResult();
        boolean granted = a != null && !a.features.isEmpty() && a.featuresExpire > System.currentTimeMillis();
        Map<String, String> features = new HashMap<>(granted ? a.features : Map.of());
        features.remove("storageSize");
        // the storage tier of a granted plan (a test grants it as "storageTier"), else the free tier 0
        String tier = features.remove("storageTier");
        f.setStatus(granted ? Payments.FeaturesResult.Status.yes : Payments.FeaturesResult.Status.no);
        f.setFeatures(features);
        f.setAvailable(new HashMap<>(features));
        f.setExpires(granted ? new Date(a.featuresExpire) : null);
        f.setValiditySource(granted ? Payments.FeaturesResult.ValiditySource.other : null);
        f.setStorageSize(a == null ? files.defaultQuota : files.quota(files.drive(a.id)));
        f.setUploadFileSizeLimit(files.uploadLimit);
        f.setBinPurgePeriod(TimeUnit.DAYS.toMillis(30));
        f.setStorageTier(tier != null ? Integer.parseInt(tier) : 0);
        return f;
    }

    private AccountStore.Account userOrNull() {
        Ctx c = CTX.get();
        return c.tkn == null || c.tkn.isEmpty() ? null : user();
    }

    public final class PaymentsApi {
        public Payments.BulkFeatureResult getBulkFeatures(String product, List<String> inApps) {
            Map<String, Payments.FeaturesResult> held = new HashMap<>();
            for (String id : inApps == null ? List.<String>of() : inApps) {
                if (plans.containsKey(id)) {
                    held.put(id, plans.get(id));
                }
            }
            return new Payments.BulkFeatureResult(features(userOrNull()), held);
        }

        public Payments.FeaturesResult getFeatures(String product) {
            return features(userOrNull());
        }

        public Payments.FeaturesResult getFeatures(String product, String inAppId) {
            return features(userOrNull());
        }

        /** Store purchases can't be verified here: every one is refused. */
        public Map<String, Payments.SavePaymentResult> savePayments(List<Payments.PaymentIn> payments) {
            Map<String, Payments.SavePaymentResult> out = new HashMap<>();
            for (Payments.PaymentIn p : payments == null ? List.<Payments.PaymentIn>of() : payments) {
                out.put(p.getId(), new Payments.SavePaymentResult(Payments.SavePaymentResult.Status.invalidPayment));
            }
            return out;
        }
    }

    public final class SubscriptionsApi {
        public AccountSubscriptions.CreateSubscriptionResponse createSubscriptionWithKey(String key) {
            throw new ApiException(ApiErrorCode.subscriptionKeyNotFound);
        }
    }

    public final class StorageApi {
        public List<AccountData> batchLoad(List<String> keys) {
            List<AccountData> out = new ArrayList<>();
            for (AccountData d : user().data.values()) {
                if (keys == null || keys.contains(d.getKey())) {
                    out.add(d);
                }
            }
            return out;
        }

        public Long batchUpdate(Storage.ActionsBatch batch) {
            AccountStore.Account a = user();
            long now = System.currentTimeMillis();
            for (Storage.Action action : batch == null ? List.<Storage.Action>of() : batch.getActions()) {
                if (action.getType() == Storage.ActionType.remove) {
                    a.data.remove(action.getKey());
                } else {
                    a.data.put(action.getKey(), new AccountData(action.getKey(), action.getData(), new Date(now)));
                }
            }
            accounts.save();
            return now;
        }
    }

    public final class ApplicationsApi {
        public Void pingDevice() {
            accounts.device(CTX.get().pushtkn).lastPing = System.currentTimeMillis();
            accounts.save();
            return null;
        }

        public Void updateNotificationToken(String token) {
            accounts.device(CTX.get().pushtkn).notificationToken = token;
            accounts.save();
            return null;
        }

        public Void saveDeviceInfo(Map<String, String> deviceInfo) {
            if (deviceInfo != null) {
                accounts.device(CTX.get().pushtkn).info.putAll(deviceInfo);
            }
            accounts.save();
            return null;
        }
    }

    public final class EventsApi {
        public Void logEvents(List<Events.EventBean> list) {
            if (list != null) {
                events.addAll(list);
                while (events.size() > 1000) {
                    events.remove(0);
                }
            }
            return null;
        }
    }

    public final class DeviceStorageApi {
        public Void storeNonPersonalDeviceData(String key, String value) {
            accounts.device(CTX.get().pushtkn).data.put(key, value);
            accounts.save();
            return null;
        }

        public Void storeNonPersonalDeviceDataBulk(Map<String, String> values) {
            if (values != null) {
                accounts.device(CTX.get().pushtkn).data.putAll(values);
            }
            accounts.save();
            return null;
        }

        public PaginatedResults<DeviceDataResult> listNonPersonalDeviceData(ListOptions options) {
            List<DeviceDataResult> all = new ArrayList<>();
            for (Map.Entry<String, String> e : accounts.device(CTX.get().pushtkn).data.entrySet()) {
                DeviceDataResult r = new DeviceDataResult();
                r.setKey(e.getKey());
                r.setSerializedValue(e.getValue());
                all.add(r);
            }
            Pager<DeviceDataResult> p = FileStore.page(all, options);
            return new PaginatedResults<>(p.getCursor(), p.getItems());
        }
    }

    // ---- converter

    private static final class Job {
        FileConvertStatus status;
        String owner, from, to, name;
        FileId dstParent;
        File result;
    }

    public final class ConvertApi {
        public List<String> formatsBySource(String source) {
            return Conversions.targets(source);
        }

        public FileConvertStatus start(FileConvertRequest request) {
            Job job = new Job();
            FileConvertStatus s = new FileConvertStatus();
            s.setId(newToken());
            s.setEngine("local");
            s.setSupportedEngines(new ArrayList<>(List.of("local")));
            s.setStarted(new Date());
            job.status = s;
            job.to = Conversions.ext(request.getDstFormat());
            job.dstParent = request.getDstParentId();
            jobs.put(s.getId(), job);
            if (request.getSrcId() != null) {
                AccountStore.Account a = userOrNull();
                if (a == null) {
                    return fail(job, FileConvertErrorType.accountNotFound, "sign in to convert a file of the drive");
                }
                job.owner = a.id;
                FileStore.Loc src;
                try {
                    src = files.resolve(a.id, request.getSrcId(), false);
                } catch (ApiException e) {
                    return fail(job, FileConvertErrorType.srcFileNotFound, String.valueOf(e.getApiErrorCode()));
                }
                if (src.isDir()) {
                    return fail(job, FileConvertErrorType.srcFileNotFile, src.name());
                }
                job.from = Conversions.ext(src.name());
                job.name = request.getDstFilename() != null ? request.getDstFilename() : src.name();
                if (job.dstParent == null) {
                    job.dstParent = files.idOf(src).getParent();
                }
                if (!Conversions.targets(job.from).contains(job.to)) {
                    return fail(job, FileConvertErrorType.unsupportedFormatConversion, job.from + " to " + job.to);
                }
                try {
                    run(job, java.nio.file.Files.readAllBytes(src.file().toPath()));
                } catch (IOException e) {
                    return fail(job, FileConvertErrorType.srcFileCannotRead, e.getMessage());
                }
                return s;
            }
            job.from = Conversions.ext(request.getSrcFormat());
            job.name = request.getDstFilename() != null ? request.getDstFilename() : "converted." + job.from;
            if (!Conversions.targets(job.from).contains(job.to)) {
                return fail(job, FileConvertErrorType.unsupportedFormatConversion, job.from + " to " + job.to);
            }
            AccountStore.Account a = job.dstParent == null ? null : userOrNull();
            job.owner = a == null ? null : a.id;
            s.setStatus(FileConvertStatusType.awaitingSourceFile);
            s.setUploadUrl(absolute("/convert/" + s.getId()));
            return s;
        }

        public FileConvertStatus status(String id) {
            Job job = jobs.get(id);
            if (job == null) {
                throw new ApiException(ApiErrorCode.fcProcessNotFound, id);
            }
            return job.status;
        }
    }

    private FileConvertStatus fail(Job job, FileConvertErrorType error, String details) {
        job.status.setStatus(FileConvertStatusType.error);
        job.status.setError(error);
        job.status.setErrorDetails(details);
        job.status.setFinished(new Date());
        return job.status;
    }

    /** Converts the source of job; the result goes into the drive folder it names, else it waits to be downloaded. */
    private void run(Job job, byte[] source) {
        FileConvertStatus s = job.status;
        s.setStatus(FileConvertStatusType.working);
        byte[] out;
        try {
            out = Conversions.convert(source, job.from, job.to);
        } catch (IllegalArgumentException e) {
            fail(job, FileConvertErrorType.unsupportedFormatConversion, e.getMessage());
            return;
        } catch (IOException e) {
            fail(job, FileConvertErrorType.internalConverterError, e.getMessage());
            return;
        }
        String base = job.name.contains(".") ? job.name.substring(0, job.name.lastIndexOf('.')) : job.name;
        String name = base + "." + job.to;
        try {
            File dir = new File(dataDir, "convert/" + s.getId());
            dir.mkdirs();
            job.result = new File(dir, name);
            java.nio.file.Files.write(job.result.toPath(), out);
            if (job.owner != null && job.dstParent != null) {
                FileStore.Loc parent = files.resolve(job.owner, job.dstParent, true);
                FileStore.requireDir(parent);
                File target = new File(parent.file(), FileStore.freeName(parent.file(), name));
                files.checkQuota(parent.drive, out.length);
                java.nio.file.Files.copy(job.result.toPath(), target.toPath());
                FileStore.Loc l = files.child(parent, target.getName());
                s.setFileIds(new ArrayList<>(List.of(files.idOf(l))));
                files.recent(job.owner, l, "created", null);
            } else {
                s.setFileIds(new ArrayList<>());
                s.setDownloadUrls(new ArrayList<>(List.of(absolute("/convert/" + s.getId() + "/"
                        + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")))));
            }
        } catch (IOException | ApiException e) {
            fail(job, FileConvertErrorType.createDstError, e.getMessage());
            return;
        }
        s.setNumResultFiles(1);
        s.setStatus(FileConvertStatusType.finished);
        s.setFinished(new Date());
    }

    /** PUT /convert/<job>: the source of a conversion; GET /convert/<job>/<name>: its result. */
    private void convertData(HttpExchange ex, String path) throws IOException {
        String id = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
            byte[] source = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                Job job = jobs.get(id);
                if (job == null || job.status.getStatus() != FileConvertStatusType.awaitingSourceFile) {
                    text(ex, 404, "no conversion waits for its source here");
                    return;
                }
                run(job, source);
            }
            text(ex, 200, "received");
            return;
        }
        File result;
        synchronized (this) {
            Job job = jobs.get(id);
            result = job == null ? null : job.result;
        }
        if (result == null || !result.isFile()) {
            text(ex, 404, "no such result");
            return;
        }
        send(ex, 200, FileStore.contentType(result.getName()), java.nio.file.Files.readAllBytes(result.toPath()));
    }
}
