package com.fenlerel.connect.common.beans;

/**
 * Kind of an event in a group (chat): a message, files or members added or removed, or a file
 * saved offline or downloaded by a member.
 */
public enum GroupEventType {
    message,
    filesAdded,
    filesRemoved,
    accountsAdded,
    accountsRemoved,
    offline_file_save,
    download_file
}
