/*
 * Carries a thumbnail bitmap together with its position, index out of total.
 */
package com.fenlerel.fc_common.backup;

import android.graphics.Bitmap;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.util.Objects;

@AnyThread
public final class ThumbnailEntry implements Cloneable {
    public Bitmap thumbnail;
    public int index;
    public int total;

    /**
     * super.clone makes a shallow copy, so the clone shares the same Bitmap.
     */
    @Override
    public synchronized @NonNull ThumbnailEntry clone() {
        try {
            return (ThumbnailEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw Debug.assertFailedCause(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThumbnailEntry)) {
            return false;
        }
        ThumbnailEntry that = (ThumbnailEntry) other;
        return index == that.index && total == that.total;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, total);
    }

    @Override
    public @NonNull String toString() {
        // total comes first: total 10 and index 3 print "10 / 3".
        return total + " / " + index;
    }
}
