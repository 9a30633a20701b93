/*
 * Gives each thread its own byte buffer, created on first use and held by a weak reference: 512
 * bytes when the slow-paste debug flag is on, otherwise 8192.
 */
package com.fenlerel.util;

import com.fenlerel.debug.DebugFlags;

import java.lang.ref.WeakReference;

public final class ByteBufferLocal extends ThreadLocal<WeakReference<byte[]>> {
    @Override
    public final WeakReference<byte[]> initialValue() {
        int size = DebugFlags.SLOW_PASTE.on ? 512 : 8192;
        return new WeakReference<>(new byte[size]);
    }
}
