/*
 * Copies the stream behind an Intent's data into a file in a temp directory chosen by the monitor
 * name, as the execute step of a TransferHandle. The source depends on the scheme: bundled assets,
 * a cloud_template local path, a content or other non-cloud URI, or a cloud FileEntry read through
 * readStream. The name, size, MIME type, timestamp, URI path and output path found along the way
 * are left in public fields after execute. Failures are turned into quota, auth, network or
 * file-not-found exceptions.
 */
package app.files.loading;

import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import filesource.FileEntry;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.AccountAuthCanceledFnfException;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.provider.EntryUriProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import app.network.NetworkUtils;

import app.util.IoUtils;

import app.util2.MimeTypes;


import crashreport.ErrorDialogs;

import revisions.RevisionUris;

import tempfiles.TempDir;
import tempfiles.TempDirs;

import transfer.TransferCallback;
import transfer.TransferHandle;

public final class IntentStreamLoader extends TransferHandle<TransferCallback> {
    /**
     * Static and shared by all loaders, keyed by Uri with ContentEntry values. Execute removes the
     * entry it uses, so a cached descriptor is taken at most once.
     */
    public static ConcurrentHashMap entryCache = new ConcurrentHashMap();
    public InputStream input;
    public Intent intent = null;
    /**
     * -1 means unknown; execute resets it to -1 at the start, so a value set beforehand is
     * overwritten.
     */
    public long totalSize = -1;
    public String fileName = null;
    public String mimeType = null;
    public String uriPath = null;
    /**
     * -1 means unknown; execute fills it from a content entry only while it is still -1, so a
     * caller may preset it.
     */
    public long timestamp = -1;
    public String outputPath = null;
    public File outputFile = null;
    /**
     * When true, the cloud branch clears the entry's offline revision before reading.
     */
    public boolean preload = false;
    public TempDir storage = null;

    public IntentStreamLoader(Intent intent, String monitor) {
        this.intent = intent;
        UriOps.getIntentType(intent);
        // Each monitor name gets its output directory from TempDirs.
        this.storage = TempDirs.get(monitor);
    }

    /**
     * Keeps only the last path segment, so "a/b/report.pdf" becomes "report.pdf" and the file
     * stays inside storage. Empty, "." and ".." are rejected with FileNotFoundException, while
     * null comes back as null.
     */
    private static String outputName(String name) throws FileNotFoundException {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            throw new FileNotFoundException(name);
        }
        return base;
    }

    @Override
    public final void execute() throws Exception {
        ContentEntry contentEntry;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        this.input = null;
        try {
            this.totalSize = -1L;
            Uri data = this.intent.getData();
            String revision = this.intent.getStringExtra("com.fenlerel.office.OfficeIntent.REVISION");
            // Only a request without a revision may be redirected to the remote files URI; a
            // revision keeps the given data.
            if (revision == null) {
                Uri uri = UriOps.getRemoteFilesUri(data, false);
                if (uri != null) {
                    data = uri;
                }
            }
            // Scheme tests use the intent's own data, not the possibly redirected data variable.
            if ("assets".equals(this.intent.getData().getScheme())) {
                String substring = this.intent.getData().toString();
                // 47 is the '/' character, so the name is the text after the last slash.
                this.fileName = substring.substring(substring.lastIndexOf(47) + 1);
                this.input = BaseApplication.get().getAssets().open(substring.substring(9));
                contentEntry = null;
            } else if ("cloud_template".equals(this.intent.getData().getScheme())) {
                String substring2 = this.intent.getData().toString();
                this.fileName = substring2.substring(substring2.lastIndexOf(47) + 1);
                this.input = new FileInputStream(substring2.substring(17));
                contentEntry = null;
            } else if (!UriOps.isMsCloudUri(data)) {
                BaseApplication.get().getContentResolver();
                this.fileName = UriOps.getIntentFileName(this.intent);
                if (revision != null && "content".equals(data.getScheme())) {
                    // A requested revision of a content URI is turned into the entry URI for that
                    // revision before it is opened.
                    data = EntryUriProvider.getEntryUri(RevisionUris.getRevisionUri(UriOps.resolveContentUri(this.intent.getData(), true, true), revision));
                }
                if ("content".equals(data.getScheme())) {
                    // remove rather than get, so a later loader for the same URI opens a fresh
                    // stream.
                    contentEntry = (ContentEntry) entryCache.remove(data);
                    if (contentEntry != null) {
                        try {
                            parcelFileDescriptor = contentEntry.takeDescriptor();
                            this.input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                        } catch (Throwable th2) {
                            // If the cached descriptor cannot be used, a new ContentEntry is made
                            // below instead.
                            Debug.assertCause(th2);
                            contentEntry = null;
                        }
                    }
                    if (contentEntry == null) {
                        contentEntry = new ContentEntry(data, false);
                    }
                    if (this.input == null) {
                        this.input = contentEntry.openRawInputStream();
                    }
                } else {
                    contentEntry = null;
                }
                String intentType = UriOps.getIntentType(this.intent);
                if (this.fileName == null) {
                    // With no name from the intent, one is built from the MIME type, so an
                    // extension pdf gives "Unknown.pdf". An empty extension leaves fileName null.
                    String extensionForMimeType = MimeTypes.getExtensionForMimeType(intentType);
                    if (extensionForMimeType.length() > 0) {
                        this.fileName = "Unknown." + extensionForMimeType;
                    }
                }
            } else {
                this.fileName = UriOps.getIntentFileName(this.intent);
                FileEntry entry = UriOps.getEntry(data, null);
                if (this.preload) {
                    entry.clearAvailableOfflineRevision();
                }
                StringBuilder sb2 = new StringBuilder();
                // readStream fills sb2 with the MIME type; the size used for progress is the
                // decrypted size.
                this.input = entry.readStream(revision, sb2);
                this.mimeType = sb2.toString();
                Debug.checkAssert(!TextUtils.isEmpty(this.mimeType));
                this.totalSize = entry.getDecryptedSize();
                contentEntry = null;
            }
            if (this.input == null) {
                // Thrown on purpose so a missing source reaches the generic handler below.
                throw new NullPointerException();
            }
            this.outputFile = this.storage.getFile(outputName(this.fileName));
            this.outputPath = this.outputFile.getPath();
            fileOutputStream = new FileOutputStream(this.outputFile);
            byte[] bArr = new byte[8192];
            // For content sources, size, timestamp and uriPath are filled only where they are
            // still unknown.
            if (contentEntry != null) {
                if (this.totalSize == -1) {
                    this.totalSize = contentEntry.getSize();
                }
                if (this.timestamp == -1) {
                    this.timestamp = contentEntry.getTimestamp();
                }
                if (this.uriPath == null) {
                    Uri resolveContentUri = UriOps.resolveContentUri(data, false, false);
                    if (resolveContentUri != null) {
                        this.uriPath = resolveContentUri.getPath();
                    }
                }
            }
            int i2 = 0;
            while (true) {
                // Cancellation is checked after each read, before anything is written.
                int read = this.input.read(bArr);
                if (read == -1) {
                    // End of stream closes the output, the input and any cached descriptor, then
                    // returns.
                    IoUtils.closeQuietly(fileOutputStream);
                    IoUtils.closeQuietly(this.input);
                    IoUtils.closeDescriptor(parcelFileDescriptor);
                    return;
                } else if (this.cancelled) {
                    // The generic handler catches this and, since cancelled is set, ends without
                    // rethrowing unless the message names the quota code.
                    throw new CanceledException();
                } else {
                    fileOutputStream.write(bArr, 0, read);
                    i2 += read;
                    TransferCallback transferCallback = this.callback;
                    if (transferCallback != null && this.totalSize != -1) {
                        // Progress is in thousandths: 4096 of 8192 bytes gives 500. It is sent
                        // only when a callback is set and the size is known.
                        transferCallback.onProgress((int) ((i2 * 1000.0f) / ((float) this.totalSize)));
                    }
                }
            }
        } catch (SecurityException e7) {
            // Turned into an IOException carrying the same message; swallowed when the task was
            // cancelled.
            if (!this.cancelled) {
                throw new IOException(e7.getLocalizedMessage());
            }
        } catch (Exception e) {
            Debug.assertNot(e instanceof NullPointerException);
            Throwable cause = e.getCause();
            if (cause != null) {
                ErrorDialogs.reportCause(cause);
            }
            String message = e.getMessage();
            // Checked before the cancelled test, so a quota message is thrown even after
            // cancellation.
            if (message != null && message.contains(ApiErrorCode.downloadQuotaExceeded.toString())) {
                throw new DownloadQuotaExceededException(e);
            }
            if (!this.cancelled) {
                if (e instanceof AccountAuthCanceledFnfException) {
                    // A fresh instance is thrown, without the caught exception attached.
                    throw new AccountAuthCanceledFnfException();
                }
                String scheme;
                try {
                    e.printStackTrace();
                    scheme = this.intent.getData().getScheme();
                    // A content URI is resolved to its underlying scheme, so a wrapped account URI
                    // is treated as an account.
                    if ("content".equals(scheme)) {
                        Uri resolveContentUri2 = UriOps.resolveContentUri(this.intent.getData(), true, true);
                        if (resolveContentUri2 != null) {
                            scheme = resolveContentUri2.getScheme();
                        }
                    }
                } catch (Exception schemeError) {
                    schemeError.printStackTrace();
                    throw new FileNotFoundException(this.intent.getData().toString());
                }
                // An account source while offline is reported as a network failure at once.
                if ("account".equals(scheme) && !NetworkUtils.isNetworkOnline()) {
                    throw new NetworkNotAvailableException(this.intent.getData().toString());
                }
                try {
                    // Otherwise waits 500 ms and checks again: online gives not-found, offline
                    // gives network unavailable. An interrupt only cuts the wait short.
                    Thread.sleep(500L);
                } catch (InterruptedException unused) {
                }
                if (NetworkUtils.isNetworkOnline()) {
                    throw new FileNotFoundException(this.intent.getData().toString());
                }
                throw new NetworkNotAvailableException(this.intent.getData().toString());
            }
        } finally {
            // Runs on every path, including the exception paths that skip the close at end of
            // stream.
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(this.input);
        }
    }
}
