// Part of the replacement of the third-party clouds (see CloudServer): Google Drive API v3 under
// /drive and /upload/drive, as google-api-services-drive sends the app's calls when its root URL is
// this server's (setting gdrive.server.url = http://localhost:8686/, read in
// com.fenlerel.gdrive.DriveFileRepository; the client puts uploads at /upload/.. of the host).
// The root folder is "root"; other ids are AccountFiles ids. Google's client sends PATCH as POST
// with "X-HTTP-Method-Override: PATCH" and may gzip request bodies (Call unpacks them).
//
//   GET   /drive/v3/about                           -> {"user":{"displayName","emailAddress",..}}
//   GET   /drive/v3/files?q=..&pageToken=&pageSize=  (q: "'<id>' in parents", "trashed=false",
//                                                      "name='..'", "sharedWithMe", joined by "and")
//   GET   /drive/v3/files/{id}, /download/drive/v3/files/{id}?alt=media -> file resource, or its bytes
//   POST  /drive/v3/files  {name,mimeType,parents}   -> new folder or empty file
//   PATCH /drive/v3/files/{id}  {name|trashed|mimeType} (trashed=true moves it to <account>.trash)
//   POST  /upload/drive/v3/files?uploadType=resumable, PATCH /upload/drive/v3/files/{id}?uploadType=resumable
//         -> 200, Location: the session; PUT {Location} with Content-Range pieces -> 308 + Range, last: 200 file
//   GET   /drive/thumbnail/{id}=s{size}              -> PNG (the file's thumbnailLink; needs the token)
package localserver.clouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the Drive v3 calls of one signed-in account from its folder, choosing the action by path
 * and by the method override, and serves a smaller part of Drive than the real service: calls and
 * query terms it does not handle get a Drive-shaped error body rather than a result.
 */
final class DriveApi {

    static final String FOLDER = "application/vnd.google-apps.folder";
    private static final int PAGE = 100;
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final Pattern TERM_PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern TERM_TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");
    private static final Pattern TERM_NAME = Pattern.compile("name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");

    private final CloudServer server;

    DriveApi(CloudServer server) {
        this.server = server;
    }

    void handle(Call c) throws IOException {
        SignIns.Grant g = server.grant(c, CloudServer.DRIVE);
        if (g == null) {
            error(c, 401, "authError", "Invalid Credentials");
            return;
        }
        AccountFiles files = server.files(CloudServer.DRIVE, g.account);
        String method = c.header("X-HTTP-Method-Override") != null ? c.header("X-HTTP-Method-Override").toUpperCase(Locale.ROOT) : c.method;
        // media downloads come to /download/drive/v3/files/{id}?alt=media
        String p = c.path.startsWith("/download/drive/v3/") ? c.path.substring("/download".length()) : c.path;
        try {
            // The fields parameter is not read here, while real Drive refuses about.get without
            // it.
            if (p.equals("/drive/v3/about")) {
                ObjectNode about = Call.object();
                about.put("kind", "drive#about");
                ObjectNode user = about.putObject("user");
                user.put("kind", "drive#user");
                user.put("displayName", g.name);
                user.put("emailAddress", g.account);
                user.put("me", true);
                user.put("permissionId", SignIns.accountId(SignIns.GOOGLE, g.account));
                c.json(200, about);
            } else if (p.startsWith("/drive/thumbnail/")) {
                thumbnail(c, files, p.substring("/drive/thumbnail/".length()));
            } else if (p.startsWith("/upload/drive/v3/files")) {
                String id = p.startsWith("/upload/drive/v3/files/") ? p.substring("/upload/drive/v3/files/".length()) : null;
                if (c.q("upload_id") != null) {
                    piece(c, files, c.q("upload_id"));
                } else if (!"resumable".equals(c.q("uploadType"))) {
                    // Real Drive also accepts uploadType=media and multipart; here only resumable
                    // sessions are served.
                    error(c, 400, "badRequest", "only uploadType=resumable is served");
                } else {
                    startUpload(c, files, id);
                }
            } else if (p.equals("/drive/v3/files")) {
                if (method.equals("POST")) {
                    create(c, files);
                } else {
                    list(c, files);
                }
            } else if (p.startsWith("/drive/v3/files/")) {
                String rel = AccountFiles.rel(p.substring("/drive/v3/files/".length()));
                File f = files.existing(rel);
                if (method.equals("GET")) {
                    if ("media".equals(c.q("alt"))) {
                        if (f.isDirectory()) {
                            error(c, 403, "fileNotDownloadable", "a folder has no content");
                        } else {
                            c.file(f, AccountFiles.mimeType(f));
                        }
                    } else {
                        c.json(200, file(c, files, f));
                    }
                } else if (method.equals("PATCH")) {
                    update(c, files, rel, c.json());
                } else if (method.equals("DELETE")) {
                    files.delete(rel);
                    c.empty(204);
                } else {
                    error(c, 405, "badRequest", method);
                }
            } else {
                error(c, 404, "notFound", "not served: " + p);
            }
        } catch (AccountFiles.NotFound e) {
            error(c, 404, "notFound", "File not found: " + e.getMessage());
        } catch (AccountFiles.Conflict e) {
            error(c, 409, "duplicate", e.getMessage());
        }
    }

    // ---- listing

    private void list(Call c, AccountFiles files) throws IOException {
        String q = c.q("q") == null ? "" : c.q("q").trim();
        String parent = null, name = null;
        boolean trashed = false, shared = false;
        for (String term : splitAnd(q)) {
            Matcher m;
            if ((m = TERM_PARENT.matcher(term)).matches()) {
                parent = unquote(m.group(1));
            } else if ((m = TERM_TRASHED.matcher(term)).matches()) {
                trashed = Boolean.parseBoolean(m.group(1));
            } else if ((m = TERM_NAME.matcher(term)).matches()) {
                name = unquote(m.group(1));
            } else if (term.equals("sharedWithMe")) {
                shared = true;
            } else if (!term.isEmpty()) {
                // Real Drive applies its other query terms (mimeType, contains, or, not and the
                // like); here they are refused with 400.
                error(c, 400, "invalid", "Invalid Value: the query term '" + term + "' is not served");
                return;
            }
        }
        List<File> found = new ArrayList<>();
        // Nothing is shared with an account of the replacement, and its trash is not listed.
        if (!shared && !trashed) {
            List<File> all;
            if (parent != null) {
                File d = files.existing(AccountFiles.rel(parent));
                all = d.isDirectory() ? files.list(files.rel(d)) : List.of();
            } else {
                all = files.search("", "", Integer.MAX_VALUE);
            }
            for (File f : all) {
                if (name == null || f.getName().equals(name)) {
                    found.add(f);
                }
            }
        }
        int from = 0;
        try {
            from = c.q("pageToken") != null ? Integer.parseInt(c.q("pageToken")) : 0;
        } catch (NumberFormatException e) {
            error(c, 400, "invalid", "Invalid Value: pageToken");
            return;
        }
        int size = PAGE;
        try {
            size = c.q("pageSize") != null ? Math.max(1, Math.min(1000, Integer.parseInt(c.q("pageSize")))) : PAGE;
        } catch (NumberFormatException ignored) {
            // the default page
        }
        ObjectNode page = Call.object();
        page.put("kind", "drive#fileList");
        page.put("incompleteSearch", false);
        ArrayNode list = page.putArray("files");
        for (int i = from; i < found.size() && i < from + size; i++) {
            list.add(file(c, files, found.get(i)));
        }
        if (from + size < found.size()) {
            page.put("nextPageToken", Integer.toString(from + size));
        }
        c.json(200, page);
    }

    /** The terms of a query joined by "and" (outside quotes). */
    private static List<String> splitAnd(String q) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char ch = q.charAt(i);
            if (ch == '\\' && quoted && i + 1 < q.length()) {
                cur.append(ch).append(q.charAt(++i));
                continue;
            }
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                out.add(cur.toString().trim());
                cur.setLength(0);
                i += 4;
                continue;
            }
            cur.append(ch);
        }
        out.add(cur.toString().trim());
        return out;
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    // ---- changes

    /** The folder that the metadata's "parents" names (the root without one). */
    private static String parentOf(AccountFiles files, JsonNode meta) throws IOException {
        JsonNode parents = meta.path("parents");
        String rel = parents.isArray() && parents.size() > 0 ? AccountFiles.rel(parents.get(0).asText()) : "";
        if (!files.existing(rel).isDirectory()) {
            throw new AccountFiles.NotFound(rel + " is no folder");
        }
        return rel;
    }

    /** POST /drive/v3/files: a folder, or an empty file. */
    private void create(Call c, AccountFiles files) throws IOException {
        JsonNode meta = c.json();
        String rel = AccountFiles.child(parentOf(files, meta), meta.path("name").asText("Untitled"));
        File f = FOLDER.equals(meta.path("mimeType").asText()) ? files.mkdir(rel)
                : files.write(rel, java.io.InputStream.nullInputStream());
        c.json(200, file(c, files, f));
    }

    /** PATCH: a new name, the trash, or a type (which the file's name already gives: kept as is). */
    private void update(Call c, AccountFiles files, String rel, JsonNode meta) throws IOException {
        if (meta.path("trashed").asBoolean(false)) {
            // The item leaves the account folder, so later calls with its id get 404, whereas
            // Drive keeps trashed files readable by id and restorable with trashed=false.
            File f = trash(files, rel);
            ObjectNode o = Call.object();
            o.put("kind", "drive#file");
            o.put("id", AccountFiles.id(rel));
            o.put("name", f.getName());
            o.put("trashed", true);
            c.json(200, o);
            return;
        }
        // addParents and removeParents are not read, so unlike Drive a PATCH never moves an item
        // to another folder.
        File f = files.existing(rel);
        if (meta.hasNonNull("name") && !meta.get("name").asText().equals(f.getName())) {
            f = files.move(rel, AccountFiles.child(AccountFiles.parent(rel), meta.get("name").asText()));
        }
        c.json(200, file(c, files, f));
    }

    /** Moves the item out of the account folder into <account>.trash beside it. */
    private static File trash(AccountFiles files, String rel) throws IOException {
        File f = files.existing(rel);
        if (rel.isEmpty()) {
            throw new AccountFiles.Conflict("the root");
        }
        File bin = new File(files.dir.getParentFile(), files.dir.getName() + ".trash");
        bin.mkdirs();
        File to = new File(bin, f.getName());
        for (int i = 1; to.exists(); i++) {
            to = new File(bin, i + "-" + f.getName());
        }
        Files.move(f.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return to;
    }

    // ---- resumable upload

    private void startUpload(Call c, AccountFiles files, String id) throws IOException {
        JsonNode meta = c.json();
        String rel;
        if (id != null) {
            rel = AccountFiles.rel(id);
            if (files.existing(rel).isDirectory()) {
                error(c, 400, "badRequest", "a folder takes no content");
                return;
            }
        } else {
            rel = AccountFiles.child(parentOf(files, meta), meta.path("name").asText("Untitled"));
        }
        long total = -1;
        try {
            total = c.header("X-Upload-Content-Length") != null ? Long.parseLong(c.header("X-Upload-Content-Length")) : -1;
        } catch (NumberFormatException ignored) {
            // told with the last piece
        }
        UploadSessions.Session s = server.uploads.open(files, rel, total);
        c.setHeader("Location", c.base + "/upload/drive/v3/files" + (id != null ? "/" + id : "")
                + "?uploadType=resumable&upload_id=" + s.id);
        c.json(200, Call.object());
    }

    private void piece(Call c, AccountFiles files, String uploadId) throws IOException {
        UploadSessions.Session s = server.uploads.get(uploadId);
        if (s == null || s.files != files) {
            error(c, 404, "notFound", "no upload session " + uploadId);
            return;
        }
        if (c.method.equals("DELETE")) {
            server.uploads.cancel(s);
            c.empty(204);
            return;
        }
        Matcher m = RANGE.matcher(String.valueOf(c.header("Content-Range")));
        if (!m.matches()) {
            error(c, 400, "badRequest", "no Content-Range");
            return;
        }
        if (!m.group(3).equals("*")) {
            s.total = Long.parseLong(m.group(3));
        }
        if (m.group(1) != null) {
            try {
                server.uploads.append(s, Long.parseLong(m.group(1)), c.bodyStream());
            } catch (UploadSessions.WrongOffset e) {
                rangeAnswer(c, s);
                return;
            }
        }
        if (!server.uploads.complete(s)) {
            rangeAnswer(c, s);
            return;
        }
        c.json(200, file(c, files, server.uploads.finish(s)));
    }

    /** 308 "Resume Incomplete" with the bytes taken so far. */
    private static void rangeAnswer(Call c, UploadSessions.Session s) throws IOException {
        if (s.received > 0) {
            c.setHeader("Range", "bytes=0-" + (s.received - 1));
        }
        c.empty(308);
    }

    // ---- thumbnails

    private void thumbnail(Call c, AccountFiles files, String spec) throws IOException {
        int eq = spec.indexOf('=');
        String id = eq < 0 ? spec : spec.substring(0, eq);
        int size = 220;
        if (eq >= 0 && spec.length() > eq + 2) {
            try {
                size = Integer.parseInt(spec.substring(eq + 2));
            } catch (NumberFormatException ignored) {
                // the default size
            }
        }
        byte[] png = AccountFiles.thumbnail(files.existing(AccountFiles.rel(id)), size, size);
        if (png == null) {
            error(c, 404, "notFound", "no thumbnail for this file");
        } else {
            c.send(200, "image/png", png);
        }
    }

    // ---- answers

    private static ObjectNode file(Call c, AccountFiles files, File f) {
        String rel = files.rel(f);
        String id = AccountFiles.id(rel);
        ObjectNode o = Call.object();
        // Every field below is returned whatever the fields parameter asks (canDelete aside),
        // whereas Drive returns only the requested fields.
        o.put("kind", "drive#file");
        o.put("id", id);
        o.put("name", rel.isEmpty() ? "My Drive" : f.getName());
        o.put("mimeType", f.isDirectory() ? FOLDER : AccountFiles.mimeType(f));
        o.put("description", "");
        o.put("trashed", false);
        o.put("modifiedTime", AccountFiles.modified(f));
        // createdTime repeats the modification time; real Drive keeps the two apart.
        o.put("createdTime", AccountFiles.modified(f));
        o.put("ownedByMe", true);
        ObjectNode caps = o.putObject("capabilities");
        caps.put("canEdit", true);
        caps.put("canRename", !rel.isEmpty());
        if (String.valueOf(c.q("fields")).contains("canDelete")) // as Drive: only when the request asks for it
            caps.put("canDelete", !rel.isEmpty());
        if (!rel.isEmpty()) {
            o.putArray("parents").add(AccountFiles.id(AccountFiles.parent(rel)));
        }
        if (!f.isDirectory()) {
            o.put("size", Long.toString(f.length()));
            String n = f.getName();
            if (n.lastIndexOf('.') > 0) {
                o.put("fileExtension", n.substring(n.lastIndexOf('.') + 1));
            }
            if (String.valueOf(AccountFiles.mimeType(f)).startsWith("image/")) {
                o.put("thumbnailLink", c.base + "/drive/thumbnail/" + id + "=s220");
            }
        }
        return o;
    }

    private static void error(Call c, int status, String reason, String message) throws IOException {
        ObjectNode e = Call.object();
        ObjectNode inner = e.putObject("error");
        ArrayNode errors = inner.putArray("errors");
        ObjectNode one = errors.addObject();
        one.put("domain", "global");
        one.put("reason", reason);
        one.put("message", message);
        inner.put("code", status);
        inner.put("message", message);
        c.json(status, e);
    }
}
