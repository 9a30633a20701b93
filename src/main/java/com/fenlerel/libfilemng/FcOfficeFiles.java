/*
 * Receives a file-view intent and decides which companion app should open it. The decision uses
 * the file's extension and MIME type, feature flags, device restrictions and license state, and
 * picks one of the AppToInstall values. If that app's package is installed and new enough, a copy
 * of the launch intent is forwarded to a fixed activity in it and this activity finishes.
 * Otherwise an install or update prompt is shown. onCreate calls openFile directly when storage
 * access is already available, and otherwise requests the write permission through
 * OfficeFilesCallback. openFile sets appToInstall and needsUpdate before the prompt layout reads
 * them, and prepareIntentData rewrites the data Uri of every forwarded intent.
 */
package com.fenlerel.libfilemng;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.market.KnownPackages;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DialogActionClickListener;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.Component;
import com.fenlerel.registration2.LicenseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.accounts.IntentFactory;
import app.filebrowser.actions.OfficeFilesCallback;
import app.filebrowser.actions.OpenIntentTask;
import app.core.BaseActivity;
import app.features.FeatureFlags;
import app.util2.AppUtils;
import app.util2.MimeTypes;
import app.util.ActivityHelper;
import app.util.FileUtils2;
import app.util.IoUtils;

public class FcOfficeFiles extends BaseActivity {
    /**
     * Set to true by openFile only in the UB_READER and FC branches, when the package is found but
     * its versionCode is below that branch's threshold. It switches the prompt to update wording.
     */
    public boolean needsUpdate;

    public enum AppToInstall {
        OFFICE,
        UB_READER,
        FC,
        AQUA_MAIL,
    }

    /**
     * Assigned once per openFile by the first matching condition of the selection chain. If it
     * stays null, no handler is available and the activity finishes with a toast.
     */
    public AppToInstall appToInstall;
    /**
     * Restored in onCreate from the "extra_referrer_intent" key and written back in
     * onSaveInstanceState, so it survives recreation.
     */
    public Intent referrerIntent = null;

    /**
     * Prefers the name UriOps resolves and falls back to the Uri's last path segment, e.g.
     * ".../docs/a.pdf" gives "a.pdf". The result is null when both are null, and openFile treats
     * that as "cannot open".
     */
    public final String getFileName(Uri uri) {
        String fileName = UriOps.getFileName(uri);
        return fileName == null ? uri.getLastPathSegment() : fileName;
    }

    /**
     * The extension is checked first; the MIME type is consulted only when the extension maps to
     * no Component. With an unknown extension and a null type the result is false.
     */
    public static boolean isComponentAvailable(String ext, String type) {
        if (Component.fromExtension(ext) != null)
            return true;

        if (type == null)
            return false;

        return Component.fromMimeType(type) != null;
    }

    /**
     * Returns true only when the start call returned normally. On SecurityException the intent is
     * handed to OpenIntentTask and false is returned, so callers keep this activity alive. Other
     * exceptions propagate to the caller.
     */
    public final boolean startIntent(@NonNull Intent intent, @Nullable String name) {
        try {
            if (name != null) {
                intent.getData();
            }
            ActivityHelper.startIntentFromApp(intent);
            return true;
        } catch (SecurityException see) {
            OpenIntentTask task = new OpenIntentTask(this, intent);
            task.execute();
        }

        return false;
    }

    /**
     * Each call gets its own folder under the cache directory, named by the current time, so equal
     * names from different calls normally don't collide. Any failure, including a failed mkdirs or
     * a null input stream, ends in the catch and returns null instead of a file Uri.
     */
    public final Uri copyUriToCache(Uri uri, String name) {
        File root = new File(BaseApplication.get().getCacheDir(), "fc_office_files/" + System.currentTimeMillis());
        if (!root.exists()) {
            root.mkdirs();
        }

        File outFile = new File(root, name);
        try {
            IoUtils.copyAndClose(getContentResolver().openInputStream(uri), new FileOutputStream(outFile));
            return Uri.fromFile(outFile);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Precondition: intent.getData() is non-null, because its scheme is read unguarded. The two
     * permission flags are added before any rewrite, so they also apply to a replaced Uri.
     */
    public final void prepareIntentData(Intent intent, boolean copyToLocal) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // let the target app read the uri
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // A content Uri that UriOps maps to a local file is replaced by that file Uri. Copying
        // into the cache happens only when no file mapping exists and copyToLocal is true.
        if ("content".equals(intent.getData().getScheme())) {
            Uri uri = intent.getData();
            Uri f = UriOps.getFileFromContent(uri);
            if (f != null) {
                intent.setDataAndType(f, getIntent().getType());
            } else if (copyToLocal) {
                String name = getFileName(intent.getData());
                // A name containing "/" would be resolved as a sub-path of the cache folder, so
                // such names are rejected, as are empty ones.
                if (TextUtils.isEmpty(name) || name.contains("/")) {
                    // This early return also skips the clip-data clearing and the
                    // file-to-shareable conversion below.
                    return;
                }
                Uri f2 = copyUriToCache(uri, name);
                if (f2 != null) {
                    intent.setDataAndType(f2, getIntent().getType());
                    // Added only when the data really was replaced by a cache copy.
                    intent.putExtra("com.fenlerel.office.OfficeIntent.REMOVE_FROM_RECENTS", true);
                }
            }
        }

        if (copyToLocal) {
            // Every call in this class passes false, so from here neither this clearing nor the
            // cache-copy branch runs.
            intent.setClipData(null);
        }

        // This runs after the content step on purpose: a content Uri that was resolved to a file
        // Uri above is then also converted here to a shareable Uri, keeping the launch intent's
        // type.
        if ("file".equals(intent.getData().getScheme())) {
            Uri scopeUri = UriOps.getShareableUri(intent.getData(), null, null);
            intent.setDataAndType(scopeUri, getIntent().getType());
        }
    }

    /**
     * Validates the name, marks the intent and derives a type, then selects appToInstall. It then
     * tries to forward to the installed target and returns. Only when the target package isn't
     * found, or its version is too low, does it fall through to the prompt layout.
     */
    public final void openFile() {
        boolean callActivity = false;

        Intent i = getIntent();
        Uri data = i.getData();
        final String file = getFileName(data);
        // finishLater posts a second finish to the main handler, in addition to the immediate
        // finish.
        if (file == null) {
            finishLater();
            finish();
            return;
        }
        // Forwarded intents are copies of getIntent(), so they carry this marker too.
        i.putExtra("com.fenlerel.office.OfficeIntent.IS_INTENT_FROM_FC_OFFICE_FILES", true);
        String type = i.getType();
        String ext = FileUtils2.getExtension(file);

        // A missing type is derived from the extension, so the selection chain below always gets a
        // MIME type to test against.
        if (type == null) {
            type = MimeTypes.getMimeTypeOrDefault(ext);
        }

        // Order decides ties: a file that is both a book and an Office component goes to
        // UB_READER. The UB_READER and OFFICE branches also require either a download-URL flag or
        // an already installed known package.
        if (IntentFactory.isBookFile(ext, type)
            && !"fileman_kyocera_featured".equalsIgnoreCase(FeatureFlags.getSettingsUrl())
            && !VersionCompatibilityUtils.isRestrictedDevice()
            && !LicenseManager.getInstance().isPremium()
            && (FeatureFlags.getUbreaderUrl() != null || AppUtils.findPackage(KnownPackages.readerPackages) != null)
        )
            this.appToInstall = AppToInstall.UB_READER;
        else if (isComponentAvailable(ext, type)
            && (FeatureFlags.getOfficeAppUrl() != null || AppUtils.findPackage(KnownPackages.officePackages) != null)
        )
            this.appToInstall = AppToInstall.OFFICE;
        else if (IntentFactory.isFileCommanderFile(ext, type)
            && MonetizationUtils.isPromoAvailable())
            this.appToInstall = AppToInstall.FC;
        else if (IntentFactory.isEmailFile(ext, type)
            && MonetizationUtils.shouldShowPromo())
            this.appToInstall = AppToInstall.AQUA_MAIL;

        // Reached when no condition in the chain matched.
        if (this.appToInstall == null) {
            BaseApplication.showLongToast(R.string.noApplications_short);
            finish();
            return;
        }

        String pkg = null;
        // Each branch scans the resolved activities for the first package IntentFactory accepts.
        // pkg is reset to null after every non-match, so it is null after the loop when nothing
        // matched.
        if (this.appToInstall == AppToInstall.OFFICE) {
            Intent mainI = new Intent(Intent.ACTION_VIEW);
            mainI.setComponent(null);
            // The query intent carries no data or type, so the match is only on the action.
            List<ResolveInfo> infos = BaseApplication.get().getPackageManager()
                .queryIntentActivities(mainI, 0);
            for (ResolveInfo info : infos) {
                pkg = info.activityInfo.packageName;
                if (pkg == null)
                    continue;

                if (IntentFactory.isOfficePackage(pkg))
                    break;

                pkg = null;
            }

            // This branch forwards without any version check.
            if (pkg != null)  {
                Intent intent = new Intent(getIntent());
                final String cls = "com.fenlerel.office.EditorLauncher";
                intent.setComponent(new ComponentName(pkg, cls));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                prepareIntentData(intent, false);

                // The read-only extra is added only for content Uris whose authority contains the
                // given string; other Uris are forwarded without it.
                Uri uri = getIntent().getData();
                if ("content".equals(getIntent().getScheme()) &&
                    uri.getAuthority() != null &&
                    uri.getAuthority().contains("com.microsoft.skydrive.content.external")) {
                    intent.putExtra("com.fenlerel.files.remote_readonly", true);
                }

                // The return happens even when starting failed (false). In that case the activity
                // stays open for OpenIntentTask instead of showing the prompt.
                callActivity = startIntent(intent, null);

                if (callActivity) {
                    finish();
                }
                return;
            }
        } else if (this.appToInstall == AppToInstall.UB_READER) {
            Intent mainI = new Intent(Intent.ACTION_VIEW);
            mainI.setComponent(null);
            List<ResolveInfo> infos = BaseApplication.get().getPackageManager()
                .queryIntentActivities(mainI, 0);
            for (ResolveInfo info : infos) {
                pkg = info.activityInfo.packageName;
                if (pkg == null)
                    continue;

                if (IntentFactory.isUbReaderPackage(pkg))
                    break;

                pkg = null;
            }

            if (pkg != null) {

                // versionCode stays 0 when the package info lookup throws. For example, a
                // NameNotFoundException leaves 0, which is below 705, so needsUpdate becomes true
                // and the update prompt appears.
                int versionCode = 0;
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageInfo(pkg, 0);
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.assertCause(e);
                }

                // starting ub_reader requires version of at least 705
                if (versionCode >= 705) {
                    Intent intent = new Intent(getIntent());

                    if ("file".equals(intent.getData().getScheme())) {
                        Uri scopeUri = UriOps.getShareableUri(intent.getData(), null, null);
                        intent.setDataAndType(scopeUri, getIntent().getType());
                    }

                    final String cls = "com.fenlerel.ubreader.bo.download.ExternalBookDownloadActivity";
                    intent.setClassName(pkg, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    prepareIntentData(intent, false);

                    callActivity = startIntent(intent, file);

                    if (callActivity) {
                        finish();
                    }
                    return;
                } else {
                    needsUpdate = true;
                }
            }
        } else if (this.appToInstall == AppToInstall.FC) {
            // FC and AQUA_MAIL search ACTION_MAIN activities and treat any Throwable from the
            // query as "not installed".
            Intent mainI = new Intent(Intent.ACTION_MAIN);
            mainI.setComponent(null);
            try {
                List<ResolveInfo> infos = BaseApplication.get().getPackageManager()
                    .queryIntentActivities(mainI, 0);
                for (ResolveInfo info : infos) {
                    pkg = info.activityInfo.packageName;
                    if (pkg == null)
                        continue;

                    if (IntentFactory.isFileCommanderPackage(pkg))
                        break;

                    pkg = null;
                }
            } catch (Throwable ttt) {
                pkg = null;
            }

            // The image exception bypasses the threshold. With versionCode 100, an image is still
            // forwarded, while an audio file sets needsUpdate.
            if (pkg != null)  {
                int versionCode = 0;
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageInfo(pkg, 0);
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.assertCause(e);
                }

                // File Commander requires version of at least 16897, except for images
                if (versionCode >= 16897
                    || IntentFactory.isImageFile(ext, type)) {
                    Intent intent = new Intent(getIntent());

                    if ("file".equals(intent.getData().getScheme())) {
                        Uri scopeUri = UriOps.getShareableUri(intent.getData(), null, null);
                        intent.setDataAndType(scopeUri, getIntent().getType());
                    }

                    // The target class is chosen by file kind in the order audio, image,
                    // convertible. If none applies, the component is whatever the launch intent
                    // copy already had.
                    if (IntentFactory.isAudioFile(ext, type)) {
                        intent.setComponent(new ComponentName(pkg, "com.fenlerel.files.MusicPlayerActivity"));
                    } else if (IntentFactory.isImageFile(ext, type)) {
                        intent.setComponent(new ComponentName(pkg, "com.fenlerel.files.ImageViewerProxyActivity"));
                    } else if (IntentFactory.isConvertibleFile(ext, type)) {
                        intent.setComponent(new ComponentName(pkg, "com.fenlerel.files.Convert"));
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    prepareIntentData(intent, false);

                    callActivity = startIntent(intent, file);

                    if (callActivity) {
                        finish();
                    }
                    return;
                } else {
                    needsUpdate = true;
                }
            }
        } else if (this.appToInstall == AppToInstall.AQUA_MAIL) {
            Intent mainI = new Intent(Intent.ACTION_MAIN);
            mainI.setComponent(null);
            try {
                List<ResolveInfo> infos = BaseApplication.get().getPackageManager()
                    .queryIntentActivities(mainI, 0);
                for (ResolveInfo info : infos) {
                    pkg = info.activityInfo.packageName;
                    if (pkg == null)
                        continue;

                    // only the first known AquaMail package is looked for
                    if (KnownPackages.mailPackages[0].equals(pkg))
                        break;

                    pkg = null;
                }
            } catch (Throwable ttt) {
                pkg = null;
            }

            // This branch has no version check.
            if (pkg != null) {
                Intent intent = new Intent(getIntent());

                intent.setComponent(new ComponentName(pkg, "org.kman.AquaMail.eml.viewer.EmlViewerActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                prepareIntentData(intent, false);

                callActivity = startIntent(intent, file);

                if (callActivity) {
                    finish();
                }
                return;
            }
        } else {
            Debug.wtf();
            finish();
            return;
        }

        // Reached when the chosen package was not found, or UB_READER/FC found it with a version
        // below the threshold.
        setContentView(R.layout.office_files);
        TextView tv = (TextView) findViewById(R.id.text);
        ImageView imageView = findViewById(R.id.icon);
        TextView titleView = findViewById(R.id.title_text);
        Button btn = findViewById(R.id.go_to_market);

        if (this.appToInstall == AppToInstall.OFFICE) {
            tv.setText(getText(R.string.install_office_suite));
            imageView.setImageResource(R.drawable.logo_os_vertical_dark);
            findViewById(R.id.title_text).setVisibility(View.GONE);
        } else if (this.appToInstall == AppToInstall.UB_READER) {
            if (needsUpdate) {
                tv.setText(getText(R.string.update_media365));
                imageView.setImageResource(R.drawable.media365);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.universal_book_reader);
                btn.setText(R.string.update_now);
            } else {
                tv.setText(getText(R.string.install_media365));
                imageView.setImageResource(R.drawable.media365);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.universal_book_reader);
                btn.setText(R.string.install_now);
            }
        } else if (this.appToInstall == AppToInstall.FC) {
            if (needsUpdate) {
                tv.setText(getText(R.string.update_file_commander));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.file_commander_string);
                btn.setText(R.string.update_now);
            } else {
                tv.setText(getText(R.string.install_file_commander_v2));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.file_commander_string);
                btn.setText(R.string.install_now);
            }
        } else if (this.appToInstall == AppToInstall.AQUA_MAIL) {
            tv.setText(this.needsUpdate
                ? R.string.internal_ad_aquamail_msg
                : R.string.aquamail_install_description);
            imageView.setImageResource(R.drawable.aquamail_drawer);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.home_aqua_mail);
            btn.setText(this.needsUpdate ? R.string.update_now : R.string.install_now);
        }

        // The button's action is delegated to DialogActionClickListener with this activity and
        // code 3.
        btn.setOnClickListener(new DialogActionClickListener(this, 3));
    }

    @AnyThread
    public final void finishLater() {
        // Posting to the main handler lets this be called from any thread; the finish runs later
        // on the main thread.
        BaseApplication.mainHandler.post(this::finish);
    }

    /**
     * The activity finishes as soon as any launched activity returns a result, whatever the code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(@Nullable Bundle data) {
        super.onCreate(data);

        // The referrer is restored before the isFinishing check, so it is kept even when no
        // further work runs.
        if (data != null) {
            referrerIntent = data.getParcelable("extra_referrer_intent");
        }

        // Skips opening when super.onCreate or earlier code has already started finishing the
        // activity.
        if (isFinishing())
            return;

        // openFile runs directly when media or write storage permission is held, below API M, or
        // from API R on. Only API M through Q without either permission reach the request below.
        if (BaseApplication.hasMediaStoragePermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BaseApplication.hasWriteStoragePermission() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openFile();
            return;
        }

        // OfficeFilesCallback receives the permission outcome; openFile is not called from here.
        requestPermissions(new OfficeFilesCallback(this), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (referrerIntent != null) {
            outState.putParcelable("extra_referrer_intent", referrerIntent);
        }
    }
}
