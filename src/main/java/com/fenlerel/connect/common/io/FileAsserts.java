/*
 * Guard helpers that throw ApiException with the given error code when a condition is false or a
 * value is null; assertNotNull returns the value so it can be used inline.
 */
package com.fenlerel.connect.common.io;

public class FileAsserts {

    public static void assertTrue(boolean cond, ApiErrorCode errorCode) {
        assertTrue(cond, errorCode, null);
    }

    public static void assertTrue(boolean cond, ApiErrorCode errorCode, String message) {
        if (!cond) {
            throw new ApiException(errorCode, message);
        }
    }

    public static void assertTrue(boolean cond, ApiErrorCode errorCode, String info, String serverPath) {
        if (!cond) {
            throw new ApiException(errorCode, null, info, serverPath);
        }
    }

    public static <T> T assertNotNull(T obj, ApiErrorCode errorCode) {
        return assertNotNull(obj, errorCode, null);
    }

    public static <T> T assertNotNull(T obj, ApiErrorCode errorCode, String message) {
        assertTrue(obj != null, errorCode, message);
        return obj;
    }

}
