package rar;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import header.RarHeader;

/**
 * A file or folder inside a RAR archive. Folders keep their children by name; folders that the
 * archive lists only through the paths of their files have no header.
 */
public final class RarFileWrapper {
    /** the folder that holds this entry; null for the archive root */
    @Nullable
    public final RarFileWrapper root;
    /** last element of the path; empty for the archive root */
    public final String name;
    /** path inside the archive, '/' separated; empty for the archive root */
    public final String path;
    public boolean directory;
    @Nullable
    public RarHeader header;
    /** the password of an encrypted file, once known; RarProvider reads the file with it */
    @Nullable
    public String password;
    public final LinkedHashMap<String, RarFileWrapper> children = new LinkedHashMap<>();
    /** the rar uri of the archive root; only the root holds it */
    @Nullable
    private final Uri rootUri;

    /** The root of an archive whose rar uri is rootUri. */
    public RarFileWrapper(Uri rootUri) {
        this.root = null;
        this.name = "";
        this.path = "";
        this.directory = true;
        this.rootUri = rootUri;
    }

    public RarFileWrapper(RarFileWrapper root, String name) {
        this.root = root;
        this.name = name;
        this.path = root.path.isEmpty() ? name : root.path + "/" + name;
        this.rootUri = null;
    }

    /** The rar uri of this entry: the archive's rar uri with the path appended. */
    public Uri getUri() {
        return root == null ? rootUri : Uri.withAppendedPath(root.getUri(), name);
    }
}
