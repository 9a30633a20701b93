package com.fenlerel.connect.common.util;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiErrorCode;

/**
 * Told when an API call has run: errorCode is null on success.
 */
public interface ApiExecutionListener {
    void onExecuted(@Nullable ApiErrorCode errorCode);
}
