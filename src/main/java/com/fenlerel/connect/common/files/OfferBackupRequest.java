/*
 * Lists local files, each given by path and content hash, offered for backup. Also has a helper
 * that extracts the directory part of a local path.
 */
package com.fenlerel.connect.common.files;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfferBackupRequest {

    /**
     * The androidx NonNull annotation is a static-analysis hint only; setItems still accepts null
     * at runtime.
     */
    @NonNull
    private List<Item> items = new ArrayList<>();

    public OfferBackupRequest() {
    }

    /**
     * Returns the path up to and including its last slash. For example, a/b/c.txt gives a/b/, a/b/
     * is returned as is, and a name without any slash gives null. A null argument throws
     * NullPointerException.
     */
    public static String loadLocalParentPath(String localPath) {
        String parent = "/";
        if (localPath.contains(parent)) {
            if (!localPath.endsWith(parent))
                localPath = localPath.substring(0, localPath.lastIndexOf(parent) + 1);
            if (!localPath.isEmpty())
                parent = localPath;
        } else {
            parent = null;
        }
        return parent;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so a later add through getItems()
     * throws UnsupportedOperationException.
     */
    public OfferBackupRequest(Item... items) {
        this.items = Arrays.asList(items);
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        @NonNull
        private String localPath;
        @NonNull
        private String hash;

        public Item() {
        }

        public Item(String localPath, String hash) {
            this.localPath = localPath;
            this.hash = hash;
        }

        public String getHash() {
            return hash;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
