/*
 * Supplies PasteTask with its paste dialog controller, building a new UploadLimitCopyHelper on
 * every create call instead of sharing one.
 */
package app.files.actions;

import com.fenlerel.files.UploadLimitCopyHelper;
import com.fenlerel.libfilemng.copypaste.PasteDialogController;
import com.fenlerel.libfilemng.copypaste.PasteTask;

public final class PasteTaskFactory implements PasteTask.PasteDialogProvider {
    @Override // com.fenlerel.libfilemng.copypaste.PasteTask.PasteDialogProvider
    public final PasteDialogController create() {
        return new UploadLimitCopyHelper();
    }
}
