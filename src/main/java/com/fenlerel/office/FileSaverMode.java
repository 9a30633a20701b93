package com.fenlerel.office;

import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

/**
 * What FileSaver is started for (the "mode" extra); each mode shows the chooser in its
 * ChooserMode.
 */
public enum FileSaverMode {
    /** Pick a file; its uri is the result. */
    PickFile(ChooserMode.PickFile),
    /** Pick a folder; its uri is the result. */
    PickFolder(ChooserMode.PickFolder),
    /** Choose the folder and name of a file to save; the target uri is the result. */
    SaveAs(ChooserMode.SaveAs),
    /** Browse and open a file. */
    Open(ChooserMode.OpenFile),
    /** Show the versions of the file in "path". */
    ShowVersions(ChooserMode.ShowVersions),
    /** Show the uploads that are waiting. */
    PendingUploads(ChooserMode.PendingUploads);

    public final ChooserMode chooserMode;

    FileSaverMode(ChooserMode chooserMode) {
        this.chooserMode = chooserMode;
    }
}
