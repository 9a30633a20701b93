/*
 * Lists the three kinds of screen a preferences view can show.
 */
package com.fenlerel.files;

public enum PreferencesMode {
    SETTINGS,
    HELP_AND_FEEDBACK,
    BACKUP
}
