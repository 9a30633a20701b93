/*
 * Builds a search result list limited to three roots of the signed-in cloud account, filtered by
 * the library type's file filter and tied to the account found for the own account URI; the public
 * constructor resolves the account id for the private one.
 */
package app.cloud;

import app.core2.AppHelpers;
import app.search.SearchResultsList;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.SharedType;

import java.util.Objects;

import com.fenlerel.office.jalbeVex.MSCloudCommon;

import app.accounts.CloudHelper;

public final class CloudAccountFilter extends SearchResultsList {

    public static final Companion Companion = new Companion();
    public CloudAccountFilter(LibraryType type) {
        // The signed-in account id is read once and shared by all roots.
        this(type, Objects.requireNonNull(BaseApplication.getLoginInstance().getAccountId()));
    }

    private CloudAccountFilter(LibraryType type, String accountId) {
        // The roots are the account root, the all-device-backups root and the shared-with-me path;
        // a null account id fails in requireNonNull before any root is built.
        super(
                AppHelpers.setOf(
                        FileId.root(accountId),
                        FileId.allDeviceBackupsRoot(accountId),
                        new FileId(accountId, SharedType.WithMe.path)),

                type.filter.toFileFilter(),

                CloudHelper.findAccount(MSCloudCommon.getOwnAccountUri()));
    }

    public static final class Companion {
        private Companion() { }
    }
}
