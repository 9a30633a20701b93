/*
 * Holds an upload-limit entry (size, name, optional extension, threshold flag) as an immutable
 * value that can be compared, hashed and passed through an Android Parcel. writeToParcel and
 * ItemCreator must use the same field order (name, size, extension, flag), and the framework finds
 * ItemCreator through the static CREATOR field.
 */
package com.fenlerel.files.uploadlimit

import app.accounts.ops.ConfigProvider

import android.os.Parcel
import android.os.Parcelable

class UploadLimitItem(val size : Long, val name : String, val extension : String?, val isThresholdItem : Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UploadLimitItem) {
            return false
        }
        val item = other
        if (name != item.name) {
            return false
        }
        if (size != item.size) {
            return false
        }
        if (extension != item.extension) {
            return false
        }
        return isThresholdItem == item.isThresholdItem
    }

    /**
     * Hashes the same four fields that equals compares, so equal items get equal hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = ConfigProvider.hashLongCombine(size, result * 31, 31)
        // A null extension adds 0.
        result += extension?.hashCode() ?: 0
        result *= 31
        result += isThresholdItem.hashCode()
        return result
    }

    override fun toString(): String {
        return "UploadLimitItem(name=$name, size=$size, ext=$extension, isThresholdItem=$isThresholdItem)"
    }

    /**
     * If this field order changes, createFromParcel must change the same way or it will read the
     * wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(size)
        dest.writeString(extension)
        dest.writeInt(if (isThresholdItem) 1 else 0)
    }

    internal class ItemCreator : Parcelable.Creator<UploadLimitItem> {
        override fun createFromParcel(parcel: Parcel): UploadLimitItem {
            val name = parcel.readString()
            val size = parcel.readLong()
            val ext = parcel.readString()
            // Writing stores the flag as 1 or 0; reading treats any nonzero int as true.
            val isThresholdItem = parcel.readInt() != 0
            // Throws if the parcel held a null name.
            return UploadLimitItem(size, name!!, ext, isThresholdItem)
        }

        override fun newArray(size : Int): Array<UploadLimitItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object  {
        @JvmField val CREATOR: Parcelable.Creator<UploadLimitItem> = ItemCreator()
    }
}
