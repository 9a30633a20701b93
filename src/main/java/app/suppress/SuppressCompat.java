/*
 * Attaches one throwable as suppressed to another, using Throwable.addSuppressed unless the SDK
 * level is known and below 19, in which case the inherited a handles it. SdkIntHolder reads that
 * level once, by reflection.
 */
package app.suppress;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;

public class SuppressCompat extends ue.a_2 {
	@Override
	public final void a(Throwable cause, Throwable exception) {
		Intrinsics.checkNotNullParameter(cause, "cause");
		Intrinsics.checkNotNullParameter(exception, "exception");

		boolean useNative;

		// Throwable.addSuppressed is only available from API 19
		Integer sdkInt = SdkIntHolder.sdkInt;
		// A null level, as off Android where the Build class is missing, counts as new enough.
		if (sdkInt != null && sdkInt < 19) {
			useNative = false;
		} else {
			useNative = true;
		}

		if (useNative) {
			cause.addSuppressed(exception);
		} else {
			super.a(cause, exception);
		}
	}

	// Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive
	public static final class SdkIntHolder {
		public static final Integer sdkInt;

		static {
			Integer parsed;

			Integer result;
			// Catching Throwable covers a missing class, a missing field and access failures
			// alike, and each of them leaves null.
			try {
				Class<?> cls = Class.forName("android.os.Build$VERSION");

				Field sdkIntField = cls.getField("SDK_INT");

				Object obj = sdkIntField.get(null);
				if (obj instanceof Integer) {
					parsed = (Integer) obj;
				} else {
					parsed = null;
				}
			} catch (Throwable unused) {
				parsed = null;
			}

			boolean positive = true;

			Integer it = parsed;
			if (it == null || it <= 0) {
				positive = false;
			}

			if (positive) {
				result = parsed;
			} else {
				result = null;
			}

			sdkInt = result;
		}
	}
}
