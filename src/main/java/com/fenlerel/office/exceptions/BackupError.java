package com.fenlerel.office.exceptions;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Why a backup upload failed, as shown on the backup card and in the backup error notification.
 * msg is the text shown to the user.
 */
public enum BackupError {
    NoNetwork(R.string.backup_waiting_internet_connection),
    NotEnoughStorage(R.string.not_enought_storage_for_upload_without_upgrade),
    NotEnoughStorageOfferUpgrade(R.string.not_enought_storage_for_upload_with_upgrade),
    Unknown(R.string.unknown_error);

    public final String msg;

    BackupError(int msgId) {
        msg = BaseApplication.getStringById(msgId);
    }
}
