/*
 * Lists the chooser modes; each constant fixes three flags through its constructor arguments, in
 * the order folder creation, multiple selection, file picking.
 */
package com.fenlerel.libfilemng.fragment.chooser;

public enum DirChooserMode
{
    Move(true, false, false),
    Unzip(true, false, false),
    /**
     * SaveAs is the only mode that both allows creating a folder and picks a file; the other
     * file-picking modes forbid new folders.
     */
    SaveAs(true, false, true),
    PickFolder(true, false, false),
    PickFile(false, false, true),
    PickMultipleFiles(false, true, true),
    PickFilesOrFolders(false, true, true),
    UnzipMultiple(true, false, false),
    BrowseArchive(false, false, false),
    BrowseFolder(true, false, false),
    CopyTo(true, false, false),
    PendingUploads(false, false, false),
    ShowVersions(false, false, false),
    OpenFile(false, false, true);

    public final boolean canCreateNewFolder;
    public final boolean pickMultiple;
    public final boolean filePicker;

    DirChooserMode(boolean canCreateNewFolder, boolean pickMultiple, boolean filePicker)
    {
        this.canCreateNewFolder = canCreateNewFolder;
        this.pickMultiple = pickMultiple;
        this.filePicker = filePicker;
    }
}
