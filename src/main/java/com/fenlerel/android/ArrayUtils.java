/*
 * Gathers static helpers used across the app: little-endian packing of shorts and ints into byte
 * arrays, a step-alignment calculation for ranges, small list factories that return a shared empty
 * list or a singleton where they can, JSON serializers, and a debug tracing logger. Only the
 * tracing methods touch shared state. traceLog updates the last timestamp in a static field under
 * the class lock. The class also exposes two constant string tables and a single shared instance.
 */
package com.fenlerel.android;

import android.util.Log;

import com.fenlerel.debug.DebugFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonElementSerializer;

import app.prefs.LoginState;

public class ArrayUtils implements LoginState {
  public static final String[] FLAVOR_NAMES = {
      "fileman_generic",
      "fileman_prestigio_free",
      "fileman_alcatel_free",
      "ms_fujitsu_free",
      "tecsync_free_fc",
      "fileman_cafebazaar",
      "ms_filecat_free",
      "fileman_AndroidTV",
      "fileman_FireTV",
      "fileman_kyocera_featured",
      "fileman_kyocera",
      "ms_utoo_free",
      "fileman_archos_free",
      "fileman_sony_uc",
      "fileman_amazon",
      "fileman_samsung",
      "fileman_china_cat",
      "fileman_powermall_free",
      "fileman_samsung_galaxy_store_free"
  };

  public static final String[] PROMO_CODES = new String[] {"", "go_personal_50_off", "go_premium_50_off", "go_premium_promo_fake"};

  /**
   * Shared instance for callers that need a LoginState object rather than the static methods.
   */
  public static final ArrayUtils INSTANCE = new ArrayUtils();

  // ////////////////////////////////////////////////////////////
  // Binary I/O
  // ////////////////////////////////////////////////////////////

  public static final void writeShortLE(byte[] a, int start, short value) {
    // Stores the low byte at start and the high byte at start + 1, so 0x1234 becomes 0x34 then
    // 0x12. Needs two bytes of room from start or the array access throws.
    a[start + 1] = (byte) (value >>> 8);
    a[start + 0] = (byte) value;
  }

  public static final short readShortLE(byte[] a, int start) {
    // Builds the value one byte at a time, high byte first. Each compound assignment narrows back
    // to short, so bytes {0x34, 0x12} give 0x1234 and a high byte of 0xFF yields a negative
    // result. The first shift acts on zero and changes nothing.
    short result = 0;
    result <<= 8;
    result += 0xff & a[start + 1];
    result <<= 8;
    result += 0xff & a[start];
    return result;
  }

  public static final void writeIntLE(byte[] a, int start, int value) {
    // Writes the four bytes lowest first, so 0x12345678 becomes 0x78, 0x56, 0x34, 0x12 from start.
    a[start + 3] = (byte) (value >>> 24);
    a[start + 2] = (byte) (value >>> 16);
    a[start + 1] = (byte) (value >>> 8);
    a[start + 0] = (byte) value;
  }

  public static final int readIntLE(byte[] a, int start) {
    // Masks each byte with 0xff so sign extension cannot spill into higher bits, then ORs them
    // into place. The top byte lands in the sign bit, so 0xFF there gives a negative int.
    return (0xff & a[start + 3]) << 24
        | (0xff & a[start + 2]) << 16
        | (0xff & a[start + 1]) << 8
        | (0xff & a[start]);
  }

  public static final long readUnsignedIntLE(byte[] a) {
    // Always reads bytes 0 to 3 and masks with a long, so the result stays within 0 to 4294967295.
    // Four bytes of 0xFF give 4294967295 instead of -1.
    return (0xffL & a[3]) << 24
        | (0xffL & a[2]) << 16
        | (0xffL & a[1]) << 8
        | (0xffL & a[0]);
  }

  /**
   * Returns the last step-aligned value iterating **inclusively** from `thisIndex` to `end`.
   */
  public static final int alignToStep(int thisIndex, int end, int step) {
    if (step > 0) {
      // When thisIndex is not below end the range holds at most one value and end is returned
      // unchanged.
      if (thisIndex < end) {
        // Both remainders are folded into 0..step-1 so negative indexes work, and their difference
        // is how far end sits past the last reachable value. Example: thisIndex 0, end 10, step 3
        // gives 1 - 0 = 1, so end becomes 9, the last of 0, 3, 6, 9.
        int diff = (((end % step) + step) % step) - (((thisIndex % step) + step) % step);
        if (diff < 0) diff += step;
        end -= diff % step;
      }
    } else if (step < 0) {
      if (thisIndex > end) {
        // Mirror case for a descending range. With thisIndex 10, end 0, step -3 the remainder
        // difference is 1, so end becomes 1, the last of 10, 7, 4, 1.
        int diff = (((thisIndex % -step) - ((end % -step) + -step) % -step)) % -step;
        if (diff < 0) diff += -step;
        end += diff % -step;
      }
    } else {
      throw new IllegalArgumentException("Step is zero.");
    }
    return end;
  }

  public static final List listOfElements(Object... elements) {
    // No arguments give the shared empty list. Otherwise the result is ArraysKt.asList over the
    // given array, a fixed-size list that wraps that array.
    if (null == elements) throw new NullPointerException();
    return elements.length > 0 ? ArraysKt.asList(elements) : EmptyList.INSTANCE;
  }

  public static final List nonNullListOf(Object... element) {
    // Always a new mutable list holding the non-null arguments in their order. A null array itself
    // throws when iterated.
    ArrayList result = new ArrayList();
    for (Object e: element) {
      if (e != null) result.add(e);
    }
    return result;
  }

  public static final List normalizeList(List list) {
    // Size 0 gives the shared empty list and size 1 a new immutable singleton. Anything larger
    // returns the same list object, so only the first two cases detach the result from the input.
    int size = list.size();
    return (size != 0) ?
        ((size == 1) ? singletonOf(list.get(0)) : list) :
        EmptyList.INSTANCE;
  }

  public static final List singletonOf(Object element) {
    return Collections.singletonList(element);
  }

  /**
   * Returns a new [MutableList] filled with all elements of this array.
   */
  public static final List mutableListOf(Object... elements) {
    // Each call returns a new ArrayList holding a copy of the references, so later writes to the
    // array do not reach it.
    if (null == elements) throw new NullPointerException();
    return
        elements.length == 0 ?
            new ArrayList() :
            new ArrayList(java.util.Arrays.asList(elements));
  }

  public static final int lastIndex(List collection) {
    if (null == collection) throw new NullPointerException();
    // An empty collection gives -1.
    return collection.size() - 1;
  }

  /**
   * Same construction as mutableListOf, but typed as ArrayList for callers that need that class.
   */
  public static final ArrayList arrayListOf(Object... elements) {
    if (null == elements) throw new NullPointerException();
    return
        elements.length == 0 ?
            new ArrayList() :
            new ArrayList(java.util.Arrays.asList(elements));
  }

  public static final KSerializer listSerializer() {
    // Each call builds a new serializer for a list of JSON elements.
    return new ArrayListSerializer(JsonElementSerializer.INSTANCE);
  }

  /**
   * Each call builds a new serializer for a map from string keys to JSON elements that keeps
   * insertion order.
   */
  public static final KSerializer mapSerializer() {
    return new LinkedHashMapSerializer(StringSerializer.INSTANCE, JsonElementSerializer.INSTANCE);
  }

  public static final void throwIndexOverflow() {
    throw new ArithmeticException("Index overflow has happened.");
  }

  // Performance tracing
  public static double lastTraceNanos,
                      startNanos;

  static public synchronized void traceLog(String message) {

    // Returns before any stack capture when the debug flag is off, so disabled tracing costs only
    // this check.
    if (!DebugFlags.TRACE_UTILS_LOGS.on) return;

    StackTraceElement[] traceElements = new Throwable().getStackTrace();
    // Frame 0 is traceLog itself and frame 1 its caller; index 3 skips two more. A call made
    // through traceStart therefore reports the method that called the caller of traceStart. A
    // stack shallower than four frames throws.
    StackTraceElement traceElement = traceElements[3];

    String className = traceElement.getClassName();
    int prefixDotPos = className.lastIndexOf('.');
    // Drops the package, so a.b.Foo becomes Foo. A name with no dot, or only a leading dot, is
    // kept whole.
    if(prefixDotPos > 0) className = className.substring(prefixDotPos + 1);

    int lineNumber = traceElement.getLineNumber();

    String methodName = traceElement.getMethodName();

    // Both gaps are in nanoseconds. Before the first trace lastTraceNanos is zero, so the first
    // gap is the raw nanoTime value.
    double nowNanos = System.nanoTime(),
            nanosSinceLast = nowNanos - lastTraceNanos,
            nanosSinceStart = nowNanos - ArrayUtils.startNanos;

    long threadId = Thread.currentThread().getId();

    // Columns are the thread id, the line number padded to 4, and the label left-aligned in 70
    // characters. Then come the two gaps in milliseconds with three decimals, so 1500000 ns prints
    // as 1.500.
    String s = String.format(Locale.ROOT, "%d  %4d  %-70s",
      threadId,
      lineNumber,
      className + "." + methodName + "  " + message);
    s += String.format(Locale.ROOT, " - %9.3f  %9.3f  ms\n",
        nanosSinceLast / 1e6, nanosSinceStart / 1e6);

    // Updated before logging so the next call measures from this one.
    lastTraceNanos = nowNanos;
    Log.println(Log.DEBUG, "TRACE", s);

  }

  static public void traceStart() {
    traceLog("start");
  }

  static public void traceEnd(String postfix) {
    traceLog("end    " + postfix);
  }

}
