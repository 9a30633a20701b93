/*
 * Image viewer that FileOpener uses in this app. Its only addition opens a file-properties dialog.
 */
package com.fenlerel.files;

import com.fenlerel.android.ui.FilePropertiesDialog;

import app.util2.DialogUtils;
import filesource.FileEntry;
import app.imageload.ImageViewActivity;

public class MDImageViewActivity extends ImageViewActivity {
    @Override
    public boolean showProperties(FileEntry file) {
        // A null file returns false and shows no dialog; otherwise the dialog is shown and true is
        // returned.
        if(file == null) return false;

        DialogUtils.showDialog(new FilePropertiesDialog(this, file));

        return true;
    }
}
