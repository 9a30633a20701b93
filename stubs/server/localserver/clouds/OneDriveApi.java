// Part of the replacement of the third-party clouds (see CloudServer): the OneDrive API v1.0 under
// /onedrive (as the OneDrive stand-in sends it, protocol at the top of stubs/java/com/onedrive/sdk/
// core/DefaultClientConfig.java) and Microsoft Graph v1.0 under /graph (as the Graph SDK sends the
// app's calls: /me, /me/drive/root:/{path}:[/children|/thumbnails|/content|/microsoft.graph.
// createUploadSession]). One class serves both, each with its own account folders; both take the
// access tokens of the Microsoft sign-in stand-in.
//
//   {root} = /v1.0/drive or /v1.0/me/drive;  item = {root}/root | {root}/items/{id}, then optionally :/{path}:
//   GET item, PATCH item {"name"}, DELETE item, GET item/children (pages: $top, $skiptoken),
//   POST item/children {"name","folder"|"file"}, GET item/content, GET item/thumbnails[?select=c{w}x{h}],
//   POST item/{action.|microsoft.graph.}createUploadSession -> {"uploadUrl"}; PUT {uploadUrl} with
//   Content-Range pieces (no token needed, as with the real services); thumbnail URLs need none either.
package localserver.clouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OneDriveApi {

    private static final int PAGE = 200;
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)");
    private static final Pattern CUSTOM_SIZE = Pattern.compile("c(\\d+)x(\\d+)(_crop)?", Pattern.CASE_INSENSITIVE);

    private final CloudServer server;
    private final String provider;
    private final SecureRandom random = new SecureRandom();
    /** Thumbnail links handed out: ticket -> {account, path, width, height}. */
    private final Map<String, String[]> thumbnails = new HashMap<>();

    OneDriveApi(CloudServer server, String provider) {
        this.server = server;
        this.provider = provider;
    }

    void handle(Call c) throws IOException {
        String p = c.path;
        try {
            if (p.startsWith("/upload/")) {
                upload(c, p.substring("/upload/".length()));
                return;
            }
            if (p.startsWith("/thumbnail/")) {
                thumbnail(c, p.substring("/thumbnail/".length()));
                return;
            }
            SignIns.Grant g = server.grant(c, provider);
            if (g == null) {
                error(c, 401, "unauthenticated", "no valid access token");
                return;
            }
            if (!p.startsWith("/v1.0/")) {
                error(c, 404, "itemNotFound", p);
                return;
            }
            p = p.substring("/v1.0".length());
            if (p.equals("/me")) {
                ObjectNode me = Call.object();
                me.put("id", SignIns.accountId(SignIns.MICROSOFT, g.account));
                me.put("displayName", g.name);
                me.put("userPrincipalName", g.account);
                me.put("mail", g.account);
                c.json(200, me);
                return;
            }
            if (p.startsWith("/me/drive")) {
                p = p.substring("/me".length());
            }
            if (!p.startsWith("/drive/")) {
                error(c, 400, "invalidRequest", "not served: " + c.path);
                return;
            }
            item(c, server.files(provider, g.account), g.account, p.substring("/drive".length()));
        } catch (AccountFiles.NotFound e) {
            error(c, 404, "itemNotFound", e.getMessage());
        } catch (AccountFiles.Conflict e) {
            error(c, 409, "nameAlreadyExists", e.getMessage());
        }
    }

    /** rest: "/root[...]" or "/items/{id}[...]", then ":/{path}:" and "/{action}" as the client addressed it. */
    private void item(Call c, AccountFiles files, String account, String rest) throws IOException {
        String rel;
        if (rest.startsWith("/root")) {
            rel = "";
            rest = rest.substring("/root".length());
        } else if (rest.startsWith("/items/")) {
            rest = rest.substring("/items/".length());
            int end = 0;
            while (end < rest.length() && rest.charAt(end) != ':' && rest.charAt(end) != '/') {
                end++;
            }
            rel = AccountFiles.rel(rest.substring(0, end));
            rest = rest.substring(end);
        } else {
            error(c, 400, "invalidRequest", "not served: " + c.path);
            return;
        }
        if (rest.startsWith(":")) {
            // ":/{path}:" (the path may be empty or "/" for the root); the action follows the last ':'
            int close = rest.lastIndexOf(':');
            String sub = close > 0 ? rest.substring(1, close) : rest.substring(1);
            rest = close > 0 ? rest.substring(close + 1) : "";
            String joined = AccountFiles.clean(sub);
            rel = joined.isEmpty() ? rel : rel.isEmpty() ? joined : rel + "/" + joined;
        }
        String action = rest.startsWith("/") ? rest.substring(1) : rest;
        switch (action) {
            case "":
                itemCall(c, files, rel);
                break;
            case "children":
                if (c.method.equals("POST")) {
                    createChild(c, files, rel);
                } else {
                    children(c, files, rel);
                }
                break;
            case "content": {
                File f = existing(files, rel);
                if (f.isDirectory()) {
                    error(c, 400, "notSupported", "a folder has no content");
                } else {
                    c.file(f, AccountFiles.mimeType(f));
                }
                break;
            }
            case "thumbnails":
                thumbnailSets(c, files, account, rel);
                break;
            case "action.createUploadSession":
            case "microsoft.graph.createUploadSession":
            case "createUploadSession":
                createSession(c, files, rel);
                break;
            default:
                error(c, 400, "invalidRequest", "not served: " + action);
        }
    }

    /** The item at rel; a path that the client spelt in another case finds it too. */
    private static File existing(AccountFiles files, String rel) throws IOException {
        File f = files.find(rel);
        if (f == null) {
            throw new AccountFiles.NotFound(rel);
        }
        return f;
    }

    private void itemCall(Call c, AccountFiles files, String rel) throws IOException {
        File f = existing(files, rel);
        rel = files.rel(f);
        switch (c.method) {
            case "GET":
                c.json(200, item(files, f));
                break;
            case "PATCH": {
                JsonNode body = c.json();
                // Only "name" is read, so the item stays in its folder. Graph also moves the item
                // when the body has a parentReference, which this stub ignores along with any
                // other property.
                String name = body.path("name").asText(AccountFiles.name(rel));
                String to = AccountFiles.child(AccountFiles.parent(rel), name);
                c.json(200, item(files, to.equals(rel) ? f : files.move(rel, to)));
                break;
            }
            case "DELETE":
                files.delete(rel);
                c.empty(204);
                break;
            default:
                error(c, 405, "invalidRequest", c.method);
        }
    }

    private void children(Call c, AccountFiles files, String rel) throws IOException {
        File d = existing(files, rel);
        if (!d.isDirectory()) {
            throw new AccountFiles.NotFound(rel + " is no folder");
        }
        rel = files.rel(d);
        List<File> kids = files.list(rel);
        int skip = intParam(c, "$skiptoken", 0);
        int top = Math.max(1, intParam(c, "$top", PAGE));
        ObjectNode page = Call.object();
        ArrayNode value = page.putArray("value");
        for (int i = skip; i < kids.size() && i < skip + top; i++) {
            value.add(item(files, kids.get(i)));
        }
        if (skip + top < kids.size()) {
            page.put("@odata.nextLink", c.base + c.rawPath + "?$top=" + top + "&$skiptoken=" + (skip + top));
        }
        c.json(200, page);
    }

    /** A new folder ("folder" facet) or empty file ("file" facet) named "name" in the folder rel. */
    private void createChild(Call c, AccountFiles files, String rel) throws IOException {
        File d = existing(files, rel);
        if (!d.isDirectory()) {
            throw new AccountFiles.NotFound(rel + " is no folder");
        }
        JsonNode body = c.json();
        String to = AccountFiles.child(files.rel(d), body.path("name").asText());
        // Only "replace" lets an existing name through. "rename", with which Graph picks a free
        // name, fails here with 409 just like "fail".
        String conflict = body.path("@microsoft.graph.conflictBehavior").asText("fail");
        if (files.file(to).exists() && !conflict.equals("replace")) {
            throw new AccountFiles.Conflict(to);
        }
        File f;
        if (body.has("folder") || !body.has("file")) {
            f = files.file(to).isDirectory() ? files.file(to) : files.mkdir(to);
        } else {
            f = files.write(to, java.io.InputStream.nullInputStream());
        }
        c.json(201, item(files, f));
    }

    private void createSession(Call c, AccountFiles files, String rel) throws IOException {
        if (rel.isEmpty()) {
            throw new AccountFiles.Conflict("the root");
        }
        File parent = existing(files, AccountFiles.parent(rel));
        if (!parent.isDirectory()) {
            throw new AccountFiles.NotFound(AccountFiles.parent(rel));
        }
        rel = AccountFiles.child(files.rel(parent), AccountFiles.name(rel));
        JsonNode item = c.json().path("item");
        UploadSessions.Session s = server.uploads.open(files, rel, -1);
        String conflict = item.path("@microsoft.graph.conflictBehavior").asText(c.q("@name.conflictBehavior"));
        if (conflict != null) {
            s.conflict = conflict;
        }
        c.json(200, session(c.base + "/upload/" + s.id, s));
    }

    private static ObjectNode session(String url, UploadSessions.Session s) {
        ObjectNode o = Call.object();
        o.put("uploadUrl", url);
        o.put("expirationDateTime", java.time.Instant.now().plusSeconds(86400).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        o.putArray("nextExpectedRanges").add(s.received + "-");
        return o;
    }

    /** PUT {uploadUrl}: one piece (Content-Range: bytes a-b/total); the last one puts the file in place. */
    private void upload(Call c, String id) throws IOException {
        UploadSessions.Session s = server.uploads.get(id);
        if (s == null) {
            error(c, 404, "itemNotFound", "no upload session " + id);
            return;
        }
        if (c.method.equals("DELETE")) {
            server.uploads.cancel(s);
            c.empty(204);
            return;
        }
        if (!c.method.equals("PUT")) {
            error(c, 405, "invalidRequest", c.method);
            return;
        }
        Matcher m = RANGE.matcher(String.valueOf(c.header("Content-Range")));
        if (!m.matches()) {
            error(c, 400, "invalidRequest", "no Content-Range");
            return;
        }
        if (!m.group(3).equals("*")) {
            s.total = Long.parseLong(m.group(3));
        }
        String conflict = c.q("@name.conflictBehavior");
        if (conflict != null) {
            s.conflict = conflict;
        }
        try {
            server.uploads.append(s, Long.parseLong(m.group(1)), c.bodyStream());
        } catch (UploadSessions.WrongOffset e) {
            error(c, 416, "invalidRange", e.getMessage());
            return;
        }
        if (!server.uploads.complete(s)) {
            c.json(202, session(c.base + "/upload/" + s.id, s));
            return;
        }
        boolean existed = s.files.file(s.rel).exists();
        File f = server.uploads.finish(s);
        c.json(existed ? 200 : 201, item(s.files, f));
    }

    private void thumbnailSets(Call c, AccountFiles files, String account, String rel) throws IOException {
        File f = existing(files, rel);
        ObjectNode page = Call.object();
        ArrayNode value = page.putArray("value");
        // Only image files get a thumbnail set; any other item gets an empty "value". OneDrive
        // also offers thumbnails for other kinds of items, such as videos and documents.
        if (!f.isDirectory() && String.valueOf(AccountFiles.mimeType(f)).startsWith("image/")) {
            ObjectNode set = value.addObject();
            set.put("id", "0");
            String select = c.q("select") != null ? c.q("select") : c.q("$select");
            String[] sizes = select != null ? select.split(",") : new String[]{"small", "medium", "large"};
            for (String size : sizes) {
                int w, h;
                // The "_crop" suffix is matched but never passed on, since AccountFiles.thumbnail
                // gets only width and height. Graph crops the image to exactly that size.
                Matcher m = CUSTOM_SIZE.matcher(size.trim());
                if (m.matches()) {
                    w = Integer.parseInt(m.group(1));
                    h = Integer.parseInt(m.group(2));
                } else if (size.equals("small") || size.equals("medium") || size.equals("large")) {
                    w = h = size.equals("small") ? 96 : size.equals("medium") ? 176 : 800;
                } else {
                    continue;
                }
                String ticket = ticket(account, files.rel(f), w, h);
                ObjectNode t = set.putObject(size.trim());
                t.put("url", c.base + "/thumbnail/" + ticket);
                // The width and height reported are the requested box. Graph reports the actual
                // size of the scaled thumbnail, which can be smaller on one side.
                t.put("width", w);
                t.put("height", h);
            }
        }
        c.json(200, page);
    }

    private synchronized String ticket(String account, String rel, int w, int h) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        thumbnails.put(t, new String[]{account, rel, Integer.toString(w), Integer.toString(h)});
        return t;
    }

    private void thumbnail(Call c, String ticket) throws IOException {
        String[] t;
        synchronized (this) {
            t = thumbnails.get(ticket);
        }
        if (t == null) {
            error(c, 404, "itemNotFound", "no thumbnail " + ticket);
            return;
        }
        File f = server.files(provider, t[0]).existing(t[1]);
        byte[] png = AccountFiles.thumbnail(f, Integer.parseInt(t[2]), Integer.parseInt(t[3]));
        if (png == null) {
            error(c, 404, "itemNotFound", "no thumbnail for this item");
        } else {
            c.send(200, "image/png", png);
        }
    }

    private ObjectNode item(AccountFiles files, File f) throws IOException {
        String rel = files.rel(f);
        ObjectNode o = Call.object();
        o.put("id", AccountFiles.id(rel));
        o.put("name", rel.isEmpty() ? "root" : f.getName());
        o.put("eTag", AccountFiles.rev(f));
        o.put("size", f.isDirectory() ? folderSize(f) : f.length());
        // createdDateTime is the modification time too, where Graph reports when the item was
        // created.
        o.put("createdDateTime", AccountFiles.modified(f));
        o.put("lastModifiedDateTime", AccountFiles.modified(f));
        if (rel.isEmpty()) {
            o.putObject("root");
        } else {
            String parent = AccountFiles.parent(rel);
            ObjectNode pr = o.putObject("parentReference");
            pr.put("id", AccountFiles.id(parent));
            pr.put("path", "/drive/root:" + (parent.isEmpty() ? "" : "/" + parent));
        }
        if (f.isDirectory()) {
            o.putObject("folder").put("childCount", files.list(rel).size());
        } else {
            o.putObject("file").put("mimeType", AccountFiles.mimeType(f));
        }
        return o;
    }

    private static long folderSize(File d) {
        long n = 0;
        File[] kids = d.listFiles();
        if (kids != null) {
            for (File k : kids) {
                n += k.isDirectory() ? folderSize(k) : k.length();
            }
        }
        return n;
    }

    private static int intParam(Call c, String name, int def) {
        try {
            return c.q(name) != null ? Integer.parseInt(c.q(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void error(Call c, int status, String code, String message) throws IOException {
        ObjectNode e = Call.object();
        ObjectNode inner = e.putObject("error");
        inner.put("code", code);
        inner.put("message", message);
        c.json(status, e);
    }
}
