// Part of the replacement of the third-party clouds (see CloudServer): Dropbox API v2 under
// /dropbox, as the Dropbox Java SDK (dropbox-core-sdk) sends the app's calls when its DbxHost
// names this server (setting dropbox.server.url, read in DropBoxAcc2). Paths are Dropbox paths
// ("" the root, "/Docs/a.txt", matched ignoring case) or ids ("id:..", AccountFiles ids).
//
//   RPC (JSON argument in the body):  /2/users/get_current_account, /2/files/list_folder,
//        /2/files/list_folder/continue, /2/files/get_metadata, /2/files/create_folder, /2/files/delete,
//        /2/files/move
//   content (JSON argument in the "Dropbox-API-Arg" header): /2/files/download, /2/files/get_thumbnail
//        (bytes, the metadata in "Dropbox-API-Result"), /2/files/upload_session/start, /append_v2, /finish
//   Errors: 409 {"error_summary":"path/not_found/..","error":{".tag":"path","path":{".tag":"not_found"}}},
//           401 {"error":{".tag":"invalid_access_token"}} (the SDK's InvalidAccessTokenException)
package localserver.clouds;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DropboxApi {

    private static final int PAGE = 500;
    private static final Pattern THUMB_SIZE = Pattern.compile("w(\\d+)h(\\d+)");
    private static final ObjectWriter HEADER_JSON = Call.JSON.writer().with(JsonWriteFeature.ESCAPE_NON_ASCII);

    /** An error of a route: the union that the SDK reads, answered 409. */
    private static final class RouteError extends IOException {
        final ObjectNode error;

        RouteError(ObjectNode error) {
            super(summary(error));
            this.error = error;
        }
    }

    private final CloudServer server;

    DropboxApi(CloudServer server) {
        this.server = server;
    }

    /** The account id of Dropbox ("dbid:" and 35 more characters, 40 in all, as the SDK demands). */
    static String accountId(String account) {
        return "dbid:AAD" + SignIns.accountId(SignIns.DROPBOX, account);
    }

    void handle(Call c) throws IOException {
        SignIns.Grant g = server.grant(c, CloudServer.DROPBOX);
        if (g == null) {
            ObjectNode e = Call.object();
            e.put("error_summary", "invalid_access_token/..");
            e.putObject("error").put(".tag", "invalid_access_token");
            c.json(401, e);
            return;
        }
        if (!c.method.equals("POST")) {
            c.text(405, "POST only");
            return;
        }
        AccountFiles files = server.files(CloudServer.DROPBOX, g.account);
        String route = c.path.substring("/2/".length());
        try {
            switch (route) {
                case "users/get_current_account":
                    c.json(200, account(c, g));
                    break;
                case "files/list_folder":
                    listFolder(c, files, c.json());
                    break;
                case "files/list_folder/continue":
                    listContinue(c, files, c.json());
                    break;
                case "files/get_metadata": {
                    String p = c.json().path("path").asText();
                    if (p.isEmpty() || p.equals("/")) {
                        c.text(400, "Error in call to API function \"files/get_metadata\": request body: path: The root folder is unsupported.");
                        return;
                    }
                    c.json(200, metadata(files, lookup(files, p, "path")));
                    break;
                }
                case "files/create_folder":
                    createFolder(c, files, c.json());
                    break;
                case "files/delete": {
                    File f = lookup(files, c.json().path("path").asText(), "path_lookup");
                    ObjectNode meta = metadata(files, f);
                    files.delete(files.rel(f));
                    c.json(200, meta);
                    break;
                }
                case "files/move":
                    move(c, files, c.json());
                    break;
                case "files/download":
                    download(c, files, arg(c));
                    break;
                case "files/get_thumbnail":
                    thumbnail(c, files, arg(c));
                    break;
                case "files/upload_session/start":
                    sessionStart(c, files, arg(c));
                    break;
                case "files/upload_session/append_v2":
                    sessionAppend(c, files, arg(c));
                    break;
                case "files/upload_session/finish":
                    sessionFinish(c, files, arg(c));
                    break;
                default:
                    c.text(400, "Unknown API function: \"" + route + "\"");
            }
        } catch (RouteError e) {
            ObjectNode body = Call.object();
            body.put("error_summary", e.getMessage());
            body.set("error", e.error);
            c.json(409, body);
        }
    }

    // ---- paths

    /** The argument of a content route: the "Dropbox-API-Arg" header (or the "arg" query parameter). */
    private static JsonNode arg(Call c) throws IOException {
        String a = c.header("Dropbox-API-Arg") != null ? c.header("Dropbox-API-Arg") : c.q("arg");
        return a == null ? Call.object() : Call.JSON.readTree(a);
    }

    /** A Dropbox path or id as a path under the account folder (not looked up). */
    private static String rel(String path) throws AccountFiles.NotFound {
        if (path.startsWith("id:")) {
            return AccountFiles.rel(path.substring(3));
        }
        return AccountFiles.clean(path);
    }

    /** The existing item at path, ignoring case; else the route's lookup error (kind: its tag). */
    private static File lookup(AccountFiles files, String path, String kind) throws IOException {
        File f = files.find(rel(path));
        if (f == null) {
            throw lookupError(kind, "not_found");
        }
        return f;
    }

    /** The path of a new item at path: its parent looked up ignoring case, its name as given. */
    private static String target(AccountFiles files, String path, String kind) throws IOException {
        String rel = rel(path);
        if (rel.isEmpty()) {
            throw writeError(kind, "disallowed_name");
        }
        File parent = files.find(AccountFiles.parent(rel));
        if (parent == null) {
            throw lookupError(kind, "not_found");
        }
        if (!parent.isDirectory()) {
            throw lookupError(kind, "not_folder");
        }
        return AccountFiles.child(files.rel(parent), AccountFiles.name(rel));
    }

    private static RouteError lookupError(String kind, String tag) {
        ObjectNode e = Call.object();
        e.put(".tag", kind);
        e.putObject(kind).put(".tag", tag);
        return new RouteError(e);
    }

    private static RouteError writeError(String kind, String tag) {
        return lookupError(kind, tag);
    }

    private static RouteError conflict(String kind, File existing) {
        ObjectNode e = Call.object();
        e.put(".tag", kind);
        ObjectNode w = e.putObject(kind);
        w.put(".tag", "conflict");
        w.putObject("conflict").put(".tag", existing.isDirectory() ? "folder" : "file");
        return new RouteError(e);
    }

    private static String summary(JsonNode error) {
        StringBuilder b = new StringBuilder();
        for (JsonNode n = error; n != null && n.has(".tag"); n = n.get(n.get(".tag").asText())) {
            b.append(n.get(".tag").asText()).append('/');
        }
        return b.append("..").toString();
    }

    private static String tag(JsonNode n, String def) {
        return n.isTextual() ? n.asText() : n.path(".tag").asText(def);
    }

    // ---- routes

    private static ObjectNode account(Call c, SignIns.Grant g) {
        ObjectNode a = Call.object();
        a.put("account_id", accountId(g.account));
        ObjectNode name = a.putObject("name");
        String[] parts = g.name.split(" ", 2);
        name.put("given_name", parts[0]);
        name.put("surname", parts.length > 1 ? parts[1] : "");
        name.put("familiar_name", parts[0]);
        name.put("display_name", g.name);
        name.put("abbreviated_name", (parts[0].isEmpty() ? "" : parts[0].substring(0, 1))
                + (parts.length > 1 && !parts[1].isEmpty() ? parts[1].substring(0, 1) : ""));
        a.put("email", g.account);
        // Unlike Dropbox, which reports each account's own values, every account here gets
        // email_verified true, locale "en", account_type basic and is_paired false, and both
        // namespace ids are the fixed "1".
        a.put("email_verified", true);
        a.put("disabled", false);
        a.put("locale", "en");
        a.put("referral_link", c.base + "/referrals/" + SignIns.accountId(SignIns.DROPBOX, g.account));
        a.put("is_paired", false);
        a.putObject("account_type").put(".tag", "basic");
        ObjectNode root = a.putObject("root_info");
        root.put(".tag", "user");
        root.put("root_namespace_id", "1");
        root.put("home_namespace_id", "1");
        return a;
    }

    private void listFolder(Call c, AccountFiles files, JsonNode a) throws IOException {
        File d = lookup(files, a.path("path").asText(""), "path");
        if (!d.isDirectory()) {
            throw lookupError("path", "not_folder");
        }
        int limit = a.has("limit") ? Math.max(1, Math.min(PAGE, a.get("limit").asInt())) : PAGE;
        page(c, files, files.rel(d), a.path("recursive").asBoolean(false), 0, limit);
    }

    private void listContinue(Call c, AccountFiles files, JsonNode a) throws IOException {
        String[] cur;
        try {
            cur = new String(Base64.getUrlDecoder().decode(a.path("cursor").asText()), StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException e) {
            cur = new String[0];
        }
        if (cur.length != 4) {
            ObjectNode e = Call.object();
            e.put(".tag", "reset");
            throw new RouteError(e);
        }
        File d = files.find(cur[0]);
        if (d == null || !d.isDirectory()) {
            throw lookupError("path", "not_found");
        }
        page(c, files, files.rel(d), Boolean.parseBoolean(cur[1]), Integer.parseInt(cur[2]), Integer.parseInt(cur[3]));
    }

    /** A page of the folder's items (of all depths when recursive) from offset on, with a cursor for the rest. */
    private void page(Call c, AccountFiles files, String rel, boolean recursive, int offset, int limit) throws IOException {
        List<File> all = recursive ? files.search(rel, "", Integer.MAX_VALUE) : files.list(rel);
        ObjectNode page = Call.object();
        ArrayNode entries = page.putArray("entries");
        int end = Math.min(all.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            entries.add(metadata(files, all.get(i)));
        }
        // The cursor holds only the folder, recursion, next offset and page size.
        // list_folder/continue therefore resumes at that index of the folder's current listing.
        // Dropbox instead uses a cursor taken after the last page to report later changes, deleted
        // entries included; this stub reports none.
        String cursor = rel + "\n" + recursive + "\n" + end + "\n" + limit;
        page.put("cursor", Base64.getUrlEncoder().withoutPadding().encodeToString(cursor.getBytes(StandardCharsets.UTF_8)));
        page.put("has_more", end < all.size());
        c.json(200, page);
    }

    private void createFolder(Call c, AccountFiles files, JsonNode a) throws IOException {
        String rel = target(files, a.path("path").asText(), "path");
        File existing = files.find(rel);
        if (existing != null) {
            if (!a.path("autorename").asBoolean(false)) {
                throw conflict("path", existing);
            }
            rel = free(files, rel);
        }
        c.json(200, metadata(files, files.mkdir(rel)));
    }

    /** "name (1)", "name (2)", .. : the first that is free. */
    private static String free(AccountFiles files, String rel) {
        String name = AccountFiles.name(rel);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String parent = AccountFiles.parent(rel);
        for (int i = 1; ; i++) {
            String n = base + " (" + i + ")" + ext;
            String r = parent.isEmpty() ? n : parent + "/" + n;
            if (files.find(r) == null) {
                return r;
            }
        }
    }

    private void move(Call c, AccountFiles files, JsonNode a) throws IOException {
        File from = lookup(files, a.path("from_path").asText(), "from_lookup");
        String fromRel = files.rel(from);
        String to = target(files, a.path("to_path").asText(), "to");
        File existing = files.find(to);
        if (existing != null && !existing.getCanonicalPath().equals(from.getCanonicalPath())) {
            if (!a.path("autorename").asBoolean(false)) {
                throw conflict("to", existing);
            }
            to = free(files, to);
        }
        if ((to + "/").startsWith(fromRel + "/") && !to.equalsIgnoreCase(fromRel)) {
            ObjectNode e = Call.object();
            e.put(".tag", "cant_move_folder_into_itself");
            throw new RouteError(e);
        }
        c.json(200, metadata(files, to.equals(fromRel) ? from : files.move(fromRel, to)));
    }

    private void download(Call c, AccountFiles files, JsonNode a) throws IOException {
        File f = lookup(files, a.path("path").asText(), "path");
        if (f.isDirectory()) {
            throw lookupError("path", "not_file");
        }
        c.setHeader("Dropbox-API-Result", HEADER_JSON.writeValueAsString(metadata(files, f)));
        c.file(f, "application/octet-stream");
    }

    private void thumbnail(Call c, AccountFiles files, JsonNode a) throws IOException {
        File f = lookup(files, a.path("path").asText(), "path");
        int w = 64, h = 64;
        // Only "size" is read. Dropbox takes only its fixed set of wNhM sizes, while any wNhM is
        // accepted here. "format" and "mode" are ignored, so the bytes are always PNG, where
        // Dropbox sends JPEG unless PNG is asked for.
        Matcher m = THUMB_SIZE.matcher(tag(a.path("size"), "w64h64"));
        if (m.matches()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        byte[] png = f.isDirectory() ? null : AccountFiles.thumbnail(f, w, h);
        if (png == null) {
            ObjectNode e = Call.object();
            e.put(".tag", "unsupported_extension");
            throw new RouteError(e);
        }
        c.setHeader("Dropbox-API-Result", HEADER_JSON.writeValueAsString(metadata(files, f)));
        c.send(200, "application/octet-stream", png);
    }

    // ---- upload sessions

    private UploadSessions.Session session(AccountFiles files, JsonNode cursor) throws IOException {
        UploadSessions.Session s = server.uploads.get(cursor.path("session_id").asText());
        if (s == null || s.files != files) {
            throw sessionError(null, "not_found", -1);
        }
        return s;
    }

    private static RouteError sessionError(String kind, String tag, long correctOffset) {
        ObjectNode e = Call.object();
        ObjectNode inner = e;
        if (kind != null) {
            e.put(".tag", kind);
            inner = e.putObject(kind);
        }
        inner.put(".tag", tag);
        if (correctOffset >= 0) {
            inner.put("correct_offset", correctOffset);
        }
        return new RouteError(e);
    }

    private void sessionStart(Call c, AccountFiles files, JsonNode a) throws IOException {
        UploadSessions.Session s = server.uploads.open(files, "", -1);
        server.uploads.append(s, 0, c.bodyStream());
        ObjectNode o = Call.object();
        o.put("session_id", s.id);
        c.json(200, o);
    }

    private void sessionAppend(Call c, AccountFiles files, JsonNode a) throws IOException {
        UploadSessions.Session s = session(files, a.path("cursor"));
        try {
            server.uploads.append(s, a.path("cursor").path("offset").asLong(), c.bodyStream());
        } catch (UploadSessions.WrongOffset e) {
            throw sessionError(null, "incorrect_offset", e.expected);
        }
        c.send(200, "application/json", "null".getBytes(StandardCharsets.UTF_8));
    }

    private void sessionFinish(Call c, AccountFiles files, JsonNode a) throws IOException {
        UploadSessions.Session s;
        try {
            s = session(files, a.path("cursor"));
        } catch (RouteError e) {
            throw sessionError("lookup_failed", "not_found", -1);
        }
        try {
            server.uploads.append(s, a.path("cursor").path("offset").asLong(), c.bodyStream());
        } catch (UploadSessions.WrongOffset e) {
            throw sessionError("lookup_failed", "incorrect_offset", e.expected);
        }
        JsonNode commit = a.path("commit");
        String rel = target(files, commit.path("path").asText(), "path");
        File existing = files.find(rel);
        if (existing != null) {
            rel = files.rel(existing);
        }
        // Only "overwrite" replaces an existing file. "update", which Dropbox treats as an
        // overwrite when the given rev matches, ends in a conflict (or autorename) here like
        // "add".
        String mode = tag(commit.path("mode"), "add");
        if (existing != null && (existing.isDirectory() || !mode.equals("overwrite"))) {
            if (!commit.path("autorename").asBoolean(false)) {
                server.uploads.cancel(s);
                throw conflict("path", existing);
            }
            rel = free(files, rel);
        }
        s.rel = rel;
        s.total = s.received;
        c.json(200, metadata(files, server.uploads.finish(s)));
    }

    // ---- metadata

    private static ObjectNode metadata(AccountFiles files, File f) {
        String rel = files.rel(f);
        ObjectNode o = Call.object();
        o.put(".tag", f.isDirectory() ? "folder" : "file");
        o.put("name", f.getName());
        o.put("id", "id:" + AccountFiles.id(rel));
        o.put("path_lower", "/" + rel.toLowerCase(Locale.ROOT));
        o.put("path_display", "/" + rel);
        if (!f.isDirectory()) {
            // Both times are the file's modification time, and no content_hash is sent. Dropbox
            // keeps client_modified as the client sent it in the commit, which this stub does not
            // read.
            o.put("client_modified", AccountFiles.modified(f));
            o.put("server_modified", AccountFiles.modified(f));
            o.put("rev", AccountFiles.rev(f));
            o.put("size", f.length());
            o.put("is_downloadable", true);
        }
        return o;
    }
}
