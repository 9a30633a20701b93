// Part of the replacement of the third-party clouds (see CloudServer): the upload sessions of
// OneDrive/Graph, Google Drive (resumable upload) and Dropbox. A session collects the pieces of one
// file in a temporary file inside the account folder (hidden from listings: ".upload-*") and puts
// the file in place when the last piece came.
package localserver.clouds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class UploadSessions {

    static final class Session {
        final String id;
        final AccountFiles files;
        /** Where the file goes (may be set at the end, as Dropbox does). */
        String rel;
        /** The whole length, or -1 while unknown. */
        long total;
        long received;
        /** "replace" (the default), "fail" or "rename". */
        String conflict = "replace";
        /** Anything the provider keeps with the session (e.g. Drive's metadata). */
        Object extra;
        final File part;

        Session(String id, AccountFiles files, String rel, long total) throws IOException {
            this.id = id;
            this.files = files;
            this.rel = rel;
            this.total = total;
            this.part = File.createTempFile(".upload-", ".part", files.dir);
        }
    }

    /** Thrown when a piece does not start where the session stands (answered 416 / incorrect_offset). */
    static final class WrongOffset extends IOException {
        final long expected;

        WrongOffset(long expected) {
            super("the next piece must start at " + expected);
            this.expected = expected;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();

    synchronized Session open(AccountFiles files, String rel, long total) throws IOException {
        byte[] b = new byte[18];
        random.nextBytes(b);
        Session s = new Session(Base64.getUrlEncoder().withoutPadding().encodeToString(b), files, rel, total);
        sessions.put(s.id, s);
        return s;
    }

    synchronized Session get(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** Appends a piece that starts at offset; returns the bytes received so far. */
    long append(Session s, long offset, InputStream in) throws IOException {
        synchronized (s) {
            if (offset != s.received) {
                throw new WrongOffset(s.received);
            }
            try (OutputStream out = new FileOutputStream(s.part, true)) {
                s.received += in.transferTo(out);
            }
            return s.received;
        }
    }

    boolean complete(Session s) {
        return s.total >= 0 && s.received >= s.total;
    }

    /** Puts the collected file at the session's path (its parent must exist) and ends the session. */
    File finish(Session s) throws IOException {
        synchronized (this) {
            sessions.remove(s.id);
        }
        String rel = s.rel;
        File target = s.files.file(rel);
        if (!target.getParentFile().isDirectory()) {
            Files.deleteIfExists(s.part.toPath());
            throw new AccountFiles.NotFound(AccountFiles.parent(rel));
        }
        if (target.exists() && (target.isDirectory() || s.conflict.equals("fail"))) {
            Files.deleteIfExists(s.part.toPath());
            throw new AccountFiles.Conflict(rel);
        }
        if (target.exists() && s.conflict.equals("rename")) {
            String name = AccountFiles.name(rel);
            int dot = name.lastIndexOf('.');
            for (int i = 1; target.exists(); i++) {
                String n = dot > 0 ? name.substring(0, dot) + " " + i + name.substring(dot) : name + " " + i;
                rel = AccountFiles.child(AccountFiles.parent(s.rel), n);
                target = s.files.file(rel);
            }
            s.rel = rel;
        }
        Files.move(s.part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /** Ends a session without a file. */
    void cancel(Session s) throws IOException {
        synchronized (this) {
            sessions.remove(s.id);
        }
        Files.deleteIfExists(s.part.toPath());
    }
}
