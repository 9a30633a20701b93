/*
 * Tracks a nested paste walk as a stack of per-folder states, together with the running overwrite
 * choice and byte total. push puts a folder state on top, stores the running total plus its own
 * size in it, and clears decided. pop folds the top's skipped flag, and its current entry when
 * that entry was in conflict, into the parent, then sets the total from the popped state.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.files2.CopyPasteState;

import java.util.ArrayList;
import java.util.List;

public final class PasteNavigator {
    @Nullable public OverwriteType currentOverwrite;
    @Nullable public OverwriteType defaultOverwrite;
    public String customName;
    public String renamedTo;
    public Boolean decided; // reset to null by push()
    public boolean justPopped;

    public final Uri baseUri;
    public Uri targetUri;
    public final List<Uri> files;
    public final boolean upload;

    public long totalBytes = 0;

    public final ArrayList<CopyPasteState> stack = new ArrayList<>();

    public PasteNavigator(Uri baseUri, List<Uri> files, boolean upload, Uri targetUri) {
        this.baseUri = baseUri;
        this.files = files;
        this.upload = upload;
        this.targetUri = targetUri;
    }


    /**
     * Removes the top state and merges its results into the parent state.
     */
    public final void pop() {
        int i = stack.size() - 1;
        CopyPasteState sub = stack.get(i);
        if (i > 0) {
            CopyPasteState dst = stack.get(i - 1);
            dst.skipped |= sub.skipped;
            if (sub.current != null && dst.pending != null && sub.conflict) {
                dst.pending.add(sub.current);
            }
        }
        // Takes the total that push stored: totalBytes 100 and a state of sizeKb 20 give size 120
        // on push, so pop sets totalBytes to 120.
        totalBytes = sub.size;
        stack.remove(i);
        decided = false;
        justPopped = true;

        i = stack.size() - 1;
        if (i > 0) {
            stack.get(i).ready = true;
        }
    }

    /**
     * Adds a state on top and makes it the ready one.
     */
    public final void push(CopyPasteState sub) {
        sub.ready = true;

        int i = stack.size() - 1;
        if (i > 0) {
            stack.get(i).ready = false;
        }

        // size is the running total including this state; pop copies it back into totalBytes.
        sub.size = totalBytes + sub.args.sizeKb;
        stack.add(sub);
        decided = null;
        justPopped = false;
    }
}
