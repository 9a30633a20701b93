package com.fenlerel.office.jalbeVex;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileId;

/**
 * A cloud file id decoded from a cloud uri segment, with the suffix that the segment carried: the
 * revision of the file that the uri points at (null for the head revision).
 */
public class MsCloudFileId extends FileId {
    private static final long serialVersionUID = 1L;

    @Nullable
    public final String suffix;
    @Nullable
    public final String mimeType;

    public MsCloudFileId(String account, String key, @Nullable String suffix) {
        this(account, key, suffix, null);
    }

    public MsCloudFileId(String account, String key, @Nullable String suffix, @Nullable String mimeType) {
        super(account, key);
        this.suffix = suffix;
        this.mimeType = mimeType;
    }

    @Nullable
    public String getSuffix() {
        return suffix;
    }

    /** The revision that the uri names; the suffix of the encoded key is that revision. */
    @Nullable
    public String getRevision() {
        return suffix;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }
}
