/*
 * Carries the settings of one paste, copy or upload as a serializable object: the base folder, the
 * list of source URIs, the target folder, and flags that steer the operation. The callbacks field
 * is transient, so it comes back as null whenever the object is deserialized and has to be set
 * again.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.UriHolder;
import com.fenlerel.soldatra.R;
import app.upload.PasteCallbacks;

import java.io.Serializable;
import java.util.List;

public class PasteArgs implements Serializable {
    @Nullable
    public String vaultAddAnalyticsSource;
    public int customPrepareMsg;
    @Nullable
    public String customTitle;
    @Nullable
    public String shareAfterSaveAccess;
    public boolean vault;
    public boolean uploadToSoldaTra;
    public boolean showPdfFabDialog;
    public boolean isMdPdfUpload = false;
    public boolean isCut;
    public boolean isArchiveExtraction;

    @Nullable
    public String newFileName;

    @Nullable
    public transient PasteCallbacks callbacks;

    public boolean hasDir;

    public final UriHolder base = new UriHolder();
    public final UriArrHolder filesToPaste = new UriArrHolder();
    public final UriHolder targetFolder = new UriHolder();

    public boolean forceDuplicate = false;
    public boolean skipCanceledOpMsg = false;

    public PasteArgs() {}

    /**
     * Builds a copy rather than a cut, with no callbacks and no share access. The prepare message
     * defaults to the uploading text, and every other flag keeps its default of false or null.
     */
    public PasteArgs(Uri base, List<Uri> filesToPaste, Uri targetFolder, @Nullable String customTitle) {
        this.base.uri = base;
        this.filesToPaste.arr = filesToPaste;
        this.isCut = false;
        this.targetFolder.uri = targetFolder;
        this.customTitle = customTitle;
        this.shareAfterSaveAccess = null;
        this.callbacks = null;
        customPrepareMsg = R.string.fc_convert_files_uploading_ellipsis;
    }
}
