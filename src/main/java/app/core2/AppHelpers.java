/*
 * Static helpers with no common thread: clamping a long to int, labelling a login as sso or
 * manual, reading the push switch and trial expiry from preferences and tag values, building sets
 * in the style of Kotlin's setOf family, and binary-searching an okio segment directory. It also
 * implements BarcodeEncoder, though encode never returns a matrix. The static prefs field caches
 * one preferences store across calls, and PerformanceLogger creates the static instance on demand.
 */
package app.core2;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.connect.login.ProfileNames;
import app.tagmanager.TagManager;

import barcode.BarcodeEncoder;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.ScopeCoroutine;

import com.google.zxing.common.BitMatrix;

import okio.SegmentedByteString;

import prefs.PrefsStore;

public class AppHelpers implements BarcodeEncoder {
  public static String[] cachedNames;
  public static AppHelpers instance;
  /**
   * Loaded on the first isPushEnabled call and reused afterwards.
   */
  public static SharedPreferences prefs;
  public static final int[] styleAttrs = {R.attr.highlightColor, R.attr.showCircle, R.attr.showHandles, R.attr.showThirds};

  /**
   * For example, 3,000,000,000 becomes Integer.MAX_VALUE, -3,000,000,000 becomes
   * Integer.MIN_VALUE, and 42 casts to 42.
   */
  public static int toIntClamped(long value) {
    if (value > 2147483647L) {
      return Integer.MAX_VALUE;
    }
    return value < -2147483648L ? Integer.MIN_VALUE : (int) value;
  }

  public static final String loginMethod(app.connect.login.ConnectPayload provider) {
    // A null provider or any non-ProfileNames provider yields manual.
    return provider instanceof ProfileNames && ((ProfileNames) provider).isSso ? "sso" : "manual";
  }

  public static boolean isPushEnabled() {
    if (prefs == null) {
      prefs = PrefsStore.getPreferences("notification_manager");
    }
    // A missing key counts as enabled.
    return prefs.getBoolean("push_notifications", true);
  }

  public static boolean isTrialExpired() {
    SharedPreferences sharedPreferences = PrefsStore.getPreferences("prefsTrialVersionFC");
    float floatTagValue = TagManager.getFloat("app_start_upgrade_wear_time_out", -1.0f);
    long timestamp = sharedPreferences.getLong("trialScreenTimestamp", 0);
    boolean expired = false;
    // Reports expired when the tag is exactly zero, when the license reports isExpired2, or when
    // no trial timestamp was stored.
    if (!(floatTagValue != 0.0f && !LicenseManager.getInstance().isExpired2() && timestamp != 0)) {
      return true;
    }
    long currentTimeMillis = System.currentTimeMillis();
    // A negative tag, including the -1 fallback, means the trial never times out.
    if (floatTagValue < 0.0f) {
      return false;
    }
    // The tag counts days, and 8.64E7 is milliseconds per day. With a tag of 3, 300,000,000 ms
    // elapsed exceeds 259,200,000, so the trial is expired.
    if (((float) (currentTimeMillis - timestamp)) > floatTagValue * 8.64E7f) {
      expired = true;
    }
    return expired;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat barcodeFormat, Map map) {
    // The requested format and hints are ignored. Non-empty contents throw with a message naming
    // QR_CODE, and empty contents throw the empty-contents error.
    BarcodeFormat fixedFormat = BarcodeFormat.QR_CODE;
    if (!contents.isEmpty()) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got ".concat(String.valueOf(fixedFormat)));
    }
    throw new IllegalArgumentException("Found empty contents");
  }

  public static boolean isAsciiDigit(char c) {
    return c >= '0' && c <= '9';
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The RuntimeException return type lets callers write throw sneakyThrow(e), and the erased
    // cast avoids any checked-exception declaration.
    throw (T) thrown;
  }

  // Runs the block directly and returns its unwrapped state, or the suspension marker.
  public static final Object runCoroutine(ScopeCoroutine job, Object receiver, Function2 block) {
    return kotlinx.coroutines.intrinsics.UndispatchedKt.startUndispatchedOrReturn(job, receiver, block);
  }

  /**
   * Zero elements give the shared EmptySet and one gives an immutable singleton. More go into a
   * LinkedHashSet in first-seen order, so setOf("a", "b", "a") is [a, b].
   */
  public static final Set setOf(Object... elements) {
    Set set;
    if (elements.length > 0) {
      int length = elements.length;
      if (length == 0) {
        set = EmptySet.INSTANCE;
      } else if (length != 1) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(elements.length));
        ArraysKt.toCollection(elements, linkedHashSet);
        set = linkedHashSet;
      } else {
        set = singletonSet(elements[0]);
      }
    } else {
      set = EmptySet.INSTANCE;
    }
    return set;
  }

  public static void logCropError(String message, Throwable error) {
    Log.e("android-crop", message, error);
  }

  public static final HashSet hashSetOf(Object... elements) {
    // mapCapacity sizes the table so all elements fit without rehashing, and iteration order is
    // not kept.
    HashSet hashSet = new HashSet(MapsKt.mapCapacity(elements.length));
    ArraysKt.toCollection(elements, hashSet);
    return hashSet;
  }

  public static final Set linkedSetOf(Object... elements) {
    // Unlike setOf, always returns a mutable LinkedHashSet, even for zero or one element.
    LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(elements.length));
    ArraysKt.toCollection(elements, linkedHashSet);
    return linkedHashSet;
  }

  public static final Set singletonSet(Object element) {
    Set singleton = Collections.singleton(element);
    return singleton;
  }

  public static final TreeSet sortedSetOf(Comparator comparator, Object... elements) {
    // The comparator decides both order and duplicates, and of elements that compare equal the
    // first stays.
    TreeSet treeSet = new TreeSet(comparator);
    ArraysKt.toCollection(elements, treeSet);
    return treeSet;
  }

  // Binary search over the segment directory; a miss yields the insertion point.
  public static final int findSegmentIndex(SegmentedByteString byteString, int pos) {
    // The first segments.length directory entries hold cumulative end offsets, so searching for
    // pos + 1 finds the segment containing pos. With segment sizes 4 and 6 the directory starts
    // [4, 10], pos 3 hits index 0, and pos 4 misses and returns 1.
    int[] directory = byteString.getDirectory$okio();
    int target = pos + 1;
    int length = byteString.getSegments$okio().length;
    int high = length - 1;
    int low = 0;
    while (true) {
      if (low <= high) {
        // The unsigned shift keeps the midpoint correct even if low + high overflows.
        int mid = (low + high) >>> 1;
        int midValue = directory[mid];
        if (midValue < target) {
          low = mid + 1;
        } else {
          if (midValue <= target) {
            return mid;
          }
          high = mid - 1;
        }
      } else {
        int notFound = -low - 1;
        // notFound is always negative here, so this gives back low.
        return notFound < 0 ? ~notFound : notFound;
      }
    }
  }
}
