/*
 * Runs a paste (copy or move) of a list of URIs into one target folder as a background task, using
 * a stack-driven state machine. pasteOpPasteAll turns the source URIs into FileEntry objects and
 * refuses to paste a folder into itself or into one of its subfolders. It then builds a PasteNode
 * tree, pushes the root CopyPasteState and calls pasteNext until the stack empties or the task is
 * cancelled. pasteNext fills per-item fields (sourceEntry, parentItem, destUri, cloudTarget) that
 * pasteEntry, checkTargetOp, resolveConflict, chooseOverwrite and handleError all read.
 * state.decided carries the overwrite decision across repeated visits to the same item. User
 * choices are gathered by blocking on the shared dialog controller while holding its monitor, so
 * these steps must run off the main thread.
 */
package com.fenlerel.libfilemng.copypaste;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.samba.SmbInvalidPasswordException;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.StringResException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.registration2.LicenseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import app.accounts.CloudHelper;
import app.accounts.FileClipboard;
import analytics2.Analytics;
import app.upload.PasteCallbacks;
import app.prefs.ResultToken;
import accounts.CloudUris;
import crashreport.ErrorDialogs;
import app.connect.login.FeatureFlags;
import files.api.FilesApi;
import app.drawer.GalreZoCache;
import app.filebrowser.actions.ContentUriUtils;
import app.filebrowser.actions.MenuEntryInfo;
import app.files2.CopyPasteState;
import app.files2.DirectoryFileChecker;
import app.files2.FileNameMatcher;
import filesource.FileEntry;
import app.cloud.CloudFragmentBase;
import app.privovia.PrivoVia;
import app.privovia.PrivoViaService;
import app.privovia.TaskNotifier;
import app.privovia.TaskStatus;
import app.cloud.api.CloudCallTask;
import app.filemng.saf.SafFiles;
import smb.SmbProvider;
import app.storage.uri.StorageUriUtils;
import app.util2.DialogUtils;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.UriUtils;

public class PasteTask extends PrivoVia implements ProgressNotificationInputStream.ProgressListener
{
    /**
     * Factory for the dialog controller; the constructor falls back to a plain
     * PasteDialogController when create() returns null, as DEFAULT does.
     */
    public static PasteDialogProvider provider = PasteDialogProvider.DEFAULT;
    /**
     * Set by handleError after a PasswordInvalidException and consumed, then nulled, by the next
     * ZipFileEntry stream that pasteEntry opens.
     */
    public String password; // password for the current operation
    /**
     * Last status received by onProgressUpdate; getActivity forwards it again to the task host.
     */
    public TaskStatus progress;
    public CharSequence label;
    /**
     * Top of state.stack, reassigned at the start of every pasteNext; its args is the PasteNode
     * being pasted and current receives the created entry.
     */
    public CopyPasteState currentItem;
    public CharSequence caption;
    /**
     * Stack entry just below the top; its targetUri is the destination folder, and EntryLookup
     * caches that folder's listing in its pending list.
     */
    public CopyPasteState parentItem;
    public Uri destUri;
    public FileEntry sourceEntry;
    /**
     * Copy of the node's hasSkipped flag; when true, a move does not delete the source after the
     * item is pasted.
     */
    public boolean sourceFlag;
    /**
     * True when the item was moved by a local rename or a single server call, or needed no
     * transfer at all; in those cases the final cleanup in pasteEntry does not delete the source.
     */
    public boolean renamed;
    /**
     * True when destUri is an MsCloud URI. checkTargetOp then skips the local name lookup, and
     * conflicts come back as server errors that handleError turns into an overwrite question.
     */
    public boolean cloudTarget;

    @NonNull
    public OverwriteType overwriteType;
    /**
     * Set while a folder is handled as a whole on the server, so pasteEntry pushes none of its
     * children; it is cleared when that folder's visit finishes.
     */
    public boolean skipNext; // when user choose to skip a folder

    @Deprecated
    public Serializable account;
    /**
     * True when source and destination count as the same storage. It enables the rename and single
     * server-call paths in pasteEntry and stops onTaskComplete from handing the result to the
     * callback.
     */
    public boolean isCopy;

    /**
     * Reused progress record. finished is true while preparing and false while pasting; startTime
     * holds kilobytes done and endTime the total estimate.
     */
    public final TaskStatus progressInfo = new TaskStatus();
    /**
     * Top-level results only (stack depth 2): entries created fresh go to the list, entries that
     * overwrote an existing one go to the map keyed by URI.
     */
    public final ArrayList<FileEntry> pastedEntries = new ArrayList<FileEntry>();
    public final HashMap pastedByUri = new HashMap();
    /**
     * Written by runTask on the worker thread and read by finish on the main thread, hence
     * volatile; finish acts only while it is true and then clears it.
     */
    public volatile boolean finished = false;
    /**
     * Upload size limit for MsCloud targets, or -1 for no limit; checkTooLarge only reports when
     * this is not -1.
     */
    public long totalBytes = -1L;
    /**
     * Time of the last publishProgress from onProgress, used to throttle updates to about 60 per
     * second.
     */
    public long lastProgressTime = 0;

    /** check for conflicts happens against files/folders in this parent folder */
    public final EntryLookup entryLookup = new EntryLookup();
    public final Throwable creationTrace = new Throwable();
    public final PasteArgs args;
    /**
     * One-element array, allocated only for vault pastes; runTask registers it in
     * VAsyncKeygen.blockFlags and cancel sets slot 0.
     */
    public boolean[] vaultCancelFlag;
    public final PasteNavigator state;
    public final String customTitle;
    public final String shareAccess;
    public final PasteCallbacks callback;
    public final int customPrepareMsg;

    @NonNull
    public PasteDialogController dialog;

    public PasteTask(PasteArgs args)
    {
        // A paste counts as a vault paste when either the source base or the target folder is a
        // vault URI.
        this.args = args;

        Uri src = args.base.uri; // may be null

        if (VaultUtils.isVaultUri(src) || VaultUtils.isVaultUri(args.targetFolder.uri))
        {
            args.vault = true;
            vaultCancelFlag = new boolean[1];
        }

        state = new PasteNavigator(args.base.uri, args.filesToPaste.arr, args.isCut, args.targetFolder.uri);
        customTitle = args.customTitle;
        shareAccess = args.shareAfterSaveAccess;
        callback = args.callbacks;
        customPrepareMsg = args.customPrepareMsg;

        // Installed before the task runs, because every dialog step synchronizes on this object.
        dialog = provider.create();
        if (dialog == null)
            dialog = new PasteDialogController();
    }

    /**
     * Returns a short name for a folder to put in dialog messages. Vault and MsCloud backup
     * folders get fixed strings; other locations use the last segment of the location summary and
     * otherwise its title; null when the location is unknown.
     */
    public static String getDisplayName(Uri uri)
    {
        if (VaultUtils.isVaultUri(uri))
        {
            return BaseApplication.get().getString(R.string.fc_vault_title);
        }
        else if (UriOps.isMsCloudFolder(uri))
        {
            return BaseApplication.getStringById(R.string.fc_drive_backups_entry_title);
        }
        else
        {
            MenuEntryInfo target = UriOps.getLocationTitle(uri);
            if (target == null)
                return null;

            String fullPath = target.summary == null ? null : target.summary.toString();
            String targetName = null;
            if (fullPath != null)
            {
                // last path segment, ignoring trailing slashes
                int end = fullPath.length();
                // Strips trailing slashes, then walks back to the previous slash. For
                // "/sdcard/Download/", end moves from 17 to 16, start stops at 8, giving
                // "Download". For "/" end reaches 0, so the title is used.
                while (end > 0 && fullPath.charAt(end - 1) == '/')
                    end--;
                int start = end - 1;
                while (start > 0 && fullPath.charAt(start - 1) != '/')
                    start--;
                if (end > 0)
                    targetName = fullPath.substring(start, end);
            }
            if (targetName == null)
                targetName = target.getTitle();
            return targetName;
        }
    }

    /**
     * Appends or increments a " (n)" suffix until the name does not match an existing entry.
     */
    public static String makeUniqueName(String name, FileNameMatcher entries, boolean treeIsMkDir)
    {
        String base;
        String ext;
        // Folder names keep any dot they contain, so "v1.2" becomes "v1.2 (1)" and not "v1 (1).2".
        if (!treeIsMkDir)
        {
            ext = FileUtils2.getDotExtension(name);
            base = name.substring(0, name.length() - ext.length());
        }
        else
        {
            ext = "";
            base = name;
        }
        while (entries.matches(name))
        {
            int i = base.lastIndexOf(')');
            // Only a ")" as the very last character counts as a counter; ")" anywhere else just
            // gets " (1)" appended.
            if (i == base.length() - 1)
            {
                int j = base.lastIndexOf('(');
                j++;
                try
                {
                    int p = Integer.parseInt(base.substring(j, i));
                    base = base.substring(0, j) + (p + 1) + ')';
                }
                catch (NumberFormatException ignored)
                {
                    base += " (1)";
                }
            }
            else
                base += " (1)";

            name = base + ext;
        }
        return name;
    }

    @Nullable
    public final FileEntry resolveEntry(@NonNull Uri uri)
    {
        if (args.isCut)
        {
            // For a cut, a path that needs SAF conversion is resolved through its SAF URI, so that
            // the later delete of the source goes through a writable form.
            @Nullable Uri safUri = SafFiles.resolveWriteStatus(uri, null) == SafStatus.CONVERSION_NEEDED ? SafRequestOp.toSafUri(uri) : null;
            if (safUri != null)
                uri = safUri;
        }
        Throwable[] ex = {null};
        FileEntry result = UriOps.getEntry(uri, new ThrowableCapture(ex));
        if (result != null)
            return result;

        String name = UriOps.getFileName(uri);
        // Any error other than an SMB password error is shown as a FileNotFoundException named
        // after the file. Each retry calls getEntry again without an error callback.
        if (!(ex[0] instanceof SmbInvalidPasswordException))
            ex[0] = new FileNotFoundException(name);
        while (result == null && handleError(ex[0], false, name, getDisplayName(state.targetUri)))
            result = UriOps.getEntry(uri, null);
        return result;
    }

    public final boolean checkTooLarge()
    {
        if (callback != null && pastedEntries.size() == 0 && pastedByUri.size() == 0 && totalBytes != -1)
        {
            callback.onError(new MsCloudUploadTooLarge());
            return true;
        }
        return false;
    }

    public void pasteOpPasteAll() throws Throwable
    {
        progressInfo.finished = true;
        Context context = BaseApplication.get();
        progressInfo.title = context.getString(customPrepareMsg <= 0 ? R.string.paste_prep_msg : customPrepareMsg);
        publishProgress(progressInfo);

        // Resolving links. No real access should be performed before this instruction
        ArrayList<FileEntry> files = new ArrayList<>(state.files.size());
        // A content URI that maps to a file is resolved as that file; otherwise it stays a
        // ContentEntry. For MD PDF uploads an entry without a timestamp is touched, so it gets
        // one.
        for (Uri uri : state.files)
        {
            FileEntry entry;
            if (uri.getScheme().equals("content"))
            {
                Uri fileUri = UriOps.getFileFromContent(uri);
                if (fileUri == null)
                {
                    ContentEntry contentEntry = new ContentEntry(uri, false);
                    entry = contentEntry;

                    if (args.isMdPdfUpload && contentEntry.getTimestamp() <= 0)
                        contentEntry.touch();
                }
                else
                    entry = resolveEntry(fileUri);
            }
            else
                entry = resolveEntry(uri);

            if (entry != null)
                files.add(entry);
        }

        // live check at paste time
        for (FileEntry f : files)
        {
            // Re-checked here because the folder may have changed since the paste was requested;
            // pasting into the same path or a subpath aborts the whole task.
            if (UriUtils.isSameOrSubPath(f.getUri(), state.targetUri))
                throw new Message(BaseApplication.get().getString(R.string.incest_err), false);
        }

        ArrayList<FileEntry> clashes = new ArrayList<>();
        if (UriOps.isMsCloudUri(state.targetUri))
        {
            // MsCloud targets take the plan's upload limit; when the feature flag is on, a
            // non-zero test limit replaces it.
            Long maxUploadSize = LicenseManager.getInstance().pricingPlan.uploadFileSizeLimit;
            totalBytes = maxUploadSize != null ? maxUploadSize : -1L;
            if (Boolean.TRUE.equals(FeatureFlags.enabled))
            {
                long testLimit = PasteDialogController.uploadLimitTest;
                if (testLimit != 0L)
                    totalBytes = testLimit;
            }
        }

        // clashes is passed in empty and read right after, so it holds whatever entries PasteNode
        // adds while the tree is built.
        PasteNode root = new PasteNode(dialog, this, state.baseUri, files, totalBytes, clashes);

        // what to do about filename clashes?
        CopyPasteState top;
        // If the conflict dialog declines, the task is cancelled and nothing is pushed, so the
        // method returns without pasting.
        if (!clashes.isEmpty() && !dialog.handleConflicts(this, clashes))
        {
            cancel();
            top = null;
        }
        else
        {
            top = new CopyPasteState(root);
            top.targetUri = state.targetUri;
        }

        if (top == null)
            return;

        // Now run state machine to actually paste all
        state.push(top);
        progressInfo.finished = false;
        // Total for the progress bar in kilobytes; onProgress caps the done value at the top
        // item's size.
        progressInfo.endTime = top.args.sizeKb; // not accurate since some items may be skipped, but a reasonable estimation
        Uri src = state.baseUri;
        Uri dest = state.targetUri;

        if (dest.getScheme().equals("account"))
            account = CloudHelper.findAccount(dest);
        else if (dest.getScheme().equals("ftp"))
            account = dest.getScheme();
        else if (dest.getScheme().equals("smb"))
            account = dest.getScheme();
        else if (dest.getScheme().equals("storage"))
            account = dest.getScheme();

        Debug.wtf(!top.ready);

        // isCopy is false after skipped items and for vault targets. A local target needs a source
        // that is neither a cloud account nor ftp, smb or storage. Two MsCloud accounts need both
        // or neither path to be backups. Otherwise source and target account must be equal.
        // Example: file to file gives true.
        if (top.args.hasSkipped)
        {
            isCopy = false;
        }
        else if (VaultUtils.isVaultUri(dest))
        {
            isCopy = false;
        }
        else
        {
            // src check
            BaseAccount srcAccount = null;
            if (src.getScheme().equals("account"))
                srcAccount = CloudHelper.findAccount(src);
            if (srcAccount == null && "lib".equals(src.getScheme()))
            {
                Uri srcAcc = CloudFragmentBase.unwrapCloudUri(src);
                if (srcAcc != null)
                    srcAccount = CloudHelper.findAccount(srcAcc);
            }

            if (isLocal())
                isCopy = srcAccount == null && !src.getScheme().equals("ftp") && !src.getScheme().equals("smb") && !src.getScheme().equals("storage");
            else if (account instanceof BaseAccount && srcAccount != null && ((BaseAccount) account).getType() == AccountType.MsCloud && srcAccount.getType() == AccountType.MsCloud)
                isCopy = (UriOps.isBackupsUri(src) == UriOps.isBackupsUri(dest));
            else
                isCopy = account.equals(srcAccount);

            if (DebugFlags.SLOW_PASTE.on)
                isCopy = false;
        }

        // Each pass handles the top item once; an item that must be revisited (a retry, or a
        // folder with more children) simply stays on the stack.
        do
        {
            // the heartbeat of the state machine we go on and on till
            // we pop off the last node
            pasteNext();
        }
        while (!isCancelled() && !state.stack.isEmpty());
    }

    @Override
    public final void getActivity()
    {
        TaskStatus current = progress;
        if (current == null)
            return;

        ((PrivoViaService.TaskHandle) dialog.taskHost).updateProgress(current);
    }


    @Override
    public final void onProgress(long current)
    {
        current /= 1024; // convert to kiloBytes
        long done = state.totalBytes + current;
        long total = state.stack.get(state.stack.size() - 1).size;
        // never go beyond max value
        progressInfo.startTime = done > total ? total : done;

        long t = System.currentTimeMillis();
        // 1000 / 60 is 16 ms in integer arithmetic. Throwing here, when the target belongs to
        // another MsCloud account, aborts the stream read in the middle of the transfer.
        if (t - lastProgressTime > 1000 / 60)
        {
            // limit to avoid UI slowdowns under 60FPS
            lastProgressTime = t;
            publishProgress(progressInfo);
            if (UriOps.isOtherMsCloudAccount(state.targetUri))
                throw ErrorDialogs.rethrow(new StringResException());
        }
    }

    @Override
    public final void cancel()
    {
        super.cancel(true);
        if (args.vault)
        {
            boolean[] val = PasteTask.this.vaultCancelFlag;

            ReentrantLock lock = VAsyncKeygen.lock;
            lock.lock();
            try
            {
                VAsyncKeygen access = VAsyncKeygen.instance;
                if (access != null)
                {
                    val[0] = true;
                    access.condition.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    @Override
    public final void runTask()
    {
        Thread.currentThread().setName("PasteTask");
        Throwable err = null;
        try
        {
            if (args.vault)
            {
                progressInfo.finished = true;
                progressInfo.title = BaseApplication.getStringById(R.string.fc_creating_vault);
                publishProgress(progressInfo);

                VAsyncKeygen.blockFlags.set(vaultCancelFlag);
                try
                {
                    // The vault path runs the whole paste under the vault lock; a BlockCancelled
                    // from the key generator only ends the task after a cancel.
                    Vault.runLocked(() -> pasteOpPasteAll());
                }
                catch (VAsyncKeygen.BlockCancelled ignored)
                {
                    Debug.assrt(isCancelled());
                }
            }
            else
            {
                boolean isSmb = ( args.base.uri != null && "smb".equals(args.base.uri.getScheme()) )  ||
                                ( args.targetFolder.uri != null && "smb".equals(args.targetFolder.uri.getScheme()));

                // A null SMB provider throws here, before any file is touched, and the error goes
                // through handleError like any other.
                if (isSmb)
                    Objects.requireNonNull(SmbProvider.instance);
                pasteOpPasteAll();
            }
        }
        catch (Throwable e)
        {
            err = e;
        }

        if (err != null)
            if (!isCancelled())
                handleError(err, false, null, null);

        finished = true;
        if (isCancelled())
            BaseApplication.mainHandler.post(this::finish);
    }

    @Override
    public final void onTaskComplete()
    {
        if (FileClipboard.isCut())
        {
            FileClipboard.clear();
        }
        dialog.finishPaste(false, pastedEntries, pastedByUri, args);
        if (callback != null)
        {
            if(checkTooLarge())
                return;
            if (!isCopy && (pastedEntries.size() > 0 || pastedByUri.size() > 0))
            {
                if (pastedEntries.size() > 0)
                    callback.onEntry(pastedEntries.get(0));
                else
                    callback.onEntry((FileEntry)pastedByUri.values().iterator().next());
            }
        }
    }

    public final void chooseOverwrite(boolean isFolder, String name)
    {
        Uri sourceUri = sourceEntry.getContentUri();
        // For storage targets the source is compared in its SAF form, so it matches the form the
        // target URI uses.
        if ("storage".equals(state.targetUri.getScheme()))
        {
            Uri safUri = SafRequestOp.toSafUri(sourceEntry.getContentUri());
            if (safUri != null)
                sourceUri = safUri;
        }
        if (sourceUri.equals(state.targetUri) || args.forceDuplicate)
        {
            // do not move an item inside itself
            overwriteType = OverwriteType.Duplicate;
            return;
        }

        overwriteType = isFolder ? state.currentOverwrite : state.defaultOverwrite;
        if (overwriteType != null)
            return;

        String dst = getDisplayName(destUri);
        boolean applyForAll;
        OverwriteType chosen = null;
        // The dialog's message, clickedButton and applyForAll are shared fields, so showing the
        // dialog and reading its answer stay under one monitor.
        synchronized (dialog)
        {
            CharSequence template = isFolder ? PasteDialogController.mergeFolderMsg : PasteDialogController.overwriteMsg;
            dialog.message = TextUtils.replace(template, PasteDialogController.argPlaceholders, new String[] {name, dst});
            dialog.waitForDialog(this, isFolder ? dialog.mergeShown : dialog.overwriteShown);
            int buttonId = dialog.clickedButton;
            applyForAll = dialog.applyForAll;
            // Maps the clicked button id back to an OverwriteType by its dialogButton; an id that
            // matches none is treated as impossible.
            for (OverwriteType type : OverwriteType.values())
                if (type.dialogButton == buttonId)
                {
                    chosen = type;
                    break;
                }
            if (chosen == null)
                throw Debug.unreachable();
        }

        overwriteType = chosen;
        if (applyForAll)
        {
            if (isFolder)
                state.currentOverwrite = chosen;
            else
                state.defaultOverwrite = chosen;
        }
    }

    public final boolean checkTargetOp(boolean treeIsMkDir) throws Throwable
    {
        if (cloudTarget)
            return true;
        // Finds an existing entry with the target name in the destination listing
        // (case-insensitive); any match means the paste would overwrite it.
        currentItem.current = entryLookup.findEntry(state.renamedTo);

        // let the user know if we intend an overwrite
        if (currentItem.current != null)
            overwriteType = OverwriteType.Overwrite;

        // we have to make a decision unless we already have one
        if (state.decided == null)
        {
            if (overwriteType == OverwriteType.Overwrite)
            {
                boolean stop = resolveConflict(treeIsMkDir, entryLookup);
                if (stop)
                    return false;
            }

            if (isCancelled())
                return false;

            // Recording the decision keeps a retry of the same item from asking again.
            state.decided = Boolean.TRUE;
        }
        return true;
    }

    @Override
    public final String getTicker()
    {
        if (customTitle != null)
            return customTitle;
        return BaseApplication.get().getString(R.string.pasting_notification_title);
    }

    @Override
    public final void onCancelled()
    {
        checkTooLarge();
        PasteDialogController dialog = this.dialog;
        PasteDialogController.dismissSafely(dialog.overwriteDialog);
        PasteDialogController.dismissSafely(dialog.mergeDialog);
        PasteDialogController.dismissSafely(dialog.extraDialog);
        finish();
    }

    @Override
    public final void onProgressUpdate(TaskStatus[] info)
    {
        progress = info[0];
        if (progress == null)
            return;

        ((PrivoViaService.TaskHandle) dialog.taskHost).updateProgress(progress);
    }

    @Override
    public final void setCallback(TaskNotifier callback)
    {
        dialog.taskHost = callback;
        executeOnExecutor(DialogUtils.executor);
    }

    /**
     * @return true if the current task should go further
     */
    public final boolean handleError(@NonNull Throwable t, boolean dir, String opName, String target)
    {
        // SMB password errors prompt for the server password. A non-null answer returns true, so
        // the caller retries; a dismissed prompt cancels the task.
        if (t instanceof SmbInvalidPasswordException)
        {
            SmbInvalidPasswordException e = (SmbInvalidPasswordException)t;
            String smbPassword;
            synchronized (dialog)
            {
                dialog.message = BaseApplication.get().getString(R.string.paste_task_local_server_password_dialog, e.user, e.host);
                dialog.waitForDialog(this, dialog.pendingShown);
                smbPassword = dialog.pendingTag;
            }
            if (smbPassword != null)
            {
                Objects.requireNonNull(SmbProvider.instance);
                return true;
            }
            cancel(true);
            return false;
        }
        else if (t instanceof PasswordInvalidException)
        {
            String entered;
            synchronized (dialog)
            {
                dialog.message = BaseApplication.get().getString(R.string.extract_password_prompt);
                dialog.waitForDialog(this, dialog.noticeShown);
                entered = dialog.pendingTag;
            }
            password = entered;
            if (entered == null)
                cancel(true);
            return password != null;
        }
        else if (cloudTarget && overwriteType.msStrategy == Files.DeduplicateStrategy.fail &&
                 (t instanceof FileAlreadyExistsException ||
                  t instanceof ApiException && ((ApiException)t).getApiErrorCode() == ApiErrorCode.faeEntryAlreadyExists))
        {
            chooseOverwrite(dir, opName);
            final boolean overwrite = overwriteType == OverwriteType.Overwrite;
            final boolean duplicate = overwriteType == OverwriteType.Duplicate;
            if (dir && isCopy)
            {
                skipNext = isCopy = !overwrite; // marks a first-level copy that we should interrupt
            }
            if (overwrite || duplicate)
                state.decided = Boolean.TRUE;
            return overwrite || duplicate;
        }
        else
        {
            String msg;
            // A cloud target while logged out gets a dedicated offline message instead of the
            // generic error text.
            if (cloudTarget && !BaseApplication.getLoginInstance().isLoggedIn())
            {
                // MSCloud offline mode
                msg = BaseApplication.get().getString(R.string.ms_cloud_paste_error_logged_out_v2);
            }
            else
                msg = ErrorDialogs.getErrorMessage(t, null, null);

            // Out of storage on MsCloud shows an upgrade dialog or the extra dialog, depending on
            // the licence, and always cancels the task.
            if (t instanceof NotEnoughStorageException && UriOps.isMsCloudUri(destUri))
            {
                synchronized (dialog)
                {
                    dialog.buildMessage(this, msg, dir, opName, target);
                    // waitForDialog blocks until the user answers, so it must never run on the
                    // main thread.
                    Debug.assrt(Looper.getMainLooper().getThread() != Thread.currentThread());

                    if (LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium())
                        dialog.waitForDialog(this, dialog.progressShown);
                    else
                        dialog.waitForDialog(this, dialog.extraShown);
                }
                cancel(true);
                return false;
            }

            ErrorResult result = null;
            synchronized (dialog)
            {
                dialog.buildMessage(this, msg, dir, opName, target);
                dialog.waitForDialog(this, dialog.errorShown);

                int buttonId = dialog.clickedButton;
                // The clicked button maps to an ErrorResult. Cancel stops the task, Retry returns
                // true and any other result returns false, which skips the item.
                for (ErrorResult rez : ErrorResult.values())
                    if (rez.dialogButton == buttonId)
                    {
                        result = rez;
                        break;
                    }
                if (result == null)
                    throw Debug.unreachable();
            }

            if (result == ErrorResult.Cancel)
                cancel(true);

            return result == ErrorResult.Retry;
        }
    }

    /**
     * Returns true when the user chose Skip: the item is marked skipped and popped, and the caller
     * must stop. Returns false to go on, possibly under a new unique name. A folder cannot replace
     * an entry whose isDirectory() is false, nor a file one whose isDirectory() is true; both abort
     * with a Message.
     */
    public final boolean resolveConflict(boolean treeIsMkDir, FileNameMatcher directoryFileChecker) throws Message
    {
        // Refuses both mixes of kinds before asking: a folder onto an existing file, and a file
        // onto an existing folder.
        FileEntry existing = currentItem.current;
        if (existing != null)
        {
            if (treeIsMkDir && !existing.isDirectory())
            {
                // don't allow folder over file
                throw new Message(BaseApplication.get().getString(R.string.folder_over_file_msg), false);
            }
            else if (!treeIsMkDir && currentItem.current.isDirectory())
            {
                // don't allow a file over a folder
                throw new Message(
                    BaseApplication.get().getString(R.string.file_over_folder_msg),
                    false);
            }
        }
        chooseOverwrite(treeIsMkDir, state.renamedTo);
        if (overwriteType == OverwriteType.Overwrite)
        {
            // tell paste task to overwrite
            state.decided = Boolean.TRUE;
        }
        else if (overwriteType == OverwriteType.Duplicate)
        {
            state.decided = Boolean.TRUE;
            // Duplicate picks the first free " (n)" name against the given matcher; the vault form
            // of that name is used when writing into a vault.
            state.renamedTo = makeUniqueName(state.renamedTo, directoryFileChecker, treeIsMkDir);
            state.customName = state.renamedTo; // new name matches old name

            if (VaultUtils.isVaultUri(destUri))
            {
                // we need encrypted name to paste
                state.customName = Vault.getEncodedName(state.renamedTo);
            }
        }
        else
        {
            // A cancel from the dialog returns false without popping; pasteEntry and the main loop
            // then stop on isCancelled.
            if (isCancelled()) // cancel may have been entered on dialog too
                return false;

            // skip
            currentItem.skipped = true;
            // and pop off so we don't descend
            state.pop();
            return true; // stop go on next item
        }
        return false; // don't stop just go on
    }

    public final void pasteNext()
    {
        currentItem = state.stack.get(state.stack.size() - 1);
        parentItem = null;
        destUri = null;
        cloudTarget = false;
        sourceEntry = null;
        sourceFlag = false;
        renamed = false;

        if (state.decided == null)
            overwriteType = OverwriteType.Skip;

        try
        {
            // With depth greater than 1 the item has a source, and its destination is the target
            // folder of the item below it.
            if (state.stack.size() > 1)
            {
                // source
                Debug.wtf(currentItem.args.file == null);
                Debug.wtf(!currentItem.ready);
                sourceEntry = currentItem.args.file;
                Debug.wtf(!currentItem.ready);
                sourceFlag = currentItem.args.hasSkipped;
                // destination
                parentItem = state.stack.get(state.stack.size() - 2);
                destUri = parentItem.targetUri;
                cloudTarget = UriOps.isMsCloudUri(destUri);
                // target name
                if (state.decided == null)
                {
                    String newName = currentItem.args.file.getName();
                    if (!TextUtils.isEmpty(args.newFileName))
                        newName = args.newFileName;
                    state.renamedTo = newName;
                    state.customName = newName;

                    // we need encrypted name to paste
                    if (VaultUtils.isVaultUri(destUri))
                        state.customName = Vault.getEncodedName(state.renamedTo);
                }
            }

            progressInfo.message = state.renamedTo;
            progressInfo.startTime = state.totalBytes;
            publishProgress(progressInfo);

            // do it
            if (!pasteEntry())
                return;

            // we finished the item
            if (isCancelled())
                return;

            // and move on to next entry
            state.pop();
        }
        catch (Throwable t)
        {
            if (isCancelled())
                return;

            boolean resolved = handleError(t, currentItem.args.isDirectory, state.renamedTo, getDisplayName(destUri));
            if (resolved) // so we parse entry again
                return;

            // cannot continue, so skip next times
            currentItem.skipped = true;
            state.pop();
        }
    }

    /**
     * Returns false when the top must stay on the stack: a child was pushed, a skipped item was
     * already popped, or the task was cancelled. Entries whose isDirectory() is false take the file
     * path; the others and the root take the folder path.
     */
    public final boolean pasteEntry() throws Throwable
    {
        boolean toContinue = true;
        if (sourceEntry != null && !sourceEntry.isDirectory())
        {
            // The parent and destination are saved here and restored after the labeled block, with
            // cloudTarget recomputed from the saved URI.
            CopyPasteState oldParent = parentItem;
            Uri oldUri = destUri;
            if (VaultUtils.isVaultUri(destUri))
            {
                // we need encrypted name to paste
                state.customName = Vault.getEncodedName(state.renamedTo);
            }

            Boolean decided = state.decided;
            pasteFile:
            {
                // Boolean.FALSE, as set by onEntryPasted, skips the write and falls through to the
                // restore and cleanup.
                if (decided == null || decided)
                {
                    // Moving an entry onto its own content URI needs no transfer; marking it
                    // renamed also keeps the cleanup from deleting it.
                    if (state.upload && destUri.equals(sourceEntry.getContentUri()))
                    {
                        renamed = true;
                    }
                    else
                    {
                        String ext = sourceEntry.getMimeTypeName();
                        // Adds the MIME type's extension when the name lacks it, matched
                        // case-insensitively: "notes" with "txt" becomes "notes.txt", while
                        // "Report.TXT" is left as it is.
                        if (ext != null && ext.length() > 0 && !state.renamedTo.toLowerCase(Locale.ENGLISH).endsWith("." + ext))
                        {
                            state.customName = state.renamedTo = state.renamedTo + "." + ext;

                            // we need encrypted name to paste
                            if (VaultUtils.isVaultUri(destUri))
                                state.customName = Vault.getEncodedName(state.renamedTo);
                        }

                        // Local targets are handled with java.io.File directly; every other target
                        // goes through checkTargetOp and UriOps.
                        if (isLocal())
                        {
                            File dst = new File(destUri.getPath(), state.customName);
                            currentItem.skipped = false;
                            currentItem.conflict = false;

                            if (dst.isDirectory())
                            {
                                // never overwrite a dir with a file
                                throw new Message(
                                    BaseApplication.get().getString(R.string.file_over_folder_msg),
                                    false);
                            }
                            // An existing file means Overwrite. If still undecided the user is
                            // asked, and a Skip (the item is already popped) ends this visit.
                            if (dst.isFile())
                                overwriteType = OverwriteType.Overwrite;
                            if (state.decided == null)
                            {
                                if (overwriteType == OverwriteType.Overwrite && resolveConflict(false, new DirectoryFileChecker(destUri.getPath())))
                                {
                                    toContinue = false;
                                    break pasteFile;
                                }
                                state.decided = Boolean.TRUE; // on a fresh target
                            }

                            dst = new File(destUri.getPath(), state.customName);
                            boolean toVault = VaultUtils.isVaultUri(destUri);
                            boolean fromVault = VaultUtils.isVaultUri(sourceEntry.getUri());

                            // try a simple rename
                            if (isCopy && state.upload && toVault == fromVault)
                            {
                                if (overwriteType == OverwriteType.Overwrite)
                                    renamed = dst.delete();
                                else
                                    renamed = true;
                            }
                            else
                                renamed = false;

                            if (renamed)
                            {
                                if (isCancelled())
                                {
                                    toContinue = false;
                                    break pasteFile;
                                }
                                // Only a FileListEntry has a backing File to rename; any other
                                // entry, or a rename that fails, falls through to the stream copy.
                                if (sourceEntry instanceof FileListEntry)
                                {
                                    File src = ((FileListEntry) sourceEntry)._file;
                                    renamed = src.renameTo(dst);
                                    if (renamed)
                                    {
                                        UriOps.notifyMediaStore(((FileListEntry) sourceEntry)._file);
                                        UriOps.notifyMediaStore(dst);
                                        currentItem.current = new FileListEntry(dst);
                                        onEntryPasted();
                                        break pasteFile;
                                    }
                                }
                                else
                                {
                                    renamed = false;
                                }
                            }

                            boolean wroteDirectly = false;
                            InputStream in = null;
                            try
                            {
                                // Picks the input stream. A password-protected archive entry uses
                                // the stored password once. A vault-to-vault paste under the same
                                // name copies the raw stream. Other vault targets wrap openStream
                                // with the current vault's encryptor. A vault source uses
                                // openStream, and anything else the raw stream.
                                if (password != null && sourceEntry instanceof ZipFileEntry)
                                {
                                    in = ((ZipFileEntry) sourceEntry).openStreamWithPassword(password);
                                    password = null;
                                }
                                else if (toVault)
                                {
                                    if (fromVault && state.renamedTo.equals(sourceEntry.getName()))
                                    {
                                        in = sourceEntry.openRawInputStream(); // rename a vault entry
                                    }
                                    else
                                    {
                                        in = sourceEntry.openStream();
                                        VaultDirectory encryptor = VaultUtils.getCurrentVault();
                                        if (encryptor == null)
                                            in = null;
                                        else
                                            in = encryptor.wrapEncrypted(state.renamedTo, in);

                                        if (!fromVault)
                                        {
                                            if (!Debug.suppressChecks)
                                            {
                                                String source = args.vaultAddAnalyticsSource;
                                                Debug.checkWithTrace(source != null && !"null".equals(source), true, creationTrace, "FC-6114");
                                            }
                                            Debug.wtf(sourceEntry.getMimeTypeName() == null);
                                            Analytics.logVaultAddFile(Vault.getStorageName(), sourceEntry.getMimeTypeName(), args.vaultAddAnalyticsSource, Vault.relativePathOf(destUri));
                                        }
                                    }

                                    // A file added to the vault has its available-offline setting
                                    // turned off.
                                    if (sourceEntry.isAvailableOffline())
                                        CloudHelper.setAvailableOffline(sourceEntry, false, null, false);
                                }
                                else if (fromVault)
                                {
                                    in = sourceEntry.openStream();
                                    Analytics.logStorageEvent("vault_remove_file", Vault.getStorageName(), "file_extension", sourceEntry.getMimeTypeName());
                                }
                                else
                                {
                                    in = sourceEntry.openRawInputStream();
                                }

                                in = new ProgressNotificationInputStream(in, PasteTask.this);
                                try
                                {
                                    if ("content".equals(destUri.getScheme()))
                                    {
                                        if (Debug.assrt(false))
                                        {
                                            IoUtils.copy(in, ContentUriUtils.openOutputStreamForWrite(destUri));
                                            currentItem.current = new ContentEntry(destUri, false);
                                            wroteDirectly = true;
                                        }
                                        else
                                        {
                                            currentItem.current = UriOps.writeEntryWithDefaults(destUri, state.customName, in, sourceEntry);
                                        }
                                    }
                                    else
                                    {
                                        currentItem.current = UriOps.writeEntryWithDefaults(
                                            destUri, state.customName, in, sourceEntry);
                                    }
                                }
                                catch (Throwable t)
                                {
                                    // A partial target is deleted before the error is rethrown, so
                                    // a retry or a skip does not leave a truncated file behind.
                                    dst.delete(); // must delete unfinished file
                                    throw t;
                                }
                                // A null result counts as a failure and goes to handleError like
                                // any other exception.
                                if (currentItem.current == null)
                                    throw new RuntimeException();

                                if (!wroteDirectly)
                                    UriOps.notifyMediaStore(dst);
                            }
                            finally
                            {
                                IoUtils.closeQuietly(in);
                            }

                            onEntryPasted();
                        }
                        else
                        {
                            currentItem.skipped = false;
                            currentItem.conflict = false;
                            // For non-local targets, false from checkTargetOp means a skip or a
                            // cancel, so this visit ends without writing.
                            if (!checkTargetOp(false))
                            {
                                toContinue = false;
                            }
                            else
                            {
                                boolean toVault = VaultUtils.isVaultUri(destUri);
                                boolean fromVault = VaultUtils.isVaultUri(sourceEntry.getUri());
                                final boolean toRemote = UriOps.isBackupsUri(destUri);
                                final boolean fromRemote = UriOps.isBackupsUri(sourceEntry.getUri());

                                // The entry is streamed unless it is a same-storage cloud paste
                                // with source and target on the same side of the backups split;
                                // that case is handled by server calls.
                                if (!cloudTarget || !isCopy || fromRemote != toRemote)
                                {
                                    InputStream in = null;
                                    ProgressNotificationInputStream progressIn;
                                    try
                                    {
                                        // Same stream choice as the local branch. Here a failure
                                        // while opening closes whatever was already opened before
                                        // it rethrows.
                                        if (password != null && sourceEntry instanceof ZipFileEntry)
                                        {
                                            in = ((ZipFileEntry)sourceEntry).openStreamWithPassword(password);
                                            password = null;
                                        }
                                        else if (toVault)
                                        {
                                            if (fromVault && state.renamedTo.equals(sourceEntry.getName()))
                                            {
                                                in = sourceEntry.openRawInputStream(); // rename a vault entry
                                            }
                                            else
                                            {
                                                in = sourceEntry.openStream();
                                                VaultDirectory encryptor = VaultUtils.getCurrentVault();
                                                if (encryptor == null)
                                                    in = null;
                                                else
                                                    in = encryptor.wrapEncrypted(state.renamedTo, in);
                                                if (!fromVault)
                                                {
                                                    if (!Debug.suppressChecks)
                                                    {
                                                        String source = args.vaultAddAnalyticsSource;
                                                        Debug.checkWithTrace(source != null && !"null".equals(source), true, creationTrace, "FC-6114");
                                                    }
                                                    Debug.wtf(sourceEntry.getMimeTypeName() == null);
                                                    Analytics.logVaultAddFile(Vault.getStorageName(), sourceEntry.getMimeTypeName(), args.vaultAddAnalyticsSource, Vault.relativePathOf(destUri));
                                                }
                                            }

                                            if (sourceEntry.isAvailableOffline())
                                                CloudHelper.setAvailableOffline(sourceEntry, false, null, false);
                                        }
                                        else if (fromVault)
                                        {
                                            // reading from vault
                                            in = sourceEntry.openStream();
                                            Analytics.logStorageEvent("vault_remove_file", Vault.getStorageName(), "file_extension", sourceEntry.getMimeTypeName());
                                        }
                                        else
                                        {
                                            in = sourceEntry.openRawInputStream();
                                        }
                                        progressIn = new ProgressNotificationInputStream(in, PasteTask.this);
                                    }
                                    catch (Throwable t)
                                    {
                                        IoUtils.closeQuietly(in);
                                        throw t;
                                    }

                                    try
                                    {
                                        // Only cloud targets pass a deduplicate strategy; the
                                        // existing entry found by checkTargetOp is passed along
                                        // with it.
                                        Files.DeduplicateStrategy mode = cloudTarget ? overwriteType.msStrategy : null;
                                        currentItem.current = UriOps.writeEntry(destUri, state.customName, progressIn, getAccount(), sourceEntry, currentItem.current, mode, null, null);
                                        if (currentItem.current == null)
                                            throw new RuntimeException();
                                    }
                                    finally
                                    {
                                        IoUtils.closeQuietly(progressIn);
                                    }
                                    onEntryPasted();
                                }
                                else
                                {
                                    Uri src = sourceEntry.getUri();
                                    Files.DeduplicateStrategy mode = overwriteType.msStrategy;
                                    // A move is one server call. renamed stops the cleanup from
                                    // deleting the source, which has already moved.
                                    if (state.upload) // move
                                    {
                                        Debug.assrt(isCopy);
                                        renamed = true; // done in 1 API call; don't extract/upload
                                        currentItem.current = UriOps.moveEntry(src, destUri, mode);
                                        UriOps.notifyMoved(sourceEntry.getUri(), currentItem.current.getUri(), null);
                                    }
                                    else if (callback == null && TextUtils.isEmpty(shareAccess))
                                    {
                                        ILogin login = BaseApplication.getLoginInstance();
                                        String accountId = login.getAccountId();
                                        FilesApi storage = login.getAccountStorage();
                                        String srcId = CloudUris.getKeySegment(src);
                                        String dstId = CloudUris.getKeySegment(destUri);
                                        ResultToken<FileResult> call = storage.copyNow(CloudUris.createFileId(srcId, accountId), CloudUris.createFileId(dstId, accountId), mode);
                                        FileInfo info;
                                        try
                                        {
                                            // The call runs synchronously on this worker thread.
                                            // API errors are reported and rethrown, so handleError
                                            // can offer an overwrite on a name clash.
                                            info = (FileResult) ((CloudCallTask) (Object) call).execute();
                                        }
                                        catch (ApiException e)
                                        {
                                            ErrorDialogs.report(e);
                                            throw e;
                                        }
                                        GalreZoCache.updateSpeculative("copy-file", info.getSize());
                                        currentItem.current = UriOps.getMsCloudEntry(info);
                                    }
                                    else
                                    {
                                        ILogin login = BaseApplication.getLoginInstance();
                                        String accountId = login.getAccountId();
                                        FilesApi storage = login.getAccountStorage();
                                        String dstId = CloudUris.getKeySegment(destUri);
                                        ResultToken<CopyNowAndSharedLink> call = storage.copyNowAndShare(
                                                CloudUris.createFileId(CloudUris.getKeySegment(src), CloudUris.getAccount(src)),
                                                CloudUris.createFileId(dstId, accountId), mode, shareAccess);
                                        GalreZoCache.invalidate("copy-and-share");
                                        CopyNowAndSharedLink info;
                                        try
                                        {
                                            info = (CopyNowAndSharedLink) ((CloudCallTask) (Object) call).execute();
                                        }
                                        catch (ApiException e)
                                        {
                                            ErrorDialogs.report(e);
                                            throw e;
                                        }
                                        callback.onSuccess(info.getPublicShareLink(), info.getFileResult());
                                        currentItem.current = UriOps.getMsCloudEntry(info.getFileResult());
                                    }
                                    onEntryPasted();
                                }
                            }
                        }
                    }
                }
            }

            parentItem = oldParent;
            destUri = oldUri;
            cloudTarget = UriOps.isMsCloudUri(oldUri);
            // The write name is reset to the plain name, so an encoded vault name does not carry
            // over to the next item.
            state.customName = state.renamedTo;
        }
        else
        {
            // we need to create a folder
            long mTime;
            boolean ok;
            // A null source means the root node, which creates nothing and goes straight to its
            // children.
            if (sourceEntry != null)
            {
                // get modified time before we start operating on it
                mTime = sourceEntry.getTimestamp();
                Uri uri = sourceEntry.getUri();
                // A mounted source outside any vault keeps its own file name as the name to write.
                if (!VaultUtils.isVaultUri(uri) && !VaultUtils.isVaultUri(destUri) && sourceEntry.isMounted())
                    state.customName = sourceEntry.getFileName();

                Boolean decided = state.decided;
                pasteFolder:
                {
                    if (decided == null || decided)
                    {
                        if (isLocal())
                        {
                            boolean toVault = VaultUtils.isVaultUri(destUri);
                            boolean fromVault = VaultUtils.isVaultUri(sourceEntry.getUri());
                            File parentFolder = new File(destUri.getPath());
                            File dst = new File(parentFolder, state.customName);
                            // A file in the way aborts the paste; an existing folder means
                            // Overwrite, which merges into it after the user confirms.
                            if (dst.isFile())
                                throw new Message(
                                    BaseApplication.get().getString(R.string.folder_over_file_msg),
                                    false);
                            if (dst.isDirectory())
                                overwriteType = OverwriteType.Overwrite;
                            if (state.decided == null)
                            {
                                if (overwriteType == OverwriteType.Overwrite && resolveConflict(true, new DirectoryFileChecker(parentFolder)))
                                {
                                    ok = false;
                                    break pasteFolder;
                                }
                                state.decided = Boolean.TRUE; // on a fresh target
                            }

                            dst = new File(parentFolder, state.customName);

                            // try a simple rename
                            renamed = isCopy && state.upload && toVault == fromVault && overwriteType != OverwriteType.Overwrite;

                            if (renamed)
                            {
                                if (isCancelled())
                                {
                                    ok = false;
                                    break pasteFolder;
                                }
                                if (sourceEntry instanceof FileListEntry)
                                {
                                    File src = ((FileListEntry) sourceEntry)._file;
                                    renamed = src.renameTo(dst);
                                    if (renamed)
                                    {
                                        currentItem.current = new FileListEntry(dst);
                                        UriOps.notifyMediaStore(((FileListEntry) sourceEntry)._file);
                                        UriOps.notifyMediaStore(dst);
                                        // the whole folder was moved, its children need no paste
                                        currentItem.args.children = null;
                                        onEntryPasted();
                                        ok = true;
                                        break pasteFolder;
                                    }
                                }
                                else
                                {
                                    renamed = false;
                                }
                            }

                            boolean mkDir;
                            // Vault folders are added through Vault.addFile. A failed mkdir is
                            // allowed only when merging, where the folder already exists.
                            if (toVault)
                            {
                                File file = Vault.addFile(parentFolder, state.renamedTo);
                                if (file != null)
                                {
                                    Debug.assrt(file.equals(dst));
                                    Analytics.logStorageEvent("vault_mkdir", Vault.getStorageName(), "source", args.vaultAddAnalyticsSource, "depth", Vault.relativePathOf(destUri));
                                    mkDir = true;
                                }
                                else
                                    mkDir = false;
                            }
                            else
                                mkDir = dst.mkdir();
                            if (overwriteType != OverwriteType.Overwrite && !mkDir)
                                throw new IOException();

                            currentItem.current = new FileListEntry(dst);
                            UriOps.notifyMediaStore(dst);
                            onEntryPasted();
                            ok = true;
                        }
                        else if (checkTargetOp(true))
                        {
                            boolean toVault = VaultUtils.isVaultUri(destUri);
                            boolean cloud = cloudTarget;
                            folderCreated:
                            {
                                // On the same cloud storage the server handles the whole folder,
                                // so skipNext is set unless merging, and the server path below
                                // runs only when it is set.
                                if (cloud && isCopy)
                                {
                                    // the server handles the whole folder, so its children are not pasted one by one
                                    skipNext = overwriteType != OverwriteType.Overwrite;
                                    if (!Debug.wtf(!skipNext))
                                    {
                                        Uri src = sourceEntry.getUri();
                                        Files.DeduplicateStrategy mode = overwriteType.msStrategy;

                                        // A copy starts a server operation and polls its progress
                                        // once a second, feeding bytes through onProgress. A
                                        // completed operation with an error code becomes an
                                        // ApiException; a cancel ends the loop with
                                        // CanceledException.
                                        if (!state.upload)
                                        {
                                            Uri dstUri = destUri;
                                            ILogin login = BaseApplication.getLoginInstance();
                                            String accountId = login.getAccountId();
                                            FilesApi storage = login.getAccountStorage();
                                            String srcId = CloudUris.getKeySegment(src);
                                            String dstId = CloudUris.getKeySegment(dstUri);
                                            FileId srcFileId = CloudUris.createFileId(srcId, accountId);
                                            FileId dstFileId = CloudUris.createFileId(dstId, accountId);
                                            GalreZoCache.invalidate("copy-dir");
                                            long operationId;
                                            try
                                            {
                                                operationId = (Long) ((CloudCallTask) (Object) storage.copy(srcFileId, dstFileId, mode)).execute();
                                            }
                                            catch (ApiException e)
                                            {
                                                ErrorDialogs.report(e);
                                                throw e;
                                            }

                                            FilesApi progressStorage = BaseApplication.getLoginInstance().getAccountStorage();
                                            do
                                            {
                                                FileOpProgress opProgress = (FileOpProgress) ((CloudCallTask) (Object) progressStorage.progress(operationId)).execute();
                                                if (opProgress.getCompleted() != null)
                                                {
                                                    if (opProgress.getErrorCode() != null)
                                                    {
                                                        ApiException err = new ApiException(opProgress.getErrorCode());
                                                        ErrorDialogs.report(err);
                                                        throw err;
                                                    }
                                                    currentItem.current = UriOps.getMsCloudEntry(opProgress.getRootResult());
                                                    break folderCreated;
                                                }
                                                onProgress(opProgress.getBytesTransaction());
                                                try
                                                {
                                                    Thread.sleep(1000);
                                                }
                                                catch (InterruptedException ignored)
                                                {
                                                }
                                            }
                                            while (!isCancelled());
                                            throw new CanceledException();
                                        }

                                        // A move is a single server call; renamed keeps the
                                        // cleanup from deleting the source.
                                        renamed = true; // no need to download & upload
                                        currentItem.current = UriOps.moveEntry(src, destUri, mode);
                                    }
                                }
                                else if (overwriteType != OverwriteType.Overwrite)
                                {
                                    if (toVault)
                                    {
                                        Uri uri2 = destUri;
                                        String name = state.renamedTo;
                                        File dst = null;
                                        if ("storage".equals(uri2.getScheme()))
                                        {
                                            String path = StorageUriUtils.toJavaLocalPath(uri2);
                                            if (path == null)
                                                Debug.reportValue(uri2);
                                            else
                                                dst = Vault.addFile(new File(path), name);
                                        }
                                        else if (!"file".equals(uri2.getScheme()))
                                            Debug.reportValue(uri2);
                                        else
                                            dst = Vault.addFile(new File(uri2.getPath()), name);

                                        if (dst != null)
                                        {
                                            DocumentFile dstDocFile = SafFiles.documentFileFromFile(dst);
                                            currentItem.current = new DocumentFileEntry(dstDocFile);
                                            Analytics.logStorageEvent("vault_mkdir", Vault.getStorageName(), "source", args.vaultAddAnalyticsSource, "depth", Vault.relativePathOf(destUri));
                                        }
                                    }
                                    else
                                    {
                                        currentItem.current = UriOps.createNewFolder(destUri, state.renamedTo, getAccount(), overwriteType.msStrategy);
                                    }
                                }
                                else if (cloud)
                                {
                                    currentItem.current = UriOps.createNewFolder(destUri, state.renamedTo, getAccount(), null);
                                }
                            }
                            // A null entry fails the item. On a non-cloud merge current already
                            // holds the existing folder found by checkTargetOp.
                            if (Debug.wtfWithInfo(currentItem.current == null, getAccount()))
                                throw new RuntimeException();
                            onEntryPasted();
                            ok = true;
                        }
                        else
                        {
                            ok = false;
                        }
                    }
                    else
                    {
                        // Boolean.FALSE from onEntryPasted skips creating the folder and goes
                        // straight to its children.
                        ok = true;
                    }
                }

                state.customName = state.renamedTo;
            }
            else
            {
                ok = true;
                mTime = -1;
            }

            // Do we need to create more items
            if (ok)
            {
                boolean done;
                if (!isCancelled())
                {
                    PasteNode node = currentItem.args;
                    // Children are taken from the end of the list. Returning from a child
                    // (justPopped) removes it, and the next one is pushed. Example: [a, b, c]
                    // pushes c, then b, then a, and when the list is empty the folder is done.
                    // skipNext ends this early.
                    ArrayList<PasteNode> children = node.children;
                    if (children != null && children.isEmpty())
                    {
                        node.children = null;
                        children = null;
                    }

                    if (children != null && !children.isEmpty())
                    {
                        // coming back from a level below: drop the child we just finished
                        if (state.justPopped)
                            children.remove(children.size() - 1);
                        if (!skipNext && !children.isEmpty())
                        {
                            // get the next child and copy it
                            PasteNode childNode = children.get(children.size() - 1);
                            CopyPasteState child = new CopyPasteState(childNode);
                            state.push(child);
                            done = false;
                        }
                        else
                        {
                            skipNext = false;
                            done = true;
                        }
                    }
                    else
                    {
                        skipNext = false;
                        done = true;
                    }
                }
                else
                {
                    // On cancel the folder stays on the stack and false is returned; the main loop
                    // then stops.
                    done = false;
                }

                if (!done)
                    return false;
            }

            // should we update lastModified?
            if (sourceEntry != null && currentItem.current != null)
            {
                if (Debug.assrt(mTime != -1))
                    currentItem.current.setLastModified(mTime);
            }
            toContinue = ok;
        }

        // Move cleanup for an item that was not skipped: the source is deleted unless it was
        // renamed or moved by the server, or its node had skipped parts. Listeners are then told
        // of the new URI.
        if (sourceEntry != null && state.upload && !currentItem.skipped)
        {
            if (!renamed && !sourceFlag)
            {
                // clean up the source after it was copied
                sourceEntry.delete();
            }

            CopyPasteState item = currentItem;
            PasteNode node = item.args;
            if (node != null && item.current != null)
                UriOps.notifyMoved(node.uri, item.current.getUri(), null);
        }

        return toContinue;
    }

    public final void onEntryPasted()
    {
        currentItem.conflict = overwriteType != OverwriteType.Overwrite;
        currentItem.targetUri = currentItem.current.getUri();
        if (state.stack.size() == 2) {
            if (overwriteType == OverwriteType.Overwrite)
                pastedByUri.put(currentItem.current.getUri(), currentItem.current);
            else
                pastedEntries.add(currentItem.current);
        }
        state.decided = Boolean.FALSE; // reset for next time
    }

    public final void finish()
    {
        if (!finished)
            return;

        finished = false;
        dialog.finishPaste(true, pastedEntries, pastedByUri, args);
    }

    @Override
    public final boolean isTransferCancelled()
    {
        return isCancelled();
    }

    @Override
    public final void update()
    {
        dialog.onDialogStateChanged();
    }

    @Nullable
    public final BaseAccount getAccount()
    {
        return account instanceof BaseAccount ? (BaseAccount)account : null;
    }

    public final boolean isLocal()
    {
        return account == null;
    }

    // looks up entries of the destination folder, caching its listing
    public final class EntryLookup implements FileNameMatcher
    {
        @Override
        public final boolean matches(String name)
        {
            try
            {
                return findEntry(name) != null;
            }
            catch (Throwable err)
            {
                Debug.logThrowable(err);
                return false;
            }
        }

        @Nullable
        public final FileEntry findEntry(String name) throws Throwable
        {
            if (VaultUtils.isVaultUri(destUri))
            {
                String encName = Vault.getEncodedName(name);
                String dir = StorageUriUtils.toJavaLocalPath(PasteTask.this.destUri);
                if (dir == null)
                    return null;
                File file = new File(dir, encName);
                if (!file.exists())
                    return null;

                DocumentFile docFile = SafFiles.documentFileFromFile(file);
                return new DocumentFileEntry(docFile);
            }

            CopyPasteState parent = parentItem;
            List queue = parent.pending;
            if (queue == null)
            {
                FileEntry[] entries = UriOps.listEntries(parent.targetUri, true);
                parent.pending = new ArrayList<>(entries.length);
                parent.pending.addAll(Arrays.asList(entries));
                queue = parent.pending;
            }

            for (FileEntry entry : (List<FileEntry>) queue)
                if (entry.getFileName().equalsIgnoreCase(name))
                    return entry;

            return null;
        }
    }

    public interface PasteDialogProvider
    {
        PasteDialogProvider DEFAULT = new PasteDialogProvider()
        {
            @Override
            public final PasteDialogController create()
            {
                return null;
            }
        };

        PasteDialogController create();
    }
}
