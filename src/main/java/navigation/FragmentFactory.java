/*
 * Chooses and builds the browser fragment for a folder uri. createFragment first tries zip and rar
 * detection for the schemes in supportedSchemes. Next it offers the uri to the pluggable
 * extraFactory, then falls back to a fixed scheme table. Last, it stores the rewritten uri as
 * folder_uri in the fragment's arguments when the fragment has none. isSupportedUri answers per
 * scheme from RestrictionsHelper.isProxyRestricted.
 */
package navigation;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileFragment;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment;
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.office.offline.PendingUploadsFragment;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import app.accounts.RestrictionsHelper;
import app.util.FileUtils2;
import app.util.UriUtils;

public final class FragmentFactory {
    /**
     * Zip and rar detection runs first only for these schemes. Schemes outside the set, such as
     * root or bookmarks, go straight to the fallback table.
     */
    public static final Set<String> supportedSchemes = FileExtFilter.setOf(new String[]{"file", "zip", "rar", "account", "content", "smb", "ftp", "storage"});

    /**
     * A replaceable hook whose default, NO_OP, returns null. It is asked after zip and rar
     * detection but before the built-in table, so it can take over any uri that detection did not
     * claim.
     */
    @NonNull
    public static ExtraFragmentCreator extraFactory = ExtraFragmentCreator.NO_OP;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    public static BasicBrivaRia createFragment(@NonNull Uri uri, @Nullable String fileName, @Nullable Bundle extras) {
        // When assertNot reports a null uri or scheme, no fragment is made.
        if (Debug.assertNot(uri == null || uri.getScheme() == null)) {
            return null;
        }
        //noinspection ObjectToString
        Objects.toString(uri);

        // keepQueryParams rewrites the uri with clearBackStack. The rewritten uri is the one later
        // stored as folder_uri.
        uri = UriUtils.keepQueryParams(uri, "clearBackStack");
        String scheme = uri.getScheme();
        BasicBrivaRia result = null;
        if (supportedSchemes.contains(scheme)) {
            if ("zip".equals(scheme)) {
                result = new ZipBrivaRia();
            } else if ("rar".equals(scheme)) {
                result = new RarBrivaRia();
            } else if ("file".equals(scheme)) {
                // The path goes through isZipFile and the caller's fileName through isZipName, and
                // either one picks ZipBrivaRia. Zip is tested before rar.
                if (BaseEntry.isZipFile(new File(uri.getPath())) || BaseEntry.isZipName(fileName)) {
                    result = new ZipBrivaRia();
                } else if (BaseEntry.isRarFile(new File(uri.getPath())) || BaseEntry.isRarName(fileName)) {
                    result = new RarBrivaRia();
                }
            } else if (!UriOps.isMsCloudFolder(uri)) {
                String name = UriOps.getFileName(uri);
                if (name != null) {
                    String ext = FileUtils2.getExtension(name);
                    if (BaseEntry.isZipName(ext) || BaseEntry.isZipName(fileName)) {
                        result = new ZipBrivaRia();
                    } else if (BaseEntry.isRarName(ext) || BaseEntry.isRarName(fileName)) {
                        result = new RarBrivaRia();
                    }
                }
            }
        }

        if (result == null) {
            String scheme2 = uri.getScheme();
            // Extras reach only this hook; none of the fragments built below receive them.
            BasicBrivaRia fragment = extraFactory.createFragment(uri, extras);
            if (fragment != null) {
                result = fragment;
            } else if ("account".equals(scheme2)) {
                /* Either the accounts list or the files of the given account. */
                result = uri.getAuthority() == null ?
                    UriOps.accountApi.createAccountsListFragment() :
                    UriOps.accountApi.createAccountFilesFragment(uri);
            } else if ("remotefiles".equals(scheme2)) {
                result = UriOps.accountApi.createAccountsListFragment();
            } else if ("file".equals(scheme2)) {
                // A file uri whose path is exactly the storage root becomes RemoteSharesFragment
                // when remote shares are eligible. Any other file uri, including non-archive paths
                // from above, becomes LocalBrivaRia.
                result = VersionCompatibilityUtils.isRemoteSharesEligible() && new File(uri.getPath()).equals(new File(VersionCompatibilityUtils.getStorageInfo().getPath()))
                    ? new RemoteSharesFragment() : new LocalBrivaRia();
            } else if ("rshares".equals(scheme2)) {
                result = new RemoteSharesFragment();
            } else if ("root".equals(scheme2)) {
                result = new RootBrivaRia();
            } else if ("bookmarks".equals(scheme2)) {
                result = new app.bookmarks.BookmarksListFragment();
            } else if ("storage".equals(scheme2)) {
                result = new DocumentFileFragment();
            } else if ("deepsearch".equals(scheme2)) {
                result = new DeepSearchFragment();
            } else if (scheme2.equals("chats")) {
                result = new ChatsFragment();
            } else if (scheme2.equals("pending_uploads")) {
                result = new PendingUploadsFragment();
            } else if (scheme2.equals("versions")) {
                result = new VersionsFragment();
            }
        }

        // With an unknown scheme and no extra fragment, result stays null and this bundle is never
        // used.
        Bundle fragArg = new Bundle();
        fragArg.putParcelable("folder_uri", uri);

        if (result != null && result.getArguments() == null) { //when fragment is created dynamically the arguments are null
            // A fragment that already has arguments keeps them and gets no folder_uri.
            result.setArguments(fragArg);
        }
        return result;
    }

    public static boolean isSupportedUri(@NonNull Uri uri) {
        if (Debug.assertNot(uri == null || uri.getScheme() == null)) {
            return false;
        }

        // Returns true only when the scheme has a restriction key and isProxyRestricted reports
        // that key. smb, ftp and rshares each have their own key. account and remotefiles uris use
        // one key when isMsCloudUri is true and SupportClouds otherwise. Every other scheme, such
        // as file or zip, gives false. Example: an ftp uri with SupportFTP restricted gives true.
        final String scheme = uri.getScheme();
        final boolean msCloudUri = UriOps.isMsCloudUri(uri);
        final boolean isAccountUri = "account".equals(scheme)
                || "remotefiles".equals(scheme);

        if ("smb".equals(scheme) &&
                RestrictionsHelper.isProxyRestricted("SupportLocalNetwork")) {
            return true;
        }

        if ("ftp".equals(scheme) &&
                RestrictionsHelper.isProxyRestricted("SupportFTP")) {
            return true;
        }

        if ("rshares".equals(scheme) &&
                RestrictionsHelper.isProxyRestricted("SupportRemoteShares")) {
            return true;
        }

        if (isAccountUri && msCloudUri &&
                RestrictionsHelper.isProxyRestricted("SupportOfficeSuiteNow")) {
            return true;
        }

        return isAccountUri && !msCloudUri &&
                RestrictionsHelper.isProxyRestricted("SupportClouds");
    }

    public interface ExtraFragmentCreator {
        /**
         * The default hook, which declines every uri, so only the built-in table applies.
         */
        ExtraFragmentCreator NO_OP = new ExtraFragmentCreator() {
            @Override
            public BasicBrivaRia createFragment(Uri uri, Bundle args) {
                return null;
            }
        };

        @Nullable
        BasicBrivaRia createFragment(@NonNull Uri uri, @Nullable Bundle args);
    }
}
