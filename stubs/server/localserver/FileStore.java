// Stands in for the maker's file storage ("My files", the bin, versions, thumbnails, device
// backups, share links, recent files): each account's files are kept in a folder of its own,
// <data dir>/files/<account folder>/drive (the drive as it is: files put there show up in the
// app, and what the app does shows up there), with backups/ (device backups), bin/, versions/,
// thumbs/, uploads/ and index.json (keys, revisions, links, recent files) beside it.
package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenlerel.connect.common.api.Files.DeduplicateStrategy;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class FileStore {

    static final String DRIVE = "drive", BACKUPS = "backups", BIN = "bin";

    public static final class Rev {
        public String id;
        public long created;
        public long modified;
        public long size;
        public String md5;
        public String contentType;
        public String creator;
    }

    public static final class Meta {
        public String key;
        public String area;
        public String path;
        public long created;
        public String description;
        public Map<String, String> metadata = new HashMap<>();
        public List<Rev> revs = new ArrayList<>();
        public int lastRev;
        public String link;
        public String linkAccess;
        public long linkDate;
        public long deleted;
        public String origArea;
        public String origPath;
    }

    public static final class Recent {
        public String owner;
        public String key;
        public long date;
        public String type;
        public Map<String, String> metadata;
    }

    public static final class Index {
        public Map<String, Meta> files = new LinkedHashMap<>();
        public List<Recent> recents = new ArrayList<>();
        /** backup device id -> its folder under backups/ */
        public Map<String, String> devices = new HashMap<>();
        /** "parent key/name" -> local path of a backup file offered and not uploaded yet */
        public Map<String, String> pendingLocalPaths = new HashMap<>();
    }

    /** A drive: one account's folder. */
    final class Drive {
        final String account;
        final File dir;
        final Index index;
        final Map<String, String> byPath = new HashMap<>();
        /** keys were made for entries found on disk and are not saved yet (flush) */
        boolean dirty;

        Drive(String account, File dir, Index index) {
            this.account = account;
            this.dir = dir;
            this.index = index;
            for (Meta m : index.files.values()) {
                byPath.put(m.area + ":" + m.path, m.key);
                keys.put(m.key, account);
            }
        }

        File area(String area) {
            return new File(dir, area);
        }

        void save() {
            dirty = false;
            try {
                File tmp = new File(dir, "index.json.tmp");
                json.writeValue(tmp, index);
                Files.move(tmp.toPath(), new File(dir, "index.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new ApiException(ApiErrorCode.serverError, e);
            }
        }
    }

    /** A place in a drive: an area root (path "") or an entry. */
    static final class Loc {
        final Drive drive;
        final String area;
        final String path;
        final Meta meta;

        Loc(Drive drive, String area, String path, Meta meta) {
            this.drive = drive;
            this.area = area;
            this.path = path;
            this.meta = meta;
        }

        File file() {
            return path.isEmpty() ? drive.area(area) : new File(drive.area(area), path);
        }

        boolean isDir() {
            return path.isEmpty() || file().isDirectory();
        }

        String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        String key() {
            return meta == null ? null : meta.key;
        }
    }

    /** Who else may read a file: the chats it was shared to. */
    interface Sharing {
        /** "read"/"write" when requester may use one of keys (a file and its folders) of owner, else null. */
        String access(String requester, String owner, List<String> keys);
    }

    final File root;
    final ObjectMapper json = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    final AccountStore accounts;
    final Map<String, Drive> drives = new HashMap<>();
    /** every key -> the account whose drive holds it */
    final Map<String, String> keys = new HashMap<>();
    Sharing sharing = (requester, owner, k) -> null;
    long defaultQuota = 5L << 30;
    long uploadLimit = 1L << 30;

    FileStore(File dataDir, AccountStore accounts) {
        this.root = new File(dataDir, "files");
        this.accounts = accounts;
        for (AccountStore.Account a : accounts.all()) {
            drive(a.id);
        }
    }

    synchronized Drive drive(String account) {
        Drive d = drives.get(account);
        if (d == null) {
            AccountStore.Account a = accounts.get(account);
            if (a == null) {
                throw new ApiException(ApiErrorCode.accountNotFound);
            }
            File dir = new File(root, a.dir);
            new File(dir, DRIVE).mkdirs();
            Index index = new Index();
            File f = new File(dir, "index.json");
            if (f.exists()) {
                try {
                    index = json.readValue(f, Index.class);
                } catch (IOException e) {
                    throw new ApiException(ApiErrorCode.serverError, e);
                }
            }
            d = new Drive(account, dir, index);
            drives.put(account, d);
        }
        return d;
    }

    /** Saves the indexes that got keys for entries found on disk. */
    synchronized void flush() {
        for (Drive d : drives.values()) {
            if (d.dirty) {
                d.save();
            }
        }
    }

    synchronized void forget(String account) {
        Drive d = drives.remove(account);
        if (d != null) {
            keys.values().removeIf(account::equals);
            deleteTree(d.dir);
        }
    }

    // ---- metadata of what is on disk

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "txt": return "text/plain";
            case "csv": return "text/csv";
            case "md": return "text/markdown";
            case "rtf": return "application/rtf";
            case "json": return "application/json";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "odt": return "application/vnd.oasis.opendocument.text";
            case "epub": return "application/epub+zip";
            case "zip": return "application/zip";
            case "rar": return "application/x-rar-compressed";
            case "apk": return "application/vnd.android.package-archive";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "heic": return "image/heic";
            case "tif": case "tiff": return "image/tiff";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/wav";
            case "flac": return "audio/flac";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "mov": return "video/quicktime";
            case "avi": return "video/x-msvideo";
            default:
                String t = URLConnection.guessContentTypeFromName(n);
                return t != null ? t : "application/octet-stream";
        }
    }

    static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = new byte[65536];
            int n;
            while ((n = in.read(b)) > 0) {
                md.update(b, 0, n);
            }
            return Base64.getEncoder().encodeToString(md.digest());
        } catch (Exception e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    private void put(Drive d, Meta m) {
        d.index.files.put(m.key, m);
        d.byPath.put(m.area + ":" + m.path, m.key);
        keys.put(m.key, d.account);
    }

    private Rev addRev(Meta m, File f, String contentType, String creator) {
        Rev r = new Rev();
        r.id = String.valueOf(++m.lastRev);
        r.created = System.currentTimeMillis();
        r.modified = f.lastModified();
        r.size = f.length();
        r.contentType = contentType != null ? contentType : contentType(f.getName());
        r.creator = creator;
        m.revs.add(r);
        return r;
    }

    Rev head(Meta m) {
        return m.revs.isEmpty() ? null : m.revs.get(m.revs.size() - 1);
    }

    File version(Drive d, String key, String rev) {
        return new File(d.dir, "versions/" + key + "/" + rev);
    }

    /** The entry at area/path, with a key made for it the first time it is seen. */
    synchronized Loc loc(Drive d, String area, String path) {
        if (path.isEmpty()) {
            Meta m = null;
            if (BACKUPS.equals(area)) {
                m = d.index.files.get(FileId.BACKUPS);
                if (m == null) {
                    m = new Meta();
                    m.key = FileId.BACKUPS;
                    m.area = BACKUPS;
                    m.path = "";
                    m.created = System.currentTimeMillis();
                    put(d, m);
                    d.save();
                }
            }
            return new Loc(d, area, "", m);
        }
        File f = new File(d.area(area), path);
        String k = d.byPath.get(area + ":" + path);
        Meta m = k == null ? null : d.index.files.get(k);
        if (m == null) {
            m = new Meta();
            m.key = UUID.randomUUID().toString();
            m.area = area;
            m.path = path;
            m.created = f.lastModified();
            if (f.isFile()) {
                addRev(m, f, null, d.account);
            }
            put(d, m);
            d.dirty = true;
        } else if (f.isFile()) {
            Rev h = head(m);
            if (h == null || h.size != f.length() || h.modified != f.lastModified()) {
                // changed in the folder by someone else: that content is the new head
                if (h != null && !version(d, m.key, h.id).exists()) {
                    m.revs.remove(h);
                }
                addRev(m, f, null, d.account);
                d.dirty = true;
            }
        }
        return new Loc(d, area, path, m);
    }

    /**
     * Where a FileId points: the drive root (no key), the backups root, the bin, or an entry
     * found by its key (keys are unique over all accounts). Checks that requester may read it, or
     * write it with write set.
     */
    synchronized Loc resolve(String requester, FileId id, boolean write) {
        String owner = id == null || id.getAccount() == null || id.getAccount().isEmpty() ? requester : id.getAccount();
        String key = id == null ? null : id.getKey();
        if (key == null || "myfiles".equals(key) || FileId.BACKUPS.equals(key) || FileId.RECYCLED.equals(key)) {
            if (!owner.equals(requester)) {
                throw new ApiException(ApiErrorCode.faeNoReadAccess);
            }
            Drive d = drive(owner);
            return loc(d, FileId.BACKUPS.equals(key) ? BACKUPS : FileId.RECYCLED.equals(key) ? BIN : DRIVE, "");
        }
        String holder = keys.get(key);
        if (holder == null) {
            throw new ApiException(ApiErrorCode.faeEntryNotFound, key);
        }
        Drive d = drive(holder);
        Meta m = d.index.files.get(key);
        if (m == null || !new File(d.area(m.area), m.path).exists()) {
            if (m != null) {
                drop(d, m);
                d.save();
            }
            throw new ApiException(ApiErrorCode.faeEntryNotFound, key);
        }
        Loc loc = loc(d, m.area, m.path);
        if (!holder.equals(requester)) {
            String access = sharing.access(requester, holder, selfAndAncestors(loc));
            if (access == null || BIN.equals(m.area)) {
                throw new ApiException(ApiErrorCode.faeNoReadAccess);
            }
            if (write && !"write".equals(access)) {
                throw new ApiException(ApiErrorCode.faeNoWriteAccess);
            }
        }
        return loc;
    }

    List<String> selfAndAncestors(Loc loc) {
        List<String> list = new ArrayList<>();
        String p = loc.path;
        while (!p.isEmpty()) {
            String k = loc.drive.byPath.get(loc.area + ":" + p);
            if (k != null) {
                list.add(k);
            }
            p = p.contains("/") ? p.substring(0, p.lastIndexOf('/')) : "";
        }
        return list;
    }

    private void drop(Drive d, Meta m) {
        d.index.files.remove(m.key);
        d.byPath.remove(m.area + ":" + m.path);
        keys.remove(m.key);
    }

    // ---- answers

    FileId rootId(Drive d) {
        return FileId.root(d.account);
    }

    /** The FileId of a folder, with its chain of parents up to the root. */
    synchronized FileId idOf(Loc loc) {
        FileId root = rootId(loc.drive);
        if (BIN.equals(loc.area)) {
            FileId bin = new FileId(loc.drive.account, FileId.RECYCLED, root, null);
            return loc.path.isEmpty() ? bin : new FileId(loc.drive.account, loc.key(), bin, loc.name() + (loc.isDir() ? "/" : ""));
        }
        FileId parent = root;
        String base = "";
        if (BACKUPS.equals(loc.area)) {
            parent = new FileId(loc.drive.account, FileId.BACKUPS, root, null);
            if (loc.path.isEmpty()) {
                return parent;
            }
        } else if (loc.path.isEmpty()) {
            return root;
        }
        String[] parts = loc.path.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            base = base.isEmpty() ? parts[i] : base + "/" + parts[i];
            Loc p = loc(loc.drive, loc.area, base);
            parent = new FileId(loc.drive.account, p.key(), parent, parts[i] + "/");
        }
        return new FileId(loc.drive.account, loc.key(), parent, loc.name() + (loc.isDir() ? "/" : ""));
    }

    synchronized FileResult result(Loc loc, String requester) {
        FileResult r = new FileResult();
        FileId id = idOf(loc);
        r.setAccount(id.getAccount());
        r.setKey(id.getKey());
        r.setParent(id.getParent());
        File f = loc.file();
        boolean dir = loc.isDir();
        r.setDir(dir);
        if (loc.path.isEmpty()) {
            r.setName(BACKUPS.equals(loc.area) ? "Backups/" : null);
        } else {
            r.setName(id.getName());
        }
        r.setModified(new Date(f.lastModified()));
        Meta m = loc.meta;
        boolean own = loc.drive.account.equals(requester);
        String access = own ? "write" : sharing.access(requester, loc.drive.account, selfAndAncestors(loc));
        r.setAccessOwn(access);
        r.setAccessParent(access);
        if (m != null) {
            r.setCreated(new Date(m.created));
            r.setDescription(m.description);
            r.setFileMetadata(new HashMap<>(m.metadata));
            Rev h = head(m);
            if (h != null && !dir) {
                r.setSize(f.length());
                r.setContentType(h.contentType);
                r.setMd5(h.md5);
                r.setHeadRevision(h.id);
                r.setNumRevisions(m.revs.size());
                r.setHasThumbnail(new File(loc.drive.dir, "thumbs/" + m.key).exists() || Conversions.isImage(h.contentType));
            }
            if (m.link != null) {
                r.setPubliclyShared(true);
                r.setPublicAccess(ShareAccess.get(m.linkAccess));
                r.setShareInfo(new FileResult.ShareInfo(true, false, LocalServer.absolute("/share/" + m.link)));
                r.setDateShared(new Date(m.linkDate));
            }
            if (m.deleted != 0) {
                r.setDeleted(new Date(m.deleted));
                r.setOriginalParent(originalParent(loc.drive, m));
            }
        }
        return r;
    }

    private FileId originalParent(Drive d, Meta m) {
        String parentPath = m.origPath.contains("/") ? m.origPath.substring(0, m.origPath.lastIndexOf('/')) : "";
        File p = parentPath.isEmpty() ? d.area(m.origArea) : new File(d.area(m.origArea), parentPath);
        return p.isDirectory() ? idOf(loc(d, m.origArea, parentPath)) : rootId(d);
    }

    synchronized Loc child(Loc dir, String name) {
        return loc(dir.drive, dir.area, dir.path.isEmpty() ? name : dir.path + "/" + name);
    }

    /** The entries of a folder (flat) or of its whole tree (recursive). */
    synchronized List<Loc> list(Loc dir, boolean recursive) {
        List<Loc> out = new ArrayList<>();
        if (BIN.equals(dir.area)) {
            File[] holders = dir.drive.area(BIN).listFiles();
            for (File h : holders == null ? new File[0] : holders) {
                File[] inside = h.listFiles();
                if (inside != null && inside.length == 1) {
                    out.add(loc(dir.drive, BIN, h.getName() + "/" + inside[0].getName()));
                }
            }
            return out;
        }
        File[] files = dir.file().listFiles();
        if (files == null) {
            return out;
        }
        for (File f : files) {
            Loc c = child(dir, f.getName());
            out.add(c);
            if (recursive && f.isDirectory()) {
                out.addAll(list(c, true));
            }
        }
        if (!recursive && DRIVE.equals(dir.area) && dir.path.isEmpty()) {
            File[] backups = dir.drive.area(BACKUPS).listFiles();
            if (backups != null && backups.length > 0) {
                out.add(loc(dir.drive, BACKUPS, ""));
            }
        }
        return out;
    }

    static boolean matches(FileFilter filter, Loc loc, SearchRequest.DirsOrFiles dirsOrFiles) {
        boolean dir = loc.isDir();
        if (dirsOrFiles == SearchRequest.DirsOrFiles.dirsOnly && !dir || dirsOrFiles == SearchRequest.DirsOrFiles.filesOnly && dir) {
            return false;
        }
        if (filter == null) {
            return true;
        }
        String name = loc.path.isEmpty() ? "" : loc.name().toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        if (filter.getSubstring() != null && !name.contains(filter.getSubstring().toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (filter.getBannedExtensions() != null && filter.getBannedExtensions().contains(ext)) {
            return false;
        }
        boolean bySuffix = filter.getSuffixes() != null && !filter.getSuffixes().isEmpty();
        boolean byMime = filter.getMimePrefixes() != null && !filter.getMimePrefixes().isEmpty();
        if (!bySuffix && !byMime) {
            return true;
        }
        if (dir) {
            return false;
        }
        if (bySuffix) {
            for (String s : filter.getSuffixes()) {
                String suffix = s.toLowerCase(Locale.ROOT);
                if (name.endsWith(suffix.startsWith(".") ? suffix : "." + suffix)) {
                    return true;
                }
            }
        }
        if (byMime) {
            String type = contentType(name);
            for (String p : filter.getMimePrefixes()) {
                if (type.startsWith(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Comparator<Loc> order(SearchRequest.SortOrder sortOrder, SearchRequest.DirPosition dirPosition) {
        SearchRequest.SortOrder so = SearchRequest.SortOrder.norm(sortOrder);
        Comparator<Loc> byName = Comparator.comparing(l -> l.name().toLowerCase(Locale.ROOT));
        Comparator<Loc> c;
        switch (so.getSort()) {
            case size: c = Comparator.comparingLong(l -> l.isDir() ? 0 : l.file().length()); break;
            case modified: c = Comparator.comparingLong(l -> l.file().lastModified()); break;
            case created: c = Comparator.comparingLong(l -> l.meta == null ? 0 : l.meta.created); break;
            case deleted: c = Comparator.comparingLong(l -> l.meta == null ? 0 : l.meta.deleted); break;
            case contentType: c = Comparator.comparing(l -> l.isDir() ? "" : contentType(l.name())); break;
            case extension: c = Comparator.comparing(l -> {
                String n = l.name().toLowerCase(Locale.ROOT);
                return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
            }); break;
            default: c = byName;
        }
        c = c.thenComparing(byName);
        if (so.getDirection() == SearchRequest.Direction.desc) {
            c = c.reversed();
        }
        if (dirPosition == SearchRequest.DirPosition.dirsOnTop) {
            c = Comparator.<Loc, Boolean>comparing(l -> !l.isDir()).thenComparing(c);
        } else if (dirPosition == SearchRequest.DirPosition.dirsOnBottom) {
            c = Comparator.<Loc, Boolean>comparing(Loc::isDir).thenComparing(c);
        }
        return c;
    }

    /** One page of items: the cursor is the position of the next page. */
    static <T> Pager<T> page(List<T> all, ListOptions options) {
        int start = 0;
        int size = options == null ? -1 : options.getSize();
        if (options != null && options.getCursor() != null) {
            try {
                start = Integer.parseInt(options.getCursor());
            } catch (NumberFormatException e) {
                throw new ApiException(ApiErrorCode.errorParamParsing, "cursor");
            }
        }
        start = Math.min(Math.max(start, 0), all.size());
        int end = size <= 0 ? all.size() : Math.min(all.size(), start + size);
        return new Pager<>(new ArrayList<>(all.subList(start, end)), end < all.size() ? String.valueOf(end) : null);
    }

    // ---- changes

    private static String baseName(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    static String checkName(String name) {
        String n = name == null ? "" : baseName(name.trim());
        if (n.isEmpty() || n.equals(".") || n.equals("..") || n.contains("/") || n.contains("\\") || n.contains("\0")) {
            throw new ApiException(ApiErrorCode.clientError, "invalid name: " + name);
        }
        return n;
    }

    /** name itself, or "name (2).ext" and so on, whichever is free in dir. */
    static String freeName(File dir, String name) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String n = stem + " (" + i + ")" + ext;
            if (!new File(dir, n).exists()) {
                return n;
            }
        }
    }

    synchronized Loc mkdir(Loc parent, String name, DeduplicateStrategy strategy) {
        requireDir(parent);
        String n = checkName(name);
        File target = new File(parent.file(), n);
        if (target.exists()) {
            if (strategy == DeduplicateStrategy.duplicate) {
                n = freeName(parent.file(), n);
            } else if (strategy == DeduplicateStrategy.override && target.isDirectory()) {
                return child(parent, n);
            } else {
                throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, n);
            }
        }
        if (!new File(parent.file(), n).mkdirs()) {
            throw new ApiException(ApiErrorCode.serverError, "cannot create " + n);
        }
        return child(parent, n);
    }

    static void requireDir(Loc loc) {
        if (!loc.isDir() || BIN.equals(loc.area)) {
            throw new ApiException(ApiErrorCode.faeNotDir);
        }
    }

    private static void requireEntry(Loc loc) {
        if (loc.path.isEmpty() || BIN.equals(loc.area) && !loc.path.contains("/")) {
            throw new ApiException(ApiErrorCode.faeCannotModifyShareRoot);
        }
    }

    /** Moves loc (and all under it) to area/newPath, keeping keys. */
    private Loc relocate(Loc loc, Drive to, String area, String newPath) {
        File target = newPath.isEmpty() ? to.area(area) : new File(to.area(area), newPath);
        target.getParentFile().mkdirs();
        try {
            Files.move(loc.file().toPath(), target.toPath());
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
        Drive d = loc.drive;
        String prefix = loc.path + "/";
        for (Meta m : new ArrayList<>(d.index.files.values())) {
            if (m.area.equals(loc.area) && (m.path.equals(loc.path) || m.path.startsWith(prefix))) {
                drop(d, m);
                m.area = area;
                m.path = newPath + m.path.substring(loc.path.length());
                put(to, m);
                if (to != d) {
                    moveFile(new File(d.dir, "versions/" + m.key), new File(to.dir, "versions/" + m.key));
                    moveFile(new File(d.dir, "thumbs/" + m.key), new File(to.dir, "thumbs/" + m.key));
                }
            }
        }
        d.save();
        if (to != d) {
            to.save();
        }
        return loc(to, area, newPath);
    }

    private static void moveFile(File from, File to) {
        if (from.exists()) {
            to.getParentFile().mkdirs();
            from.renameTo(to);
        }
    }

    synchronized Loc rename(Loc loc, String newName) {
        requireEntry(loc);
        String n = checkName(newName);
        if (n.equals(loc.name())) {
            return loc;
        }
        File parent = loc.file().getParentFile();
        if (new File(parent, n).exists() && !n.equalsIgnoreCase(loc.name())) {
            throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, n);
        }
        String parentPath = loc.path.contains("/") ? loc.path.substring(0, loc.path.lastIndexOf('/')) : "";
        return relocate(loc, loc.drive, loc.area, parentPath.isEmpty() ? n : parentPath + "/" + n);
    }

    synchronized Loc move(Loc src, Loc dst, DeduplicateStrategy strategy) {
        requireEntry(src);
        requireDir(dst);
        if (src.drive != dst.drive) {
            throw new ApiException(ApiErrorCode.faeMoveCrossAccountsUnsupported);
        }
        if (!src.area.equals(dst.area)) {
            throw new ApiException(ApiErrorCode.faeMoveCrossBackupUnsupported);
        }
        if (dst.path.equals(src.path) || dst.path.startsWith(src.path + "/")) {
            throw new ApiException(ApiErrorCode.faeDstIsChildOfSrc);
        }
        if (src.file().getParentFile().equals(dst.file())) {
            return src;
        }
        String n = src.name();
        File existing = new File(dst.file(), n);
        if (existing.exists()) {
            if (strategy == DeduplicateStrategy.duplicate) {
                n = freeName(dst.file(), n);
            } else if (strategy == DeduplicateStrategy.override && existing.isFile() && src.file().isFile()) {
                delete(child(dst, n));
            } else {
                throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, n);
            }
        }
        return relocate(src, dst.drive, dst.area, dst.path.isEmpty() ? n : dst.path + "/" + n);
    }

    synchronized Loc copy(Loc src, Loc dst, DeduplicateStrategy strategy, String requester) {
        requireDir(dst);
        if (src.path.isEmpty() || dst.path.startsWith(src.path + "/") && src.drive == dst.drive && src.area.equals(dst.area)) {
            throw new ApiException(ApiErrorCode.faeDstIsChildOfSrc);
        }
        String n = src.path.isEmpty() ? "copy" : src.name();
        File existing = new File(dst.file(), n);
        if (existing.exists()) {
            if (strategy == DeduplicateStrategy.fail) {
                throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, n);
            }
            if (strategy == DeduplicateStrategy.override && existing.isFile() && src.file().isFile()) {
                delete(child(dst, n));
            } else {
                n = freeName(dst.file(), n);
            }
        }
        checkQuota(dst.drive, size(src.file()));
        copyTree(src.file(), new File(dst.file(), n));
        Loc copy = child(dst, n);
        if (copy.meta != null && src.meta != null && head(src.meta) != null && head(copy.meta) != null) {
            head(copy.meta).contentType = head(src.meta).contentType;
            head(copy.meta).creator = requester;
            copy.drive.save();
        }
        return copy;
    }

    private static void copyTree(File from, File to) {
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                File[] files = from.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    copyTree(f, new File(to, f.getName()));
                }
            } else {
                Files.copy(from.toPath(), to.toPath());
            }
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long s = 0;
        File[] files = f.listFiles();
        for (File c : files == null ? new File[0] : files) {
            s += size(c);
        }
        return s;
    }

    synchronized long used(Drive d) {
        return size(d.dir);
    }

    void checkQuota(Drive d, long more) {
        if (used(d) + more > quota(d)) {
            throw new ApiException(ApiErrorCode.faeOutOfStorage);
        }
    }

    long quota(Drive d) {
        AccountStore.Account a = accounts.get(d.account);
        String storage = a == null || a.featuresExpire < System.currentTimeMillis() ? null : a.features.get("storageSize");
        return storage != null ? Long.parseLong(storage) : defaultQuota;
    }

    synchronized void deleteToBin(Loc loc) {
        requireEntry(loc);
        if (BIN.equals(loc.area)) {
            return;
        }
        Meta m = loc.meta;
        String origArea = loc.area, origPath = loc.path;
        Loc inBin = relocate(loc, loc.drive, BIN, m.key + "/" + loc.name());
        inBin.meta.origArea = origArea;
        inBin.meta.origPath = origPath;
        inBin.meta.deleted = System.currentTimeMillis();
        inBin.drive.save();
    }

    synchronized Loc restore(Loc loc) {
        if (!BIN.equals(loc.area) || loc.meta == null || loc.meta.origPath == null) {
            throw new ApiException(ApiErrorCode.faeEntryNotFound);
        }
        Meta m = loc.meta;
        String parentPath = m.origPath.contains("/") ? m.origPath.substring(0, m.origPath.lastIndexOf('/')) : "";
        File parent = parentPath.isEmpty() ? loc.drive.area(m.origArea) : new File(loc.drive.area(m.origArea), parentPath);
        parent.mkdirs();
        String n = freeName(parent, loc.name());
        File holder = loc.file().getParentFile();
        Loc back = relocate(loc, loc.drive, m.origArea, parentPath.isEmpty() ? n : parentPath + "/" + n);
        holder.delete();
        back.meta.deleted = 0;
        back.meta.origArea = null;
        back.meta.origPath = null;
        back.drive.save();
        return back;
    }

    /** Deletes for good: the entry, all under it, their versions and thumbnails. */
    synchronized void delete(Loc loc) {
        requireEntry(loc);
        Drive d = loc.drive;
        File f = loc.file();
        String prefix = loc.path + "/";
        for (Meta m : new ArrayList<>(d.index.files.values())) {
            if (m.area.equals(loc.area) && (m.path.equals(loc.path) || m.path.startsWith(prefix))) {
                drop(d, m);
                deleteTree(new File(d.dir, "versions/" + m.key));
                new File(d.dir, "thumbs/" + m.key).delete();
                d.index.recents.removeIf(r -> r.key.equals(m.key));
            }
        }
        deleteTree(f);
        if (BIN.equals(loc.area) && loc.path.indexOf('/') == loc.path.lastIndexOf('/')) {
            f.getParentFile().delete();
        }
        d.save();
    }

    synchronized void emptyBin(Drive d) {
        for (Loc l : list(loc(d, BIN, ""), false)) {
            delete(l);
        }
    }

    static void deleteTree(File f) {
        File[] files = f.listFiles();
        for (File c : files == null ? new File[0] : files) {
            deleteTree(c);
        }
        f.delete();
    }

    /** Makes a stored upload the file's content: a new file in dir, or a new revision of existing. */
    synchronized Loc commit(Drive d, File data, Loc dir, String name, String key, Loc existing, DeduplicateStrategy strategy,
                            String contentType, String requester, Date forceModified, String description,
                            Map<String, String> metadata) {
        Loc target = existing;
        if (target == null) {
            requireDir(dir);
            String n = checkName(name);
            File f = new File(dir.file(), n);
            if (f.exists()) {
                if (strategy == DeduplicateStrategy.override && f.isFile()) {
                    target = child(dir, n);
                } else if (strategy == DeduplicateStrategy.fail) {
                    throw new ApiException(ApiErrorCode.faeEntryAlreadyExists, n);
                } else {
                    n = freeName(dir.file(), n);
                }
            }
            if (target == null) {
                move(data, f.getParentFile(), new File(dir.file(), n));
                Meta m = new Meta();
                m.key = key;
                m.area = dir.area;
                m.path = dir.path.isEmpty() ? n : dir.path + "/" + n;
                m.created = System.currentTimeMillis();
                finish(new File(dir.file(), n), m, contentType, requester, forceModified, description, metadata);
                put(d, m);
                String local = d.index.pendingLocalPaths.remove(dir.key() + "/" + n);
                if (local != null) {
                    m.metadata.put(FileId.LOCALPATH, local);
                }
                d.save();
                return loc(d, m.area, m.path);
            }
        }
        if (target.isDir()) {
            throw new ApiException(ApiErrorCode.faeNotFile);
        }
        Meta m = target.meta;
        Rev h = head(m);
        File f = target.file();
        if (h != null) {
            File old = version(target.drive, m.key, h.id);
            old.getParentFile().mkdirs();
            move(f, old.getParentFile(), old);
        }
        move(data, f.getParentFile(), f);
        finish(f, m, contentType, requester, forceModified, description, metadata);
        target.drive.save();
        return loc(target.drive, m.area, m.path);
    }

    private void finish(File f, Meta m, String contentType, String requester, Date forceModified, String description,
                        Map<String, String> metadata) {
        if (forceModified != null) {
            f.setLastModified(forceModified.getTime());
        }
        Rev r = addRev(m, f, contentType != null ? contentType : contentType(f.getName()), requester);
        r.md5 = md5(f);
        if (description != null) {
            m.description = description;
        }
        if (metadata != null) {
            m.metadata.putAll(metadata);
        }
    }

    private static void move(File from, File dir, File to) {
        dir.mkdirs();
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    /** The data of a revision: the file itself for the head, else the kept copy. */
    synchronized File data(Loc loc, String revision) {
        if (loc.isDir() || loc.meta == null) {
            throw new ApiException(ApiErrorCode.faeNotFile);
        }
        Rev h = head(loc.meta);
        if (revision == null || revision.isEmpty() || h != null && revision.equals(h.id)) {
            return loc.file();
        }
        File v = version(loc.drive, loc.meta.key, revision);
        if (!v.exists()) {
            throw new ApiException(ApiErrorCode.faeRevisionNotFound, revision);
        }
        return v;
    }

    synchronized Rev rev(Loc loc, String revision) {
        if (loc.meta == null || loc.meta.revs.isEmpty()) {
            throw new ApiException(ApiErrorCode.faeNotFile);
        }
        if (revision == null || revision.isEmpty()) {
            return head(loc.meta);
        }
        for (Rev r : loc.meta.revs) {
            if (r.id.equals(revision)) {
                return r;
            }
        }
        throw new ApiException(ApiErrorCode.faeRevisionNotFound, revision);
    }

    /** An old revision becomes the content again, as a new revision. */
    synchronized Loc restoreRevision(Loc loc, String revision, String requester) {
        Rev r = rev(loc, revision);
        if (r == head(loc.meta)) {
            return loc;
        }
        try {
            File tmp = File.createTempFile("restore", ".part", loc.drive.dir);
            Files.copy(data(loc, revision).toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return commit(loc.drive, tmp, null, null, null, loc, null, r.contentType, requester, null, null, null);
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    synchronized void recent(String user, Loc loc, String type, Map<String, String> metadata) {
        if (loc.meta == null || loc.isDir()) {
            return;
        }
        Drive d = drive(user);
        d.index.recents.removeIf(r -> r.key.equals(loc.meta.key));
        Recent r = new Recent();
        r.owner = loc.drive.account;
        r.key = loc.meta.key;
        r.date = System.currentTimeMillis();
        r.type = type;
        r.metadata = metadata;
        d.index.recents.add(0, r);
        while (d.index.recents.size() > 200) {
            d.index.recents.remove(d.index.recents.size() - 1);
        }
        d.save();
    }

    /** The backup folder of a device under backups/, made the first time. */
    synchronized Loc deviceFolder(Drive d, String device, String title, Map<String, String> info) {
        String name = d.index.devices.get(device);
        if (name == null) {
            name = freeName(d.area(BACKUPS), checkName(title));
            d.index.devices.put(device, name);
        }
        File dir = new File(d.area(BACKUPS), name);
        dir.mkdirs();
        Loc l = loc(d, BACKUPS, name);
        l.meta.metadata.putAll(info);
        d.save();
        return l;
    }

    synchronized Loc mkdirs(Loc base, String relPath) {
        Loc l = base;
        for (String part : relPath.split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                continue;
            }
            File f = new File(l.file(), part);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            l = child(l, part);
        }
        return l;
    }
}
