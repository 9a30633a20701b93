/*
 * Room row for the enabled table. Each folder path is the primary key, so duplicate paths
 * collapse.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "enabled")
public final class EnabledEntry {
    @PrimaryKey
    @NonNull
    public String path;

    public EnabledEntry(String path) {
        this.path = path;
    }
}
