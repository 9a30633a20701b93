/*
 * Continues a pending open once storage permission is answered: a grant opens the file, while a
 * denial finishes the activity without opening anything.
 */
package app.filebrowser.actions;

import app.core.BasePermissionCallback;
import com.fenlerel.libfilemng.FcOfficeFiles;

public final class OfficeFilesCallback extends BasePermissionCallback {

    public final FcOfficeFiles files;

    public OfficeFilesCallback(final FcOfficeFiles fcOfficeFiles) {
        this.files = fcOfficeFiles;
    }

    @Override
    public final void handlePermissionResult(boolean granted) {
        if (granted) {
            this.files.openFile();
        } else {
            this.files.finish();
        }
    }
}
