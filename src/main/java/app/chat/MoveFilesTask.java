/*
 * Background task that reports a move from the source entry's uri to the target entry's uri
 * through UriOps.notifyMoved, with null as the last argument.
 */
package app.chat;

import app.concurrent.VoidTask;

import com.fenlerel.libfilemng.UriOps;
import filesource.FileEntry;

public final class MoveFilesTask extends VoidTask {
    public final FileEntry sourceEntry;
    public final FileEntry targetEntry;

    public MoveFilesTask(FileEntry sourceEntry, FileEntry targetEntry) {
        this.sourceEntry = sourceEntry;
        this.targetEntry = targetEntry;
    }

    @Override
    public void doInBackground() {
        UriOps.notifyMoved(sourceEntry.getUri(), targetEntry.getUri(), null);
    }
}
