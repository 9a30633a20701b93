/*
 * Maps a string to its length; a non-string argument throws ClassCastException.
 */
package com.fenlerel.connect.common.util;

import java.util.function.ToIntFunction;

public final class LengthFunction implements java.util.function.ToIntFunction {
  public final int applyAsInt(Object arg0) {
    return ((String) arg0).length();
  }
}
