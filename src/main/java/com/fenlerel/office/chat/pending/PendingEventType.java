package com.fenlerel.office.chat.pending;

/**
 * What a pending event does once the device is online again.
 */
public enum PendingEventType {
    /** Post a message (or the files of a bundle) to a chat. */
    send_message,
    /** Tell the server which files were opened recently. */
    send_recents,
    /** Download a file for offline use. */
    download_file
}
