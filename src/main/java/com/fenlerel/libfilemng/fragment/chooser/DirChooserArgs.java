/*
 * Bundles chooser settings as public mutable fields on top of those inherited from
 * RootFragmentArgs; callers set what they need and leave the rest at their defaults.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirChooserArgs extends RootFragmentArgs
{
    public String title;
    public String confirmButtonText;

    /**
     * These UriHolder fields are final and created eagerly, so they are never null; callers change
     * their contents instead of replacing them.
     */
    public final UriHolder initialDir = new UriHolder();
    public final UriHolder saveAsDir = new UriHolder();
    public String fileName;
    public String extOriginal;

    public final UriHolder msDocsBackOff = new UriHolder();

    public boolean isSaveACopyOS;
    public boolean isVault;
    public boolean isSaveToDrive;

    public List<String> extArr;

    public boolean shouldOpenRestoredFileVersion;

    public boolean onlyMsCloud;
    public boolean onlyMsCloudRwDirs;
    public String onlyMsCloudAccId;
    public String onlyMsCloudAccName;

    /**
     * A HashSet, so duplicate entries collapse according to UriHolder's equals and hashCode.
     */
    public final Set<UriHolder> operandsParentDirs = new HashSet<>();
    public String subtitle;
    public boolean showFcIcon;

    public boolean isSoldaTraDownloadPicker;

    public FileExtFilter enabledFilter;

    public boolean createNewFolder;

    public boolean disableBackupToRootCross;

    public boolean openFilesWithPerformSelect;

    public FileExtFilter visibilityFilter;

    public boolean isLinkUri;

    /**
     * Unlike the other booleans here, which default to false, this one starts true.
     */
    public boolean browseArchives = true;

    public UriHolder scrollToUri;

    public boolean highlightScrollTo;

    /**
     * Changes two inherited defaults; a caller can still overwrite them after construction.
     */
    public DirChooserArgs()
    {
        includeAddCloud = true;
        showLinkArrows = false;
    }
}
