package accounts;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.jalbeVex.MsCloudFileId;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PricingPlan;

import filesource.FileEntry;
import app.connect.login.FeatureFlags;
import app.premium2.GoPremiumActivity;
import flags.AppFlags;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Util methods for cloud Uris
 * Uri scheme: account://mscloud/{account}/{relative-path-with-encoded-ids}
 */
@SuppressWarnings("StaticMethodOnlyUsedInOneClass")
public final class CloudUris {
    /**
     * Receives the boolean outcome of checkUploadLimit, either from the bulk-feature callbacks or
     * directly when no login callbacks exist.
     */
    public interface BooleanCallback {
        @WorkerThread
        void onResult(boolean result);
    }

    /**
     * These URIs have their own authorities, so isCloudUri, which requires exactly mscloud,
     * returns false for them.
     */
    public static final Uri statfsUri =
        Uri.parse("account://mscloud-statfs");

    public static final Uri collectionsUri =
        Uri.parse("account://mscloud-colctr");

    /**
     * True only for cloud URIs whose last segment is literally recentfiles; createFileId maps that
     * key to null, so such URIs have no FileId.
     */
    public static boolean isRecentFilesUri(Uri uri) {
        //noinspection SimplifiableIfStatement
        if (!isCloudUri(uri))
            return false;

        return "recentfiles".equals(uri.getLastPathSegment());
    }

    /**
     * Matches RECYCLED anywhere in the full URI string, without checking scheme or authority.
     */
    public static boolean isRecycledUri(Uri uri) {
        return uri.toString().contains("RECYCLED");
    }

    /**
     * Decodes the last segment's key and returns the suffix stored after the id, for example sfx
     * from a key encoding acc:42:sfx. RECYCLED, shared and backup keys are built as plain FileId,
     * so they give null.
     */
    public static String getCloudFileId(Uri uri) {
        final String account = getAccount(uri);
        final String key = getKeySegment(uri);
        FileId fid = createFileId(key, account);
        if (fid instanceof MsCloudFileId)
            return ((MsCloudFileId) fid).getSuffix();
        else
            return null;
    }

    /**
     * Backup ids count as having content even with no path or name; otherwise a non-empty path or
     * a non-empty name is enough.
     */
    public static boolean hasContent(FileId fid, String path, String name) {
        if (isBackupId(fid))
            return true;

        return !TextUtils.isEmpty(path) || !TextUtils.isEmpty(name);
    }

    public static boolean isBackupId(FileId fileId) {
        return fileId != null && fileId.getKey() != null &&
            fileId.getKey().equals("BA__CK__UPS");
    }

    /**
     * Requires at least one path segment. With only the account segment, getKeySegment returns an
     * empty string, so createFileId yields the account root.
     */
    public static @Nullable FileId getFileId(Uri accountUri) {
        if (accountUri != null && !accountUri.getPathSegments().isEmpty() &&
            "account".equals(accountUri.getScheme()) &&
            "mscloud".equals(accountUri.getAuthority())) {

            final String key = getKeySegment(accountUri);
            final String account = getAccount(accountUri);

            return createFileId(key, account);
        }
        return null;
    }

    /**
     * Special keys are checked first and use the account argument. Any other key is treated as
     * URL-safe Base64 of localAccount:id or localAccount:id:suffix, as produced by encodeKeys, and
     * carries its own account.
     */
    public static @Nullable FileId createFileId(String key, String account) {
        if (TextUtils.isEmpty(key) || "myfiles".equals(key))
            return FileId.root(account);

        if ("recentfiles".equals(key))
            return null;

        if ("RECYCLED".equals(key))
            return new FileId(account, "RECYCLED");

        if (SharedType.ByMe.path.equals(key) || SharedType.WithMe.path.equals(key))
            return new FileId(account, key);

        if (key.equals("BA__CK__UPS"))
            return new FileId(account, "BA__CK__UPS");

        // If decoding throws, data stays empty, indexOf gives -1 and the method returns null, so a
        // malformed key yields null rather than an exception.
        String data = "";
        try {
            byte[] bytes = Base64.decode(key, Base64.URL_SAFE | Base64.NO_WRAP);
            data = new String(bytes, "UTF-8");
        } catch (Exception e) {
        }

        // idx <= 0 also rejects an empty account before the first colon.
        int idx = data.indexOf(':');
        if (idx <= 0)
            return null;

        String localAccount = data.substring(0, idx);
        data = data.substring(idx + 1);

        String accountId = null;
        String suffix = null;
        if (data.contains(":") && !data.startsWith("msc://")) {
            idx = data.lastIndexOf(':');
            if (idx > 0 && idx < data.length()) {
                accountId = data.substring(0, idx);
                suffix = data.substring(idx + 1);
            }
        }

        key = accountId != null ? accountId : data;
        return new MsCloudFileId(localAccount, key, suffix);
    }

    /**
     * Returns the first path segment, where buildAccountUri and buildUri put the account.
     * Non-cloud URIs give an empty string.
     */
    public static String getAccount(Uri accountUri) {
        if (!isCloudUri(accountUri))
            return "";
        if (Debug.assertNot(accountUri.getPathSegments().isEmpty()))
            return "";
        String account = accountUri.getPathSegments().get(0);
        Debug.checkAssert(!account.contains("*"));
        return account;
    }

    /**
     * Shared folders are recognised only directly under the account, so there must be exactly two
     * segments. The last segment must equal a SharedType path literally, with no '*' key part.
     */
    public static @Nullable SharedType getSharedType(Uri uri) {
        if (!isCloudUri(uri))
            return null;

        if (2 != uri.getPathSegments().size())
            return null;

        String sharedFolder = uri.getLastPathSegment();
        if (SharedType.WithMe.path.equals(sharedFolder))
            return SharedType.WithMe;
        if (SharedType.ByMe.path.equals(sharedFolder))
            return SharedType.ByMe;

        return null;
    }

    /**
     * Re-encodes the key with the same account and id but the new suffix, then replaces everything
     * after the last '*' in the URI string. Example: .../Docs*K becomes
     * .../Docs*encodeKeys(account, id, suffix). If there is no '*' past position 0, the URI is
     * returned unchanged.
     */
    public static Uri withSuffix(@NonNull Uri accountUri, @NonNull String suffix) {
        Debug.checkAssert(accountUri != null);
        Debug.checkAssert(suffix != null);

        String account = getAccount(accountUri);
        String key = getKeySegment(accountUri);
        FileId fid = createFileId(key, account);
        if (Debug.assertNot(fid == null))
            return accountUri;

        String strId = encodeKeys(fid.getAccount(), fid.getKey(), suffix);

        String oldUriStr = accountUri.toString();
        int index = oldUriStr.lastIndexOf("*");
        return index > 0 && index < oldUriStr.length() ?
            Uri.parse(oldUriStr.substring(0, index) + "*" + strId) :
            accountUri;
    }

    /**
     * Takes the decoded last segment and drops the last '*', the key after it and one trailing
     * slash. An account-only URI gives an empty string, and a backup segment gives the localized
     * backups title.
     */
    public static @NonNull String getDisplayName(Uri accountUri) {
        if (!isCloudUri(accountUri))
            return "";
        String name = Uri.decode(accountUri.getLastPathSegment());
        if (name == null)
            return "";

        if (accountUri.getPathSegments().size() <= 1)
            return "";

        if (isBackupSegment(name))
            return BaseApplication.get().getString(R.string.fc_drive_backups_entry_title);

        int idx = name.lastIndexOf("*");
        if (idx >= 0) {
            // remove the encoded key
            name = name.substring(0, idx);
            if (name.endsWith("/"))
                name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * Removes at most one trailing slash; null and empty strings pass through unchanged.
     */
    public static String stripTrailingSlash(String str) {
        if (TextUtils.isEmpty(str))
            return str;
        if (str.endsWith("/"))
            str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Returns the text after the first '*' of the last segment, or the whole segment when it has
     * none, as with bare keys like RECYCLED. Account-only URIs give an empty string, which
     * createFileId treats as the root.
     */
    public static @NonNull String getKeySegment(Uri accountUri) {
        if (!isCloudUri(accountUri))
            return "";
        if (accountUri.getPathSegments().size() < 2)
            return "";
        String key = accountUri.getLastPathSegment();
        int idx = key.indexOf("*");
        if (idx >= 0 && idx < key.length()) {
            key = key.substring(idx + 1);
        }
        return key;
    }

    public static String getKey(Uri uri) {
        FileId fid = createFileId(getKeySegment(uri), getAccount(uri));
        return fid != null ? fid.getKey() : null;
    }

    public static boolean isCloudUri(Uri accountUri) {
        return accountUri != null
            && "account".equals(accountUri.getScheme())
            && "mscloud".equals(accountUri.getAuthority());
    }

    public static boolean isRootUri(@Nullable Uri accountUri) {
        Uri rootUri = buildAccountUri(null);
        return rootUri.equals(accountUri);
    }

    public static Uri getRootUri() {
        Debug.checkAssert(BaseApplication.getLoginInstance().isLoggedIn());
        String account = BaseApplication.getLoginInstance().getAccountId();
        Uri rootUri = CloudUris.buildAccountUri(account);
        return rootUri;
    }

    public static boolean isSharedUri(Uri uri) {
        SharedType sharedType = getSharedType(uri);
        return sharedType != null;
    }

    /**
     * Joins the segments with '/', drops each segment's '*' and key, and decodes the result.
     * Example: acc/Docs*K1/a.txt*K2 gives acc/Docs/a.txt, or Docs/a.txt with trimFirstToken, where
     * deleteCharAt removes the leading slash left by the loop. With trimFirstToken, at least two
     * segments are needed, since deleteCharAt on an empty builder throws.
     */
    public static @NonNull String getPath(Uri accountUri, boolean trimFirstToken) {
        if (!isCloudUri(accountUri))
            return "";

        List<String> list = accountUri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        if (!trimFirstToken)
            sb.append(list.get(0));
        for (int i = 1, e = list.size(); i < e; ++i) {
            sb.append('/');
            String segment = list.get(i);
            int idx = segment.indexOf("*");
            if (idx >= 0) {
                sb.append(segment.substring(0, idx));
            } else {
                sb.append(segment);
            }
        }
        if (trimFirstToken) {
            sb.deleteCharAt(0);
        }

        return Uri.decode(sb.toString());
    }

    /**
     * Chains the account root and BA__CK__UPS, so buildUri yields the segments
     * {account}/BA__CK__UPS, the bare form isBackupSegment accepts. Without an account it falls
     * back to the pathless root.
     */
    public static Uri getBackupsRootUri() {
        String account = BaseApplication.getLoginInstance().getAccountId();
        if (account == null)
            return CloudUris.buildAccountUri(null);

        FileId accountRoot = new FileId(account, null);
        FileId backupsRoot =
            new FileId(account, "BA__CK__UPS", accountRoot, null);
        return CloudUris.buildUri(backupsRoot, null);
    }

    /**
     * Same chain as getBackupsRootUri, with RECYCLED as the bare second segment.
     */
    public static Uri getRecycledUri() {
        String account = BaseApplication.getLoginInstance().getAccountId();
        if (account == null)
            return CloudUris.buildAccountUri(null);

        FileId accountRoot = new FileId(account, null);
        FileId recycledRoot =
            new FileId(account, "RECYCLED", accountRoot, null);
        return CloudUris.buildUri(recycledRoot, null);
    }

    public static @NonNull Uri buildAccountUri(@Nullable String account) {
        return new Uri.Builder()
            .scheme("account")
            .authority("mscloud")
            .path(account)
            .build();
    }

    /**
     * Walks from fid up through getParent, pushing each segment to the front of the deque so
     * iteration runs root first. The walk ends at the first id with a null key, whose account
     * becomes the first segment. BA__CK__UPS and RECYCLED are stored bare; other ids become
     * name*encodedKey, with the same suffix at every level. Example: a.txt in Docs under root
     * gives acc/Docs*K1/a.txt*K2. The scheme and any existing path come from FileEntry.accountUri.
     */
    public static Uri buildUri(FileId fid, String suffix) {
        ArrayDeque<String> segments = new ArrayDeque<>();
        boolean isRoot = false;
        while (fid != null) {
            if (fid.getKey() == null) {
                segments.push(fid.getAccount());
                Debug.handleAssert(fid.getParent() == null, false, null, "Expected null ");
                isRoot = true;
                break;
            }
            if ("BA__CK__UPS".equals(fid.getKey()) ||
                "RECYCLED".equals(fid.getKey())) {
                segments.push(fid.getKey());
            } else {
                String fileName = fid.getName();
                // A folder name may end with '/'; it is dropped so the segment reads name*key.
                if (Debug.checkAssert(null != fileName) && fileName.endsWith("/")) // remove the trailing /
                    fileName = fileName.substring(0, fileName.length() - 1);
                segments.push(fileName + "*" +
                    encodeKeys(fid.getAccount(), fid.getKey(), suffix));
            }
            fid = fid.getParent();
        }

        // A chain with no null-key id leaves isRoot false, and the URI then has no account
        // segment.
        Debug.checkAssert(isRoot);

        Uri uri = FileEntry.accountUri;
        Uri.Builder builder =
            uri.buildUpon()
                .authority("mscloud");
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * Whether path segments lead to Hidden Backups
     */
    public static boolean isBackupPath(Uri accountUri) {
        if (!isCloudUri(accountUri))
            return false;
        // Only the segment right after the account is checked, so every depth under the backups
        // folder matches.
        List<String> segments = accountUri.getPathSegments();
        if (segments == null || segments.size() < 2)
            return false;

        String key = segments.get(1);
        return isBackupSegment(key);
    }

    /**
     * Whether uri leads to Hidden Backups
     */
    public static boolean isBackupUri(Uri uri) {
        if (!isCloudUri(uri))
            return false;
        List<String> segments = uri.getPathSegments();
        int size = segments != null ? segments.size() : 0;
        // Only the backups folder itself (two segments) or its direct children (three segments)
        // qualify.
        if (size != 2 && size != 3)
            return false;

        // second segment is the backups folder
        String key = segments.get(1);
        return isBackupSegment(key);
    }

    /**
     * Whether encoded key segment leads to Hidden Backups
     */
    public static boolean isBackupSegment(@NonNull String segment) {
        // Accepts the bare key, or a name*key segment whose decoded key createFileId resolves to
        // BA__CK__UPS. Any other segment without '*' leaves the key empty, which goes through
        // createFileId's root case.
        if ("BA__CK__UPS".equals(segment))
            return true;

        String key = "";
        if (segment != null && !segment.isEmpty()) {
            int index = segment.lastIndexOf("*");
            if (index >= 0 && index < segment.length()) {
                key = segment.substring(index + 1, segment.length());
                key = Uri.decode(key);
            }
        }
        FileId id = CloudUris.createFileId(key,
            BaseApplication.getLoginInstance().getAccountId());
        if (null == id)
            return false;
        return "BA__CK__UPS".equals(id.getKey());
    }

    /**
     * Passes LAST_BACKUP_TS through FeatureFlags.getValue under ts-root for the backups folder and
     * ts-dev for other entries. The backups folder starts at -1 and accepts -1; other entries
     * return 0 when no value exists and expect a non-negative value. A value that fails to parse,
     * including null, leaves ret at its start value of -1 or 0.
     */
    public static long getBackupTimestamp(FileResult result) {
        boolean isRootUri = "BA__CK__UPS".equals(result.getKey());
        String tsAsString =
            (String) result.getFileMetadata().get("LAST_BACKUP_TS");
        long minTs = -1;
        long ret = 0;
        String timestamp;
        if (isRootUri) {
            timestamp = FeatureFlags.getValue("ts-root", tsAsString);
            ret = -1;
        } else {
            timestamp = FeatureFlags.getValue("ts-dev", tsAsString);
            if (timestamp == null) {
                return 0;
            }
            minTs = 0;
        }
        try {
            ret = Long.parseLong(timestamp);
            Debug.checkAssert(ret >= minTs);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
        return ret;
    }

    /**
     * Encodes account:key, or account:key:suffix, as URL-safe Base64 without line breaks, the
     * format createFileId decodes. The URL-safe alphabet avoids '/', so the key stays within one
     * path segment. An encoding exception yields an empty string.
     */
    public static String encodeKeys(String account, String key, String suffix) {
        String encoded = "";
        try {
            String data = account + ":" + key;
            if (suffix != null)
                data += ":" + suffix;
            encoded = Base64.encodeToString(data.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return encoded;
    }

    /**
     * Reports whether a plan above the current storage tier allows uploading larger files
     */
    @WorkerThread
    public static void checkUploadLimit(@NonNull BooleanCallback callback) {
        // Must run off the main thread. Queries bulk features for the personal product SKUs and
        // answers through the callback, not through a return value.
        Debug.checkAssert(!AppFlags.isMainThread());

        ILogin.LoginCallbacks loginCallbacks = BaseApplication.getLoginInstance().getCallbacks();
        // Without login callbacks nothing can be queried, so the answer is false at once.
        if (loginCallbacks == null) {
            callback.onResult(false);
            return;
        }

        Objects.requireNonNull(GoPremiumActivity.app);
        List<String> paidFeatureCodes = GoPremiumMD.Companion.createPersonalProducts().getSkuList(null);
        ((ConnectManager) loginCallbacks).getBulkFeatures(paidFeatureCodes, new ILogin.LoginCallbacks.BulkFeatureCallback() {

            @Override
            public long getFeatureResult(Payments.BulkFeatureResult bfResult) {

                boolean premium = MonetizationUtils.enabled;
                int storage = LicenseManager.instance().pricingPlan.storageTier;
                LicenseLevel licenseLevel =
                        LicenseManager.instance().pricingPlan.licenseLevel;


                Long fileSizeLimitMax = null;
                Map<String, Payments.FeaturesResult> inapps = bfResult.getInapps();
                // Check storage limit
                for (Map.Entry<String, Payments.FeaturesResult> entry : inapps.entrySet()) {
                    // Plans at or below the current storage tier are skipped; the upload limits of
                    // the rest are combined with maxOfNullable.
                    PricingPlan pricingPlanFeatures = new PricingPlan(entry.getValue(), PricingPlan.Origin.MsConnect);

                    int dPlanStorage = pricingPlanFeatures.storageTier;
                    if (dPlanStorage <= storage)
                        continue;

                    fileSizeLimitMax =
                            MonetizationUtils.maxOfNullable(entry.getValue().getUploadFileSizeLimit(),
                                fileSizeLimitMax);
                }

                boolean isExceedUploadLimit = false;
                Long fileSizeLimitNow =
                        LicenseManager.getInstance().pricingPlan.uploadFileSizeLimit;
                // If either limit is unknown, the answer stays false. Example: a max of 10 against
                // a current limit of 5 gives true, a max of -1 gives true, and 5 against 5 gives
                // false.
                if (fileSizeLimitMax != null && fileSizeLimitNow != null) {
                    isExceedUploadLimit =
                            fileSizeLimitMax > fileSizeLimitNow || fileSizeLimitMax == -1;
                }

                callback.onResult(isExceedUploadLimit);
                return -1;
            }

            @Override
            public void onError(ApiException ex) {
                callback.onResult(false);
            }
        }, false);
    }
}
