/*
 * Groups the notification settings for four upload outcomes (progress, completed, error and
 * cancelled) and parcels them as one value. The default constructor gives each outcome a fresh
 * status config and sets its message: progress and completed get empty strings, error and
 * cancelled get fixed text. The Parcel constructor reads the four entries back in the exact order
 * writeToParcel writes them.
 */
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess, unused")
public final class UploadNotificationConfig implements Parcelable {
    public UploadNotificationStatusConfig progress;
    public UploadNotificationStatusConfig completed;
    public UploadNotificationStatusConfig error;
    public UploadNotificationStatusConfig cancelled;

    public UploadNotificationConfig() {
        progress = new UploadNotificationStatusConfig();
        progress.message = "";
        
        completed = new UploadNotificationStatusConfig();
        completed.message = "";
        
        error = new UploadNotificationStatusConfig();
        error.message = "Error during upload";
        
        cancelled = new UploadNotificationStatusConfig();
        // UploadTask.run posts a cancelled notification only when this message is non-empty, so
        // setting it to an empty string suppresses that notification.
        cancelled.message = "Upload cancelled";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(progress, flags);
        dest.writeParcelable(completed, flags);
        dest.writeParcelable(error, flags);
        dest.writeParcelable(cancelled, flags);
    }

    /**
     * The order must match writeToParcel; a mismatch would assign configs to the wrong outcome.
     */
    public UploadNotificationConfig(Parcel in) {
        progress = in.readParcelable(UploadNotificationStatusConfig.class.getClassLoader());
        completed = in.readParcelable(UploadNotificationStatusConfig.class.getClassLoader());
        error = in.readParcelable(UploadNotificationStatusConfig.class.getClassLoader());
        cancelled = in.readParcelable(UploadNotificationStatusConfig.class.getClassLoader());
    }

    public static final Creator<UploadNotificationConfig> CREATOR = new Creator() {
        public UploadNotificationConfig createFromParcel(Parcel source) {
            return new UploadNotificationConfig(source);
        }

        public UploadNotificationConfig[] newArray(int size) {
            return new UploadNotificationConfig[size];
        }
    };
}
