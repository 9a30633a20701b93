/*
 * Builds a view intent for a ConversionRequest and launches it, choosing between auto-conversion,
 * an in-app or external image viewer, factory-built intents and a plain ACTION_VIEW fallback.
 * openFile is the main path: it may rewrite request.uri and request.extension, hand off to
 * openWithAutoConvert, and finish in startActivityWithFallback. openWithAutoConvert and
 * retryAsAutoConvert call back into openFile with the fromAutoConvert extra set, and openFile only
 * routes back to conversion while that extra is absent or false. The static fields are shared by
 * every caller, and lastOpenTime debounces opens that come within 400 ms of the last handled one.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.accounts.IntentFactory;
import app.accounts.MarketUtils;
import app.concurrent.BackgroundThread;
import app.media.LocalMediaServer;
import app.premium2.GoPremiumActivity;
import app.premium2.PremiumPurchaseUtils;
import app.tagmanager.TagManager;
import app.util.ActivityHelper;
import app.util.FileUtils2;
import app.util.UriUtils;
import app.util2.DialogUtils;
import app.util2.MimeTypes;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.market.KnownPackages;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.AutoConvertUtils;
import com.fenlerel.libfilemng.DownloadApkActivity;
import com.fenlerel.libfilemng.FcOfficeFiles;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.Component;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.registration2.types.PremiumFeatures;
import filesource.FileEntry;
import java.util.Objects;
import prefs.PrefsStore;

import java.util.List;

/**
 * Static helpers that turn an ConversionRequest into a view intent and start it. State lives in static
 * fields shared by every caller.
 */
public final class FileOpener {

    public interface OpenListener {
        void onOpen(Activity activity, FileEntry f, Uri uri, String name);

        OpenListener NO_OP = new OpenListener() {
            @Override
            public void onOpen(Activity activity, FileEntry f, Uri uri, String name) {
            }
        };
    }

    /**
     * Starts as the no-op listener, so it is non-null until some caller assigns null.
     */
    public static OpenListener defaultListener = OpenListener.NO_OP;

    /**
     * When null, openFile always sends images to an external ACTION_VIEW intent; when set, this
     * activity is used unless the stored ImageViewerPreference turns it off.
     */
    public static Class<? extends Activity> imageViewerActivity = null;
    public static Class<? extends Activity> fallbackActivity = null;

    /**
     * Holds the epoch millis of the last handled open. The negative start value makes the first
     * call's difference far above 400, so the first open is never debounced.
     */
    public static long lastOpenTime = -9000;

    /**
     * Stores true if packageName matches any name from KnownPackages.officePackages, or matches a name from KnownPackages.fileManagerPackages
     * while opened is true. Matching ignores case. A null packageName matches nothing, so false is
     * stored. Each call overwrites the previous value.
     */
    public static void recordOpenedWithOfficeSuite(final String packageName, final boolean opened) {
        boolean knownOfficeSuiteOpened = false;
        for (String s : KnownPackages.officePackages) {
            if (s.equalsIgnoreCase(packageName)) {
                knownOfficeSuiteOpened = true;
                break;
            }
        }
        if (!knownOfficeSuiteOpened) {
            for (String s : KnownPackages.fileManagerPackages) {
                // File-manager packages count only when the caller says the file type is one this
                // app's components can open; office packages count either way.
                if (s.equalsIgnoreCase(packageName) && opened) {
                    knownOfficeSuiteOpened = true;
                    break;
                }
            }
        }
        // startActivityWithFallback reads this flag for cached requests, and openFile writes it
        // just before launching, so the value matches the intent being started.
        PrefsStore.putBoolean("file_opened_with_officesuite_pref", "file_opened_with_officesuite", knownOfficeSuiteOpened);
    }

    /**
     * The positive button delegates to ConvertDisabledClickListener.INSTANCE, and the negative
     * button has no listener, so it only dismisses the dialog.
     */
    public static void showUpdateRequiredDialog(Activity appCompatActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
        builder.setTitle(R.string.update_required);
        builder.setMessage(R.string.update_fc);
        builder.setPositiveButton(R.string.button_update, ConvertDisabledClickListener.INSTANCE);
        builder.setNegativeButton(R.string.cancel, null);
        DialogUtils.showDialog(builder.create());
    }

    /**
     * Edits the intent in place before launching: templates switch the action to NEW_DOCUMENT and
     * get grant flags and extras. Requests from a FileBrowserActivity go through its runOpenTask;
     * all others go through startActivityFromBrowser. If no activity resolves, a system chooser is
     * tried, and a failure there is only printed.
     */
    public static void startActivityWithFallback(@NonNull ConversionRequest request, @NonNull Intent intent) {
        boolean openingTemplate = false;

        if (request.parentUri != null && request.parentUri.getScheme().equals("templates")) {
            openingTemplate = true;
            intent.putExtra("TEMPLATE_EXTRA", true);
        }

        String scheme = request.uri.getScheme();

        if (scheme.equals("assets")) {
            String host = request.uri.getHost();

            // For example, an assets URI whose host starts with xls, doc or ppt opens as a new
            // document; any other assets host keeps the intent's own action.
            if (host != null && (host.startsWith("xls") || host.startsWith("doc") || host.startsWith("ppt"))) {
                intent.setAction("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT");
            }
        } else if (scheme.equals("cloud_template")) {
            intent.setAction("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT");
        } else if (openingTemplate) {
            intent.setAction("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT");
        }

        // These flags let the receiving app read and write the data URI and take a persistable
        // grant on it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        if (request.parentUri != null)
            intent.putExtra("parent_uri", request.parentUri);
        // Vault entries ask the receiver to keep the document out of the recents list.
        if (VaultUtils.isVaultUri(request.entry))
            intent.putExtra("com.fenlerel.office.OfficeIntent.REMOVE_FROM_RECENTS", true);

        try {
            if (request.activity instanceof FileBrowserActivity) {
                FileBrowserActivity f = (FileBrowserActivity) request.activity;

                // For cached requests, a stored true flag only sends an analytics event; otherwise
                // the URI is remembered in EntryUriProvider.lastOpenedUri.
                if (request.cached) {
                    SharedPreferences sp = PrefsStore.getPreferences("file_opened_with_officesuite_pref");
                    if (sp.getBoolean("file_opened_with_officesuite", false))
                        Analytics.createEvent("get_started_opened_with_OS").sendMsEvent();
                    else
                        EntryUriProvider.lastOpenedUri = request.uri;
                }

                // EXTRA_EXCLUDE_COMPONENTS on a chooser needs API 24. Cloud videos get a chooser
                // that hides VideoPlayerActivity in every package from KnownPackages.fileManagerPackages.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (VideoFilesFilter.instance.accepts(request.extension)))
                    if (UriOps.isMsCloudUri(request.entry)) {
                        //get activity chooser
                        intent = Intent.createChooser(intent, null, null);
                        String[] office = KnownPackages.fileManagerPackages;

                        // Sized by a second call to KnownPackages.fileManagerPackages. Indexing office[i] relies on both
                        // calls returning the same length.
                        ComponentName[] notVideoPlayers = new ComponentName[KnownPackages.fileManagerPackages.length];
                        for (int i = 0; i < notVideoPlayers.length; i++) {
                            notVideoPlayers[i] = new ComponentName(office[i], "com.fenlerel.video_player.VideoPlayerActivity");
                        }
                        intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, notVideoPlayers);
                    }

                // runOpenTask receives the chooser in place of the original intent when the
                // cloud-video branch above wrapped it.
                f.runOpenTask(intent, request.name);
            } else
                FileBrowserActivity.startActivityFromBrowser(intent, request.activity);
        } catch (ActivityNotFoundException e) {
            // Retries through a system chooser. Only ActivityNotFoundException reaches here; other
            // exceptions from the first launch propagate.
            try {
                ActivityHelper.startActivitySafe(request.activity, Intent.createChooser(intent, null));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * If the file is too large to be converted, an error will be logged and, if requested, shown as a toast.
     *
     * @param f        The file which will be converted.
     * @param activity The activity from which you wish to start converting - error toasts will be
     *                 shown on this activity.
     * @return true, if the file is too large to be converted.
     */
    public static boolean isTooLargeToConvert(@NonNull FileEntry f, @NonNull Activity activity, boolean showToast) {
        // The limit is given in MB by the TagManager key, with 50 as the default, so the default
        // is 52,428,800 bytes. Because the product is an int, it stays positive only for values up
        // to 2047.
        final int MAX_SIZE = 1024 * 1024 * TagManager.getInt("fc_conversion_max_size", 50);

        long offset = f.getDecryptedSize();

        // A size equal to the limit is still convertible: a file of exactly 52,428,800 bytes
        // returns false under the default.
        if (offset <= MAX_SIZE)
            return false;

        if (showToast) {
            // The toast converts the limit back to whole MB, so the default shows 50.
            BaseApplication.showShortToast(activity.getString(R.string.fc_convert_files_error_exceeds_max_size_short, Integer.toString(MAX_SIZE / (1024 * 1024))));
        }

        AnalyticsEvent event = Analytics.createEvent("convert_file_large_file");
        // The analytics event records a size range label rather than the exact byte count.
        event.putParam("file_size", FileUtils2.getSizeRangeLabel(offset));
        event.putParam("input_file_type", f.getMimeTypeName());
        event.sendMsEvent();
        return true;
    }

    /**
     * Returns true when the open was handled: the activity was started, conversion or APK download
     * took over, or the premium check blocked it. Returns false when the call is debounced, when
     * only the Convert activity resolves, or when the launched intent's data scheme equals the
     * market scheme. It may overwrite request.uri and request.extension along the way.
     */
    public static boolean openFile(ConversionRequest request) {
        // Media URIs without a preview are served through the local media server, which is created
        // lazily on first use. This is skipped when the activity was started as a ringtone picker,
        // so the picker receives the original URI.
        if ((request.previewUri == null) && LocalMediaServer.isMediaUri(request.uri, request.mimeType, request.extension)
                && !"android.intent.action.RINGTONE_PICKER".equals(request.activity.getIntent().getAction())) {
            if (LocalMediaServer.instance == null)
                LocalMediaServer.instance = new LocalMediaServer();
            request.uri = LocalMediaServer.toLocalUri(request.entry, request.name);
        }

        if (request.cached)
            Analytics.createEvent("get_started_tapped").sendMsEvent();

        //prevent duplicate calls
        if (System.currentTimeMillis() - lastOpenTime < 400)
            return false;

        //prevent showing open docs if not allowed
        if (request.entry != null) {
            Activity activity = request.activity;

            // For an entry inside a zip, the URI is replaced by the archive's own URI from the
            // first path segment, and content URIs are resolved again. The account check below
            // then sees where the archive really lives.
            Uri uri = UriOps.resolveUriOrSelf(request.entry, false, true);
            if (Objects.equals("zip", uri.getScheme())) {
                uri = Uri.parse(UriUtils.getPathSegmentAt(uri, 0));
                if (Objects.equals("content", uri.getScheme()))
                    uri = UriOps.resolveUriOrSelf(uri, false, true);
            }

            // Only MsalGraph account URIs need the premium feature. A blocked open still counts as
            // handled and updates lastOpenTime.
            boolean openinOffice = Objects.equals("account", uri.getScheme()) && AccountType.MsalGraph == AccountType.fromUri(uri);
            boolean canOpen = !openinOffice || PremiumFeatures.checkFeature(activity, PremiumFeatures.MSAL_GRAPH_FILES);

            if (!canOpen) {
                lastOpenTime = System.currentTimeMillis();
                return true;
            }
        }

        //if conversion is required and is allowed to execute
        if (!VaultUtils.isVaultUri(request.entry) && AutoConvertUtils.getAutoConvertExt().containsKey(request.extension)) {
            if (request.extras == null || !request.extras.getBoolean("fromAutoConvert", false)) {
                openWithAutoConvert(request, false);
                lastOpenTime = System.currentTimeMillis();
                return true;
            }
        }

        BaseApplication instance = BaseApplication.get();

        // Before API 24, an APK content URI is replaced with the URI that
        // UriOps.getFileFromContent returns. When it returns null, DownloadApkActivity receives
        // the URI string and extension instead.
        if ("apk".equals(request.extension) && request.uri.getScheme().equals("content") &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {

            Uri contentUri = UriOps.getFileFromContent(request.uri);
            if (contentUri == null) {
                Intent i = new Intent(request.activity, DownloadApkActivity.class);
                i.putExtra("uri", request.uri.toString());
                i.putExtra("ext", request.extension);
                request.activity.startActivity(i);
                lastOpenTime = System.currentTimeMillis();
                return true;
            } else {
                request.uri = contentUri;
            }
        }

        //we should get extension based on mimetypes if extension is missing
        if (TextUtils.isEmpty(request.extension))
            request.extension = MimeTypes.getExtensionForMimeType(request.mimeType);

        Intent viewIntent = null;

        // Bundled epub and jpg assets get an open-with intent directly. The non-null result also
        // keeps them out of the image branch below.
        if (request.uri.getScheme().equals("assets") && ("epub".equals(request.extension) || "jpg".equals(request.extension)))
            viewIntent = IntentFactory.buildOpenWithIntent(null, request.extension, request.uri, false, false, false);

        if (viewIntent == null && ImageFilesFilter.imageExtsSupplier.get().contains(request.extension)) {
            boolean useImageViewer = true;
            // Resolved requests ignore the preference. Until the user has chosen, the in-app
            // viewer stays selected.
            if ((imageViewerActivity != null) && !request.autoConvert) {
                // Locking on the class reads hasStoredPreference and the stored choice as one
                // consistent pair.
                synchronized (ImageViewerPreference.class) {
                    if (ImageViewerPreference.hasStoredPreference)
                        useImageViewer = ImageViewerPreference.INSTANCE.shouldUseImageViewer;
                }
            }
            if ((imageViewerActivity == null) || !useImageViewer) {
                // use the external image viewer
                viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                viewIntent.setDataAndType(request.uri, "image/*");
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                viewIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (request.parentUri != null) {
                    viewIntent.putExtra("UriParent", request.parentUri);
                }
            } else {
                // use our image viewer
                viewIntent = new Intent(instance, imageViewerActivity);
                viewIntent.setData(request.uri);
                if (request.parentUri != null)
                    viewIntent.putExtra("UriParent", request.parentUri);
                if (request.extras != null)
                    viewIntent.putExtras(request.extras);
            }
        }

        // After auto-conversion, rar files get a plain ACTION_VIEW that replaces any intent built
        // above.
        if ((request.extras != null) && request.extras.getBoolean("fromAutoConvert", false))
            if (request.extension.equals("rar")) {
                viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                viewIntent.setDataAndType(request.uri, request.mimeType);
            }

        // createViewIntent chooses by the component matched to the extension; a null result means
        // nothing here handles that extension.
        if (viewIntent == null) {
            viewIntent = IntentFactory.createViewIntent(request.uri, Component.fromExtension(request.extension), request.extension, false, request.cached);
        }

        if (viewIntent == null) {
            //retry open through mime type
            String extFromMimeType = MimeTypes.getExtensionForMimeType(request.mimeType);
            // For example, if the mime type maps to pdf while the extension is dat, an open intent
            // for pdf is tried. An empty mapping or one equal to the extension skips the retry.
            if (!TextUtils.isEmpty(extFromMimeType) && !extFromMimeType.equals(request.extension)) {
                viewIntent = IntentFactory.createOpenIntent(request.uri, extFromMimeType);
            }
        }

        if (viewIntent == null) { // file extension not recognized - trigger the standard open intent
            viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viewIntent.setDataAndType(request.uri, request.mimeType);
        }
        // Whichever branch built the intent, a non-null request mime type replaces its type and
        // keeps its data.
        if (request.mimeType != null)
            viewIntent.setDataAndType(viewIntent.getData(), request.mimeType);
        if (request.extras != null)
            viewIntent.putExtra("fromAutoConvert", request.extras.getBoolean("fromAutoConvert", false));

        boolean isSupportedByOfficeSuite = FcOfficeFiles.isComponentAvailable(request.extension, request.mimeType);

        // getPackage returns only a package set with setPackage, so when none is set the recorded
        // flag is false.
        recordOpenedWithOfficeSuite(viewIntent.getPackage(), isSupportedByOfficeSuite);

        if ("pdf".equals(request.extension) && !(request.activity instanceof FileBrowserActivity)) {
            String editModeExtra = null;
            if (!TextUtils.isEmpty(editModeExtra))
                viewIntent.putExtra("com.fenlerel.office.EDIT_MODE_EXTRA", editModeExtra);
        }

        if (request.parentUri != null)
            viewIntent.putExtra("UriParent", request.parentUri);

        viewIntent.putExtra("flurry_analytics_module", request.storageName);

        viewIntent.putExtra("com.fenlerel.office.OfficeIntent.FILE_NAME", request.name);

        if (request.fileEntry != null) {
            viewIntent.putExtra("com.fenlerel.office.OfficeIntent.IS_SHARED", request.fileEntry.isLoaded());
            viewIntent.putExtra("com.fenlerel.office.OfficeIntent.AVAILABLE_OFFLINE", request.fileEntry.isAvailableOffline());
        }

        // For cloud entries, remote_readonly is the inverse of isRemoteEditable() and is left unset
        // when that is null. A label that differs from the real path marks a revision and forces
        // read-only, overriding the earlier value.
        if ((request.fileEntry != null) && UriOps.isMsCloudUri(request.fileEntry.getUri())) {
            Boolean remoteEditable = null;
            remoteEditable = request.fileEntry.isRemoteEditable();

            if (remoteEditable != null) {
                viewIntent.putExtra("com.fenlerel.files.remote_readonly", !remoteEditable);
            }

            viewIntent.putExtra("com.fenlerel.office.OfficeIntent.HAS_MS_THUMB", request.fileEntry.isHidden());
            if ((request.fileEntry.getLabel(true) != null) && !request.fileEntry.getLabel(true).equals(request.fileEntry.getHeadRevision())) {
                viewIntent.putExtra("com.fenlerel.office.OfficeIntent.IS_REVISION_OF_FILE", true);
                viewIntent.putExtra("com.fenlerel.files.remote_readonly", true);
            }

        } else if (request.extras != null) {
            viewIntent.putExtra("com.fenlerel.files.remote_readonly", request.extras.getBoolean("com.fenlerel.files.remote_readonly"));
            viewIntent.putExtra("com.fenlerel.office.OfficeIntent.REVISION", request.extras.getString("com.fenlerel.office.OfficeIntent.REVISION"));
        }

        // These flags are copied only when true, so the receiver sees them absent rather than
        // false. IS_CALLED_FROM_OFFICE_SUITE is the exception and is copied whenever the key is
        // present.
        if (request.extras != null) {
            Parcelable saveAsUri = request.extras.getParcelable("save_as_path");
            if (saveAsUri != null)
                viewIntent.putExtra("save_as_path", saveAsUri);

            boolean isShortcut = request.extras.getBoolean("is-shortcut", false);
            if (isShortcut)
                viewIntent.putExtra("is-shortcut", true);

            boolean isImageFromChat = request.extras.getBoolean("is_image_from_chat");
            if (isImageFromChat)
                viewIntent.putExtra("is_image_from_chat", true);

            if (request.extras.containsKey("IS_CALLED_FROM_OFFICE_SUITE"))
                viewIntent.putExtra("IS_CALLED_FROM_OFFICE_SUITE", request.extras.getBoolean("IS_CALLED_FROM_OFFICE_SUITE"));

            if (request.extras.getBoolean("use_save_as_path_explicitly", false))
                viewIntent.putExtra("use_save_as_path_explicitly", true);

            if (request.extras.getBoolean("extra_show_toast_revision_restored", false)) {
                viewIntent.putExtra("extra_show_toast_revision_restored", true);
                viewIntent.putExtra("extra_version_restored_snackbar_text", request.extras.getString("extra_version_restored_snackbar_text"));
            }
        }

        PackageManager pm = instance.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that declare CATEGORY_DEFAULT, as
        // implicit startActivity calls require.
        List<ResolveInfo> apps = pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // If the Convert activity is the only match, nothing else can show the file, so a toast
        // replaces the launch and the method returns false.
        if ((apps.size() == 1) && apps.get(0).activityInfo.name.equals("com.fenlerel.files.Convert"))
            BaseApplication.showLongToast(R.string.noApplications_short);
        else {
            startActivityWithFallback(request, viewIntent);
            // When the data scheme equals the market scheme, the method returns false and leaves
            // lastOpenTime unchanged, so such launches are never debounced.
            if (!MarketUtils.getMarket().getScheme().equals(viewIntent.getData().getScheme())) {
                lastOpenTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /**
     * The auto-convert map gives each convertible extension its target extension, which fills in
     * the dialog message. promptAutoConvertDialog is passed to the button listeners. When it is
     * false, files over the size limit skip the dialog and open directly through
     * retryAsAutoConvert.
     */
    public static void openWithAutoConvert(final ConversionRequest request, boolean promptAutoConvertDialog) {
        if ((request == null) || (request.fileEntry == null)) {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
            return;
        }

        // An extension missing from the map is treated as already converted. Marking
        // fromAutoConvert keeps openFile from sending it back here.
        if (!AutoConvertUtils.getAutoConvertExt().containsKey(request.extension)) { //we are already converted
            request.autoConvert = true;
            request.extras.putBoolean("fromAutoConvert", true);

            openFile(request);
            return;
        } else if (AutoConvertUtils.getAutoConvertExt().get(request.extension) == null) {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
            return;
        }

        if (!promptAutoConvertDialog) {
            // The size check runs silently here, and retryAsAutoConvert decides what the user
            // sees.
            if (isTooLargeToConvert(request.fileEntry, request.activity, false)) {
                retryAsAutoConvert(request);
                return;
            }
        }

        final String dstExtension = AutoConvertUtils.getAutoConvertExt().get(request.extension);

        final View v = request.activity.getLayoutInflater().inflate(R.layout.auto_convert_dialog, null);

        final AppCompatDialog dialog = new AppCompatDialog(request.activity, R.style.RoundCornersNonAlertDialog);

        final TextView message = (TextView) v.findViewById(R.id.auto_convert_msg);
        message.setText(BaseApplication.getStringWithArgs(R.string.auto_convert_msg, dstExtension));
        final ImageView btnClose = (ImageView) v.findViewById(R.id.btn_close);
        final Button btnTry = (Button) v.findViewById(R.id.btn_trial);
        final Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        final Button btnOk = (Button) v.findViewById(R.id.btn_okay);
        final LinearLayout containerBtns = (LinearLayout) v.findViewById(R.id.premium_btns);
        final ImageView picture = (ImageView) v.findViewById(R.id.convert_img);

        // The picture will not fit into dialog with small height used in horizontal orientation
        int orientation = request.activity.getResources().getConfiguration().orientation;
        // Only small screens in landscape hide the picture; large screens keep it in both
        // orientations.
        if (!DialogUtils.hasLargeScreen(request.activity, false)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                picture.setVisibility(View.GONE);
            }
        }
        // The cast requires the root of auto_convert_dialog to be a
        // ConfigurationHandlingLinearLayout. Configuration changes then reach ThumbnailPoster
        // through this listener.
        ConfigurationHandlingLinearLayout body = (ConfigurationHandlingLinearLayout) v;
        ThumbnailPoster thumbnailPoster = new ThumbnailPoster(v, request, picture);
        ConfigurationHandlingLinearLayout.ConfigurationListener processor =
                new ConfigurationHandlingLinearLayout.ConfigurationListener(request.activity, thumbnailPoster);
        body.setOnConfigurationChangedListener(processor);

        dialog.setContentView(v);


        if (!PremiumFeatures.AUTO_CONVERT.isAvailable()) // The 'Try' button will be always available
        {
            // In this branch the method never calls showDialog and attaches no cancel or ok
            // listeners. The dialog goes to PremiumHintShower, which runs on a background thread
            // only when GoPremiumActivity.app is non-null.
            PremiumHintShown hintShown = new PremiumHintShown();
            hintShown.setSource(PremiumTracking.Source.CONVERT_FILES_AUTO);

            int title = PremiumPurchaseUtils.getDefaultPopupTitle();
            // The call-to-action follows the default popup title; any other title leaves it unset.
            if (title == R.string.fc_gopremium_monthly_no_days_label) {
                hintShown.setCta(PremiumTracking.CTA.TRY_FOR_FREE);
            } else if (title == R.string.go_premium_popup_title) {
                hintShown.setCta(PremiumTracking.CTA.UPGRADE_TO_PREMIUM);
            }

            PremiumHintTapped hintTapped = new PremiumHintTapped(hintShown);

            PremiumHintClickListener listener = new PremiumHintClickListener(hintTapped, request, dialog);
            PremiumHintShower hintShower = new PremiumHintShower(btnTry, title, btnClose, containerBtns, dialog, listener, hintShown);

            if (Debug.checkAssert(GoPremiumActivity.app != null)) {
                BackgroundThread backgroundThread = new BackgroundThread(new androidx.core.widget.d_2(hintShower, 9));
                backgroundThread.start();
            }
        } else {


            // Cancel, ok and dialog-cancel each get their own listener, and all of them share the
            // same request.
            btnCancel.setOnClickListener(new ActionClickListener2(promptAutoConvertDialog, request, dialog));
            btnOk.setOnClickListener(new DialogClickListener(dialog, request, promptAutoConvertDialog, dstExtension));

            dialog.setOnCancelListener(new CancelOpenListener(request));
            DialogUtils.showDialog(dialog);
        }
    }

    /**
     * Opens the request as if it were already converted: the Bundle is created if needed,
     * fromAutoConvert is set, and openFile runs, which then skips the conversion dialog. Returns
     * without opening if the flag is already set, which stops a loop with openWithAutoConvert.
     * When only the Convert activity can view the URI, a toast is shown instead.
     */
    public static void retryAsAutoConvert(ConversionRequest request) {
        BaseApplication instance = BaseApplication.get();
        Intent viewIntent = null;

        viewIntent = new Intent(Intent.ACTION_VIEW, request.uri);
        PackageManager pm = instance.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if ((list.size() == 1) && list.get(0).activityInfo.name.equals("com.fenlerel.files.Convert"))
            BaseApplication.showLongToast(R.string.noApplications_short);
        else {
            if ((request.extras != null) && request.extras.getBoolean("fromAutoConvert", false))
                return;

            if (request.extras == null)
                request.extras = new Bundle();

            request.extras.putBoolean("fromAutoConvert", true);
            openFile(request);
            return;
        }
    }

}
