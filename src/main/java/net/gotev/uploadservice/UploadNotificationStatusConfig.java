/*
 * Holds the look and behaviour of one upload notification (title, message, icons, colour, click
 * intent and auto-cancel) and carries them across a Parcel. The default constructor supplies a
 * generic title and the platform upload icon, and leaves message null. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package net.gotev.uploadservice;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class UploadNotificationStatusConfig implements Parcelable {
    public String title;
    /**
     * Stays null after the default constructor, and notifyCompletion posts nothing while it is
     * null.
     */
    public String message;
    public int icon;
    public transient Bitmap largeIcon;
    public int color;
    public transient PendingIntent clickIntent;
    public boolean autoCancel;

    /**
     * Default constructor with default configuration
     */
    @SuppressWarnings("deprecation")
    public UploadNotificationStatusConfig() {
        title = "File Upload";

        autoCancel = false;
        largeIcon = null;

        icon = android.R.drawable.ic_menu_upload;
        color = 0;

        clickIntent = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero
        // value.
        dest.writeByte(autoCancel ? (byte) 1 : (byte) 0);
        // largeIcon and clickIntent are marked transient but still go through the Parcel, because
        // transient only affects Java serialization.
        dest.writeParcelable(largeIcon, flags);
        dest.writeInt(icon);
        dest.writeInt(color);

        dest.writeParcelable(clickIntent, flags);
    }

    public UploadNotificationStatusConfig(Parcel in) {
        title = in.readString();
        message = in.readString();
        autoCancel = in.readByte() != 0;
        largeIcon = in.readParcelable(Bitmap.class.getClassLoader());
        icon = in.readInt();
        color = in.readInt();

        clickIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Creator<UploadNotificationStatusConfig> CREATOR = new Creator() {
        public UploadNotificationStatusConfig createFromParcel(Parcel source) {
            return new UploadNotificationStatusConfig(source);
        }

        public UploadNotificationStatusConfig[] newArray(int size) {
            return new UploadNotificationStatusConfig[size];
        }
    };
}
