/*
 * Holds the settings for a file chooser screen as public fields added to the root fragment
 * arguments, so a caller fills one instance and hands it over. Most fields start at Java defaults,
 * and only a few get explicit starting values.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ChooserArgs extends RootFragmentArgs {
    public String confirmButtonText;
    public boolean createNewFolder;
    public boolean disableBackupToRootCross;
    public FileExtFilter enabledFilter;
    public List<String> extArr;
    public String extOriginal;
    public String fileName;
    public boolean isLinkUri;
    public boolean isSoldaTraDownloadPicker;
    public boolean isSaveACopyOS;
    public boolean isSaveToDrive;
    public boolean isVault;
    public boolean onlyMsCloud;
    public boolean openFilesWithPerformSelect;
    public boolean shouldOpenRestoredFileVersion;
    public boolean showFcIcon;
    public FileExtFilter visibilityFilter;
    public final UriHolder initialDir = new UriHolder();
    public final UriHolder saveAsDir = new UriHolder();
    public boolean highlightScrollTo = false;
    public UriHolder scrollToUri = null;
    public String title = null;
    public String subtitle = null;
    public final UriHolder msDocsBackOff = new UriHolder();
    /**
     * Kept in a HashSet, so adding a holder equal to one already present leaves the collection
     * unchanged.
     */
    public final Collection<UriHolder> operandsParentDirs = new HashSet();
    public boolean browseArchives = true;

    /**
     * Overrides two inherited defaults: link arrows are hidden and the add-cloud entry is shown.
     */
    public ChooserArgs() {
        this.showLinkArrows = false;
        this.includeAddCloud = true;
    }
}
