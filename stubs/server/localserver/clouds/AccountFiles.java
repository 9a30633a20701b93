// Part of the replacement of the third-party clouds (see CloudServer): the files of one account of
// one provider, kept as plain files in a folder (<data>/clouds/<provider>/<account>/). Items are
// named by their path under that folder ("" is the root, "Docs/a.txt" a file); an item's id is
// that path, Base64url-encoded, so that it holds no '/' or '*' (the app puts ids into its URIs).
package localserver.clouds;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class AccountFiles {

    /** Thrown for a request about an item that is not there (answered 404 by the providers). */
    static final class NotFound extends IOException {
        NotFound(String what) {
            super("not found: " + what);
        }
    }

    /** Thrown when a name is taken already (answered 409). */
    static final class Conflict extends IOException {
        Conflict(String what) {
            super("already exists: " + what);
        }
    }

    final File dir;

    AccountFiles(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    // ---- names

    static String id(String rel) {
        return rel.isEmpty() ? "root" : "p" + Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    /** The path of an id of id(..); "root" and "" are the root. */
    static String rel(String id) throws NotFound {
        if (id == null || id.isEmpty() || id.equals("root")) {
            return "";
        }
        if (!id.startsWith("p")) {
            throw new NotFound(id);
        }
        try {
            return clean(new String(Base64.getUrlDecoder().decode(id.substring(1)), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new NotFound(id);
        }
    }

    /** A path without leading/trailing '/', "." segments or "..". */
    static String clean(String path) throws NotFound {
        StringBuilder b = new StringBuilder();
        for (String s : path.replace('\\', '/').split("/")) {
            if (s.isEmpty() || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                throw new NotFound(path);
            }
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(s);
        }
        return b.toString();
    }

    static String parent(String rel) {
        int i = rel.lastIndexOf('/');
        return i < 0 ? "" : rel.substring(0, i);
    }

    static String name(String rel) {
        return rel.substring(rel.lastIndexOf('/') + 1);
    }

    static String child(String parentRel, String name) throws NotFound {
        if (name == null || name.isEmpty() || name.contains("/") || name.equals("..") || name.equals(".")) {
            throw new NotFound("bad name " + name);
        }
        return parentRel.isEmpty() ? name : parentRel + "/" + name;
    }

    String rel(File f) {
        String p = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return p;
    }

    File file(String rel) {
        return rel.isEmpty() ? dir : new File(dir, rel);
    }

    /** The existing item at rel, else NotFound. */
    File existing(String rel) throws NotFound {
        File f = file(rel);
        if (!f.exists()) {
            throw new NotFound(rel);
        }
        return f;
    }

    /**
     * The item whose path matches rel ignoring case (the clouds treat names so), or null. Lets a
     * path that the client spelt in another case find the item.
     */
    File find(String rel) {
        File f = file(rel);
        if (f.exists() || rel.isEmpty()) {
            return f.exists() ? f : null;
        }
        File cur = dir;
        for (String s : rel.split("/")) {
            File next = new File(cur, s);
            if (!next.exists()) {
                next = null;
                File[] kids = cur.listFiles();
                if (kids != null) {
                    for (File k : kids) {
                        if (k.getName().equalsIgnoreCase(s)) {
                            next = k;
                            break;
                        }
                    }
                }
                if (next == null) {
                    return null;
                }
            }
            cur = next;
        }
        return cur;
    }

    // ---- reading

    /** The folder's children, folders first, then by name. */
    List<File> list(String rel) throws IOException {
        File d = existing(rel);
        if (!d.isDirectory()) {
            throw new NotFound(rel + " is no folder");
        }
        File[] kids = d.listFiles();
        List<File> out = new ArrayList<>(kids == null ? List.of() : Arrays.asList(kids));
        out.removeIf(f -> f.getName().startsWith(".upload-"));
        out.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** Items under rel (any depth) whose name holds every word of the query, ignoring case. */
    List<File> search(String rel, String query, int limit) throws IOException {
        List<File> out = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        search(existing(rel), words, out, limit);
        return out;
    }

    private void search(File d, String[] words, List<File> out, int limit) throws IOException {
        for (File f : list(rel(d))) {
            if (out.size() >= limit) {
                return;
            }
            String n = f.getName().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= n.contains(w);
            }
            if (all) {
                out.add(f);
            }
            if (f.isDirectory()) {
                search(f, words, out, limit);
            }
        }
    }

    // ---- changes

    File mkdir(String rel) throws IOException {
        File f = file(rel);
        if (f.exists()) {
            throw new Conflict(rel);
        }
        if (!file(parent(rel)).isDirectory()) {
            throw new NotFound(parent(rel));
        }
        if (!f.mkdir()) {
            throw new IOException("cannot create " + rel);
        }
        return f;
    }

    /** Writes the stream to rel (replacing a file there), through a temporary file beside it. */
    File write(String rel, InputStream in) throws IOException {
        File f = file(rel);
        File parent = f.getParentFile();
        if (!parent.isDirectory()) {
            throw new NotFound(parent(rel));
        }
        if (f.isDirectory()) {
            throw new Conflict(rel);
        }
        File tmp = File.createTempFile(".upload-", ".part", parent);
        try (OutputStream out = new FileOutputStream(tmp)) {
            in.transferTo(out);
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** Moves/renames rel to the new path; the target must be free. */
    File move(String rel, String to) throws IOException {
        File from = existing(rel);
        if (rel.isEmpty()) {
            throw new Conflict("the root");
        }
        File target = file(to);
        if (target.exists() && !target.getCanonicalPath().equals(from.getCanonicalPath())) {
            throw new Conflict(to);
        }
        if (!target.getParentFile().isDirectory()) {
            throw new NotFound(parent(to));
        }
        if ((to + "/").startsWith(rel + "/") && !to.equals(rel)) {
            throw new Conflict(to + " is inside " + rel);
        }
        Files.move(from.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return target;
    }

    void delete(String rel) throws IOException {
        File f = existing(rel);
        if (rel.isEmpty()) {
            throw new Conflict("the root");
        }
        deleteTree(f);
    }

    private static void deleteTree(File f) throws IOException {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteTree(k);
            }
        }
        Files.delete(f.toPath());
    }

    // ---- what the providers say about a file

    static String mimeType(File f) {
        if (f.isDirectory()) {
            return null;
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "txt": return "text/plain";
            case "html": case "htm": return "text/html";
            case "csv": return "text/csv";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "zip": return "application/zip";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default: return "application/octet-stream";
        }
    }

    /** The modification time in whole seconds, as ISO-8601 ("2020-01-31T12:00:00Z"). */
    static String modified(File f) {
        return Instant.ofEpochMilli(f.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A version tag of the file's content: hex, changing with its size and time. */
    static String rev(File f) {
        return String.format("%016x", (f.lastModified() * 31 + f.length()) & Long.MAX_VALUE);
    }

    /** A PNG of the image scaled to fit w x h (at most its own size), or null when the file is no image. */
    static byte[] thumbnail(File f, int w, int h) throws IOException {
        if (f.isDirectory() || !String.valueOf(mimeType(f)).startsWith("image/")) {
            return null;
        }
        BufferedImage img = ImageIO.read(f);
        if (img == null) {
            return null;
        }
        w = w > 0 ? w : 256;
        h = h > 0 ? h : w;
        double scale = Math.min(1.0, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
        int tw = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int th = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }
}
