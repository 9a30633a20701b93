/*
 * Packs two unrelated operations into one Function, with the branch chosen by the kind fixed at
 * construction and the two stored objects reused on every call.
 */
package com.fenlerel.connect.common.util;

import java.util.function.Function;

import org.jsoup.nodes.Element;
import org.jsoup.select.a_2;

public final class DispatchFunction implements java.util.function.Function {
  public final int kind;
  public final Object first;
  public final Object second;

  public DispatchFunction(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  // kind 0: apply first, then second; otherwise match the element against the evaluator held by first
  public final Object apply(Object arg0) {
    switch (this.kind) {
      case 0:
        return UtilLogger.Table.compose(
          (Function) this.first,
          (Function) this.second,
          arg0);
      // Every kind other than 0 lands here, so first must be an a_2, second an Element and the
      // argument an Element, or a ClassCastException is thrown.
      default:
        Element element = (Element) arg0;
        return ((a_2) this.first).a.matches((Element) this.second, element);
    }
  }
}
