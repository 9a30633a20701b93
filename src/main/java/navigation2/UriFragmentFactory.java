/*
 * Chooses a fragment for a location Uri and reacts to the outcome of an API call. createFragment
 * checks the scheme first, then compares the whole Uri against fixed tab and special Uris, giving
 * three of them a "folder_uri" argument. Anything unmatched yields null. One INSTANCE is built
 * eagerly in the static initializer, and two static arrays of attribute ids sit alongside.
 */
package navigation2;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import navigation.FragmentFactory;

import com.facebook.R;
import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.fc_common.backup.BackupPreviewFragment;
import com.fenlerel.files.TabUris;
import com.fenlerel.fragments.bin.BinFragment;
import com.fenlerel.fragments.collections.CollectionsHomeFragment;
import com.fenlerel.fragments.offline.OfflineFilesFragment;
import com.fenlerel.fragments.recent.RecentFiles;
import com.fenlerel.fragments.sharedfiles.SharedFilesFragment;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.library.MdLibraryFragment;
import com.fenlerel.search.MDDeepSearchFragment;

import accounts.CloudUris;


import filesource.FileEntry;

import java.util.Objects;

/**
 * This class would create fragments for specific URI's like libUri for example.
 */
public class UriFragmentFactory implements ApiExecutionListener, FragmentFactory.ExtraFragmentCreator {

    public static final UriFragmentFactory INSTANCE;
    public static UriFragmentFactory sInstance;

    /**
     * A non-null code means failure: it is logged only while the debug flag is on, and nothing
     * else runs. Only a null code reaches the expiry step.
     */
    @Override // com.fenlerel.connect.common.util.ApiExecutionListener
    public void onExecuted(ApiErrorCode paramApiErrorCode) {
        if (paramApiErrorCode != null) {
            if (DebugFlags.ANON_UTILS_LOGS.on) {
                Log.w("AnonUtils", "could not send msapps test event: " + paramApiErrorCode);
                return;
            }
            return;
        }
        boolean on = DebugFlags.ANON_UTILS_LOGS.on;
        // Sets a one-day expiry for the named event: 24 × 60 × 60 × 1000 = 86,400,000 ms, computed
        // as a long.
        DateFormatUtils.setExpiry("MSAPPS_DAU - Test Event", 24L * 60L * 60L * 1000L);
    }

    /**
     * fileUri must not be null because getScheme is called on it at once; a Uri with no scheme
     * gives null, which Objects.equals treats as no match.
     */
    @Override // navigation.FragmentFactory.ExtraFragmentCreator
    public BasicBrivaRia createFragment(Uri fileUri, Bundle arguments) {
        // Scheme checks run before the exact-Uri checks, so any lib Uri gets the library fragment
        // whatever its path.
        if (Objects.equals(fileUri.getScheme(), "lib"))
            return new MdLibraryFragment();

        boolean isPeekBackup = false;
        // A file Uri without the peek flag, or with null arguments, does not return here but falls
        // through to the Uri comparisons below.
        if (Objects.equals("file", fileUri.getScheme())) {
            if (arguments != null && arguments.getBoolean("backup_config_dir_peek_mode"))
                isPeekBackup = true;

            if (isPeekBackup)
                return new BackupPreviewFragment();
        }

        // Stays null when no branch matches, so callers receive null for unknown Uris.
        BasicBrivaRia dir = null;
        // Whole-Uri equality: an extra path segment or query string makes a tab Uri miss.
        if (Objects.equals(fileUri, TabUris.sharedTabUri)) {
            dir = new SharedFilesFragment();
        } else if (Objects.equals(fileUri, FileEntry.offlineUri)) {
            dir = new OfflineFilesFragment();
        } else if (Objects.equals(fileUri, TabUris.collectionsTabUri)) {
            dir = new CollectionsHomeFragment();
        } else if (Objects.equals(fileUri, TabUris.recentTabUri)) {
            dir = new RecentFiles();
            Bundle recent = new Bundle();
            // Builds a fresh Uri on each call by appending the single segment recentfiles to the
            // cloud root Uri.
            recent.putParcelable("folder_uri", CloudUris.getRootUri().buildUpon().appendPath("recentfiles").build());
            // These fragments get a new bundle of their own; the caller's arguments are only read
            // for the peek flag and are never passed on.
            dir.setArguments(recent);
        } else if (Objects.equals(fileUri, TabUris.mdSearchUri)) {
            dir = new MDDeepSearchFragment();
            Bundle search = new Bundle();
            search.putParcelable("folder_uri", FileEntry.mdDeepSearchUri);
            dir.setArguments(search);
        } else if (Objects.equals(fileUri, FileEntry.mdbinUri)) {
            dir = new BinFragment();
            Bundle binArgs = new Bundle();
            binArgs.putParcelable("folder_uri", CloudUris.getRecycledUri());
            dir.setArguments(binArgs);
        }

        return dir;
    }

    static {
        // Created once when the class loads; this initializer leaves sInstance untouched.
        INSTANCE = new UriFragmentFactory();
    }

    public static final int[] fabAttrs = {
            android.R.attr.enabled,
            R.attr.backgroundTint,
            R.attr.backgroundTintMode,
            com.fenlerel.soldatra.R.attr.borderWidth,
            R.attr.elevation,
            com.fenlerel.soldatra.R.attr.ensureMinTouchTargetSize,
            com.fenlerel.soldatra.R.attr.fabCustomSize,
            com.fenlerel.soldatra.R.attr.fabSize,
            com.fenlerel.soldatra.R.attr.fab_colorDisabled,
            com.fenlerel.soldatra.R.attr.fab_colorNormal,
            com.fenlerel.soldatra.R.attr.fab_colorPressed,
            com.fenlerel.soldatra.R.attr.fab_colorRipple,
            com.fenlerel.soldatra.R.attr.fab_icon,
            com.fenlerel.soldatra.R.attr.fab_size,
            com.fenlerel.soldatra.R.attr.fab_stroke_visible,
            com.fenlerel.soldatra.R.attr.fab_title,
            com.fenlerel.soldatra.R.attr.hideMotionSpec,
            com.fenlerel.soldatra.R.attr.hoveredFocusedTranslationZ,
            com.fenlerel.soldatra.R.attr.maxImageSize,
            com.fenlerel.soldatra.R.attr.pressedTranslationZ,
            com.fenlerel.soldatra.R.attr.rippleColor,
            com.fenlerel.soldatra.R.attr.shapeAppearance,
            com.fenlerel.soldatra.R.attr.shapeAppearanceOverlay,
            com.fenlerel.soldatra.R.attr.showMotionSpec,
            com.fenlerel.soldatra.R.attr.useCompatPadding
    };


    /**
     * Eight attribute ids, all from com.fenlerel.soldatra.R.attr, whereas fabAttrs also mixes in
     * android.R and com.facebook.R ids.
     */
    public static final int[] speedDialAttrs = {
            com.fenlerel.soldatra.R.attr.fab_addButtonColorNormal,
            com.fenlerel.soldatra.R.attr.fab_addButtonColorPressed,
            com.fenlerel.soldatra.R.attr.fab_addButtonPlusIconColor,
            com.fenlerel.soldatra.R.attr.fab_addButtonSize,
            com.fenlerel.soldatra.R.attr.fab_addButtonStrokeVisible,
            com.fenlerel.soldatra.R.attr.fab_expandDirection,
            com.fenlerel.soldatra.R.attr.fab_labelStyle,
            com.fenlerel.soldatra.R.attr.fab_labelsPosition
    };

}
