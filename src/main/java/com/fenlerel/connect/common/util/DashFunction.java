/*
 * Adapts an int to an object by delegating to the table's dash helper.
 */
package com.fenlerel.connect.common.util;

import java.util.function.IntFunction;

public final class DashFunction implements java.util.function.IntFunction {
  public final Object apply(int arg0) {
    return UtilLogger.Table.dash(arg0);
  }
}
