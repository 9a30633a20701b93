/*
 * Drives a file-conversion screen: it takes a source file and an output folder from the launching
 * intent, loads the formats that file can become on a worker thread when opened by hand, and lets
 * the user filter and pick one. A convert tap passes network and premium checks and a background
 * search for an existing output, then startConvertOperation hands off to ConvertOp, and
 * startConversion starts ConverterService with the source, target and folder. The service reports
 * through the static ConverterService.listener to applyPhase, which drives a three-step upload,
 * convert and download display. In the done phase returnResult parks the output and finishes the
 * activity, and onStop broadcasts CONVERTER_CHANGED locally.
 */
package com.fenlerel.fc_common.converter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.DismissRunnable;
import androidx.recyclerview.widget.RecyclerView;

import app.accounts.CloudHelper;
import app.accounts.CountedActionProvider;
import app.filebrowser.actions.PendingOpFragment;
import accounts.CloudUris;
import app.concurrent.VoidTask;
import app.convert.DeferredActionRunnable;
import app.convert.ConnectivityCheckRunnable;
import app.convert.ConvertError;
import app.convert.ConvertJob;
import app.convert.ConverterClickListener;
import app.converter.ui.ConvertSettings;
import app.convert.ConverterErrorDialogListener;
import app.convert.ConverterFinishRunnable;
import app.convert.ConverterStatus;
import app.convert.FormatAdapter;
import app.util.FileUtils2;
import app.util.UriUtils;
import filesource.FileEntry;
import app.network.NetworkUtils;
import app.prefs.AccountReceiverFactory;
import app.premium2.GoPremiumActivity;
import app.premium2.PremiumPurchaseUtils;
import app.task2.BranchRunnable;
import app.task2.PairRunnable;
import app.filemng.saf.SafFiles;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;

import com.facebook.MultiActionRunnable;
import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.DeferredTaskRunnable;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.UiTaskRunnable;
import com.fenlerel.android.ui.ActionClickListener;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DialogActionListener;
import com.fenlerel.android.ui.ModeClickListener;
import com.fenlerel.android.ui.StorageDialogHelper;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.filters.VideoPlayerFilesFilter;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConverterActivity extends PendingOpFragment implements ConverterService.ConverterListener, SearchView.OnQueryTextListener, LicenseChangeReceiver.LicenseListener, DirectoryChooserFragment.ChooserCallbacks, CountedActionProvider {

    public static final int DEFAULT_INDEX = 0;

    /**
     * What the convert button does when tapped. setButtonMode stores the mode as the button's tag
     * under R.id.button_convert and handleButtonClick reads it back, so a button that never got a
     * tag skips the format check and falls through to converting.
     */
    public enum BtnMode {
        CONVERT,
        GO_PREMIUM,
        GO_PERSONAL
    }

    /**
     * Result held by sendResult while the activity finishes. returnResult falls back to these when
     * the status carries no result entry.
     */
    @Nullable
    public Uri pendingUri;
    @Nullable
    public Uri pendingParentUri;
    /**
     * Carried into every sendResult call made by returnResult, even when the status supplies the
     * entry; sendResult resets it to false on its broadcast path.
     */
    public boolean pendingShowExisting;
    /**
     * Created by handleButtonClick from the current hintShown and passed to PremiumScreenShown
     * when the premium screen opens; it is still null if no tap was tracked.
     */
    public PremiumHintTapped hintTapped = null;
    /**
     * Replaced and tracked on every setButtonMode call, so each mode update counts as a new hint
     * shown.
     */
    public PremiumHintShown hintShown = null;
    public final StorageDialogHelper helper = new StorageDialogHelper();

    /**
     * Reports CountedAction.CONVERT, the same counter startConversionTask increments before each
     * conversion.
     */
    @Override
    @Nullable
    public final CountedAction getAction() {
        return CountedAction.CONVERT;
    }

    @Override
    public final void onVaultClosed() {
        Debug.assertNow();
    }

    /**
     * Of the chooser callbacks only openDirectory acts here; saving a single entry or an entry
     * array is refused by returning false.
     */
    @Override
    public final boolean saveEntry(Uri uri, Uri targetFolderUri, FileEntry entry, String name, String mimeType, String companyNR) {
        return false;
    }

    /**
     * The folder picked in the chooser becomes the output folder and the whole start check runs
     * again, so a file already there under the output name still raises the exists dialog.
     */
    @Override
    public final boolean openDirectory(Uri parentUri) {
        parentDir = parentUri;
        startConversionTask();
        return true;
    }

    @Override
    public final boolean saveEntries(FileEntry[] entries) {
        return false;
    }

    @Override
    public final void cancelOperation() {
    }

    /**
     * Guards checkStoragePermission while its connectivity or network-selection dialog is open;
     * each dialog callback clears it before retrying or finishing, so calls made meanwhile return
     * at once.
     */
    public boolean storagePermissionPending;
    /**
     * Read from the filter_for_video extra; when set, FileListLoader keeps only formats listed in
     * VideoPlayerFilesFilter.extensionsSupplier.
     */
    public boolean filterForVideo;
    /**
     * The file to convert. onCreate parses it from the intent and swaps a content URI for the file
     * URI that UriOps resolves; auto conversion replaces it with the autoConvertFileUri extra.
     */
    public Uri sourceUri;
    /**
     * Output folder, sent to ConverterService as parentDir. onCreate derives it from the source
     * unless fromDrawer is set, openDirectory overwrites it, and startConversionTask never calls
     * startConvertOperation while it is null.
     */
    public Uri parentDir;

    public MaterialButton convertButton;
    /**
     * Holds extraItems, the full format list, formats, the visible filtered list, and
     * selectedPosition into formats. It must exist before initViews, which binds and queries it.
     */
    public FormatAdapter formatAdapter;
    public ViewGroup formatsProgressContainer;
    public ViewGroup progressContainer;
    public ViewGroup chooserContainer;
    public ProgressBar uploadProgressBar;
    public ProgressBar convertProgressBar;
    public ProgressBar downloadProgressBar;
    public ViewGroup emptyStateContainer;
    /**
     * Set by the for_auto_conversion extra. It skips loading the format list, starts the convert
     * operation directly in onCreate, and makes checkStoragePermission finish the activity once
     * the screen is built.
     */
    public boolean autoConversion;
    /**
     * From the fromMDNavDrawer extra. When set, onCreate leaves parentDir unset,
     * findConvertedFileUri skips the sibling-file check, the premium hint gets the drawer source,
     * and the result broadcast carries it as autoNavigate.
     */
    public boolean fromDrawer;
    /**
     * A fresh receiver is registered in each onResume and unregistered in the matching onPause, so
     * license changes update the button only while the screen is in front.
     */
    public LicenseChangeReceiver licenseChecker;

    public String sourceType;
    /**
     * Title name whose base name builds the output names; it is set from the converted_file_name
     * extra in initViews, and startConversionTask asserts it is present.
     */
    @Nullable
    public String convertedFileName;
    /**
     * Sent to ConverterService as converted_file_target; it is read from the intent only when
     * autoConversion is set.
     */
    public String convertedFileTarget;

    /**
     * Gates run in order, each returning early: a null source, no network (with a retry dialog), a
     * tap that handleButtonClick consumes, a missing file name, and a conversion already started.
     * The flag is set before the background check, so further taps during it do nothing; the error
     * phases in applyPhase clear it again.
     */
    @SuppressLint("StaticFieldLeak")
    public final void startConversionTask() {

        if (Debug.assertNot(sourceUri == null))
            return;

        if (!NetworkUtils.isNetworkOnline()) {
            TaskRunnable taskRunner = new TaskRunnable(convertButton, 3);
            ConnectivityCheckRunnable.Companion.showConnectivityError(this, taskRunner, null);
            return;
        }

        if (handleButtonClick())
            return;

        if (Debug.assertNot(convertedFileName == null))
            return;

        if (conversionStarted)
            return;

        CountedAction.CONVERT.increment();
        conversionStarted = true;

        // Folder listing and name lookup run in doInBackground, off the main thread; onPostExecute
        // then acts on the two URIs found.
        new VoidTask() {
            public Uri zipUri;
            public Uri fileUri;

            @Override
            public final void doInBackground() {
                // Both possible outputs are checked: if getBaseName gives report and pdf is
                // selected, the names sought are report_pdf.zip and report.pdf.
                String name = FileUtils2.getBaseName(convertedFileName);
                String ext = formatAdapter.getSelectedFormat();
                String zipName = name + "_" + ext + ".zip";
                String fileName = name + "." + ext;

                FileEntry[] entries;
                try {
                    entries = listEntries(parentDir, zipName, fileName);
                } catch (Throwable e) {
                    return;
                }

                // One listing serves both names; for a local FileListEntry source not opened from
                // the drawer the entries are ignored and the source's own folder is checked
                // instead.
                zipUri = findConvertedFileUri(ConverterActivity.this, zipName, entries);
                fileUri = findConvertedFileUri(ConverterActivity.this, fileName, entries);
            }

            @Override
            public final void onPostExecute() {
                // A zip output is reported before a plain file; with neither found and no
                // parentDir, nothing starts.
                if (zipUri != null) {
                    // zip file exists
                    showFileExistsDialog(ConverterActivity.this, zipUri, parentDir);
                } else if (fileUri != null) {
                    // file exists
                    showFileExistsDialog(ConverterActivity.this, fileUri, parentDir);
                } else if (parentDir != null) {
                    startConvertOperation(false);
                }
                // Posted 250 ms later whichever branch ran.
                Runnable r = new UiTaskRunnable(ConverterActivity.this, 1);
                BaseApplication.mainHandler.postDelayed(r, 250L);
            }
        }.start();
    }

    /**
     * One ConverterErrorDialogListener receives all three buttons: show the existing file, convert
     * anyway, or cancel. The dialog cannot be dismissed by back or an outside tap, so one of them
     * must be chosen.
     */
    public static void showFileExistsDialog(ConverterActivity c, Uri fileUri, Uri parentUri) {
        ConverterErrorDialogListener listener = new ConverterErrorDialogListener(c, fileUri, parentUri);
        new AlertDialog.Builder(c)
                .setMessage(R.string.fc_convert_files_file_exists)
                .setPositiveButton(R.string.fc_convert_files_file_exists_show, listener)
                .setNegativeButton(R.string.fc_convert_files_file_exists_convert, listener)
                .setNeutralButton(R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Set by startConversionTask before its background check and cleared when applyPhase sees an
     * error phase, so a failed run can be started again.
     */
    public boolean conversionStarted;

    /**
     * Two lookups. A local FileListEntry source not from the drawer checks for the name next to
     * the source file with File.exists. Otherwise the given entries, or a fresh listing of
     * parentDir when they are null, are matched case-insensitively, so Report.PDF matches
     * report.pdf. Any exception while listing gives null, the same as no match.
     */
    public static Uri findConvertedFileUri(ConverterActivity c, String fileName, FileEntry[] entries) {

        if (c.sourceEntry instanceof FileListEntry && !c.fromDrawer) {
            File file = new File(((FileListEntry) c.sourceEntry)._file.getParentFile(), fileName);
            return file.exists() ? Uri.fromFile(file) : null;
        }

        try {
            if (entries == null)
                entries = listEntries(c.parentDir, fileName);
            for (FileEntry e : entries) {
                if (e.getName().equalsIgnoreCase(fileName)) {
                    return e.getUri();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * MS cloud folders come from CloudHelper's cache filtered by the passed names, with a missing
     * cache giving an empty array; other folders are listed in full through UriOps and the names
     * are ignored. Failures are thrown to the caller.
     */
    @WorkerThread
    @NonNull
    public static FileEntry[] listEntries(@NonNull Uri uri, @NonNull String... filterExt) throws Throwable {
        FileEntry[] entries;
        if (UriOps.isMsCloudUri(uri)) {
            entries = CloudHelper.getCachedEntries(uri, filterExt);
            if (entries == null)
                entries = new FileEntry[0];
        } else {
            entries = UriOps.listEntries(uri, false);
        }
        return entries;
    }

    /**
     * Each frame moves the current height toward h by interpolatedTime times the remaining gap,
     * reading back what the previous frame set. If a frame at 0.5 finds 20 with h 80 it sets 50,
     * and a later one at 0.75 sets 72; at 1 the height lands exactly on h. It starts from
     * layoutParams.height, which for wrap_content or match_parent is a negative constant.
     */
    public static void animateHeight(final View v, final int h) {
        Animation a = new Animation() {
            @Override
            public final boolean willChangeBounds() {
                return true;
            }

            @Override
            public final void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = v.getLayoutParams().height + (int) ((h - v.getLayoutParams().height) * interpolatedTime);
                v.requestLayout();
                v.invalidate();
            }
        };

        a.setDuration(1000L);
        v.startAnimation(a);
    }

    /**
     * When a result exists while the activity is not finishing, it is stored, the activity is
     * finished, and true is returned; onStop then sends it, once the screen below is back. That is
     * the only case that returns true. Otherwise the stored result is cleared and CONVERTER_CHANGED
     * is broadcast with the result extras.
     */
    public final boolean sendResult(@Nullable Uri uri, @Nullable Uri parentUri, boolean showExisting) {
        // When onStop later comes back here through returnResult(null), isFinishing is true, so
        // the parked values take the broadcast path instead of being parked again.
        if (uri != null && parentUri != null && !isFinishing()) {
            pendingUri = uri;
            pendingParentUri = parentUri;
            pendingShowExisting = showExisting;
            finishAndRemoveTask();
            return true;
        }
        pendingUri = null;
        pendingParentUri = null;
        pendingShowExisting = false;
        Intent intent = new Intent("com.fenlerel.converter.CONVERTER_CHANGED");
        if (uri != null && parentUri != null) {
            intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, uri);
            intent.putExtra("parent_uri", parentUri);
            intent.putExtra("is_show_existing", showExisting);
            intent.putExtra("autoNavigate", fromDrawer);
        } else {
            // broadcast only while a conversion is still running
            int ordinal = ConverterService.state.phase.ordinal();
            // Ordinals 2, 3 and 5 are the phases applyPhase shows as uploading, converting and
            // downloading; a requested cancel counts as not running, and then nothing is sent.
            boolean inProgress = (ordinal == 2 || ordinal == 3 || ordinal == 5) && !ConverterService.cancelRequested;
            if (!inProgress) {
                return false;
            }
        }
        // Sent through the local broadcast manager, so only receivers in this app's process get
        // it.
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
        return false;
    }

    /**
     * A status holding a finished entry wins, with its parent derived by UriOps.getParentUri;
     * otherwise the values parked by sendResult are used. applyPhase calls it with the done status
     * and onStop with null.
     */
    public final boolean returnResult(@Nullable ConverterStatus status) {
        FileEntry entry = status != null ? status.file : null;
        if (entry != null) {
            return sendResult(entry.getUri(), UriOps.getParentUri(entry.getUri()), pendingShowExisting);
        }
        return sendResult(pendingUri, pendingParentUri, pendingShowExisting);
    }

    /**
     * Binds the view fields and listeners for the currently inflated layout; initContent calls it
     * after each setContentView so the fields point at live views. formatAdapter must already
     * exist, since the chooser binds it and the button's enabled state follows its selection.
     */
    public final void initViews() {
        formatsProgressContainer = (ViewGroup) findViewById(R.id.zamzar_formats_progress);
        emptyStateContainer = (ViewGroup) findViewById(R.id.empty_state_container);
        chooserContainer = (ViewGroup) findViewById(R.id.chooser_container);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
        uploadProgressBar = (ProgressBar) findViewById(R.id.progress_bar_upload);
        convertProgressBar = (ProgressBar) findViewById(R.id.progress_bar_convert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
            setSupportActionBar(toolbar);
        }

        // The converted_file_name extra wins as title and supplies convertedFileName; otherwise
        // the source entry's name is shown.
        String fileName = getIntent().getStringExtra("converted_file_name");
        FileEntry entry = sourceEntry;
        if (fileName != null) {
            convertedFileName = fileName;
            setTitleText(fileName);
        } else if (entry != null) {
            setTitleText(entry.getName());
        }

        RecyclerView formatChooser = (RecyclerView) findViewById(R.id.format_chooser);
        formatChooser.setAdapter(formatAdapter);
        formatChooser.addItemDecoration(new ItemSpacingDecoration());

        convertButton = (MaterialButton) findViewById(R.id.button_convert);
        convertButton.setOnClickListener(new ConverterClickListener(this, 0));
        // With no format selected the button stays disabled; otherwise refreshConvertButton
        // enables it.
        if (formatAdapter.getSelectedFormat() != null) {
            refreshConvertButton();
        } else {
            convertButton.setEnabled(false);
            convertButton.invalidate();
        }

        findViewById(R.id.button_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.button_cancel_upload).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.button_cancel_convert).setOnClickListener(new ModeClickListener(this, 2));
        findViewById(R.id.button_cancel_download).setOnClickListener(new DialogActionListener(this, 1));

        SearchView searchView = (SearchView) findViewById(R.id.search_format_field);
        searchView.setOnQueryTextListener(this);
        // Drops any focus the search field took while the layout was set up.
        searchView.clearFocus();
    }

    /**
     * Re-inflates the whole layout and rebuilds it from ConverterService.snapshotState, which is
     * why it serves configuration changes, the start of a conversion and the end of the permission
     * check alike. Fields such as formatAdapter and emptyState keep their values while every view
     * is new.
     */
    public final void initContent() {

        setContentView(R.layout.zamzar_activity);

        ConverterStatus status = ConverterService.snapshotState();

        initViews();

        // With emptyState null, or while the service is not idle, this block touches neither
        // container; true shows the format chooser and false the empty-state view.
        Boolean emptyState = this.emptyState;
        if (emptyState != null && status.phase == ConverterPhase.IDLE) {
            if (emptyState) {
                emptyStateContainer.setVisibility(View.GONE);
                chooserContainer.setVisibility(View.VISIBLE);
            } else {
                chooserContainer.setVisibility(View.GONE);
                emptyStateContainer.setVisibility(View.VISIBLE);

                int orientation = getResources().getConfiguration().orientation;
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

                // On a small screen in landscape the empty-state image is hidden.
                if (!DialogUtils.isLargeScreen(this, false) && isLandscape) {
                    emptyStateContainer.findViewById(R.id.convert_empty_state_image).setVisibility(View.GONE);
                }
            }
        }

        applyPhase(status);

        // The service keeps a single static listener, so whichever instance registered last
        // receives onStatusChanged.
        ConverterService.listener = this;

        final ImageView progressView = (ImageView) findViewById(R.id.progress_image);
        progressView.postDelayed(new PairRunnable(this, progressView, 4), 100L);

        updateButtonMode();
    }

    /**
     * When this callback runs, initContent rebuilds the layout under the new configuration while
     * the fields keep their values.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initContent();
    }

    /**
     * The source and parentDir are resolved from the intent before formatAdapter and the views are
     * set up, and formatAdapter is created before initViews, which reads it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.zamzar_activity);

        filterForVideo = getIntent().getBooleanExtra("filter_for_video", false);

        // Large screens get a fixed window of 400 by 600 dp.
        if (DialogUtils.isLargeScreen(this, false)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = DimensionUtils.dpToPx(600.0f);
            layoutParams.width = DimensionUtils.dpToPx(400.0f);
            getWindow().setAttributes(layoutParams);
        }

        // Cleared so FileListLoader resolves the entry from sourceUri.
        sourceEntry = null;
        autoConversion = getIntent().getBooleanExtra("for_auto_conversion", false);
        // The source arrives as a string under CONVERTED_FILE_URI_KEY; without it sourceUri is set
        // to null and no loading starts.
        boolean deferredLoading = getIntent().hasExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY);
        if (deferredLoading) {
            sourceUri = Uri.parse(getIntent().getStringExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY));
            // The format list stays hidden behind the formats progress view until FileListLoader
            // delivers formats.
            findViewById(R.id.zamzar_formats_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.format_chooser).setVisibility(View.GONE);

            fromDrawer = getIntent().getBooleanExtra("fromMDNavDrawer", false);

            // Content URIs are mapped to a file when UriOps can; a mapped file becomes the source
            // and, unless from the drawer, its folder the target. An unmappable content URI keeps
            // the source and targets the Downloads folder. Other schemes target the source's own
            // folder.
            if ("content".equals(sourceUri.getScheme())) {
                Uri uri = UriOps.getFileFromContent(sourceUri);
                if (uri == null && !fromDrawer) {
                    parentDir = UriUtils.getDownloadsFolderUri();
                } else if (uri != null) {
                    if (!fromDrawer)
                        parentDir = UriOps.getParentUri(uri);
                    sourceUri = uri;
                }
            } else if (!fromDrawer)
                parentDir = UriOps.getParentUri(sourceUri);

            // A read-only parent sends output to the cloud root. A writable parent does too, when
            // the source is a local file under FileUtils2.androidDir.
            if (!fromDrawer) {
                if (SafFiles.resolveWriteStatus(parentDir, null) != SafStatus.READ_ONLY) {
                    // a local file inside the android directory gets the root folder as target
                    Uri src = sourceUri;
                    boolean insideAndroidDir = false;
                    if (src == null) {
                        Debug.assertNow();
                    } else if ("file".equals(src.getScheme())) {
                        String path = src.getPath();
                        if (path != null) {
                            String dirPath = FileUtils2.androidDir;
                            if (path.startsWith(dirPath)) {
                                int length = dirPath.length();
                                // Matches a whole path segment: with androidDir D, both D itself
                                // and D/x.doc count, but Dx/y.doc, which only shares the prefix,
                                // does not.
                                insideAndroidDir = path.length() == length || path.charAt(length) == '/';
                            }
                        }
                    }
                    if (insideAndroidDir)
                        parentDir = CloudUris.getRootUri();
                } else {
                    parentDir = CloudUris.getRootUri();
                }
            }

            if (!autoConversion) {
                // list entries only if opened manually, not for automatic conversion
                new Thread(listLoader).start();
            }
        } else {
            sourceUri = null;
        }

        // Created before initViews, which binds it to the chooser and reads its selection.
        formatAdapter = new FormatAdapter(this);

        initViews();

        if (deferredLoading) {
            ViewUtils.fadeIn(formatsProgressContainer);
        }

        ConverterService.listener = this;

        // Auto conversion replaces sourceUri with the autoConvertFileUri extra after parentDir was
        // derived from the earlier one, and starts the operation without waiting for a format
        // list.
        if (autoConversion) {
            sourceUri = getIntent().getParcelableExtra("autoConvertFileUri");
            sourceType = getIntent().getStringExtra("srcType");
            convertedFileTarget = getIntent().getStringExtra("converted_file_target");
            startConvertOperation(false);
        }

        super.onCreate(savedInstanceState);

        final ImageView progressView = (ImageView) findViewById(R.id.progress_image);

        // Waits for the first layout that gives the image a nonzero size, then removes itself so
        // the tinted wait image is set once.
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (progressView.getWidth() > 0 && progressView.getHeight() > 0) {
                    progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    progressView.setImageDrawable(DialogUtils.getTintedDrawable(ConverterActivity.this, R.drawable.zamzar_please_wait));
                }
            }
        });

        AccountReceiverFactory.ofRunnable(this, new BranchRunnable(this, 3));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Started on a plain thread from onCreate unless auto conversion is on.
     */
    @NonNull
    public final Runnable listLoader = new FileListLoader(this);

    /**
     * Loads, off the main thread, the entry to convert and the formats it can be converted to.
     */
    public static final class FileListLoader implements Runnable {
        public final ConverterActivity activity;

        public FileListLoader(ConverterActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // The resolved entry is stored on the activity, where findConvertedFileUri and
            // startConversion read it later.
            FileEntry src = activity.sourceEntry;
            if (src == null) {
                src = entryFromUri(activity.sourceUri);
                activity.sourceEntry = src;
            }

            // An unresolvable URI ends loading; the dismiss is run on the UI thread.
            if (src == null) {
                activity.runOnUiThread(new DismissRunnable(this, 3));
                return;
            }

            // The job gets a cancel signal that never cancels, so the format request runs until it
            // returns or fails.
            ConvertJob job = new ConvertJob(ConvertJob.CancelSignal.CancelSignalDefaults.notCancelled);
            try {
                List<String> formats = job.getFormatsBySource(src.getMimeTypeName());
                // Filtering keeps the service's order: from mp4, docx, avi with only mp4 and avi
                // listed as video extensions, the result is mp4, avi.
                if (activity.filterForVideo) {
                    ArrayList<String> videoFormats = new ArrayList<>();
                    for (String format : formats) {
                        if (VideoPlayerFilesFilter.extensionsSupplier.contains(format)) {
                            videoFormats.add(format);
                        }
                    }
                    formats = videoFormats;
                }

                // The formats go back on the UI thread, which owns the adapter and views.
                activity.runOnUiThread(new MultiActionRunnable(activity, formats, 5));
            } catch (Throwable throwable) {
                // Any failure of the format request is reported on the job, then a follow-up is
                // posted to the main thread.
                job.reportFailure(throwable);
                BaseApplication.mainHandler.post(new DeferredTaskRunnable(activity, 1));
            }
        }
    }

    /**
     * Content URIs get a ContentEntry wrapper without any lookup; other schemes are resolved by
     * UriOps.getEntry, which may give null.
     */
    @Nullable
    @WorkerThread
    public static FileEntry entryFromUri(@NonNull Uri uri) {
        String scheme = UriOps.getUriScheme(uri);
        return scheme.equals("content") ? new ContentEntry(uri, false) : UriOps.getEntry(uri, null);
    }

    /**
     * Returning true consumes the submit; filtering already happens on each text change.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Rebuilds the visible formats from extraItems (the full list), and an empty or null query restores the full list.
     * The old selection survives only if its format is still visible, and it moves to the format's
     * new index. Otherwise the button is disabled.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        FormatAdapter adapter = formatAdapter;
        String selected = adapter.getSelectedFormat();
        // The selection is dropped before the rebuild so no index points into the old list.
        adapter.selectedPosition = -1;
        adapter.formats.clear();
        if (newText != null && newText.length() != 0) {
            for (String format : adapter.extraItems) {
                // A case-insensitive substring match, so PD finds pdf.
                if (kotlin.text.StringsKt.contains(format, newText, true)) {
                    adapter.formats.add(format);
                }
            }
        } else {
            adapter.formats.addAll(adapter.extraItems);
        }
        // With extraItems docx, odt, pdf, png and pdf selected, query p leaves pdf, png and the
        // selection moves from 2 to 0; query doc leaves docx, so the button is disabled. A null
        // prior selection also gives -1.
        int index = adapter.formats.indexOf(selected);
        if (index != -1) {
            adapter.selectedPosition = index;
            adapter.activity.refreshConvertButton();
        } else {
            ConverterActivity activity = adapter.activity;
            activity.convertButton.setEnabled(false);
            activity.convertButton.invalidate();
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * sourceEntry must be set by now, since its URI is sent as a string. After the service starts,
     * initContent rebuilds the screen from the service snapshot so the progress view shows.
     */
    public final void startConversion() {

        Intent intent = new Intent(BaseApplication.get(), ConverterService.class);

        intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, sourceEntry.getUri().toString());
        intent.putExtra("converted_file_target", convertedFileTarget);
        intent.putExtra("parentDir", parentDir);

        startService(intent);

        initContent();
    }

    /**
     * Resolved by FileListLoader and read by findConvertedFileUri and startConversion; onCreate
     * clears it.
     */
    public FileEntry sourceEntry;

    public final void startConvertOperation(boolean saveAs) {

        // Without the conversion feature the call does nothing; updateButtonMode shows a premium
        // button in that case.
        if (!PremiumFeatures.FILE_CONVERSION.isAvailable())
            return;

        ConvertOp op = new ConvertOp(this, !saveAs);
        op.requestAccess(this);
    }

    /**
     * Disabling first makes the enabled state actually change, so the button ends enabled and
     * redrawn even if it already was.
     */
    public final void refreshConvertButton() {
        convertButton.setEnabled(false);
        convertButton.setEnabled(true);
        convertButton.invalidate();
    }

    /**
     * True means the tap is consumed: CONVERT with no format selected, GO_PREMIUM opening the
     * premium screen, or GO_PERSONAL. A tap past the format check is tracked against the current
     * hint before the mode is looked at. False lets startConversionTask go on.
     */
    public final boolean handleButtonClick() {

        Object mode = convertButton.getTag(R.id.button_convert);

        if (mode == BtnMode.CONVERT && formatAdapter.getSelectedFormat() == null)
            return true;

        if (hintShown != null) {
            hintTapped = new PremiumHintTapped(hintShown);
            hintTapped.track();
        }
        if (mode == BtnMode.GO_PREMIUM) {
            GoPremiumActivity.startGoPremium(this, new PremiumScreenShown(hintTapped));
            return true;
        }

        if (mode == BtnMode.GO_PERSONAL) {
            Debug.assertNow();
            return true;
        }

        return false;
    }

    /**
     * Three states: null leaves both containers as the layout defines them, true shows the chooser
     * and false the empty-state view, applied by initContent only while the service is idle.
     */
    @Nullable
    public Boolean emptyState;

    /**
     * Called by ConverterService on the main thread for each status change.
     */
    @MainThread
    @Override
    public final void onStatusChanged(ConverterStatus status) {
        applyPhase(status);
    }

    /**
     * Phases are matched by ordinal, so reordering ConverterPhase changes this switch and the
     * running check in sendResult. For any non-idle phase the chooser is hidden and the title
     * shows status.inputName with status.outputName, falling back to convertedFileName with the
     * selected format, or else a generic converting subtitle. Ordinals without a case, such as 4,
     * get only that header.
     */
    public final void applyPhase(final ConverterStatus status) {

        if (status.phase != ConverterPhase.IDLE) {
            chooserContainer.setVisibility(View.GONE);
            ViewUtils.show(progressContainer);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                String fname = status.inputName;
                String fformat;
                if (fname != null) {
                    fformat = status.outputName;
                } else {
                    fname = convertedFileName;
                    if (fname != null)
                        fformat = formatAdapter.getSelectedFormat();
                    else {
                        fname = null;
                        fformat = null;
                    }
                }
                if (fname != null)
                    ab.setTitle(fname);
                if (fformat != null) {
                    final String msg = getString(R.string.converting_to_message, fformat);
                    ab.setSubtitle(msg);
                } else {
                    ab.setSubtitle(R.string.fc_convert_files_converting);
                }
            }
        }

        switch (status.phase.ordinal()) {

            case 1: {
                // Ordinal 1 closes the screen.
                finish();
                break;
            }

            case 2: {
                findViewById(R.id.explanation_convert).setVisibility(View.GONE);
                findViewById(R.id.explanation_upload).setVisibility(View.VISIBLE);
                animateHeight(findViewById(R.id.separator_1), DimensionUtils.dpToPx(80.0f));
                animateHeight(findViewById(R.id.separator_2), DimensionUtils.dpToPx(20.0f));
                findViewById(R.id.button_cancel_upload).setVisibility(View.VISIBLE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_download).setVisibility(View.GONE);
                findViewById(R.id.progress_number1).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_number2).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_number3).setVisibility(View.VISIBLE);

                findViewById(R.id.progress_image1).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image2).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);

                ((ImageView) findViewById(R.id.progress_image1)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image2)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                // Progress is clamped to 1 and scaled to 100: 0.37 shows 37, and 1.2 shows 100.
                float p = Math.min(status.progress, 1f);

                uploadProgressBar.setMax(100);
                int uploadProgress = (int) (uploadProgressBar.getMax() * p);
                uploadProgressBar.setProgress(uploadProgress);

                final TextView uploadLabel = (TextView) findViewById(R.id.progress_label_upload);
                final String uploadText = getString(R.string.fc_convert_file_uploading_progress, "" + uploadProgress);
                uploadLabel.setText(uploadText);

                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(0);

                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.INVISIBLE);

                break;
            }

            case 3: {
                findViewById(R.id.explanation_convert).setVisibility(View.VISIBLE);
                findViewById(R.id.explanation_upload).setVisibility(View.GONE);
                animateHeight(findViewById(R.id.separator_1), DimensionUtils.dpToPx(20.0f));
                animateHeight(findViewById(R.id.separator_2), DimensionUtils.dpToPx(80.0f));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_download).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.VISIBLE);

                final TextView uploadLabel = (TextView) findViewById(R.id.progress_label_upload);
                // Upload has finished here, so its label shows the maximum, 100.
                final String uploadText = getString(R.string.fc_convert_file_uploading_progress, "" + uploadProgressBar.getMax());
                uploadLabel.setText(uploadText);

                ((TextView) findViewById(R.id.explanation_convert)).setText(R.string.fc_convert_files_convert_explanation);

                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number2).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_number3).setVisibility(View.VISIBLE);

                markProgressComplete(R.id.progress_image1);
                findViewById(R.id.progress_image2).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);

                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());

                convertProgressBar.setIndeterminate(true);

                downloadProgressBar.setProgress(0);
                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setVisibility(View.INVISIBLE);
                break;
            }

            case 5: {
                findViewById(R.id.explanation_convert).setVisibility(View.GONE);
                findViewById(R.id.explanation_upload).setVisibility(View.GONE);
                animateHeight(findViewById(R.id.separator_1), DimensionUtils.dpToPx(20.0f));
                animateHeight(findViewById(R.id.separator_2), DimensionUtils.dpToPx(20.0f));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_download).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number2).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number3).setVisibility(View.VISIBLE);

                final TextView uploadLabel = (TextView) findViewById(R.id.progress_label_upload);
                final String uploadText = getString(R.string.fc_convert_file_uploading_progress, "" + uploadProgressBar.getMax());
                uploadLabel.setText(uploadText);

                markProgressComplete(R.id.progress_image1);
                markProgressComplete(R.id.progress_image2);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);

                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());

                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(convertProgressBar.getMax());

                downloadProgressBar.setIndeterminate(true);
                downloadProgressBar.setVisibility(View.VISIBLE);

                break;
            }

            case 6:
            case 7: {
                ConvertError error = status.info;
                // Cleared so the user can start again after the failure.
                conversionStarted = false;
                findViewById(R.id.explanation_convert).setVisibility(View.VISIBLE);
                findViewById(R.id.explanation_upload).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.explanation_convert)).setText(R.string.fc_convert_files_error_convert_tryagain);

                animateHeight(findViewById(R.id.separator_1), DimensionUtils.dpToPx(20.0f));
                animateHeight(findViewById(R.id.separator_2), DimensionUtils.dpToPx(80.0f));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_download).setVisibility(View.GONE);
                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number2).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number3).setVisibility(View.VISIBLE);

                markProgressComplete(R.id.progress_image1);
                findViewById(R.id.progress_image2).setBackground(null);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);

                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.ic_error);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());

                convertProgressBar.setIndeterminate(false);

                downloadProgressBar.setProgress(0);
                downloadProgressBar.setIndeterminate(false);

                // A missing error or an unknown type gives the generic toast, rateExceeded a long
                // one, and createDstError looks at its details for out-of-storage or a file too
                // large.
                if (error == null) {
                    BaseApplication.showShortToast(R.string.fc_convert_files_error_convert);
                } else if (error.type == FileConvertErrorType.rateExceeded) {
                    BaseApplication.showLongToast(R.string.too_many_conversions_short);
                } else if (error.type == FileConvertErrorType.createDstError) {
                    // Out of storage takes this path only when the source or the target is an MS
                    // cloud URI; otherwise the generic toast is shown.
                    if (ApiErrorCode.faeOutOfStorage.name().equals(error.details) &&
                            (UriOps.isMsCloudUri(sourceUri) || UriOps.isMsCloudUri(parentDir))) {
                        new VoidTask(new ConverterFinishRunnable(this, 0)).start();
                    } else if (ApiErrorCode.faeFileTooLarge.name().equals(error.details)) {
                        String expectedResultFileName = error.resultFileName;
                        if (TextUtils.isEmpty(expectedResultFileName)) {
                            expectedResultFileName = convertedFileName;
                        }
                        // Without any result name the assertion fires and break leaves the switch,
                        // so the updateButtonMode post below is skipped.
                        if (Debug.assertNot(TextUtils.isEmpty(expectedResultFileName)))
                            break;
                        final UploadLimitItem item = new UploadLimitItem(expectedResultFileName, -2L, FileUtils2.getExtension(expectedResultFileName), false);
                        // Whether an upgrade lifts the limit is decided in the background.
                        new VoidTask(() -> BaseApplication.mainHandler.post(new DeferredActionRunnable(this,
                                LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium(), item, 0))).start();
                    } else {
                        BaseApplication.showShortToast(R.string.fc_convert_files_error_convert);
                    }
                } else {
                    BaseApplication.showShortToast(R.string.fc_convert_files_error_convert);
                }

                // The button offers the conversion again once the error is shown.
                BaseApplication.mainHandler.postDelayed(this::updateButtonMode, 50L);

                break;
            }

            // Done: all three steps are marked complete, and a second later returnResult hands the
            // output over.
            case 8: {

                findViewById(R.id.explanation_convert).setVisibility(View.GONE);
                findViewById(R.id.explanation_upload).setVisibility(View.GONE);
                animateHeight(findViewById(R.id.separator_1), DimensionUtils.dpToPx(20.0f));
                animateHeight(findViewById(R.id.separator_2), DimensionUtils.dpToPx(20.0f));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number2).setVisibility(View.INVISIBLE);
                findViewById(R.id.progress_number3).setVisibility(View.INVISIBLE);

                markProgressComplete(R.id.progress_image1);
                markProgressComplete(R.id.progress_image2);
                markProgressComplete(R.id.progress_image3);

                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image3)).setImageResource(R.drawable.converter_check);

                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());

                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(convertProgressBar.getMax());

                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setProgress(downloadProgressBar.getMax());
                downloadProgressBar.setVisibility(View.VISIBLE);

                // onResume and initContent also reapply the service snapshot, so seeing this phase
                // again posts another returnResult.
                BaseApplication.mainHandler.postDelayed(() -> returnResult(status), 1000L);

                break;
            }

            default:
                break;
        }
        progressContainer.invalidate();
    }

    /**
     * Each return to the front resyncs the button mode and the progress display with the service
     * snapshot.
     */
    @Override
    public final void onResume() {
        super.onResume();
        licenseChecker = new LicenseChangeReceiver(this);
        licenseChecker.register();

        updateButtonMode();

        // Synchronize activity state
        ConverterStatus status = ConverterService.snapshotState();
        applyPhase(status);
    }

    /**
     * Pairs with onResume so one receiver is registered at a time.
     */
    @Override
    public final void onPause() {
        licenseChecker.unregister();
        super.onPause();
    }

    /**
     * With a parked result and the activity finishing, this sends it; otherwise it broadcasts only
     * while a conversion is running.
     */
    @Override
    public final void onStop() {
        super.onStop();
        returnResult(null);
    }

    /**
     * An available feature gives CONVERT. Otherwise the button is force-enabled so the premium
     * offer can be tapped even with no format selected: GO_PREMIUM when login callbacks exist,
     * GO_PERSONAL when they are null.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateButtonMode() {
        if (PremiumFeatures.FILE_CONVERSION.isAvailable()) {
            setButtonMode(BtnMode.CONVERT);
        } else {
            ILogin.LoginCallbacks loginCallbacks = BaseApplication.getLoginInstance().getCallbacks();

            LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
            BtnMode btnMode = BtnMode.GO_PERSONAL;

            if (loginCallbacks == null) {
                refreshConvertButton();
                setButtonMode(btnMode);
            } else {
                refreshConvertButton();
                setButtonMode(BtnMode.GO_PREMIUM);
            }
        }
    }

    public final void setTitleText(CharSequence text) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(text);
    }

    /**
     * Each call starts and tracks a new PremiumHintShown, with the drawer or screen as source,
     * even in CONVERT mode. CONVERT gets the confirm label with primary-colored text on a
     * transparent background; both premium modes get the popup title and a filled background. The
     * mode tag is stored last.
     */
    public final void setButtonMode(@NonNull BtnMode mode) {
        int resId;
        int defaultColorId;
        hintShown = new PremiumHintShown();
        hintShown.setSource(fromDrawer ? PremiumTracking.Source.CONVERT_FILES_FROM_DRAWER : PremiumTracking.Source.CONVERT_FILES_SCREEN);

        switch (mode) {
            case CONVERT:
                resId = R.string.button_confirm;
                defaultColorId = 1;
                break;
            case GO_PREMIUM:
            case GO_PERSONAL:

                defaultColorId = 0;
                resId = PremiumPurchaseUtils.getDefaultPopupTitle();
                // Only these two popup titles set a CTA; any other title leaves it unset.
                if (resId == R.string.fc_gopremium_monthly_no_days_label) {
                    hintShown.setCta(PremiumTracking.CTA.TRY_FOR_FREE);
                } else if (resId == R.string.go_premium_popup_title) {
                    hintShown.setCta(PremiumTracking.CTA.UPGRADE_TO_PREMIUM);
                }
                break;
            default:
                // Unreachable for the three enum values; Debug.assertFailed supplies the thrown
                // exception.
                throw Debug.assertFailed();
        }

        convertButton.setText(resId);
        if (defaultColorId == 1) {
            convertButton.setTextColor(ContextCompat.getColorStateList(this, R.color.ms_primary_color_text_selector));
            convertButton.setRippleColor(ContextCompat.getColorStateList(this, R.color.ms_primaryColor));
        } else {
            convertButton.setTextColor(ContextCompat.getColorStateList(this, R.color.ms_filled_button_text));
            convertButton.setRippleColor(ContextCompat.getColorStateList(this, R.color.ms_textOnPrimaryColor));
        }
        if (defaultColorId == 1) {
            convertButton.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        } else {
            // The fill color follows isEnabled at this moment; enabling the button later does not
            // recolor it until this runs again.
            if (convertButton.isEnabled()) {
                convertButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ms_primaryColor));
            } else {
                convertButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ms_linesColor));
            }
        }
        convertButton.invalidate();

        hintShown.track();

        convertButton.setTag(R.id.button_convert, mode);
    }

    @Override
    public final void onLicenseChanged(boolean pickedUp, int oldLicenseLevel) {
        updateButtonMode();
    }

    public final void markProgressComplete(int id) {
        findViewById(id).setBackgroundResource(R.drawable.zamzar_progress_shape_complete);
    }

    /**
     * Checks the network and the Wi-Fi-only setting, either of which can suspend it behind a
     * dialog whose callback calls it again, and then rebuilds the screen through initContent.
     */
    public final void checkStoragePermission() {

        // Returns while a dialog from an earlier call is still open.
        if (storagePermissionPending)
            return;

        if (!NetworkUtils.isNetworkOnline()) {
            storagePermissionPending = true;
            // Retry checks again; cancelling closes the converter, which needs the network.
            Runnable retry = () -> {
                storagePermissionPending = false;
                checkStoragePermission();
            };
            Runnable cancel = () -> {
                storagePermissionPending = false;
                finish();
            };
            ConnectivityCheckRunnable.Companion.showConnectivityError(this, retry, cancel);
            return;
        }

        // Wi-Fi only conversion while on another network: the user picks the network first, and
        // the check runs again with the new choice.
        if (ConvertSettings.isWifiOnlyConversion()) {
            storagePermissionPending = true;
            Runnable r = () -> {
                storagePermissionPending = false;
                checkStoragePermission();
            };
            ConvertSettings.showNetworkSelectionDialog(this, r);
            return;
        }

        initContent();

        // Auto conversion closes the screen right after building it.
        if (autoConversion) {
            finish();
        }
    }
}
