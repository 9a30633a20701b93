/*
 * Lets each int be mapped through the table's maxWidth helper along with a list fixed at
 * construction.
 */
package com.fenlerel.connect.common.util;

import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

public final class MaxWidthOperator implements java.util.function.IntUnaryOperator {
  public final java.util.ArrayList list;

  public MaxWidthOperator(java.util.ArrayList list) {
    // The list is stored as given, not copied.
    this.list = list;
  }

  public final int applyAsInt(int arg0) {
    return UtilLogger.Table.maxWidth(arg0, this.list);
  }
}
