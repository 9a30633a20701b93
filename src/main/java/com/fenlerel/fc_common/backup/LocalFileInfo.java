/*
 * Mutable record of a local file's modification time, upload state and retries.
 */
package com.fenlerel.fc_common.backup;

import java.io.File;

public final class LocalFileInfo {
    public File file;
    public long lastModified;
    public boolean uploaded;
    public int retryCount;
}
