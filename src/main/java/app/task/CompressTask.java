/*
 * Zips the given entries into one archive named params.fileName at params.targetUri, working as a
 * PrivoVia background task. setCallback must be called first: it stores the TaskNotifier that
 * progress and completion casts depend on, and then starts execution. runTask calls
 * compressEntries, which checks for a name clash, counts the entries when the totals are unknown,
 * streams each entry recursively through copyEntry and trims finished entries from the shared
 * CompressRequest. Failures land in error, and onTaskComplete or onCancelled reports the outcome
 * to the PasteResultListener. Progress is a TaskStatus whose startTime holds processedCount and
 * whose endTime holds totalCount.
 */
package app.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import app.concurrent.VoidTask;
import app.privovia.PrivoVia;
import app.privovia.BaseTaskHandle;
import app.privovia.PrivoViaService;
import app.privovia.TaskNotifier;
import app.privovia.TaskStatus;
import app.util.IoUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.list.IntArrayList;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.exceptions.StringResException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import filesource.FileEntry;

import java.io.File;
import java.io.InputStream;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Arrays;
import java.util.HashSet;

public final class CompressTask
    extends PrivoVia {
  /**
   * Shared with the caller and changed in place: processedCount, totalCount, pendingNames and
   * pendingOffsets advance as entries finish.
   */
  public CompressRequest params;
  public FileEntry[] entries;
  /**
   * Entries fully written in this run. The set is recreated at each compressEntries call.
   */
  public HashSet<FileEntry> doneEntries;
  public Throwable error;
  /**
   * Archive entry obtained from the copy pipe in compressEntries' finally block. It stays null
   * until then, and is deleted on cancellation.
   */
  public FileEntry target;
  public TaskStatus progress;

  public TaskNotifier connection;

  @Override
  public final void runTask() {
    try {
      compressEntries();
    } catch (Throwable failure) {
      boolean isPinnedFile = false;
      for (FileEntry fileEntry: entries) {
        if (fileEntry.isPinned()) {
          isPinnedFile = true;
          break;
        }
      }

      error = isPinnedFile ? new StringResException(failure) : failure;
    }
  }

  @Override
  public final void onTaskComplete() {
    PrivoViaManager.OpType opType = PrivoViaManager.OpType.Compress;
    // finishTask's result is read twice, once as the listener and once as the ActivityProvider
    // that the upload-too-large case needs. Nothing is reported when the listener is null.
    PasteResultListener pasteResultListener = (PasteResultListener) ((BaseTaskHandle) connection).finishTask();
    ActivityProvider task1 = (ActivityProvider) ((BaseTaskHandle) connection).finishTask();
    if (pasteResultListener == null) {
      return;
    }
    if (error == null) {
      // Success notifies the media store for an existing file-scheme target, or the storage layer
      // for a storage-scheme target, choosing by params.targetUri.
      if (target != null) {
        if (params.targetUri.getScheme().equals("file")) {
          File file = new File(params.targetUri.getPath());
          if (file.exists()) {
            UriOps.notifyMediaStore(file);
          }
        } else if (params.targetUri.getScheme().equals("storage")) {
          UriOps.notifyStorageEntry(params.targetUri);
        }
      }
      pasteResultListener.onPasteFinished(
        opType, PrivoViaManager.OpResult.Success, target != null ? Arrays.asList(target) : null, null, null);
    } else if (error instanceof MsCloudUploadTooLarge) {
      pasteResultListener.onPasteFinished(opType, PrivoViaManager.OpResult.Cancelled, null, null, null);
      UriOps.listener.onFolderOpened(params.fileName, task1.getActivity());
    } else {
      pasteResultListener.onPasteFinished(opType, PrivoViaManager.OpResult.Failure, null, null, error);
    }
  }

  /**
   * A directory entry is treated as a folder. Its path gets a trailing slash, it carries no data,
   * and its children are added beneath it. Every written entry adds one to processedCount; a
   * folder holding 2 files adds 3.
   */
  public final void copyEntry(ZipOutputStream zipOutputStream,
      FileEntry fileEntry, byte[] buffer, String path) throws Throwable {
    // A cancellation before the start writes nothing. A cancellation while reading stops the copy
    // and still closes the entry with the bytes written so far.
    if (isCancelled())
      return;
    InputStream inputStream = null;
    // Names nest by prefix: a folder "d" holding "x.txt" yields the entries "d/" and "d/x.txt".
    path = path + fileEntry.getFileName();
    if (fileEntry.isDirectory())
      path += "/";

    try {
      ZipEntry zipEntry = new ZipEntry(path);
      // ZipEntry.setLastModifiedTime exists from API 26. A zero timestamp is skipped, so such
      // entries keep the stream's default time.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (fileEntry.getTimestamp() != 0)
          zipEntry.setLastModifiedTime(FileTime.fromMillis(fileEntry.getTimestamp()));
      }
      zipOutputStream.putNextEntry(zipEntry);
      if (!fileEntry.isDirectory()) {
        inputStream = fileEntry.openRawInputStream();
        while (true) {
          if (isCancelled()) {
            break;
          }
          int size = inputStream.read(buffer);
          if (size == -1)
            break;
          zipOutputStream.write(buffer, 0, size);
        }
      }
      zipOutputStream.closeEntry();
      // The processed count is written both into params and into progress.startTime before each
      // progress publish.
      progress.startTime = ++params.processedCount;
      updateProgress();
    } finally {
      IoUtils.closeQuietly(inputStream);
    }

    // Children are listed and added after the folder's own entry has been closed.
    if (fileEntry.isDirectory()) {
      FileEntry[] children = UriOps.listEntries(fileEntry.getUri(), true);
      for (FileEntry child : children) {
        copyEntry(zipOutputStream, child, buffer, path);
      }
    }
  }

  @Override
  public final void onCancelled() {
    // The partial archive is deleted on a background VoidTask. Cancellation is then reported to
    // the listener, when there is one.
    new VoidTask() {
      @Override
      public final void doInBackground() {
        CompressTask.this.deleteTarget();
      }
    }.start();
    PasteResultListener pasteResultListener = (PasteResultListener) ((BaseTaskHandle) connection).finishTask();
    if (pasteResultListener == null) {
      return;
    }
    pasteResultListener.onPasteFinished(PrivoViaManager.OpType.Compress, PrivoViaManager.OpResult.Cancelled, null, null, null);
  }

  @Override
  public final void onProgressUpdate(TaskStatus[] values) {
    // Only the first status is forwarded, and connection must be a PrivoViaService.TaskHandle.
    if (values[0] != null) {
      ((PrivoViaService.TaskHandle) connection).updateProgress(values[0]);
    }
  }

  public final void deleteTarget() {
    if (target == null) {
      return;
    }
    // Failures while deleting are ignored, so a target that cannot be deleted stays in place.
    try {
      target.delete();
    } catch (Throwable ex) {
    }
  }

  @Override
  public final void setCallback(TaskNotifier connection) {
    // connection is stored before execution starts, because the progress and completion callbacks
    // cast it.
    this.connection = connection;
    executeOnExecutor(DialogUtils.EXECUTOR, new Void[]{null});
  }

  /**
   * Order matters: a name clash throws FileAlreadyExistsException before any output exists. The
   * totals are fixed before the first progress with finished false is published. Entries are
   * written one by one, and the finally block always closes the stream, picks up the target and
   * either deletes it on cancellation or media-scans a file-scheme target.
   */
  public final void compressEntries() throws Throwable {
    if (isCancelled()) {
      return;
    }
    doneEntries = new HashSet<>();
    progress = new TaskStatus();
    progress.enabled = false;
    progress.title = BaseApplication.get().getString(R.string.compress_file_msg, params.fileName);
    progress.finished = true;
    progress.startTime = params.processedCount;
    progress.endTime = params.totalCount;
    publishProgress(new TaskStatus[]{progress});
    // The clash check looks only beside the first entry. A FileListEntry checks its parent
    // directory on disk. Any other entry lists its content uri and compares names ignoring case,
    // and a listing failure counts as no clash.
    Uri nearUri = entries[0].getContentUri();
    FileEntry nearEntry = entries[0];
    String fileName = params.fileName;
    boolean nameTaken;
    if (nearEntry instanceof FileListEntry) {
      FileListEntry fileListEntry = (FileListEntry) nearEntry;
      File parentFile = fileListEntry._file.getParentFile();
      File fileItem = new File(parentFile, fileName);
      nameTaken = fileItem.exists();
    }

    else {
      nameTaken = false;

      try {
        FileEntry[] fileEntries = UriOps.listEntries(nearUri, false);
        for (FileEntry fileItem : fileEntries) {
          if (fileItem.getName().equalsIgnoreCase(fileName)) {
            nameTaken = true;
            break;
          }
        }
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }

    if (nameTaken) {
      throw new FileAlreadyExistsException(false);
    }

    ZipOutputStream zipOutputStream = null;

    UriOps.EntryPipe pipe = null;
    try {
      // Totals are recounted when they are unknown. With processedCount 0 and entries {a file, a
      // folder holding 2 files}, collectCounts returns 1 + 3 = 4, so totalCount becomes 4 and
      // pendingOffsets becomes [1, 3].
      if (params.totalCount <= 1 || params.pendingOffsets == null) {
        params.totalCount = params.processedCount + collectCounts(entries);
      }

      // The archive is streamed straight into the pipe that creates params.fileName at
      // params.targetUri, and the pipe later yields the resulting entry.
      zipOutputStream = new ZipOutputStream(pipe = UriOps.createCopyPipe(
          null, params.targetUri, params.fileName, params.fileName, false));

      byte[] buffer = new byte[8 * 1024];
      progress.endTime = params.totalCount;
      progress.finished = false;
      publishProgress(new TaskStatus[]{progress});

      for (FileEntry entry : entries) {
        if (isCancelled()) {
          break;
        }
        progress.startTime = params.processedCount;
        progress.message = (entry.getName());
        publishProgress(new TaskStatus[]{progress});
        copyEntry(zipOutputStream, entry, buffer, "");

        doneEntries.add(entry);
        // An entry finished just as a cancellation arrived stays in pendingNames and
        // pendingOffsets.
        if (isCancelled()) {
          break;
        }
        // pendingNames and pendingOffsets line up by index, so the entry's uri string locates
        // both. With offsets [1, 3, 2] and i = 0, the count drops to 2 and the array becomes [3,
        // 2].
        int i = params.pendingNames.indexOf(entry.getUri().toString());
        params.pendingNames.remove(i);
        // drop the matching offset, shifting the following ones down
        IntArrayList offsets = params.pendingOffsets;
        int[] data = offsets._data;
        int pendingOffset = data[i];
        int count = offsets._count - 1;
        offsets._count = count;
        if (i < count) {
          System.arraycopy(data, i + 1, data, i, count - i);
        }
      }
    } catch (CanceledException ex) {
      // CanceledException from the copy becomes a task cancellation, so the finally block deletes
      // the partial archive.
      cancel(true);
    } finally {
      // Closing the ZipOutputStream finishes the archive before the target is read from the pipe.
      IoUtils.closeQuietly(zipOutputStream);

      if (pipe != null) {
        target = pipe.getResult2();

      }
      if (isCancelled()) {
        deleteTarget();
      } else {
        if (target != null && target.getUri().getScheme().equals("file")) {
          UriOps.scanUri(target.getUri());
        }

      }
    }
  }


  /**
   * Counts the entry plus everything beneath it when it is a directory. Once cancelled, it stops
   * descending and returns 1.
   */
  public final int countEntries(FileEntry fileEntry) throws Throwable {
    // Example: a folder holding one file and one empty subfolder counts 1 + 1 + 1 = 3.
    int result = 1;
    boolean folder = fileEntry.isDirectory();
    if (!folder || isCancelled())
      return result;
    FileEntry[] children = UriOps.listEntries(fileEntry.getUri(), true);
    for (FileEntry child : children)
      result += countEntries(child);
    return result;
  }

  /**
   * Returns the total of countEntries over the entries and records each entry's own count, in
   * order, into a fresh list. That list replaces params.pendingOffsets only when the count was not
   * cancelled.
   */
  public final int collectCounts(FileEntry[] entries) throws Throwable {
    int result = 0;
    IntArrayList offs = new IntArrayList(entries.length);
    for (int i = 0; i < entries.length; i++) {
      if (isCancelled())
        break;
      int fileCount = countEntries(entries[i]);
      result += fileCount;
      // append fileCount, growing the backing array when it is full
      int count = offs._count;
      int newCount = count + 1;
      int[] data = offs._data;
      // Growth is by half plus one: a full array of 4 becomes 7 slots, keeping the existing
      // counts.
      if (newCount > data.length) {
        int capacity = data.length * 3 / 2 + 1;
        if (capacity < newCount) {
          capacity = newCount;
        }
        int[] grown = new int[capacity];
        System.arraycopy(data, 0, grown, 0, count);
        offs._data = grown;
      }
      offs._data[offs._count] = fileCount;
      offs._count = newCount;
    }
    if (!isCancelled()) {
      params.pendingOffsets = offs;
    }
    return result;
  }

  @Override
  public final void cancel() {
    this.cancel(true);
  }

  /**
   * Only republishes the current progress.
   */
  @Override
  public final void getActivity() {
    updateProgress();
  }

  @Override
  public final void update() {
    updateProgress();
  }

  public final void updateProgress() {
    publishProgress(new TaskStatus[]{progress});
  }

  @Override
  public final String getTicker() {
    return BaseApplication.get().getString(R.string.compress_progress_message);
  }

  /**
   * Supplies the Activity used when a too-large upload is handled in onTaskComplete.
   */
  public interface ActivityProvider {
    Activity getActivity();
  }
}
