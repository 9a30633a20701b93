package com.fenlerel.connect.common.files;

/**
 * There is no success constant; only in-progress, failed and canceled can be expressed.
 */
public enum StreamStatus {
    uploading, failed, canceled
}
