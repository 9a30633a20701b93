/*
 * Serializable options that tune the root place list; RootBrivaRia reads them from its arguments
 * and hands them to RootEntryLoader. The two collect methods decide whether something falls under
 * an excluded location, and can record the URI to exclude.
 */
package com.fenlerel.libfilemng.fragment.root;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.accounts.CloudHelper;
import app.util.UriUtils;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import filesource.FileEntry;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RootFragmentArgs implements Serializable {
    private ChooserMode chooserMode;

    public boolean showLinkArrows;

    public boolean includeMyDocuments;

    public boolean includeAddCloud;

    public boolean hasDirInMoveOp;

    public boolean checkSaveOutsideDrive;

    public boolean treatDriveAsLocal;

    public final UriHolder myDocuments = new UriHolder();

    public final UriHolder childOfExcludedRoot = new UriHolder();

    public List<?> libs = Collections.emptyList();

    public boolean onlyLocal;

    public ChooserMode getChooserMode() {
        return chooserMode;
    }

    public void setChooserMode(ChooserMode chooserMode) {
        this.chooserMode = chooserMode;
    }

    /**
     * Returns true only when childOfExcludedRoot is a cloud URI. In that case the current cloud
     * account's URI, if there is one, is added to outExcluded when a set is given; a null set only
     * tests the condition.
     */
    public final boolean collectCurrentEntry(@Nullable Set<Uri> outExcluded) {
        if (!UriOps.isMsCloudUri(this.childOfExcludedRoot.uri)) {
            return false;
        }

        if (outExcluded != null) {
            // add MSCloudEntry uri for current account to excluded
            FileEntry currentAccount = CloudHelper.getCurrentCloudAccount();

            if (currentAccount != null) {
                outExcluded.add(currentAccount.getUri());
            }
        }

        return true;
    }

    /**
     * True when e's URI equals childOfExcludedRoot or lies below it, such as a child folder of
     * that root. A null root always gives false, and the URI is recorded only when outExcluded is
     * non-null.
     */
    public final boolean collectChildOfExcludedRoot(FileEntry e, @Nullable Set<Uri> outExcluded) {
        if (this.childOfExcludedRoot.uri == null) {
            return false;
        }

        if (!UriUtils.isSameOrSubPath(e.getUri(), this.childOfExcludedRoot.uri)) {
            return false;
        }

        if (outExcluded != null) {
            outExcluded.add(e.getUri());
        }
        return true;
    }
}
