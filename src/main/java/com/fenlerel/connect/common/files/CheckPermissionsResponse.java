/*
 * Holds the result of a permission check: a file identifier plus a map from account keys to
 * permission names, such as ShareAccess constant names. Callers fill an instance in one of three
 * ways: the no-arg constructor and setters, a given map and FileId, or the String constructor,
 * which generates random values.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.ShareAccess;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class CheckPermissionsResponse {
    private Map<String, String> accountToPermission;
    private FileId fileId;

    public CheckPermissionsResponse() {
    }

    public Map<String, String> getAccountToPermission() {
        return this.accountToPermission;
    }

    public FileId getFileId() {
        return this.fileId;
    }

    public void setAccountToPermission(Map<String, String> accountToPermission) {
        this.accountToPermission = accountToPermission;
    }

    public void setFileId(FileId fileId) {
        this.fileId = fileId;
    }

    @Override
    public String toString() {
        return "CheckPermissionsResponse{" +
                "accountToPermission=" + accountToPermission +
                ", fileId=" + fileId +
                '}';
    }

    public CheckPermissionsResponse(String accountId) {
        this.fileId = new FileId(UUID.randomUUID().toString(), UUID.randomUUID().toString());

        // Builds a file id from two random UUIDs and two random account keys, one mapped to read
        // and one to none.
        AbstractMap.SimpleEntry<String, String>[] entries = new AbstractMap.SimpleEntry[]{
                new AbstractMap.SimpleEntry<>(UUID.randomUUID().toString(), ShareAccess.read.name()),
                new AbstractMap.SimpleEntry<>(UUID.randomUUID().toString(), ShareAccess.none.name())};
        HashMap<String, String> result = new HashMap<>(entries.length);
        for (AbstractMap.SimpleEntry<String, String> entry : entries) {
            String key = Objects.requireNonNull(entry.getKey());
            String value = Objects.requireNonNull(entry.getValue());
            // put returns the previous value, so a non-null result means the key was already
            // present and the constructor throws rather than overwrite it.
            if (result.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }

        // Calling put or remove on the map from getAccountToPermission throws
        // UnsupportedOperationException, so setAccountToPermission is the way to change it.
        this.accountToPermission = Collections.unmodifiableMap(result);
    }

    public CheckPermissionsResponse(Map<String, String> accountToPermission, FileId fileId) {
        // Stores the caller's map reference, so later changes to that map show through this
        // object.
        this.accountToPermission = accountToPermission;
        this.fileId = fileId;
    }

}
