/*
 * Mutable holder of a uri list with position and total counters.
 */
package app.task;

import android.net.Uri;

import java.util.ArrayList;

public final class UriBatch {
  public ArrayList<Uri> uris = new ArrayList<>();
  public int position;
  public int total;
}
