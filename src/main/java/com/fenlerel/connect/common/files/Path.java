/*
 * Models a slash-separated path stored without a leading slash. The empty string is the root, and
 * a trailing slash marks a directory. Navigation works by slicing strings and recursing toward the
 * root. Equality compares only the stored string, so a/b and a/b/ are different.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.List;

public class Path {

    private String path;

    /**
     * Null and / both become the root. Only one leading slash is stripped, so /a/b/ is stored as
     * a/b/.
     */
    public Path(String path) {
        path = path == null ? "" : path;
        if (path.equals("/"))
            path = "";

        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    private String noTrailingSlash() {

        if ( isRoot() )
            return "";

        return isFile() ? this.path : this.path.substring(0, this.path.length() - 1);


    }

    /**
     * Folder names get a trailing "/"; file names must not end with one.
     */
    public static String normalizeName(String path, boolean isFolder) {

        String name = path;
        if (!isFolder && name.endsWith("/"))
            throw new RuntimeException("Invalid file name");

        if (isFolder && !name.endsWith("/"))
            name = name + "/";

        return name;
    }


    /**
     * Relies on a directory path already ending in a slash: a/ plus /b.txt becomes a/b.txt. A null
     * relative on the root yields the root.
     */
    public Path child(String relative) {
        if ( isRoot() )
            return new Path(relative);

        if ( isFile() )
            throw new RuntimeException("not a dir");

        if (relative == null)
            return this;

        relative = relative.startsWith("/") ? relative.substring(1) : relative;


        String newPath = path + relative;

        return new Path(newPath);
    }

    public Path convertToDir(boolean convertToDir){

        if ( isRoot() && !convertToDir )
            throw new RuntimeException("cannot convert root to file");

        if ( convertToDir == isDir() )
            return this;

        if ( convertToDir )
            return new Path(path + "/");

        // To turn a/b/ into a file, take the parent a/ and the name b/ with its slash removed,
        // giving a/b.
        return getParent().child( getName().replace("/", "") );
    }

    /**
     * Lists ancestors from the top down, leaving out the root and the path itself: a/b/c.txt gives
     * a/ then a/b/.
     */
    public List<Path> getAncestors() {

        ArrayList<Path> all = new ArrayList<>();

        if (isRoot())
            return all;

        all.addAll(getParent().getAncestors());

        if (!getParent().isRoot())
            all.add(getParent());

        return all;
    }

    public String getName() {
        if ( isRoot() )
            return "";

        String[] n = norm();
        String leaf = n[n.length - 1];

        return isDir() ? leaf + "/" : leaf;
    }

    /**
     * The root is its own parent. A top-level name such as b.txt has the root as its parent, and
     * a/b/ has a/.
     */
    public Path getParent() {

        if ( isRoot() )
            return this;

        String path = noTrailingSlash();

        int slashAt = path.lastIndexOf("/");

        if ( slashAt < 0 )
            return new Path("");
        else
            return new Path(path.substring(0, slashAt) + "/");
    }


    /**
     * The receiver must be a strict ancestor of up: a/ with up a/b/c returns b/c.
     */
    public String relativePath(Path up) {
        if (!isParentOf(up))
            throw new RuntimeException("not a child of");

        return up.getPath().substring( getPath().length());
    }

    /**
     * Rebuilds the path with one ancestor replaced: renaming a/ to x/ turns a/b/c.txt into
     * x/b/c.txt. Returns null when oldname is neither this path nor one of its ancestors.
     */
    public Path rename(Path oldname, Path newname) {
        if (oldname.equals(this))
            return newname;
        if (oldname.isParentOf(this))
            return getParent().rename(oldname, newname).child(getName());

        return null;
    }


    /**
     * Returns the entry directly under the root, so a/b/c gives a/.
     */
    public Path topDir() {
        if ( isRoot() )
            return this;

        if ( getParent().isRoot() )
            return this;

        return getParent().topDir();
    }

    private String[] norm() {
        return noTrailingSlash().split("/");
    }


    @Override public boolean equals(Object path2) {
        return path2 instanceof Path && ((Path)path2).getPath().equals( getPath() );
    }

    @Override public int hashCode() {
        return getPath().hashCode();
    }


    public String getPath() {
        return path;
    }


    public boolean isDir() {
        return isRoot() || path.endsWith("/") ;
    }


    public boolean isFile() {
        return !isDir() ;
    }


    /**
     * True for any ancestor, not only the direct parent. The root is an ancestor of every non-root
     * path, and a path is never its own parent.
     */
    public boolean isParentOf(Path up) {
        if ( up.isRoot() )
            return false;

        if ( up.getParent().equals(this) )
            return true;
        else
            return isParentOf(up.getParent());
    }


    public boolean isRoot() {
        return path.equals("");
    }

    @Override public String toString() {
        return path;
    }
}
