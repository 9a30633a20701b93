/*
 * An immutable value holding a name, a size, an optional extension and a threshold flag. It
 * compares by value and can be sent through an Android Parcel. writeToParcel and the nested
 * creator must handle the fields in the same order (string, long, string, int) so that each item
 * reads back unchanged.
 */
package com.fenlerel.files.uploadlimit;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class UploadLimitItem implements Parcelable {
    /**
     * Android finds the creator through this public static CREATOR field when it rebuilds items
     * from a Parcel.
     */
    public static final Creator<UploadLimitItem> CREATOR = new UploadLimitItemCreator();

    public final String name;
    public final long size;
    public final String ext;
    public final boolean isThresholdItem;

    public UploadLimitItem(String name, long size, String ext, boolean isThresholdItem) {
        // The name must not be null, and the check throws if it is; ext may be null, which
        // hashCode and equals allow for.
        Intrinsics.checkNotNullParameter(name, "name");

        this.name = name;
        this.size = size;
        this.ext = ext;
        this.isThresholdItem = isThresholdItem;
    }

    @Override
    public int describeContents() {
        // The item holds no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadLimitItem)) return false;

        UploadLimitItem that = (UploadLimitItem) o;

        // areEqual treats two nulls as equal, which matters for ext, since it may be null.
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (this.size != that.size) return false;
        if (!Intrinsics.areEqual(this.ext, that.ext)) return false;
        return this.isThresholdItem == that.isThresholdItem;
    }

    @Override
    public int hashCode() {
        // Fields are combined with the usual 31 multiplier; the name is hashed directly because
        // the constructor rejects null, and a null ext adds 0.
        int result = this.name.hashCode();
        result = 31 * result + Long.valueOf(this.size).hashCode();
        result = 31 * result + (this.ext == null ? 0 : this.ext.hashCode());
        result = 31 * result + (this.isThresholdItem ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UploadLimitItem(name=" + this.name + ", size=" + this.size + ", ext=" + this.ext
                + ", isThresholdItem=" + this.isThresholdItem + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.name);
        out.writeLong(this.size);
        out.writeString(this.ext);
        // The boolean is stored as 1 or 0, and the creator reads any nonzero value as true.
        out.writeInt(this.isThresholdItem ? 1 : 0);
    }

    public static final class UploadLimitItemCreator implements Creator<UploadLimitItem> {

        @Override
        public UploadLimitItem createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The arguments are read in the order writeToParcel wrote them, and Java evaluates
            // them left to right; a null name string makes the constructor throw.
            return new UploadLimitItem(
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt() != 0);
        }

        @Override
        public UploadLimitItem[] newArray(int i) {
            return new UploadLimitItem[i];
        }
    }
}
