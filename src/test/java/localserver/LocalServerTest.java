/*
 * Plain JUnit tests that start LocalServer on a free port over a new data directory and act as app
 * users. The inner Client turns each method of an API interface into a POST to "/api". A dynamic
 * proxy hands each call to CommandClient, which encodes the method and its arguments into form
 * parameters and later turns the JSON answer into the return value or an ApiException. File
 * contents go through streamCreateVersion, then Content-Range pieces sent to the returned URL,
 * then streamCommit, all in put. Results are checked both through the API and in the per-account
 * folders on disk, and emails and SMS codes are read from the server's outbox.
 */
package localserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.fc.FileConvertStatusType;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server replacement, driven the way the app's client does: requests built and answers read
 * by the app's CommandClient (as app.remote.ApiClient does), file data sent in Content-Range
 * pieces as FilesIOUtil sends them.
 */
public class LocalServerTest {

    /**
     * A new server for each test: start creates it over a new temp directory, and stop shuts it
     * down and deletes that directory.
     */
    private LocalServer server;
    private File data;

    /** A client of one user: the headers of app.remote.ApiClient, the encoding of CommandClient. */
    private final class Client {
        /**
         * account and tkn stay null until signUp or a test sets them; tkn can be replaced later,
         * as accountsSessionsAndResets does after signing in again.
         */
        String account, tkn;
        final String device;

        Client(String device) {
            this.device = device;
        }

        @SuppressWarnings("unchecked")
        <T> T api(Class<T> api) {
            // Every call on the returned proxy, whatever the method, goes to call with that method
            // and its arguments. The proxy rethrows unchecked exceptions unchanged, so an
            // ApiException raised by resolveBody reaches the caller as is.
            return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, args) -> call(m, args));
        }

        Object call(Method m, Object[] args) throws Throwable {
            // Null args, from a method with no parameters, become an empty array before encoding.
            Map<String, String> params = CommandClient.buildRequestEntity(m, args == null ? new Object[0] : args).getParameters();
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Every pair is followed by '&', so parameters a=1 and b=2 give the body
                // "a=1&b=2&".
                body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=').append(URLEncoder.encode(e.getValue(), "utf-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base() + "/api").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setRequestProperty("app", "com.fenlerel.soldatra");
            c.setRequestProperty("lang", "en");
            c.setRequestProperty("pushtkn", device);
            c.setRequestProperty("clv", "1");
            c.setRequestProperty("gdpr", "true");
            // Without a token the account and tkn headers are left off, which is how sign-up and
            // sign-in calls go out.
            if (tkn != null) {
                c.setRequestProperty("account", account);
                c.setRequestProperty("tkn", tkn);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Every answer must be HTTP 200, API errors included: those arrive inside the JSON,
            // and resolveBody raises them as ApiException.
            assertEquals(200, c.getResponseCode());
            return CommandClient.resolveBody(new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8)), m);
        }

        Client signUp(String email) {
            // The password is "secret-" followed by the email exactly as given, so later sign-ins
            // must repeat its original case.
            ApiToken t = api(Auth.class).registerWithName(email, "secret-" + email, "User " + email);
            account = t.getAccountId();
            tkn = t.getToken();
            return this;
        }

        Files files() {
            return api(Files.class);
        }

        FileId root() {
            return FileId.root(account);
        }
    }

    private String base() {
        return "http://localhost:" + server.getPort();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static byte[] get(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    /**
     * Runs the call, fails the test if no ApiException comes, and otherwise answers the error
     * code. fail throws an AssertionError, which this catch does not take, so the return after it
     * is never reached.
     */
    private static ApiErrorCode error(Supplier<?> call) {
        try {
            call.get();
            fail("no error");
            return null;
        } catch (ApiException e) {
            return e.getApiErrorCode();
        }
    }

    /** Sends data as FilesIOUtil.upload does: pieces of chunk bytes with Content-Range. */
    private static void upload(StreamCreateResponse r, byte[] data) throws IOException {
        int chunk = (int) r.getChunk();
        for (int off = 0; off < data.length || off == 0 && data.length == 0; off += chunk) {
            int n = Math.min(chunk, data.length - off);
            boolean last = off + n >= data.length;
            HttpURLConnection c = (HttpURLConnection) new URL(r.getUrl()).openConnection();
            c.setRequestMethod(r.getMethod());
            c.setDoOutput(true);
            // Fixed-length streaming sends exactly n bytes, the size of this piece.
            c.setFixedLengthStreamingMode(n);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Content-Range", n == 0 ? "bytes */0"
                    : "bytes " + off + "-" + (off + n - 1) + "/" + (last ? String.valueOf(data.length) : "*"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(data, off, n);
            }
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
            if (n == 0) {
                break;
            }
        }
    }

    private static FileResult put(Files files, FileId parent, String name, byte[] bytes, FileId version) throws IOException {
        StreamCreateRequest req = StreamCreateRequest.forFile(parent, name, "application/octet-stream", null);
        // A null version makes a new file, while an existing FileResult gets a new version, as the
        // versions step of myFiles does.
        req.setId(version);
        req.setFileSize((long) bytes.length);
        req.setStrategy(Files.DeduplicateStrategy.duplicate);
        req.setRevsGen(true);
        StreamCreateResponse r = files.streamCreateVersion(req, null);
        upload(r, bytes);
        return files.streamCommit(r.getId(), r.getRevisionId(), DataType.file);
    }

    private static List<String> names(Pager<? extends FileResult> p) {
        List<String> names = new ArrayList<>();
        for (FileResult f : p.getItems()) {
            names.add(f.getName());
        }
        return names;
    }

    /**
     * Lists the direct children of dir, at most 100, with folders ahead of files; myFiles relies
     * on this order.
     */
    private static Pager<FileResult> list(Files files, FileId dir) {
        SearchRequest r = new SearchRequest();
        r.setRoot(dir);
        r.setType(SearchRequest.Type.flat);
        r.setDirPosition(SearchRequest.DirPosition.dirsOnTop);
        r.setOptions(new ListOptions(null, 100));
        return files.searchAdv(r);
    }

    @Before
    public void start() throws IOException {
        data = java.nio.file.Files.createTempDirectory("local-server").toFile();
        server = LocalServer.start(0, data);
    }

    @After
    public void stop() {
        server.stop();
        FileStore.deleteTree(data);
    }

    @Test
    public void accountsSessionsAndResets() throws Exception {
        // Signs up with a mixed-case email. Below, the lowercase form is refused as already taken,
        // and the profile returns the email in lowercase.
        Client c = new Client("device-1").signUp("Ann@Example.com");
        assertEquals(ApiErrorCode.identityAlreadyExists, error(() -> c.api(Auth.class).registerWithName("ann@example.com", "x", "A")));
        assertEquals(ApiErrorCode.passwordDoesNotMatch, error(() -> c.api(Auth.class).signIn("ann@example.com", "wrong")));
        assertEquals(ApiErrorCode.identityNotFound, error(() -> c.api(Auth.class).signIn("nobody@example.com", "x")));
        // The email used to sign in is lowercase, but the password keeps the case the email had at
        // sign-up.
        ApiToken t = c.api(Auth.class).signIn("ann@example.com", "secret-Ann@Example.com");
        assertEquals(c.account, t.getAccountId());
        c.tkn = t.getToken();
        assertEquals("ann@example.com", c.api(Profile.class).loadUserProfile().getEmail());
        assertEquals("Ann", c.api(Profile.class).updateName("Ann").getName());
        assertTrue(c.api(Profile.class).refreshApiAccess().getExpiresInMs() > 0);
        // the validation link of the outbox validates the email
        String link = server.outbox().get(0).text;
        // The first outbox entry is the validation message from sign-up, and its text is a path
        // fetched relative to base.
        assertTrue(new String(get(base() + link), StandardCharsets.UTF_8).contains("validated"));
        assertTrue(c.api(Profile.class).loadUserProfile().isVerified());
        c.api(Profile.class).signOut();
        // After sign-out the old token is rejected.
        assertEquals(ApiErrorCode.tokenNotFound, error(() -> c.api(Profile.class).loadUserProfile()));

        // reset by email: a link in the outbox sets a new password
        c.api(Auth.class).resetPasswordRequest("ann@example.com");
        // The newest outbox entry is the reset message, again a path on the server. Posting a new
        // password there lets the same account sign in with it.
        String reset = server.outbox().get(server.outbox().size() - 1).text;
        HttpURLConnection post = (HttpURLConnection) new URL(base() + reset).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write("password=new-pass".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        assertEquals(c.account, c.api(Auth.class).signIn("ann@example.com", "new-pass").getAccountId());

        // sign-up by phone: pending until the SMS code (outbox) comes back
        ApiException pending = null;
        try {
            // Signing up with a phone number gives no token at once: the server answers
            // pendingVerification with a timeout in its payload and puts the code in the outbox.
            c.api(Auth.class).registerWithName("+359 888 123456", "pw", "Bob");
        } catch (ApiException e) {
            pending = e;
        }
        assertEquals(ApiErrorCode.pendingVerification, pending.getApiErrorCode());
        assertNotNull(pending.getPayload().get("timeout"));
        String code = server.outbox().get(server.outbox().size() - 1).text;
        ApiToken phone = c.api(Auth.class).verifyPhoneNumber(code, null);
        assertTrue(phone.isUserNew());
        // Signing in with the digits without spaces finds the same profile, whose stored number
        // has its spaces removed.
        assertEquals("+359888123456", c.api(Auth.class).signIn("+359888123456", "pw").getProfile().getPhoneNumber());
    }

    @Test
    public void myFiles() throws Exception {
        Client c = new Client("device-1").signUp("ann@example.com");
        Files files = c.files();
        // driveFolder is the account's file root on disk, and a file written there is listed by
        // the API.
        File drive = server.driveFolder("ann@example.com");
        // a file put into the folder is listed
        java.nio.file.Files.write(new File(drive, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("notes.txt"), names(list(files, c.root())));

        // upload in pieces, then download (whole and from an offset)
        byte[] bytes = new byte[(int) (2.5 * LocalServer.CHUNK)];
        // A size of 2.5 times CHUNK makes upload send three pieces, the last one partial.
        new Random(1).nextBytes(bytes);
        FileResult up = put(files, c.root(), "photo.bin", bytes, null);
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new File(drive, "photo.bin").toPath()));
        Files.UrlAndRevision url = files.urlAndRevision(up, null, DataType.file, null);
        assertArrayEquals(bytes, get(url.getUrl()));
        HttpURLConnection ranged = (HttpURLConnection) new URL(url.getUrl()).openConnection();
        ranged.setRequestProperty("Range", "bytes=100-");
        // A range from byte 100 to the end answers 206 with all but the first 100 bytes.
        assertEquals(206, ranged.getResponseCode());
        assertEquals(bytes.length - 100, read(ranged.getInputStream()).length);

        // folders, rename, move, copy
        FileResult docs = files.mkdir(c.root(), "Docs/");
        // Folder names carry a trailing "/", both when created and when listed.
        assertEquals("Docs/", docs.getName());
        FileResult renamed = files.fileRenameWithResult(up, "photo2.bin");
        assertTrue(new File(drive, "photo2.bin").isFile());
        FileResult moved = files.moveTo(renamed, docs, Files.DeduplicateStrategy.fail);
        assertEquals(docs.getKey(), moved.getParent().getKey());
        assertTrue(new File(drive, "Docs/photo2.bin").isFile());
        // Rename and move keep the file's key.
        assertEquals(up.getKey(), moved.getKey());
        // The copy lands in the root under the same name, so photo2.bin is then in both Docs and
        // the root.
        files.copyNow(moved, c.root(), Files.DeduplicateStrategy.duplicate);
        assertTrue(new File(drive, "photo2.bin").isFile());
        assertEquals(List.of("Docs/", "notes.txt", "photo2.bin"), names(list(files, c.root())));

        // versions: a second upload of the file, then back to the first
        FileResult notes = list(files, c.root()).getItems().get(1);
        // Index 1 is notes.txt because the folder comes first in the listing. Uploading with it as
        // the version adds a second revision.
        FileResult v2 = put(files, c.root(), "notes.txt", "hello again".getBytes(StandardCharsets.UTF_8), notes);
        // Restoring the first head revision brings the file on disk back to its original text.
        assertEquals(2, files.listRevisions(v2, null).getItems().size());
        files.restoreRevision(v2, notes.getHeadRevision());
        assertEquals("hello", java.nio.file.Files.readString(new File(drive, "notes.txt").toPath()));

        // bin: delete, list, restore, delete again and empty
        assertTrue(files.fileDeleteToBin(moved, null));
        // Deleting to the bin removes the file from disk, and the bin entry keeps Docs as its
        // original parent for the restore.
        assertFalse(new File(drive, "Docs/photo2.bin").exists());
        Pager<FileResult> bin = files.listBin(new ListBinsRequest());
        assertEquals(List.of("photo2.bin"), names(bin));
        assertEquals(docs.getKey(), bin.getItems().get(0).getOriginalParent().getKey());
        assertTrue(files.fileRestore(bin.getItems().get(0)));
        assertTrue(new File(drive, "Docs/photo2.bin").isFile());
        // Deleting Docs to the bin takes photo2.bin with it. After the purge the bin is empty and
        // the folder is gone from disk.
        files.fileDeleteToBin(docs, null);
        assertTrue(files.binPuge());
        assertTrue(files.listBin(new ListBinsRequest()).getItems().isEmpty());
        assertFalse(new File(drive, "Docs").exists());

        // search by name and type, recent files, storage, share link
        assertEquals(List.of("notes.txt"), names(files.search(c.root(), new FileFilter("NOTE"), null)));
        FileFilter images = new FileFilter();
        images.setMimePrefixes(Set.of("image/"));
        // The name filter matches regardless of case, and only notes.txt matches in the root. No
        // file has an image type, so the type filter finds nothing.
        assertTrue(files.search(c.root(), images, null).getItems().isEmpty());
        files.makeRecent(notes, null);
        assertEquals("notes.txt", files.listRecents(null, null).getItems().get(0).getResult().getName());
        assertTrue(files.accountStorage().getSize() >= bytes.length);
        // Sharing answers a link that downloads the file with a plain GET and no user headers;
        // unsharing answers null.
        String shareLink = files.sharePublicly(notes, true);
        assertEquals("hello", new String(get(shareLink), StandardCharsets.UTF_8));
        assertEquals(List.of("notes.txt"), names(files.listSharedByMe(new ListSharedFilesRequest())));
        assertNull(files.sharePublicly(notes, false));
    }

    @Test
    public void backupsAndChats() throws Exception {
        Client ann = new Client("phone-a").signUp("ann@example.com");
        byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        // The backup offer names the photo by its device path and the base64 MD5 of its bytes.
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(photo));
        OfferBackupRequest offer = new OfferBackupRequest(new OfferBackupRequest.Item("/sdcard/DCIM/a.jpg", hash));
        OfferBackupResponse.Item first = ann.files().offerBackup(offer).getItems().get(0);
        // NOTFOUND comes with the parent folder to upload into. After that upload the same offer
        // answers SAMEHASH, and the file records the device path in its metadata.
        assertEquals(OfferBackupResponse.Type.NOTFOUND, first.getType());
        FileResult backedUp = put(ann.files(), first.getParentId(), "a.jpg", photo, null);
        assertEquals("/sdcard/DCIM/a.jpg", backedUp.getFileMetadata().get(FileId.LOCALPATH));
        assertEquals(OfferBackupResponse.Type.SAMEHASH, ann.files().offerBackup(offer).getItems().get(0).getType());
        FileId backups = new FileId(ann.account, FileId.BACKUPS);
        // The backups root holds one folder for the device, listed as "Android device/".
        assertEquals(List.of("Android device/"), names(list(ann.files(), backups)));

        // a chat between two accounts: a message and a file, which the other may then read
        Client bob = new Client("phone-b").signUp("bob@example.com");
        FileResult doc = put(ann.files(), ann.root(), "plan.txt", "the plan".getBytes(StandardCharsets.UTF_8), null);
        // A group with a single other member is personal.
        GroupProfile g = ann.api(Groups.class).createGroup(Set.of("bob@example.com"), Set.of());
        assertTrue(g.isPersonal());
        ann.api(Groups.class).groupMessage(g.getId(), "hi Bob", true);
        ann.api(Groups.class).groupAddFiles(g.getId(), Set.of(doc), true);
        // The second account's only group shows two new events, the message and the added files.
        // They are listed newest first, with the files event at index 0.
        assertEquals(2, bob.api(Groups.class).listGroups(null).getItems().get(0).getNumNewEvents());
        List<com.fenlerel.connect.common.beans.GroupEventInfo> events =
                bob.api(Groups.class).listEvents(g.getId(), null, new ListOptions(null, 10)).getItems();
        assertEquals(GroupEventType.filesAdded, events.get(0).getType());
        assertEquals("hi Bob", events.get(1).getMessage());
        Pager<SharedFileResult> shared = bob.files().listSharedWithMe(new ListSharedFilesRequest());
        assertEquals(List.of("plan.txt"), names(shared));
        assertEquals("ann@example.com", shared.getItems().get(0).getOwner().getEmail());
        String url = bob.files().urlAndRevision(shared.getItems().get(0), null, DataType.file, null).getUrl();
        assertEquals("the plan", new String(get(url), StandardCharsets.UTF_8));
        // A file shared through the chat is readable by the other member, but deleting it fails
        // with faeNoWriteAccess.
        assertEquals(ApiErrorCode.faeNoWriteAccess, error(() -> bob.files().fileDeleteToBin(doc, null)));
        bob.api(Groups.class).block(ann.account, true);
        // Once the second account blocks the first, a new group with it is refused.
        assertEquals(ApiErrorCode.groupsBlockedAccount, error(() -> ann.api(Groups.class).createGroup(Set.of("bob@example.com"), Set.of())));
    }

    @Test
    public void convertLicenceAndConfig() throws Exception {
        Client c = new Client("device-1").signUp("ann@example.com");
        FileConvert convert = c.api(FileConvert.class);
        // Only txt sources have targets, html and rtf; docx has none.
        assertEquals(List.of("html", "rtf"), convert.formatsBySource("txt"));
        assertTrue(convert.formatsBySource("docx").isEmpty());
        // a drive file converted into the drive
        FileResult txt = put(c.files(), c.root(), "a.txt", "x < y".getBytes(StandardCharsets.UTF_8), null);
        FileConvertRequest req = FileConvertRequest.Builder.srcDriveDstDrive(txt, c.root(), "a.txt", "local");
        req.setDstFormat("html");
        FileConvertStatus s = convert.start(req);
        // A drive-to-drive conversion is already finished when its status is read right after
        // start. It writes a.html next to the source, with "<" escaped.
        assertEquals(FileConvertStatusType.finished, convert.status(s.getId()).getStatus());
        String html = java.nio.file.Files.readString(new File(server.driveFolder("ann@example.com"), "a.html").toPath());
        assertTrue(html.contains("x &lt; y"));
        // an uploaded file converted for download
        FileConvertRequest up = FileConvertRequest.Builder.srcUploadDstDownload("csv", "t.csv", "local");
        up.setDstFormat("html");
        // An upload source waits in awaitingSourceFile. A PUT of the data to the upload URL moves
        // it on, and the status then carries a download URL for the HTML table.
        FileConvertStatus waiting = convert.start(up);
        assertEquals(FileConvertStatusType.awaitingSourceFile, waiting.getStatus());
        HttpURLConnection put = (HttpURLConnection) new URL(waiting.getUploadUrl()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        FileConvertStatus done = convert.status(waiting.getId());
        assertTrue(new String(get(done.getDownloadUrls().get(0)), StandardCharsets.UTF_8).contains("<td>2</td>"));
        // the rest is refused honestly
        FileConvertRequest pdf = FileConvertRequest.Builder.srcDriveDstDrive(txt, c.root(), "a.txt", "local");
        pdf.setDstFormat("pdf");
        // Converting to pdf answers an error status at start.
        assertEquals(FileConvertStatusType.error, convert.start(pdf).getStatus());

        // licence: no premium until a test grants it; store purchases are refused
        Payments payments = c.api(Payments.class);
        // Before any grant the user's status is no.
        assertEquals(Payments.FeaturesResult.Status.no, payments.getBulkFeatures("", List.of("x")).getUser().getStatus());
        server.grantFeatures("ann@example.com", Map.of("MDP-A", "yes"), 60_000);
        assertEquals("yes", payments.getBulkFeatures("", List.of()).getUser().getFeatures().get("MDP-A"));
        Payments.PaymentIn p = new Payments.PaymentIn();
        p.setId("order-1");
        // Each payment's result is keyed by its id, and an order from the store is refused as
        // invalidPayment.
        assertEquals(Payments.SavePaymentResult.Status.invalidPayment, payments.savePayments(List.of(p)).get("order-1").getStatus());

        // remote config / tag manager: nothing held, then a value
        HttpURLConnection none = (HttpURLConnection) new URL(base() + "/containers/GTM-X.zip").openConnection();
        // With no config value held, the container download answers 404.
        assertEquals(404, none.getResponseCode());
        server.setConfigValue("inviteFriendsDynamicLink", "https://example.invalid/i");
        HttpURLConnection cfg = (HttpURLConnection) new URL(base() + "/containers/GTM-X.zip").openConnection();
        // Once a value is set, the container comes with version id 1. Its x-goog-hash header is
        // "md5=" plus the base64 MD5 of the exact bytes sent.
        assertEquals("1", cfg.getHeaderField("x-goog-meta-containerversionid"));
        byte[] zip = read(cfg.getInputStream());
        assertEquals("md5=" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip)), cfg.getHeaderField("x-goog-hash"));
        ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
        // The first zip entry is the container JSON, whose first variable is the value just set.
        z.getNextEntry();
        JSONObject container = new JSONObject(new String(z.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("inviteFriendsDynamicLink", container.getJSONArray("variable").getJSONObject(0).getString("name"));
    }
}
