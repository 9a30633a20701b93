package com.fenlerel.libfilemng;

/**
 * The two shared roots of a cloud account. {@link #path} is the last path segment (and the file id
 * key) of the root folder. The cloud cache stores the ordinal, so the order of the constants is fixed.
 */
public enum SharedType {
    WithMe("SHARED_WITH_ME"),
    ByMe("SHARED_BY_ME");

    public final String path;

    SharedType(String path) {
        this.path = path;
    }
}
