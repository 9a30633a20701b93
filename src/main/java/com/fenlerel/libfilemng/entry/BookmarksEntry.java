/*
 * A FixedPathEntry built with null and zero for every argument.
 */
package com.fenlerel.libfilemng.entry;

public class BookmarksEntry extends FixedPathEntry {
  protected BookmarksEntry() {
    super(null, null, 0, null, 0);
  }
}
