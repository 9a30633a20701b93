/*
 * Carries an upload task's settings (id, retry count, resumable flag, notification config and
 * files) inside the intent sent to the service. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class UploadTaskParameters implements Parcelable {
    public String taskId;
    /**
     * Retries after the first attempt; 0 means UploadTask.run tries once.
     */
    public int maxRetries = 0;
    public boolean resumable = false;
    public UploadNotificationConfig notificationConfig;
    public ArrayList<UploadFile> files = new ArrayList<>();

    public UploadTaskParameters() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(maxRetries);
        // Written as 1 or 0; the reader treats only exactly 1 as true.
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeParcelable(notificationConfig, 0);
        dest.writeList(files);
    }

    public UploadTaskParameters(final Parcel parcel) {
        taskId = parcel.readString();
        maxRetries = parcel.readInt();
        resumable = parcel.readByte() == 1;
        notificationConfig = parcel.readParcelable(UploadNotificationConfig.class.getClassLoader());
        // Fills the list already created by the field initialiser, keeping the file order as
        // written.
        parcel.readList(files, UploadFile.class.getClassLoader());
    }

    public static final Creator<UploadTaskParameters> CREATOR = new Creator() {
        @Override
        public UploadTaskParameters createFromParcel(final Parcel parcel) {
            return new UploadTaskParameters(parcel);
        }

        @Override
        public UploadTaskParameters[] newArray(final int i) {
            return new UploadTaskParameters[i];
        }
    };

}
