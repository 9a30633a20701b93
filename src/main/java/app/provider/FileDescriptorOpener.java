/*
 * Opens a file descriptor for an entry in read or write mode, choosing a path by where the entry
 * lives. Reads open unmounted local files directly, otherwise use the entry's own descriptor, and
 * fall back to a pipe fed from its preview stream. Writes open local files directly or through a
 * document URI when storage access requires it. Available-offline entries are written to a local
 * copy that is handled on close, and anything else goes through a copy pipe into the entry's
 * folder.
 */
package app.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.provider.StreamFileOpener;

import accounts.CloudUris;
import app.filemng.saf.SafFiles;
import app.offline.OfflineUtils;
import app.util.FileUtils2;
import app.util.IoUtils;
import crashreport.ErrorDialogs;
import filesource.FileEntry;
import tempfiles.TempDir;
import tempfiles.TempDirs;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * call returns a ParcelFileDescriptor, typed as Object to match the raw Callable.
 */
public final class FileDescriptorOpener implements Callable {
    public final EntryUriProvider provider;
    public final Uri uri;
    public final String mode;
    /**
     * Read with Boolean.parseBoolean before being passed to openFileDescriptor, so only "true", in
     * any case, counts as true.
     */
    public final String options;

    public FileDescriptorOpener(EntryUriProvider entryUriProvider, Uri uriFromArg,
        String modeFromArg, String optionsFromArg) {
        this.provider = entryUriProvider;
        this.uri = uriFromArg;
        this.mode = modeFromArg;
        this.options = optionsFromArg;
    }

    @Override
    public final Object call() throws Exception {
        EntryUriProvider entryUriProvider = this.provider;
        Uri requestUri = this.uri;
        String modeFromArg = this.mode;
        String optionsFromArg = this.options;
        if ("r".equals(modeFromArg) || "w".equals(modeFromArg)) {
            // The target URI is used only to decide on the cloud file id. The entry itself is
            // looked up from the request URI.
            Uri entryUri = EntryUriProvider.getTargetUri(requestUri);
            ParcelFileDescriptor parcelFileDescriptor = null;
            boolean quotaExceeded = false;
            // The cloud file id (the revision suffix of an MS cloud key) is taken only for cloud
            // URIs and stays null otherwise. It is handed to both read paths.
            String cloudFileId1 = CloudUris.isCloudUri(entryUri)
                ? CloudUris.getCloudFileId(entryUri)
                : null;
            // The fourth argument is true only for writes. A missing entry is reported as a
            // missing file.
            FileEntry entry = entryUriProvider.getEntry(requestUri, null, true, "w".equals(modeFromArg), false);
            if (entry == null) {
                throw new FileNotFoundException();
            }
            boolean readMode = "r".equals(modeFromArg);
            Closeable closeable = null;
            if (readMode) {
                // An unmounted entry with a file scheme is opened straight from its path without
                // involving the entry.
                if (entry.getUri().getScheme().equals("file") && !entry.isMounted()) {
                    closeable = ParcelFileDescriptor.open(new File(entry.getUri().getPath()), 0x10000000);
                } else {
                    String cloudFileId2 = cloudFileId1;
                    ParcelFileDescriptor entryDescriptor = entry.openFileDescriptor(
                        cloudFileId1, Boolean.parseBoolean(optionsFromArg));

                    // When the entry gives no descriptor, the preview stream is served instead.
                    if (entryDescriptor == null) {
                        InputStream inputStream = null;
                        ParcelFileDescriptor[] descriptors = null;
                        Throwable isQuotaExceeded = null;
                        try {
                            inputStream = entry.openPreview(cloudFileId2);
                            closeable = inputStream;
                            if (inputStream == null) {
                                throw new FileNotFoundException();
                            }
                            // Serve the stream through a pipe fed by a writer
                            descriptors = ParcelFileDescriptor.createReliablePipe();
                            // On success the read end is returned at once, and neither the stream
                            // nor the write end is closed here.
                            new StreamFileOpener.PipeWriter(inputStream, descriptors[1]);
                            return descriptors[0];
                        } catch (Throwable isNetworkErrorThrowable) {
                            // Any failure here is kept for the quota check, including a null
                            // stream and a failure creating the pipe.
                            isQuotaExceeded = isNetworkErrorThrowable;
                        }
                        ApiException error = ErrorDialogs.getApiException(isQuotaExceeded);
                        // A download-quota error is rethrown with its real cause, so the caller
                        // does not see a generic missing-file error.
                        if (error != null && ApiErrorCode.downloadQuotaExceeded == error.getApiErrorCode()) {
                            quotaExceeded = true;
                        }
                        if (quotaExceeded) {
                            ErrorDialogs.rethrow(isQuotaExceeded);
                            throw null;
                        }
                        // Other failures close the stream and the pipe's write end before
                        // reporting the file as missing.
                        IoUtils.closeQuietly(closeable);
                        if (descriptors != null) {
                            IoUtils.closeDescriptor(descriptors[1]);
                        }
                        if (quotaExceeded) {
                            throw new FileNotFoundException(error.getApiErrorCode().toString());
                        }
                        throw new FileNotFoundException();
                    } else {
                        closeable = entryDescriptor;
                    }
                }
                return closeable;
            } else if ("w".equals(modeFromArg)) {
                if (entry.getUri().getScheme().equals("file") && !entry.isMounted()) {
                    File file = new File(entry.getUri().getPath());
                    SafStatus safStatus = SafFiles.getFileSafStatus(file);
                    // Files without storage-access protection are opened directly. A protected
                    // file is reachable only when it needs conversion and a DocumentFile with a
                    // content URI exists; otherwise it is reported as missing.
                    if (safStatus != SafStatus.NOT_PROTECTED) {
                        if (safStatus == SafStatus.CONVERSION_NEEDED) {
                            DocumentFile documentFile = SafFiles.documentFileFromFile(file);
                            if (documentFile != null) {
                                Uri uri = documentFile.getUri();
                                if (!Debug.reportIf(uri == null || !"content".equals(uri.getScheme()), uri)) {
                                    try {
                                        // A truncating write is tried first. If the provider
                                        // rejects "wt", plain "w" is used.
                                        parcelFileDescriptor = BaseApplication.get().getContentResolver().openFileDescriptor(uri, "wt");
                                    } catch (Throwable unused) {
                                        parcelFileDescriptor = BaseApplication.get().getContentResolver().openFileDescriptor(uri, "w");
                                    }
                                }
                                if (parcelFileDescriptor != null) {
                                    return parcelFileDescriptor;
                                }
                            }
                        }
                        throw new FileNotFoundException();
                    }
                    return ParcelFileDescriptor.open(file, 738197504);
                }
                if (entry.isAvailableOffline() && !entry.isMounted()) {
                    // Write to a local copy that is uploaded once the descriptor is closed
                    Uri remoteUri = entry.getUri();
                    String fileName = UriOps.getFileName(remoteUri);
                    String baseName = FileUtils2.getBaseName(fileName);
                    String extension = FileUtils2.getDotExtension(fileName);
                    // The copy lives with the user's available-offline files.
                    TempDir fileStore = TempDirs.get(OfflineUtils.getAvailableOfflineDir());
                    // The name is the base name, an underscore, the current millisecond time and
                    // the extension. For example, report.pdf becomes report_<millis>.pdf, so
                    // repeated writes to one file get separate copies.
                    StringBuilder nameBuilder = new StringBuilder();
                    nameBuilder.append(baseName);
                    nameBuilder.append("_");
                    nameBuilder.append(System.currentTimeMillis());
                    nameBuilder.append(extension);

                    final File file1 = fileStore.getFile(nameBuilder.toString());
                    // A new thread is started for each such write, and its looper runs the close
                    // callback.
                    HandlerThread handlerThread = new HandlerThread("AvailableOfflineHandlerThread");
                    handlerThread.start();
                    // OfflineUploadListener decides when the descriptor closes whether the copy is
                    // uploaded or deleted.
                    return ParcelFileDescriptor.open(file1, 671088640, new Handler(handlerThread.getLooper()),
                                                     new OfflineUploadListener(remoteUri, file1, entry));
                }
                try {
                    // The pipe writes the entry anew under its own name in its folder.
                    return UriOps.createCopyPipe(entry, UriOps.getParentUri(entry.getUri()), entry.getName(),
                        entry.getName(), true).pipeDescriptor;
                } catch (Exception e) {
                    // Failures creating the pipe surface as an unchecked IllegalStateException,
                    // not as FileNotFoundException.
                    throw new IllegalStateException(e);
                }
            } else {
                // Unreachable, because only "r" and "w" pass the outer check.
                throw new AssertionError();
            }
        }
        // Every other mode, including "rw" and "wt", is reported as a missing file.
        throw new FileNotFoundException();
    }
}
