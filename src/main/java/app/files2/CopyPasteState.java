/*
 * Mutable record of one paste node's progress: readiness, entries still pending, target Uri, size,
 * current entry, and conflict and skip flags; it holds no logic.
 */
package app.files2;

import android.net.Uri;

import com.fenlerel.libfilemng.copypaste.PasteNode;

import filesource.FileEntry;

import java.util.ArrayList;

public final class CopyPasteState {

    public final PasteNode args;
    public boolean ready;
    public ArrayList<FileEntry> pending;
    public Uri targetUri;
    public long size;
    public FileEntry current;
    public boolean conflict;
    public boolean skipped;

    public CopyPasteState(PasteNode args) {

        this.args = args;
    }
}
