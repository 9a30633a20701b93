/*
 * Reports, for each local path, a Type of same hash, not found or different hash. Each item also
 * carries an optional file id, parent id and hash. The items list starts empty, and the
 * constructor or setter replaces it wholesale.
 */
package com.fenlerel.connect.common.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class OfferBackupResponse {

    @NonNull
    private List<Item> items = new ArrayList<>();

    public OfferBackupResponse() {
    }

    public OfferBackupResponse(List<Item> items) {
        // Stores the given list itself, so later changes made by the caller show through.
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public enum Type {
        SAMEHASH,
        NOTFOUND,
        DIFFHASH
    }

    public static class Item {

        @NonNull
        private Type type;
        /**
         * This field is Nullable, as are hash and parentId. type and localPath are marked NonNull,
         * but nothing here checks that at runtime.
         */
        @Nullable
        private FileId fileId;
        @NonNull
        private String localPath;
        @Nullable
        private String hash;
        @Nullable
        private FileId parentId;

        public Item() {
        }

        /**
         * parentId comes before localPath, unlike the field order. fileId and parentId share a
         * type, so swapping them still compiles.
         */
        public Item(Type type, FileId fileId, FileId parentId, String localPath, String hash) {
            this.type = type;
            this.fileId = fileId;
            this.parentId = parentId;
            this.localPath = localPath;
            this.hash = hash;
        }

        public FileId getFileId() {
            return fileId;
        }

        public String getHash() {
            return hash;
        }

        public String getLocalPath() {
            return localPath;
        }

        public FileId getParentId() {
            return parentId;
        }

        public Type getType() {
            return type;
        }

        public void setFileId(FileId fileId) {
            this.fileId = fileId;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setParentId(FileId parentId) {
            this.parentId = parentId;
        }

        public void setType(Type type) {
            this.type = type;
        }
    }
}
