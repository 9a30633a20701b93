/*
 * Mutable state for one compress job: the target, the archive name, the inputs still pending with
 * their entry counts, and progress counters.
 */
package app.task;

import android.net.Uri;

import com.fenlerel.list.IntArrayList;

import java.util.ArrayList;

public final class CompressRequest {
  public Uri targetUri;
  public String fileName = null;

  public ArrayList<String> pendingNames = new ArrayList<>();
  public int processedCount, totalCount;
  public IntArrayList pendingOffsets = null;
}
