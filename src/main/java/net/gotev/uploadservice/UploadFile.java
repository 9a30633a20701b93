/*
 * Represents one file to upload as a path plus an ordered map of string parameters, and carries
 * both across a Parcel. Only the path and the map are written; the file resource is rebuilt from
 * the path by the default factory when the object is read back. Two instances are equal exactly
 * when their paths are equal, and the hash follows the path too.
 */
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import files.FileResource;
import files.FileResources;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UploadFile implements Parcelable {
    public final String filePath;

    // Not written to the Parcel; the Parcel constructor recreates it from filePath.
    public final transient FileResource fileResource;

    public LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public UploadFile(Parcel in) {
        filePath = in.readString();
        // Read in the same order writeToParcel writes: path first, then the parameter map.
        params = (LinkedHashMap<String, String>) in.readSerializable();
        try {
            // Any failure to create the resource is rethrown unchecked, so unparcelling fails
            // instead of producing a file without a resource.
            fileResource = FileResources.Factory.DEFAULT.create(filePath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadFile)) {
            return false;
        }
        UploadFile s = (UploadFile) obj;
        return filePath.equals(s.filePath);
    }

    public int hashCode() {
        return filePath.hashCode();
    }


    public static final Creator<UploadFile> CREATOR = new Creator() {
        public UploadFile createFromParcel(Parcel in) {
            return new UploadFile(in);
        }

        public UploadFile[] newArray(int size) {
            return new UploadFile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeSerializable(params);
    }
}
