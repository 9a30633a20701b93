/*
 * Plain JUnit tests that start CloudServer on a free port over a new temp directory and talk to it
 * through each service's client library, or through raw HTTP built by the helpers here. Each test
 * first gets an access token. For most services it fills in the server's sign-in page and trades
 * the returned code at the token endpoint; for OneDrive it asks the server directly. It then
 * writes one file straight into that account's folder on disk and uploads another through the API.
 * Finally it checks listing, download, rename or move, and delete, against both the API answers
 * and the folder contents.
 */
package localserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxPKCEManager;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.onedrive.sdk.concurrency.ChunkedUploadResponseHandler;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.extensions.ChunkedUploadRequest;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.CreateSessionRequest;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionRequest;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.options.QueryOption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import localserver.clouds.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The replacement of the third-party clouds, driven by the clients that the app uses (Dropbox SDK,
 * Google's Drive client, the OneDrive stand-in; Graph and Box as plain HTTP in the shapes their
 * clients send), after a sign-in through the stand-in's sign-in page: a file put in the account
 * folder lists, an upload lands there, rename and delete act on it.
 */
public class CloudServerTest {

    /**
     * A new server for each test: start creates it and stop shuts it down.
     */
    private CloudServer server;
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 lets the server take any free port, and base is built from the port it actually
        // got.
        server = CloudServer.start(0, Files.createTempDirectory("clouds").toFile(), null);
        base = "http://localhost:" + server.getPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        // Seeding the generator with the length makes the bytes depend only on n, so two calls
        // with the same n return equal arrays. The box test relies on this when it compares its
        // upload with a second random(1000).
        new Random(n).nextBytes(b);
        return b;
    }

    /** Sends a request (body: null or bytes of the type); answers the status, the Location and the body. */
    private static String[] http(String method, String url, String token, String type, byte[] body) throws Exception {
        // Any method name goes through method(), with an empty body publisher when body is null.
        // The token is sent as a Bearer Authorization header only when one is given.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (token != null)
            b.header("Authorization", "Bearer " + token);
        if (type != null)
            b.header("Content-Type", type);
        HttpResponse<String> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
        // The answer is positional: [0] is the status as text, [1] the first Location header or
        // null, [2] the body as a string. signInPage reads [1], and callers that parse JSON read
        // [2].
        return new String[]{Integer.toString(r.statusCode()), r.headers().firstValue("Location").orElse(null), r.body()};
    }

    private static byte[] form(String... kv) {
        StringBuilder b = new StringBuilder();
        // kv holds alternating keys and values; keys go in as they are and only values are
        // URL-encoded, so form("a", "x y", "b", "1") gives "a=x+y&b=1".
        for (int i = 0; i < kv.length; i += 2)
            b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Fills in the sign-in page of authorizeUrl as the user would; answers the code it redirects with. */
    private static String signInPage(String authorizeUrl, String email, String... params) throws Exception {
        // The page must answer 200 to a GET before the form is posted to the same URL.
        assertEquals("200", http("GET", authorizeUrl, null, null, null)[0]);
        List<String> kv = new ArrayList<>(List.of(params));
        // The caller's params come first, followed by the login_email and allow=1 fields that a
        // user's submission adds.
        kv.addAll(List.of("login_email", email, "allow", "1"));
        String location = http("POST", authorizeUrl, null, "application/x-www-form-urlencoded", form(kv.toArray(new String[0])))[1];
        String code = location.replaceAll(".*[?&](code|oauth_token_secret)=([^&]*).*", "$2");
        return URLDecoder.decode(code, StandardCharsets.UTF_8);
    }

    @Test
    public void dropbox() throws Exception {
        // the SDK's own requests, moved from Dropbox's hosts to the replacement (as DropBoxAcc2 does)
        String dropbox = base + "/dropbox";
        // Rewrites each URL the SDK builds by replacing the https prefix of its default API,
        // content and web hosts with base + "/dropbox". The path is kept, so only the host part
        // moves to the local server.
        HttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
            @Override
            protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                for (String host : new String[]{DbxHost.DEFAULT.getApi(), DbxHost.DEFAULT.getContent(), DbxHost.DEFAULT.getWeb()})
                    url = url.replace("https://" + host, dropbox);
                return super.prepRequest(url, headers, streaming);
            }
        };
        DbxRequestConfig config = DbxRequestConfig.newBuilder("test").withHttpRequestor(requestor).build();
        DbxPKCEManager pkce = new DbxPKCEManager();
        // The PKCE challenge travels in extra_query_params. The token request below must come from
        // the same DbxPKCEManager, because it holds the verifier that matches this challenge.
        String code = signInPage(dropbox + "/1/connect", "ann@example.com", "k", "KEY", "state", "s",
                "extra_query_params", "code_challenge=" + pkce.getCodeChallenge() + "&code_challenge_method=S256");
        var finish = pkce.makeTokenRequest(config, code, "KEY", null, DbxHost.DEFAULT);
        // The credential carries the token, expiry and refresh token from the exchange, together
        // with the app key "KEY" used at sign-in.
        DbxClientV2 client = new DbxClientV2(config, new DbxCredential(finish.getAccessToken(), finish.getExpiresAt(), finish.getRefreshToken(), "KEY"));
        assertEquals("ann@example.com", client.users().getCurrentAccount().getEmail());

        // A file placed on disk in the account folder must appear in API listings without any
        // upload.
        File dir = server.accountFolder(CloudServer.DROPBOX, "ann@example.com");
        Files.writeString(new File(dir, "Put.txt").toPath(), "put there");
        client.files().createFolder("/Docs");
        byte[] data = random(150_000);
        InputStream in = new ByteArrayInputStream(data);
        // The 150,000 bytes go in two requests from one stream. The session start sends the first
        // 100,000, then the finish, with cursor offset 100,000, sends the last 50,000 and commits.
        String session = client.files().uploadSessionStart().uploadAndFinish(in, 100_000).getSessionId();
        // The commit path is "/docs/Up.bin" while the folder was created as "/Docs", yet the file
        // is expected in "Docs/Up.bin". So the server must match path names regardless of case,
        // and the download of "/put.txt" below relies on the same.
        client.files().uploadSessionFinish(new UploadSessionCursor(session, 100_000),
                CommitInfo.newBuilder("/docs/Up.bin").withMode(WriteMode.OVERWRITE).build()).uploadAndFinish(in);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Docs/Up.bin").toPath()));
        List<String> names = new ArrayList<>();
        for (Metadata m : client.files().listFolder("").getEntries())
            names.add(m.getName());
        // The listing order is checked exactly: "Docs" before "Put.txt".
        assertEquals(List.of("Docs", "Put.txt"), names);
        assertEquals("put there", new String(client.files().download("/put.txt").getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        client.files().move("/Put.txt", "/Docs/Moved.txt");
        client.files().delete("/Docs/Up.bin");
        // After the move and the delete, Docs holds only the moved file.
        assertEquals(List.of("Moved.txt"), List.of(new File(dir, "Docs").list()));
    }

    @Test
    public void googleDrive() throws Exception {
        // The same redirect_uri is repeated in the token request below, as OAuth 2 requires for
        // the authorization code grant.
        String code = signInPage(base + "/google/o/oauth2/auth", "gus@example.com", "client_id", "id",
                "redirect_uri", "null:oauth2redirect", "scope", "https://www.googleapis.com/auth/drive");
        String token = new GoogleAuthorizationCodeTokenRequest(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                base + "/google/token", "id", "", code, "null:oauth2redirect").execute().getAccessToken();
        GoogleCredential credential = new GoogleCredential().setAccessToken(token);
        // Setting the root URL to base + "/" sends every Drive API call to the local server.
        Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(base + "/").build();
        assertEquals("gus@example.com", drive.about().get().setFields("user").execute().getUser().getEmailAddress());

        File dir = server.accountFolder(CloudServer.DRIVE, "gus@example.com");
        Files.writeString(new File(dir, "Put.txt").toPath(), "put there");
        byte[] data = random(700_000);
        Drive.Files.Create create = drive.files().create(new com.google.api.services.drive.model.File().setName("Up.bin"),
                new InputStreamContent("application/octet-stream", new ByteArrayInputStream(data)).setLength(data.length));
        // The media uploader needs a chunk size that is a multiple of 256 KiB, and this one is two
        // such units. So the 700,000 bytes go as a resumable upload in two pieces, 524,288 and
        // then 175,712.
        create.getMediaHttpUploader().setChunkSize(524288);
        create.execute();
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Up.bin").toPath()));
        // The query keeps only untrashed files whose parent is the root.
        List<com.google.api.services.drive.model.File> files = drive.files().list()
                .setQ("'root' in parents and trashed=false").execute().getFiles();
        assertEquals(2, files.size());
        // The order of the two files is not assumed, so the id is picked by name.
        String put = files.get(0).getName().equals("Put.txt") ? files.get(0).getId() : files.get(1).getId();
        assertEquals("put there", new String(drive.files().get(put).executeMedia().getContent().readAllBytes(), StandardCharsets.UTF_8));
        String renamed = drive.files().update(put, new com.google.api.services.drive.model.File().setName("Renamed.txt")).execute().getId();
        // Trashing through update removes the file from the account folder, leaving only the
        // upload.
        drive.files().update(renamed, new com.google.api.services.drive.model.File().setTrashed(true)).execute();
        assertEquals(List.of("Up.bin"), List.of(dir.list()));
    }

    @Test
    public void oneDrive() throws Exception {
        // The property is set before the client is built. The authenticator lambda returns the
        // token that signIn gave, so no sign-in page is involved.
        System.setProperty("onedrive.server.url", base + "/onedrive");
        String token = server.signIn(CloudServer.ONEDRIVE, "olga@example.com");
        IOneDriveClient client = new OneDriveClient.Builder().fromConfig(DefaultClientConfig.createWithAuthenticator(() -> token)).buildClient();
        File dir = server.accountFolder(CloudServer.ONEDRIVE, "olga@example.com");
        Files.writeString(new File(dir, "Put.txt").toPath(), "put there");

        // the upload of com.fenlerel.onedrive.OneDriveClient.uploadStream: a session, then pieces
        byte[] data = random(300_000);
        // The session URL is the drive root URL plus a path-addressing suffix, and the session's
        // uploadUrl then receives the pieces.
        String url = client.getDrive().getRoot().getRequestUrl() + ":/Up.bin:/action.createUploadSession";
        String uploadUrl = new CreateSessionRequest(url, client, Collections.emptyList(), new ChunkedUploadSessionDescriptor()).post().uploadUrl;
        List<QueryOption> options = Collections.singletonList(new QueryOption("@name.conflictBehavior", "replace"));
        ChunkedUploadResponseHandler<Item> handler = new ChunkedUploadResponseHandler<>(Item.class);
        // The first piece is bytes 0 to 199,999 of 300,000, and its item is null because the
        // upload is not complete. The second piece is the remaining 100,000, copied out and sent
        // with start offset 200,000, and its answer carries the finished item.
        assertEquals(null, new ChunkedUploadRequest(uploadUrl, client, options, data, 200_000, 3, 0, data.length).upload(handler).getItem());
        byte[] rest = java.util.Arrays.copyOfRange(data, 200_000, data.length);
        assertEquals("Up.bin", new ChunkedUploadRequest(uploadUrl, client, options, rest, rest.length, 3, 200_000, data.length).upload(handler).getItem().name);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Up.bin").toPath()));

        // The root's children come back as a single page, with no query options.
        List<Item> items = new ItemCollectionRequest(client.getDrive().getRoot().getRequestUrlWithAdditionalSegment("children"),
                client, Collections.emptyList()).get().getCurrentPage();
        assertEquals(2, items.size());
        Item put = items.get(0).name.equals("Put.txt") ? items.get(0) : items.get(1);
        Item rename = new Item();
        rename.name = "Renamed.txt";
        // The patch answers the renamed item, whose id is then used for the delete.
        Item renamed = client.getDrive().getItems(put.id).buildRequest().patch(rename);
        client.getDrive().getItems(renamed.id).buildRequest().delete();
        assertEquals(List.of("Up.bin"), List.of(dir.list()));
    }

    @Test
    public void graph() throws Exception {
        // Microsoft's sign-in (AccountAuthActivity.MicrosoftSignIn), then the calls of the Graph SDK
        String code = signInPage(base + "/microsoft/authorize", "eve@example.com", "client_id", "id",
                "redirect_uri", "https://localhost", "scope", "offline_access User.Read Files.ReadWrite.All");
        String token = new JSONObject(http("POST", base + "/microsoft/token", null, "application/x-www-form-urlencoded",
                form("client_id", "id", "grant_type", "authorization_code", "code", code, "redirect_uri", "https://localhost"))[2])
                .getString("access_token");
        // Items are addressed in the "root:" form: each item path ends in ":" and any further
        // segment follows it, as in "/Put.txt:/content".
        String drive = base + "/graph/v1.0/me/drive/root:";
        assertEquals("eve@example.com", new JSONObject(http("GET", base + "/graph/v1.0/me", token, null, null)[2]).getString("userPrincipalName"));

        File dir = server.accountFolder(CloudServer.GRAPH, "eve@example.com");
        Files.writeString(new File(dir, "Put.txt").toPath(), "put there");
        byte[] data = random(100_000);
        // itemWithPath("/" + '/' + name): the SDK encodes the path
        String session = new JSONObject(http("POST", drive + "/%2F%2FUp.bin:/microsoft.graph.createUploadSession", token,
                "application/json", "{\"item\":{}}".getBytes())[2]).getString("uploadUrl");
        // The session was created for "%2F%2FUp.bin", an encoded "//" before the name, and the
        // file still lands in the folder root. A single PUT carries the whole file as "bytes
        // 0-99999/100000", and 201 marks the upload as complete.
        HttpResponse<String> piece = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(session))
                .header("Content-Range", "bytes 0-" + (data.length - 1) + "/" + data.length)
                .PUT(HttpRequest.BodyPublishers.ofByteArray(data)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(201, piece.statusCode());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Up.bin").toPath()));
        // "/%2F:" addresses the root by an encoded "/", and its children are the two files.
        assertEquals(2, new JSONObject(http("GET", drive + "/%2F:/children", token, null, null)[2]).getJSONArray("value").length());
        assertEquals("put there", http("GET", drive + "/Put.txt:/content", token, null, null)[2]);
        // The rename by PATCH answers 200, and the delete then uses the new name and answers 204.
        assertEquals("200", http("PATCH", drive + "/Put.txt:", token, "application/json", "{\"name\":\"R.txt\"}".getBytes())[0]);
        assertEquals("204", http("DELETE", drive + "/R.txt:", token, null, null)[0]);
        assertEquals(List.of("Up.bin"), List.of(dir.list()));
    }

    @Test
    public void box() throws Exception {
        String code = signInPage(base + "/box/oauth2/authorize", "bea@example.com", "response_type", "code",
                "client_id", "id", "redirect_uri", "https://localhost/box", "state", "s");
        // The client secret is sent empty in the exchange.
        String token = new JSONObject(http("POST", base + "/box/oauth2/token", null, "application/x-www-form-urlencoded",
                form("grant_type", "authorization_code", "code", code, "client_id", "id", "client_secret", ""))[2]).getString("access_token");
        String api = base + "/box/2.0";
        File dir = server.accountFolder(CloudServer.BOX, "bea@example.com");
        Files.writeString(new File(dir, "Put.txt").toPath(), "put there");
        // Folder id 0 is the root, and before the upload the file written on disk is its only
        // entry, so index 0 is that file.
        JSONObject items = new JSONObject(http("GET", api + "/folders/0/items?offset=0&limit=100", token, null, null)[2]);
        assertEquals("Put.txt", items.getJSONArray("entries").getJSONObject(0).getString("name"));
        String id = items.getJSONArray("entries").getJSONObject(0).getString("id");
        assertEquals("put there", http("GET", api + "/files/" + id + "/content", token, null, null)[2]);
        // The upload takes the parent and name in the query and the raw bytes as the body.
        assertEquals("201", http("POST", api + "/files/content?parent_id=0&name=Up.bin", token, "application/octet-stream", random(1000))[0]);
        assertArrayEquals(random(1000), Files.readAllBytes(new File(dir, "Up.bin").toPath()));
        // The rename answers the file's JSON, whose id is used for the delete; afterwards only the
        // upload remains on disk.
        String renamed = new JSONObject(http("PUT", api + "/files/" + id, token, "application/json", "{\"name\":\"R.txt\"}".getBytes())[2]).getString("id");
        assertEquals("204", http("DELETE", api + "/files/" + renamed, token, null, null)[0]);
        assertFalse(new File(dir, "R.txt").exists());
        assertTrue(new File(dir, "Up.bin").exists());
    }
}
