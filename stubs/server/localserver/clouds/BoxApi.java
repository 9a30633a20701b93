// Part of the replacement of the third-party clouds (see CloudServer): the Box API 2.0 under /box,
// as the Box stand-in (stubs/java/com/box/androidsdk/content, protocol at the top of BoxConfig.java)
// sends it. The root folder is "0"; other ids are AccountFiles ids.
package localserver.clouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class BoxApi {

    private final CloudServer server;

    BoxApi(CloudServer server) {
        this.server = server;
    }

    private static String boxId(String rel) {
        return rel.isEmpty() ? "0" : AccountFiles.id(rel);
    }

    private static String rel(String boxId) throws AccountFiles.NotFound {
        return "0".equals(boxId) ? "" : AccountFiles.rel(boxId);
    }

    void handle(Call c) throws IOException {
        SignIns.Grant g = server.grant(c, CloudServer.BOX);
        if (g == null) {
            error(c, 401, "unauthorized", "no valid access token");
            return;
        }
        AccountFiles files = server.files(CloudServer.BOX, g.account);
        String[] p = c.path.substring(1).split("/");
        try {
            if (c.path.equals("/2.0/users/me")) {
                ObjectNode me = Call.object();
                me.put("type", "user");
                me.put("id", SignIns.accountId(SignIns.BOX, g.account));
                me.put("login", g.account);
                me.put("name", g.name);
                c.json(200, me);
            } else if (c.path.equals("/2.0/files/content") && c.method.equals("POST")) {
                // The parent id and the name come from query parameters and the raw body is the
                // content. Box's upload endpoint instead takes a multipart form with an attributes
                // JSON part.
                String parent = rel(c.q("parent_id"));
                String rel = AccountFiles.child(parent, c.q("name"));
                if (files.file(rel).exists()) {
                    error(c, 409, "item_name_in_use", "Item with the same name already exists");
                    return;
                }
                files.existing(parent);
                File f = files.write(rel, c.bodyStream());
                ObjectNode page = Call.object();
                page.put("total_count", 1);
                page.putArray("entries").add(item(files, f));
                c.json(201, page);
            } else if (p.length >= 3 && p[1].equals("files")) {
                String rel = rel(p[2]);
                File f = files.existing(rel);
                if (f.isDirectory()) {
                    throw new AccountFiles.NotFound(p[2]);
                }
                String sub = p.length > 3 ? p[3] : "";
                if (sub.equals("content") && c.method.equals("GET")) {
                    c.file(f, AccountFiles.mimeType(f));
                } else if (sub.equals("content") && c.method.equals("POST")) {
                    f = files.write(rel, c.bodyStream());
                    ObjectNode page = Call.object();
                    page.put("total_count", 1);
                    page.putArray("entries").add(item(files, f));
                    c.json(201, page);
                } else if (sub.startsWith("thumbnail")) {
                    int w = intParam(c, "max_width", intParam(c, "min_width", 256));
                    int h = intParam(c, "max_height", intParam(c, "min_height", w));
                    byte[] png = AccountFiles.thumbnail(f, w, h);
                    if (png == null) {
                        error(c, 404, "not_found", "no thumbnail for this file");
                    } else {
                        c.send(200, "image/png", png);
                    }
                } else if (sub.isEmpty()) {
                    itemCall(c, files, rel);
                } else {
                    error(c, 404, "not_found", c.path);
                }
            } else if (c.path.equals("/2.0/folders") && c.method.equals("POST")) {
                JsonNode body = c.json();
                String parent = rel(body.path("parent").path("id").asText("0"));
                files.existing(parent);
                String rel = AccountFiles.child(parent, body.path("name").asText());
                if (files.file(rel).exists()) {
                    error(c, 409, "item_name_in_use", "Item with the same name already exists");
                    return;
                }
                c.json(201, item(files, files.mkdir(rel)));
            } else if (p.length >= 3 && p[1].equals("folders")) {
                String rel = rel(p[2]);
                File d = files.existing(rel);
                if (!d.isDirectory()) {
                    throw new AccountFiles.NotFound(p[2]);
                }
                if (p.length > 3 && p[3].equals("items")) {
                    List<File> kids = files.list(rel);
                    // The offset and limit are used as given, with no upper bound on limit. Box
                    // caps the page size.
                    c.json(200, page(files, kids, intParam(c, "offset", 0), intParam(c, "limit", 100)));
                } else {
                    itemCall(c, files, rel);
                }
            } else if (c.path.equals("/2.0/search")) {
                search(c, files);
            } else {
                error(c, 404, "not_found", c.path);
            }
        } catch (AccountFiles.NotFound e) {
            error(c, 404, "not_found", e.getMessage());
        } catch (AccountFiles.Conflict e) {
            error(c, 409, "item_name_in_use", e.getMessage());
        }
    }

    /** GET, PUT ({"name"}, {"parent":{"id"}}) and DELETE of a file or folder. */
    private void itemCall(Call c, AccountFiles files, String rel) throws IOException {
        switch (c.method) {
            case "GET":
                c.json(200, item(files, files.existing(rel)));
                break;
            case "PUT": {
                JsonNode body = c.json();
                String parent = body.has("parent") ? rel(body.path("parent").path("id").asText("0")) : AccountFiles.parent(rel);
                String name = body.has("name") ? body.get("name").asText() : AccountFiles.name(rel);
                String to = AccountFiles.child(parent, name);
                File f = to.equals(rel) ? files.existing(rel) : files.move(rel, to);
                c.json(200, item(files, f));
                break;
            }
            case "DELETE":
                if (files.existing(rel).isDirectory() && files.list(rel).size() > 0 && !"true".equals(c.q("recursive"))) {
                    error(c, 400, "folder_not_empty", "the folder is not empty");
                    return;
                }
                files.delete(rel);
                c.empty(204);
                break;
            default:
                error(c, 405, "method_not_allowed", c.method);
        }
    }

    private void search(Call c, AccountFiles files) throws IOException {
        String under = "";
        String ancestors = c.q("ancestor_folder_ids");
        if (ancestors != null && !ancestors.isEmpty()) {
            // Only the first of the comma-separated ancestor folder ids is searched. Box searches
            // under every listed folder.
            under = rel(ancestors.split(",")[0]);
        }
        String type = c.q("type");
        List<String> exts = c.q("file_extensions") == null ? null
                : Arrays.asList(c.q("file_extensions").toLowerCase(Locale.ROOT).split(","));
        String query = c.q("query");
        List<File> found = new ArrayList<>();
        for (File f : files.search(under, "", Integer.MAX_VALUE)) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            String base = name.contains(".") && !f.isDirectory() ? name.substring(0, name.lastIndexOf('.')) : name;
            String ext = name.contains(".") && !f.isDirectory() ? name.substring(name.lastIndexOf('.') + 1) : "";
            if (type != null && !type.equals(f.isDirectory() ? "folder" : "file")) {
                continue;
            }
            if (exts != null && !exts.contains(ext)) {
                continue;
            }
            boolean all = true;
            // Words are matched against item names only. Box search also matches file content and
            // other fields such as descriptions and tags.
            for (String w : query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                all &= w.isEmpty() || base.contains(w) || name.contains(w);
            }
            if (all) {
                found.add(f);
            }
        }
        c.json(200, page(files, found, intParam(c, "offset", 0), intParam(c, "limit", 30)));
    }

    private ObjectNode page(AccountFiles files, List<File> all, int offset, int limit) {
        ObjectNode page = Call.object();
        page.put("total_count", all.size());
        page.put("offset", offset);
        page.put("limit", limit);
        ArrayNode entries = page.putArray("entries");
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            entries.add(item(files, all.get(i)));
        }
        return page;
    }

    private ObjectNode item(AccountFiles files, File f) {
        String rel = files.rel(f);
        ObjectNode o = Call.object();
        o.put("type", f.isDirectory() ? "folder" : "file");
        o.put("id", boxId(rel));
        o.put("etag", AccountFiles.rev(f));
        o.put("name", rel.isEmpty() ? "All Files" : f.getName());
        o.put("size", f.isDirectory() ? 0 : f.length());
        o.put("modified_at", AccountFiles.modified(f));
        // created_at repeats the modification time, whereas Box reports when the item was actually
        // created.
        o.put("created_at", AccountFiles.modified(f));
        if (!rel.isEmpty()) {
            String parent = AccountFiles.parent(rel);
            ObjectNode po = o.putObject("parent");
            po.put("type", "folder");
            po.put("id", boxId(parent));
            po.put("name", parent.isEmpty() ? "All Files" : AccountFiles.name(parent));
        } else {
            o.putNull("parent");
        }
        ObjectNode perms = o.putObject("permissions");
        for (String k : new String[]{"can_download", "can_upload", "can_rename", "can_delete", "can_share", "can_preview"}) {
            perms.put(k, !rel.isEmpty() || k.equals("can_upload") || k.equals("can_download"));
        }
        return o;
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
        e.put("type", "error");
        e.put("status", status);
        e.put("code", code);
        e.put("message", message);
        c.json(status, e);
    }
}
