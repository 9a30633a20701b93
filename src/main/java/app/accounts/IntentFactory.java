/*
 * Builds and classifies Android intents for opening files and apps. parseIntent turns a flat
 * string map into an Intent. The is*Type and is*File checks test extensions, package names and
 * MIME types against memoized sets and known package lists. createViewIntent makes an ACTION_VIEW
 * intent and, when offering other products is enabled, hands it to buildOpenWithIntent, which may
 * send the file to an installed companion app, pin the intent to a matching handler, or wrap it in
 * an install offer through createOfferIntent. Whether an offer has been shown is remembered in
 * shared preferences.
 */
package app.accounts;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.Analytics;
import app.market.KnownPackages;
import com.google.common.base.Suppliers;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.files.OverlayController;
import com.fenlerel.libfilemng.FcOfficeFiles;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.Component;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import app.features.FeatureFlags;
import app.filetypes.ImageFileTypes;
import app.filetypes.ImageViewerExtTypes;
import app.filetypes.ImageViewerMimeTypes;
import app.filetypes.MusicPlayerExtTypes;
import app.filetypes.MusicPlayerMimeTypes;
import app.filetypes.PlaylistExtTypes;
import app.filetypes.PlaylistMimeTypes;
import app.filetypes.UBReaderExtTypes;
import app.filetypes.UBReaderMimeTypes;
import app.filetypes.VideoPlayerExtTypes;
import app.filetypes.VideoPlayerMimeTypes;
import app.filetypes.ViewerExtTypes;
import app.log.DebugLog;
import sendfile.SendFileProvider;
import com.google.common.base.Supplier;
import app.util2.AppUtils;
import app.util2.MimeTypes;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class IntentFactory {

    private static final String TAG = "IntentFactory";

    public static final String INTENT_PACKAGE = "intentPackage";
    public static final String INTENT_ACTION = "intentAction";
    public static final String INTENT_TYPE = "intentType";
    public static final String INTENT_DATAURI = "intentDataURI";
    public static final String INTENT_FLAGS_INT = "intentFlagsInt";
    public static final String INTENT_COMPONENTNAME_PACKAGE_USE_OWN = "intentComponentNamePackageUseOwn";
    public static final String INTENT_COMPONENTNAME_PACKAGE = "intentComponentNamePackage";
    public static final String INTENT_COMPONENTNAME_CLASS = "intentComponentNameClass";
    public static final String APPEND_KEYS_TO_DATAURI = "appendKeysToDataUri";
    /**
     * The extra keys are format patterns that take a zero-based index, so extra 0 is read from
     * "intentExtra0Type", "intentExtra0Name" and "intentExtra0Value".
     */
    public static final String INTENT_EXTRA_TYPE = "intentExtra%dType";
    public static final String INTENT_EXTRA_NAME = "intentExtra%dName";
    public static final String INTENT_EXTRA_VALUE = "intentExtra%dValue";

    /**
     * Returns null when no key was applied. Each setter that succeeds clears parsingFailed, so one
     * valid field is enough for a non-null result. A data uri, flags value or extra that fails to
     * parse is skipped without failing the whole intent.
     */
    @Nullable
    public static Intent parseIntent(Map<String, String> parsedValues)
    {
        boolean parsingFailed = true;
        Intent ret = new Intent();

        String intentAction = parsedValues.get(INTENT_ACTION);
        if (intentAction != null)
        {
            ret.setAction(intentAction);
            parsingFailed = false;
        }

        String dataURI = parsedValues.get(INTENT_DATAURI);
        if (dataURI != null)
        {
            try
            {
                Uri dataUri = Uri.parse(dataURI);
                Uri.Builder builder = dataUri.buildUpon();
                // appendKeysToDataUri is a comma-separated list of keys whose values, taken from
                // this same map, are appended as query parameters after any query already in the
                // data uri. With keys "a,b", a="1" and b="2", the uri gains a=1&b=2.
                String appendKeyList = parsedValues.get(APPEND_KEYS_TO_DATAURI);
                if (!TextUtils.isEmpty(appendKeyList))
                {
                    String[] query = appendKeyList.split(",");
                    Map<String, String> params = parsedValues;
                    for(String key : query)
                        builder.appendQueryParameter(key, params.get(key));
                }
                dataUri = builder.build();
                ret.setData(dataUri);
                parsingFailed = false;
            }
            catch (Throwable t)
            {
                // intent not parseable
            }

        }

        String packageName = parsedValues.get(INTENT_PACKAGE);
        if (packageName != null)
        {
            ret.setPackage(packageName);
            parsingFailed = false;
        }

        String intentType = parsedValues.get(INTENT_TYPE);
        if (intentType != null)
        {
            ret.setType(intentType);
            parsingFailed = false;
        }

        String intentFlagsInt = parsedValues.get(INTENT_FLAGS_INT);
        if (intentFlagsInt != null)
        {
            try
            {
                // The flags must be a decimal int; a value such as "0x10000000" throws, is caught,
                // and leaves the flags unset.
                ret.setFlags(Integer.parseInt(intentFlagsInt));
                parsingFailed = false;
            }
            catch (Throwable t)
            {
                // intent not parseable
            }
        }

        // Boolean.valueOf is true only for "true", in any case; any other value or a missing key
        // selects intentComponentNamePackage instead. The packageName local is reused after
        // INTENT_PACKAGE has already been applied, so this does not change the intent's package.
        boolean usePackageNameOwn =
                Boolean.valueOf(parsedValues.get(INTENT_COMPONENTNAME_PACKAGE_USE_OWN)).booleanValue();
        if (usePackageNameOwn)
        {
            packageName = BaseApplication.get().getPackageName();
        }
        else
        {
            packageName = parsedValues.get(INTENT_COMPONENTNAME_PACKAGE);
        }
        String clz = parsedValues.get(INTENT_COMPONENTNAME_CLASS);
        // A component is set only when both a package and intentComponentNameClass are present.
        if (packageName != null && clz != null)
        {
            ret.setComponent(new ComponentName(packageName, clz));
            parsingFailed = false;
        }

        int i = 0;
        // Extras are read at indices 0, 1, 2 and so on until the first index that lacks any of its
        // three keys, and later indices are never reached. With entries at 0 and 2, only extra 0
        // is read.
        while (true)
        {
            String type = parsedValues.get(String.format(Locale.ENGLISH, INTENT_EXTRA_TYPE, i));
            String name = parsedValues.get(String.format(Locale.ENGLISH, INTENT_EXTRA_NAME, i));
            String value =  parsedValues.get(String.format(Locale.ENGLISH, INTENT_EXTRA_VALUE, i));

            if (type != null && name != null && value != null)
            {
                // The label lets the array branch leave the try block with break, which skips
                // parsingFailed = false. A value that fails to parse is caught and likewise leaves
                // the flag untouched, and in both cases the index still advances.
                extra:
                try
                {
                    if ("boolean".equals(type))
                    {
                        ret.putExtra(name, Boolean.parseBoolean(value));
                    }
                    else if ("double".equals(type))
                    {
                        ret.putExtra(name, Double.parseDouble(value));
                    }
                    else if ("float".equals(type))
                    {
                        ret.putExtra(name, Float.parseFloat(value));
                    }
                    else if ("int".equals(type))
                    {
                        ret.putExtra(name, Integer.parseInt(value));
                    }
                    else if ("long".equals(type))
                    {
                        ret.putExtra(name, Long.parseLong(value));
                    }
                    else if ("string".equals(type))
                    {
                        ret.putExtra(name, value);
                    }
                    else
                    {
                        // Types other than the six scalars are split on commas, so "1,2,3" with
                        // intArray gives {1, 2, 3}. A value made only of commas splits into zero
                        // pieces and is skipped, as is any unknown type name.
                        String[] pieces = value.split(",");
                        int n = pieces.length;
                        if (n <= 0)
                            break extra;
                        if ("intArray".equals(type))
                        {
                            int[] array = new int[n];
                            for (int j = 0; j < n; j++)
                            {
                                // One bad piece throws out of the loop, so no partial array is
                                // stored.
                                array[j] = Integer.parseInt(pieces[j]);

                            }
                            ret.putExtra(name, array);
                        }
                        else if ("longArray".equals(type))
                        {
                            long[] array = new long[n];
                            for (int j = 0; j < n; j++)
                            {
                                array[j] = Long.parseLong(pieces[j]);

                            }
                            ret.putExtra(name, array);
                        }
                        else if ("stringArray".equals(type))
                        {
                            ret.putExtra(name, pieces);
                        }
                        else
                        {
                            break extra;
                        }
                    }

                    parsingFailed = false;
                }
                catch (Throwable t)
                {
                    // extra not parseable, just ignore
                }

                i++;
            }
            else
            {
                break;
            }
        }

        if (parsingFailed)
            ret = null;

        return ret;
    }

    /**
     * Each set is built by its FIRST supplier on the first get() and then cached by Guava's
     * memoize in these static fields, so later lookups reuse the same set.
     */
    public static final Supplier<Set<String>> supplierImageViewerExt = Suppliers.memoize(ImageViewerExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierViewerExt = Suppliers.memoize(ViewerExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierMusicPlayerMime = Suppliers.memoize(MusicPlayerMimeTypes.FIRST);
    public static final Supplier<Set<String>> supplierMusicPlayerExt = Suppliers.memoize(MusicPlayerExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierPlaylistExt = Suppliers.memoize(PlaylistExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierPlaylistMime = Suppliers.memoize(PlaylistMimeTypes.FIRST);
    public static final Supplier<Set<String>> supplierUbReaderMime = Suppliers.memoize(UBReaderMimeTypes.FIRST);
    public static final Supplier<Set<String>> supplierUbReaderExt = Suppliers.memoize(UBReaderExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierVideoPlayerExt = Suppliers.memoize(VideoPlayerExtTypes.FIRST);
    public static final Supplier<Set<String>> supplierVideoPlayerMime = Suppliers.memoize(VideoPlayerMimeTypes.FIRST);
    public static final Supplier<Set<String>> supplierImageFileTypes = Suppliers.memoize(ImageFileTypes.FIRST);
    public static final Supplier<Set<String>> supplierImageViewerMime = Suppliers.memoize(ImageViewerMimeTypes.FIRST);

    /**
     * Returns null whenever skipSmart is true. Otherwise the intent carries the uri, typed with
     * the MIME type for ext or a default one, and grants read, write and persistable uri
     * permission to the receiving app.
     */
    public static Intent createViewIntent(Uri uri, Component officeApp, String ext, boolean skipSmart, boolean disableBranding)
    {
        Intent intent = null;
        if (!skipSmart)
        {
            boolean result = officeApp != null;
            String mimeType = MimeTypes.getMimeTypeOrDefault(ext);
            Intent eventIntent = new Intent(Intent.ACTION_VIEW);
            eventIntent.setDataAndType(uri, mimeType);
            eventIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            eventIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            eventIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // A non-null officeApp becomes buildOpenWithIntent's useOSForUnsupported argument,
            // with forceChooser false and the caller's disableBranding. Without the feature flag,
            // the plain view intent is returned.
            if (FeatureFlags.isOfferOtherProductsOnFileOpen())
            {
                intent = buildOpenWithIntent(eventIntent, ext, uri, result, false, disableBranding);
            } else
            {
                intent = eventIntent;
            }
        }
        return intent;
    }

    public static Intent createOpenIntent(Uri uri, String ext)
    {
        // The office component is looked up from the extension, and skipSmart is false, so the
        // early null return for skipSmart does not apply.
        return createViewIntent(uri, Component.byExtension(ext), ext, false, false);
    }

    public static String intentToString(Intent intent)
    {
        // A null intent is rendered as the text "null"; otherwise Intent.toString() is followed by
        // each extra written as key = value inside extras(...).
        if (intent == null)
        {
            return "null";
        }

        StringBuilder sb = new StringBuilder(intent.toString());
        BaseBundle extras = intent.getExtras();
        if (extras != null)
        {
            sb.append(" extras(");
            boolean isFirst = true;
            Set<String> extraKeysSets = extras.keySet();
            for (String key : extraKeysSets)
            {
                sb.append(key);
                sb.append(" = ");
                Object value = extras.get(key);
                sb.append(String.valueOf(value));
                if (isFirst)
                {
                    isFirst = false;
                } else
                {
                    sb.append("; ");
                }
            }

            sb.append(")");
        }
        return sb.toString();
    }

    @Nullable
    public static Intent getLaunchIntent(String packageName)
    {
        // A null or empty package name yields null without asking the PackageManager, and so does
        // a package that is not installed or has no launchable activity.
        Intent launchIntent = null;
        if (!TextUtils.isEmpty(packageName))
        {
            Context appContext = BaseApplication.get();
            PackageManager pm = appContext.getPackageManager();
            launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context,
                // such as the application context used here.
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return launchIntent;
    }

    /**
     * Exact, case-sensitive match against KnownPackages.fileManagerPackages. A null packageName never matches.
     */
    public static boolean isListedPackage(String packageName)
    {
        for (String installedAppPackageName : KnownPackages.fileManagerPackages)
        {
            if (installedAppPackageName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * First tests packageName for membership in the image viewer MIME set. If that fails and
     * mimeType is non-empty, the check matches when any entry of the image file type set starts
     * with mimeType, so mimeType works as a prefix: "image/" would match an entry "image/png".
     */
    public static boolean isInLaunchList(@NonNull String packageName, @Nullable String mimeType)
    {
        boolean result = supplierImageViewerMime.get().contains(packageName);

        if (!result && mimeType != null && !mimeType.isEmpty())
        {
            for (String str : supplierImageFileTypes.get())
            {
                if (str.startsWith(mimeType))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * buildOpenWithIntent passes a file extension here with a null mimeType, so there only the
     * music, playlist, reader and video extension-set lookups take part.
     */
    public static boolean isKnownPackage(@NonNull String packageName, @Nullable String mimeType)
    {
        return isMusicPlayerType(packageName, mimeType) ||
                isPlaylistType(packageName, mimeType) ||
                isVideoPlayerType(packageName, mimeType);
    }

    /**
     * Exact membership of the first argument in the video extension set, then, for a non-empty
     * mimeType, a prefix match of mimeType against the video MIME entries.
     */
    public static boolean isVideoPlayerType(@NonNull String packageName, @Nullable String mimeType)
    {
        boolean result = supplierVideoPlayerExt.get().contains(packageName);

        if (!result && !TextUtils.isEmpty(mimeType))
        {
            for (String str : supplierVideoPlayerMime.get())
            {
                if (str.startsWith(mimeType))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The music counterpart of isVideoPlayerType, using the music player extension and MIME sets.
     */
    public static boolean isMusicPlayerType(@NonNull String packageName, @Nullable String mimeType)
    {
        boolean result = supplierMusicPlayerExt.get().contains(packageName);

        if (!result && !TextUtils.isEmpty(mimeType))
        {
            for (String str : supplierMusicPlayerMime.get())
            {
                if (str.startsWith(mimeType))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Matches either the playlist or the reader extension set. The MIME prefix test then tries
     * playlist entries before reader entries and stops at the first hit.
     */
    public static boolean isPlaylistType(@NonNull String packageName, @Nullable String mimeType)
    {
        boolean result =
                supplierPlaylistExt.get().contains(packageName) ||
                        supplierUbReaderExt.get().contains(packageName);

        if (!result && !TextUtils.isEmpty(mimeType))
        {
            for (String str : supplierPlaylistMime.get())
            {
                if (str.startsWith(mimeType))
                {
                    result = true;
                    break;
                }
            }

            if (!result)
            {
                for (String str : supplierUbReaderMime.get())
                {
                    if (str.startsWith(mimeType))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The prefix test here runs over the image viewer extension set, so a mimeType matches only if
     * some image viewer extension starts with it.
     */
    public static boolean isViewerType(@NonNull String packageName, @Nullable String mimeType)
    {
        boolean result = supplierViewerExt.get().contains(packageName);

        if (!result && !TextUtils.isEmpty(mimeType))
        {
            for (String str : supplierImageViewerExt.get())
            {
                if (str.startsWith(mimeType))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /* File-type checks by extension and MIME type, for forwarding a file to a companion app. */

    private static boolean hasType(Set<String> exts, Set<String> mimes, @Nullable String ext, @Nullable String mimeType) {
        // The extension is lowercased before lookup, so "MP3" and "mp3" behave alike, while the
        // MIME type must match an entry exactly, including case. Either match alone is enough, and
        // a null argument simply skips its half.
        return (ext != null && exts.contains(ext.toLowerCase())) || (mimeType != null && mimes.contains(mimeType));
    }

    public static boolean isBookFile(@Nullable String ext, @Nullable String mimeType) {
        return hasType(supplierUbReaderExt.get(), supplierUbReaderMime.get(), ext, mimeType);
    }

    public static boolean isAudioFile(@Nullable String ext, @Nullable String mimeType) {
        return hasType(supplierMusicPlayerExt.get(), supplierMusicPlayerMime.get(), ext, mimeType);
    }

    public static boolean isImageFile(@Nullable String ext, @Nullable String mimeType) {
        return hasType(supplierImageViewerExt.get(), supplierImageViewerMime.get(), ext, mimeType);
    }

    public static boolean isVideoFile(@Nullable String ext, @Nullable String mimeType) {
        return hasType(supplierVideoPlayerExt.get(), supplierVideoPlayerMime.get(), ext, mimeType);
    }

    /**
     * Mail messages, which the mail app opens.
     */
    public static boolean isEmailFile(@Nullable String ext, @Nullable String mimeType) {
        // These two sets are fetched through Component on every call rather than through one of
        // the memoized suppliers above.
        return hasType(Component.getStringSet("filetypes-fc", "AquaMail", "exts"),
                Component.getStringSet("filetypes-fc", "AquaMail", "mimes"), ext, mimeType);
    }

    /**
     * Files the file manager app's own players and viewers open: music, playlists, video and
     * images.
     */
    public static boolean isFileCommanderFile(@Nullable String ext, @Nullable String mimeType) {
        // Book formats are not part of this check; only the audio, video, image and playlist sets
        // are.
        return isAudioFile(ext, mimeType) || isVideoFile(ext, mimeType) || isImageFile(ext, mimeType)
                || hasType(supplierPlaylistExt.get(), supplierPlaylistMime.get(), ext, mimeType);
    }

    /**
     * Files the converter turns into another type automatically.
     */
    public static boolean isConvertibleFile(@Nullable String ext, @Nullable String mimeType) {
        // Only the extension counts: it is lowercased and looked up as a key of the auto-convert
        // map, and a null extension is never convertible.
        return ext != null && com.fenlerel.libfilemng.AutoConvertUtils.getAutoConvertExt().containsKey(ext.toLowerCase());
    }

    public static boolean isUbReaderPackage(@Nullable String packageName) {
        // Arrays.asList gives a list view of the array, so contains compares each entry with
        // equals; the null guard keeps null from matching.
        return packageName != null && java.util.Arrays.asList(KnownPackages.readerPackages).contains(packageName);
    }

    public static boolean isFileCommanderPackage(@Nullable String packageName) {
        return packageName != null && java.util.Arrays.asList(KnownPackages.fileManagerPackages).contains(packageName);
    }

    public static boolean isOfficePackage(String packageName)
    {
        // Exact, case-sensitive comparison; a null packageName returns false because equals(null)
        // is false for each entry.
        for (String installedAppPackageName : KnownPackages.officePackages)
        {
            if (installedAppPackageName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * KnownPackages.readerPackages must hold at least seven entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isInFirstSevenPackages(String packageName)
    {
        String[] packages = KnownPackages.readerPackages;
        // only the first seven entries are checked
        for (int i = 0; i < 7; i++)
        {
            if (packages[i].equals(packageName))
                return true;
        }
        return false;
    }

    public static Intent createOfferIntent(@NonNull Uri uri, Intent chooserIntent, boolean showChooser, String title, int productIcon)
    {
        // utm parameters are added only when the uri string is non-empty, a chooser intent exists
        // and its data uri uses the assets scheme. The action source name comes from
        // MonetizationUtils.getActionSourceName(1).
        String uriAsString = uri.toString();

        boolean enabled = MonetizationUtils.enabled;

        if (!TextUtils.isEmpty(uriAsString) && chooserIntent != null)
        {
            Uri chooserUri = chooserIntent.getData();
            if (chooserUri != null && chooserUri.getScheme().equals("assets"))
            {
                String actionSourceName = MonetizationUtils.getActionSourceName(1);
                uriAsString = MonetizationUtils.addUtmParams(uriAsString, actionSourceName);
            }
        }

        Uri uriReferal = Uri.parse(uriAsString);

        // The result is an explicit intent for BottomOfferOtherActivity whose data is the offer
        // uri. The original chooser intent travels as an extra, together with the title text,
        // description, icon resource and the showChooser flag.
        Intent otherRegisteredActivityIntent = new Intent(null, uriReferal, BaseApplication.get(), BottomOfferOtherActivity.class);
        // The product title is filled into the open_with_sth format string.
        otherRegisteredActivityIntent.putExtra("com.fenlerel.producttitle", BaseApplication.get().getString(R.string.open_with_sth, title));
        otherRegisteredActivityIntent.putExtra("com.fenlerel.productdescription", BaseApplication.get().getString(R.string.install_to_open));
        otherRegisteredActivityIntent.putExtra("com.fenlerel.producticon", productIcon);
        otherRegisteredActivityIntent.putExtra("com.fenlerel.chooserIntent", chooserIntent);
        otherRegisteredActivityIntent.putExtra("com.fenlerel.showChooser", showChooser);

        return otherRegisteredActivityIntent;
    }

    /**
     * Returns a copy of the intent whose data uri carries the utm parameters in its "referrer" query parameter.
     */
    public static Intent addReferrerParams(Intent intent, String utmSource, String utmCampaign, String utmContent)
    {
        // The intent must have a data uri, because the buildUpon calls below run on it directly.
        Intent intentReferral = new Intent(intent);

        Uri uriFromIntent = intentReferral.getData();
        uriFromIntent.getQueryParameter("referrer");

        // This uri exists only to produce an encoded query of the three utm parameters, which
        // becomes the value of the referrer parameter.
        Uri uriReferral = uriFromIntent.buildUpon()
                .clearQuery()
                .encodedQuery("")
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_campaign", utmCampaign)
                .appendQueryParameter("utm_content", utmContent)
                .build();

        // Every other query parameter is copied back once, with its first value only; the old
        // referrer is dropped and the new one is appended last. For ?id=x&referrer=old and utm
        // values s, c and t, the result is
        // ?id=x&referrer=utm_source%3Ds%26utm_campaign%3Dc%26utm_content%3Dt.
        Uri.Builder uriBuilder = uriFromIntent.buildUpon();
        uriBuilder.clearQuery();

        for (String param : uriFromIntent.getQueryParameterNames())
        {
            if (!"referrer".equals(param))
            {
                uriBuilder.appendQueryParameter(param, uriFromIntent.getQueryParameter(param));
            }
        }

        uriBuilder.appendQueryParameter("referrer", uriReferral.getQuery());

        uriFromIntent = uriBuilder.build();

        // setDataAndType is used because setData alone would clear the intent's MIME type.
        intentReferral.setDataAndType(uriFromIntent, intentReferral.getType());

        DebugLog.logLine(Log.DEBUG, TAG, "Uri having referrer: " + intentReferral.getData());
        return intentReferral;
    }

    /**
     * Returns null when the extension or the uri string is empty. Otherwise it returns eventIntent
     * unchanged, eventIntent pinned to one package, an explicit intent to an installed companion
     * app, or an offer intent. The uri must have a scheme, since getScheme() is compared directly.
     */
    public static Intent buildOpenWithIntent(Intent eventIntent, String extension, Uri uri, boolean useOSForUnsupported, boolean forceChooser, boolean disableBranding)
    {

        String title = null;
        int productIcon = -1;

        String productUrl = null;

        boolean officeForUnsupported = false;
        boolean epubForUnsupported = false;
        boolean aquaMailForUnsupported = false;

        String ukey = uri.toString();
        boolean isAssetsUri = uri.getScheme().equals("assets");

        if (!TextUtils.isEmpty(extension) &&
                !TextUtils.isEmpty(ukey))
        {
            if (isAssetsUri)
            {
                String thumbUriStr = ukey.replace("assets://", "");
                int noMatch = SendFileProvider.NO_MATCH;
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(ContentResolver.SCHEME_CONTENT).authority(BaseApplication.get().getPackageName() + ".assets").appendPath(thumbUriStr);
                uri = builder.build();
            }
            // The branches are tried in order: office when the caller had an office component,
            // then reader formats, known media types and mail types; anything else gets
            // eventIntent as is. The office case needs an office app url from FeatureFlags, and
            // its icon depends on whether this is a KDDI build.
            if (useOSForUnsupported)
            {
                productUrl = FeatureFlags.getOfficeAppUrl();
                if (productUrl == null)
                    return eventIntent;

                title = "OfficeSuite";

                if (VersionCompatibilityUtils.isKddiBuild())
                {
                    productIcon = R.drawable.ic_logo_kddi;
                } else
                {
                    productIcon = R.drawable.ic_logo_os;
                }

                officeForUnsupported = true;
            } else if (isViewerType(extension, null))
            {
                // Reader formats need a reader url and are not handled on KDDI or limited builds.
                productUrl = FeatureFlags.getUbreaderUrl();
                if (productUrl == null)
                    return eventIntent;

                if (VersionCompatibilityUtils.isKddiBuild() || VersionCompatibilityUtils.isLimitedBuild())
                    return eventIntent;

                // If a known reader package is installed, the file goes straight to its download
                // activity and no offer or chooser logic runs. That intent carries only the uri,
                // not eventIntent's type or flags.
                String foundPackage = AppUtils.findInstalledPackage(KnownPackages.readerPackages);

                Intent redirectedIntent = null;

                if (foundPackage != null)
                {
                    redirectedIntent = new Intent(Intent.ACTION_VIEW);
                    redirectedIntent.setData(uri);

                    redirectedIntent.setClassName(foundPackage,
                            "com.fenlerel.ubreader.bo.download.ExternalBookDownloadActivity");

                    try
                    {
                        // Check UbReader's version compatibility
                        int minSupportedVersionCode = 705;
                        PackageManager pm = BaseApplication.get().getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(foundPackage, 0);
                        int myVersionCode = pi.versionCode;

                        // Reader versions below 705 are sent to this app's FcOfficeFiles class
                        // instead, because setClass replaces the reader component. If the package
                        // lookup fails, Debug.assertCause receives the exception and the reader
                        // intent is still returned.
                        if (myVersionCode < minSupportedVersionCode)
                        {
                            redirectedIntent.setClass(BaseApplication.get(), FcOfficeFiles.class);
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Debug.assertCause(e);
                    }

                    return redirectedIntent;
                } else if (FeatureFlags.getUbreaderUrl() != null)
                {
                    // With no reader installed, the title and icon are set up for an install
                    // offer.
                    title = BaseApplication.get().getString(R.string.ub_reader_title);
                    productIcon = R.drawable.media365;
                }

                epubForUnsupported = true;
            } else if (isKnownPackage(extension, null))
            {
                // Known music, playlist, reader and video extensions get the plain view intent
                // after FeatureFlags.checkHost() runs.
                FeatureFlags.checkHost();
                return eventIntent;

            } else if (isInLaunchList(extension, null))
            {
                // Mail types need a mail app url and, like reader formats, are skipped on KDDI and
                // limited builds.
                productUrl = FeatureFlags.getAquamailUrl();
                if (productUrl == null || VersionCompatibilityUtils.isKddiBuild() || VersionCompatibilityUtils.isLimitedBuild())
                    return eventIntent;

                String foundPackage = AppUtils.findInstalledPackage(KnownPackages.mailPackages);

                if (foundPackage != null)
                {
                    // An installed mail app receives the file in its eml viewer activity, started
                    // in a new task.
                    Intent redirectedIntent = new Intent(Intent.ACTION_VIEW);
                    redirectedIntent.setData(uri);
                    redirectedIntent.setClassName(foundPackage, "org.kman.AquaMail.eml.viewer.EmlViewerActivity");
                    redirectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    return redirectedIntent;
                } else
                {
                    title = BaseApplication.getStringById(R.string.home_aqua_mail);
                    productIcon = R.drawable.aquamail_drawer;
                }

                aquaMailForUnsupported = true;
            } else
            {
                return eventIntent;
            }

            // The chooser stage runs only when offering other products is enabled,
            // office-by-default is on, or a reader or mail offer is pending. Inside it, the office
            // case carries on only with office-by-default or forceChooser, and createViewIntent
            // passes forceChooser as false.
            if (eventIntent != null && (FeatureFlags.isOfferOtherProductsOnFileOpen() || OfficeByDefault.shouldUseOffice() || epubForUnsupported || aquaMailForUnsupported))
            {
                if (!(OfficeByDefault.shouldUseOffice() || forceChooser || epubForUnsupported || aquaMailForUnsupported))
                    return eventIntent;

                // resolveActivity gives the default handler. When that is a concrete activity
                // rather than the system ResolverActivity and more than one app can handle the
                // intent, quickChooserAppeared records that a default app is set.
                ResolveInfo info = BaseApplication.get().getPackageManager().resolveActivity(eventIntent, 0);

                Context appContext = BaseApplication.get();
                SharedPreferences settings = appContext.getSharedPreferences("intent_factory_preferences",
                        Context.MODE_PRIVATE);

                List<ResolveInfo> packageList = BaseApplication.get().getPackageManager().queryIntentActivities(eventIntent, 0);

                boolean quickChooserAppeared = false;

                if (info != null && !info.activityInfo.name.contains("ResolverActivity") && packageList.size() > 1)
                {
                    quickChooserAppeared = true;
                }

                boolean isOnlyHandler = packageList.size() == 1;

                boolean matchFound = false;
                String matchedPackage = null;

                // The first handler that fits the pending case wins: office packages for office,
                // the first seven reader packages for books, and only the first mail package for
                // mail. With no case pending, any package whose name starts with "com.fenlerel."
                // counts as a match, which only suppresses the offer below, since the pinning step
                // needs a pending case.
                for (ResolveInfo resolveInfo : packageList)
                {

                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName == null)
                    {
                        continue;
                    }
                    if ((officeForUnsupported && isOfficePackage(packageName)))
                    {
                        matchFound = true;
                        matchedPackage = packageName;
                        break;
                    }

                    if (epubForUnsupported && isInFirstSevenPackages(packageName))
                    {
                        matchFound = true;
                        matchedPackage = packageName;
                        break;
                    }

                    if (aquaMailForUnsupported)
                    {
                        String[] aquaMailPackages = KnownPackages.mailPackages;
                        boolean isAquaMail = false;
                        // only the first entry is checked
                        for (int j = 0; j < 1; j++)
                        {
                            if (aquaMailPackages[j].equals(packageName))
                            {
                                isAquaMail = true;
                                break;
                            }
                        }
                        if (isAquaMail)
                        {
                            matchFound = true;
                            matchedPackage = packageName;
                            break;
                        }
                    }

                    if (!officeForUnsupported && !epubForUnsupported && !aquaMailForUnsupported && packageName.startsWith("com.fenlerel."))
                    {
                        matchFound = true;
                        matchedPackage = packageName;
                        break;
                    }
                }

                // setPackage limits resolution to the matched app, so the view goes to that
                // package.
                if (matchFound && (officeForUnsupported || epubForUnsupported || aquaMailForUnsupported))
                {
                    eventIntent.setPackage(matchedPackage);
                    return eventIntent;
                }

                // The preference is 0 until an offer is first built and 1 afterwards. Once an
                // offer has been shown, if a default handler exists and several apps can open the
                // file, the plain intent is returned.
                int installOffersCount = settings.getInt("install_offer_shown_once", 0);

                if (quickChooserAppeared && installOffersCount > 0 && !isOnlyHandler)
                {
                    return eventIntent;
                }

                // The offer is built only when nothing matched, the feature flag is on, the device
                // is not in TV mode and branding is allowed. The product url gets utm parameters
                // for the file_open source, and showChooser is true when at least one app can
                // handle the file.
                if (!matchFound && FeatureFlags.isOfferOtherProductsOnFileOpen() && !DeviceUtils.isTvMode())
                {
                    OverlayController host = (OverlayController) FeatureFlags.host;
                    if (!disableBranding)
                    {
                        Uri payUri = Uri.parse(MonetizationUtils.addUtmParams(productUrl, "file_open"));

                        // The shown-once flag is written before the offer intent is returned;
                        // apply() saves it asynchronously.
                        settings.edit().putInt("install_offer_shown_once", 1).apply();

                        return createOfferIntent(payUri, eventIntent, packageList.size() > 0, title, productIcon);
                    }
                }

                if (disableBranding)
                {
                    // With branding disabled the offer is never built; an analytics event is sent
                    // instead and the plain intent is returned.
                    Analytics.createEvent("get_started_open_with_to_be_displayed").sendMsEvent();
                }
                return eventIntent;
            }
            // Reached when the chooser stage does not apply, for example in the office case with
            // both the offer flag and office-by-default off.
            return eventIntent;
        }
        return null;
    }

}
