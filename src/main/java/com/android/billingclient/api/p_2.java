/*
 * Static helpers with no shared mutable state: topic subscription for push messages, choosing a
 * sign-in or sign-out snackbar, building kotlinx.serialization JSON errors, sRGB and linear colour
 * conversion with ARGB blending, picking a legacy charset from the default locale, cutting names
 * and '*'-separated parts out of a Uri, random ints over an IntRange, and starting or resuming
 * coroutines. Several helpers feed each other: s trims long text for the JSON messages built by b,
 * c and f, and e adds the offset prefix. l supplies the name that n and r split, and y and z
 * resume through w and wrap failures with h. The only fields are two constant Symbols set once in
 * the static block.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import app.analytics.PromoActionListener;
import app.agitation.EmptyAgitationFeature;
import app.agitation.LoginAgitationFeature;
import app.agitation.WelcomeMessage;
import app.premium.promo.ScreenPromoClickListener;
import app.tagmanager.TagManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;


import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.random.Random;

import kotlinx.serialization.json.internal.JsonDecodingException;
import kotlinx.serialization.json.internal.JsonEncodingException;

public class p_2 {

	/**
	 * Marker symbol labelled UNDEFINED, assigned in the static block.
	 */
	public static final kotlinx.coroutines.internal.Symbol a;
	public static final kotlinx.coroutines.internal.Symbol b;

	/**
	 * Subscribes to a topic named from the application package plus "~generic", so a package
	 * demo.app gives the topic demo.app~generic; the lock on the FirebaseMessaging class
	 * serialises getInstance calls made through this method.
	 */
	public static void A() {
		FirebaseMessaging instance;
		synchronized (FirebaseMessaging.class) {
			instance = FirebaseMessaging.getInstance();
		}
		if (instance != null) {
			try {
				// Any throwable from building the topic name or subscribing is swallowed here, so
				// the caller never sees a failure.
				String topic = com.fenlerel.android.BaseApplication.get().getPackageName() + "~generic";
				instance.subscribeToTopic(topic);
			} catch (Throwable ignored) {
				// subscription failures are ignored
			}
		}
	}

	// Parses an unsigned decimal int, returning null when the text is not a valid value.
	public static final kotlin.UInt D(String string) {
		return kotlin.text.UStringsKt.toUIntOrNull(string);
	}

	// Parses an unsigned decimal long, returning null when the text is not a valid value.
	public static final kotlin.ULong E(String string) {
		return kotlin.text.UStringsKt.toULongOrNull(string);
	}

	/**
	 * Shows at most one account message through a PromoActionListener: the welcome text when its
	 * flag is on, the user is logged in and a sign-in message is pending; otherwise the sign-out
	 * prompt when its flag is on, the user is logged out and a sign-out message is pending. Any
	 * object that is not a PromoActionListener only triggers Debug.assertNow.
	 */
	public static final void F(Object object) {
		if (!(object instanceof PromoActionListener)) {
			Debug.assertNow();
		} else {
			Objects.requireNonNull(LoginAgitationFeature.Companion);
			// Tags are synced before each flag lookup, and both flags are read with true as the
			// fallback value.
			TagManager.syncTags(false);
			boolean showSignOut = true;
			if (TagManager.getBoolean("signInSnackbarEnabled", true) && com.fenlerel.android.BaseApplication.getLoginInstance().isLoggedIn() && com.fenlerel.android.BaseApplication.getLoginInstance().shouldShowSignInMessage()) {
				PromoActionListener promoActionListener = (PromoActionListener) object;
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(promoActionListener, "iShowMobiAccountSnackbar");
				WelcomeMessage welcomeMessage = WelcomeMessage.Companion.createMessage();
				promoActionListener.showAction(welcomeMessage.title + " " + welcomeMessage.body, null, null);
				// The pending flag is reset only after showAction returns, so a throw while
				// showing leaves it set.
				com.fenlerel.android.BaseApplication.getLoginInstance().setShowSignInMessage(false);
			} else {
				Objects.requireNonNull(EmptyAgitationFeature.Companion);
				TagManager.syncTags(false);
				// showSignOut starts true and is cleared here unless all three hold: flag on, user
				// logged out, sign-out message pending.
				if (!(TagManager.getBoolean("signOutSnackbarEnabled", true) && !com.fenlerel.android.BaseApplication.getLoginInstance().isLoggedIn() && com.fenlerel.android.BaseApplication.getLoginInstance().shouldShowSignOutMessage())) {
					showSignOut = false;
				}
				if (showSignOut) {
					PromoActionListener promoActionListener2 = (PromoActionListener) object;
					kotlin.jvm.internal.Intrinsics.checkNotNullParameter(promoActionListener2, "iShowMobiAccountSnackbar");
					// The message is a formatted string resource with the app name inserted; the
					// action label is the sign-in title and the click goes to
					// ScreenPromoClickListener.INSTANCE.
					String string = com.fenlerel.android.BaseApplication.get().getString(R.string.sign_out_snackbar_message, com.fenlerel.android.BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name));
					kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "get()\n                  \u2026tring(R.string.app_name))");
					promoActionListener2.showAction(string, com.fenlerel.android.BaseApplication.get().getString(R.string.signin_title), ScreenPromoClickListener.INSTANCE);
					com.fenlerel.android.BaseApplication.getLoginInstance().clearSignOutMessage();
				}
			}
		}
	}

	/**
	 * Error for a NaN or infinite number read under a key; offset -1 makes e leave out the offset
	 * prefix, and s(output, -1) keeps only the last 60 characters of output once it reaches 200
	 * characters.
	 */
	public static final JsonDecodingException b(Number value, String key, String output) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(output, "output");
		return e(-1, "Unexpected special floating-point value " + value + " with key " + key + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " + s(output, -1));
	}

	/**
	 * Encoding counterpart of b without a key; the current output is trimmed by s in the same way.
	 */
	public static final JsonEncodingException c(Number value, String output) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
		return new JsonEncodingException("Unexpected special floating-point value " + value + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " + s(output, -1));
	}

	/**
	 * Error text for a map key whose descriptor kind is neither primitive nor enum, naming its
	 * serial name and kind and pointing to allowStructuredMapKeys.
	 */
	public static final JsonEncodingException d(kotlinx.serialization.descriptors.SerialDescriptor descriptor) {
		StringBuilder builder = new StringBuilder("Value of type '");
		builder.append(descriptor.getSerialName());
		builder.append("' can't be used in JSON as a key in the map. It should have either primitive or enum kind, but its kind is '");
		builder.append(descriptor.getKind());
		builder.append("'.\nUse 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays.");
		return new JsonEncodingException(builder.toString());
	}

	// Converts a linear color component to sRGB.
	public static float g(float value) {
		// Up to 0.0031308 the curve is a straight line of slope 12.92; above it the result is
		// 1.055 * v^(1/2.4) - 0.055, written here as float-widened doubles, so 0.5 gives about
		// 0.735.
		if (value <= 0.0031308f) {
			return value * 12.92f;
		}
		return (float) ((Math.pow((double) value, 0.4166666567325592) * 1.0549999475479126) - 0.054999999701976776);
	}

	// Converts an sRGB color component to linear.
	public static float a(float value) {
		// Inverse of g: linear below 0.04045, else ((v + 0.055) / 1.055)^2.4, so 0.735 comes back
		// as about 0.5.
		if (value <= 0.04045f) {
			return value / 12.92f;
		}
		return (float) Math.pow((double) ((0.055f + value) / 1.055f), 2.4000000953674316);
	}

	// Interpolates between two ARGB colors in linear color space.
	public static int j(float fraction, int startColor, int endColor) {
		// Equal colours return at once and skip the conversion and rounding work.
		if (startColor == endColor) {
			return startColor;
		}
		float startAlpha = ((float) ((startColor >> 24) & 255)) / 255.0f;
		float startRed = a(((float) ((startColor >> 16) & 255)) / 255.0f);
		float startGreen = a(((float) ((startColor >> 8) & 255)) / 255.0f);
		float startBlue = a(((float) (startColor & 255)) / 255.0f);
		float endRed = a(((float) ((endColor >> 16) & 255)) / 255.0f);
		float endGreen = a(((float) ((endColor >> 8) & 255)) / 255.0f);
		float endBlue = a(((float) (endColor & 255)) / 255.0f);
		float alpha = (((float) ((endColor >> 24) & 255)) / 255.0f - startAlpha) * fraction + startAlpha;
		float red = (endRed - startRed) * fraction + startRed;
		float green = (endGreen - startGreen) * fraction + startGreen;
		float blue = (endBlue - startBlue) * fraction + startBlue;
		// Each channel is rounded back to 0..255 and packed as ARGB at bit shifts 24, 16, 8 and 0.
		return Math.round(g(blue) * 255.0f) | (Math.round(alpha * 255.0f) << 24) | (Math.round(g(red) * 255.0f) << 16) | (Math.round(g(green) * 255.0f) << 8);
	}

	/**
	 * A non-negative offset prefixes "Unexpected JSON token at offset N: "; any negative offset,
	 * such as the -1 passed by b, leaves the message as it is.
	 */
	public static final JsonDecodingException e(int offset, String message) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
		return new JsonDecodingException(offset >= 0 ? "Unexpected JSON token at offset " + offset + ": " + message : message);
	}

	/**
	 * Maps the default locale's three-letter language code through a fixed table, so "jpn" gives
	 * SHIFT_JIS and "rus" gives WINDOWS-1251. It falls back to the default charset's display name
	 * when the language is absent or the mapped charset is not supported; the table is rebuilt on
	 * every call.
	 */
	public static String k() {
		String displayName = Charset.defaultCharset().displayName(Locale.getDefault());
		// Locale.getISO3Language throws MissingResourceException when the locale has no
		// three-letter language code.
		String iSO3Language = Locale.getDefault().getISO3Language();
		Hashtable hashtable = new Hashtable();
		hashtable.put("afr", "WINDOWS-1252");
		hashtable.put("aln", "WINDOWS-1252");
		hashtable.put("apc", "ISO-8859-6");
		hashtable.put("apd", "ISO-8859-6");
		hashtable.put("arb", "ISO-8859-6");
		hashtable.put("arq", "ISO-8859-6");
		hashtable.put("abv", "ISO-8859-6");
		hashtable.put("acm", "ISO-8859-6");
		hashtable.put("acq", "ISO-8859-6");
		hashtable.put("eus", "ISO-8859-1");
		hashtable.put("bqn", "WINDOWS-1251");
		hashtable.put("bul", "WINDOWS-1251");
		hashtable.put("bel", "WINDOWS-1251");
		hashtable.put("mkd", "WINDOWS-1251");
		hashtable.put("csc", "WINDOWS-1252");
		hashtable.put("hrv", "WINDOWS-1250");
		hashtable.put("ces", "ISO-8859-2");
		hashtable.put("cse", "ISO-8859-2");
		hashtable.put("dan", "WINDOWS-1252");
		hashtable.put("nld", "WINDOWS-1252");
		hashtable.put("eng", "WINDOWS-1252");
		hashtable.put("epo", "ISO-8859-3");
		hashtable.put("ekk", "ISO-8859-15");
		hashtable.put("fao", "WINDOWS-1252");
		hashtable.put("fin", "WINDOWS-1252");
		hashtable.put("fra", "WINDOWS-1252");
		hashtable.put("glg", "WINDOWS-1252");
		hashtable.put("deu", "WINDOWS-1252");
		hashtable.put("gsv", "WINDOWS-1252");
		hashtable.put("gsg", "WINDOWS-1252");
		hashtable.put("ell", "ISO-8859-7");
		hashtable.put("gss", "ISO-8859-7");
		hashtable.put("cpg", "ISO-8859-7");
		hashtable.put("heb", "ISO-8859-8");
		hashtable.put("hun", "ISO-8859-2");
		hashtable.put("hsh", "ISO-8859-2");
		hashtable.put("icl", "WINDOWS-1252");
		hashtable.put("isg", "WINDOWS-1252");
		hashtable.put("ita", "WINDOWS-1252");
		hashtable.put("ise", "WINDOWS-1252");
		hashtable.put("jpn", "SHIFT_JIS");
		hashtable.put("jsl", "SHIFT_JIS");
		hashtable.put("kor", "EUC-KR");
		hashtable.put("lap", "ISO-8859-10");
		hashtable.put("lav", "WINDOWS-1257");
		hashtable.put("lit", "WINDOWS-1257");
		hashtable.put("mlt", "ISO-8859-3");
		hashtable.put("nor", "WINDOWS-1252");
		hashtable.put("por", "WINDOWS-1252");
		hashtable.put("ghc", "WINDOWS-1252");
		hashtable.put("ron", "ISO-8859-2");
		hashtable.put("rms", "ISO-8859-2");
		hashtable.put("pol", "ISO-8859-2");
		hashtable.put("pso", "ISO-8859-2");
		hashtable.put("rsl", "KOI8-R");
		hashtable.put("rus", "WINDOWS-1251");
		hashtable.put("srp", "WINDOWS-1251");
		hashtable.put("rsb", "WINDOWS-1250");
		hashtable.put("tur", "WINDOWS-1254");
		hashtable.put("ukr", "ISO-8859-5");
		hashtable.put("zho", "GBK");
		String charsetName = (String) hashtable.get(iSO3Language);
		return (charsetName == null || !Charset.isSupported(charsetName)) ? displayName : charsetName;
	}

	public static String l(Uri uri) {
		String uriString = uri.toString();
		int lastIndexOf = uriString.lastIndexOf(47);
		int length = uriString.length();
		if (lastIndexOf == length - 1) {
			int previousIndexOf = uriString.lastIndexOf(47, lastIndexOf - 1);
			length = lastIndexOf;
			lastIndexOf = previousIndexOf;
		}
		return Uri.decode(uriString.substring(lastIndexOf + 1, length));
	}

	/**
	 * Rejoins path segments with '/', keeping the first segment whole and cutting each later one
	 * at its first '*' (code 42), so [root, a*x, b] gives "root/a/b"; get(0) throws
	 * IndexOutOfBoundsException for a Uri with no path segments.
	 */
	public static String m(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		StringBuilder sb = new StringBuilder();
		sb.append(pathSegments.get(0));
		int size = pathSegments.size();
		for (int index = 1; index < size; index++) {
			sb.append('/');
			String segment = pathSegments.get(index);
			int indexOf = segment.indexOf(42);
			if (indexOf >= 0) {
				sb.append(segment.substring(0, indexOf));
			} else {
				sb.append(segment);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the text between the first and second '*', or everything after the first when no
	 * second exists: "name*tag*rest" and "name*tag" both give "tag". Text without '*' gives null.
	 */
	public static String n(String name) {
		int indexOf = name.indexOf(42);
		if (indexOf < 0) {
			return null;
		}
		int start = indexOf + 1;
		int nextIndexOf = name.indexOf(42, start);
		if (nextIndexOf >= 0) {
			return name.substring(start, nextIndexOf);
		}
		return name.substring(start);
	}

	/**
	 * Applies n to the decoded last name from l, so a Uri ending in /name*tag*rest gives "tag".
	 */
	public static String o(Uri uri) {
		return n(l(uri));
	}

	/**
	 * Returns what follows the second '*' in the name from l: "name*tag*rest" gives "rest", fewer
	 * than two '*' give null, and a trailing second '*' gives "".
	 */
	public static String r(Uri uri) {
		String name = l(uri);
		int indexOf = name.indexOf(42);
		String result = null;
		if (indexOf < 0) {
			return null;
		}
		int start = indexOf + 1;
		int nextIndexOf = name.indexOf(42, start);
		if (nextIndexOf >= 0) {
			result = name.substring(nextIndexOf + 1);
		}
		return result;
	}

	// Shortens long input to the part around the given position (or its end for -1).
	public static final CharSequence s(CharSequence charSequence, int position) {
		if (charSequence.length() < 200) {
			return charSequence;
		}
		if (position == -1) {
			// For -1 the last 60 characters are kept behind a "....." marker.
			int start = charSequence.length() - 60;
			if (start <= 0) {
				return charSequence;
			}
			StringBuilder builder = new StringBuilder(".....");
			builder.append(charSequence.subSequence(start, charSequence.length()).toString());
			return builder.toString();
		}
		// Otherwise a 60-character window around position is kept, with "....." on each cut side.
		// For length 500 and position 100 the result is "....." + chars 70..129 + ".....". At
		// position 10 the start is negative, so there is no leading marker and chars 0..39 are
		// kept.
		int start = position - 30;
		int end = position + 30;
		String prefix = start <= 0 ? "" : ".....";
		String suffix = end >= charSequence.length() ? "" : ".....";
		StringBuilder builder = new StringBuilder(prefix);
		if (start < 0) {
			start = 0;
		}
		if (end > charSequence.length()) {
			end = charSequence.length();
		}
		builder.append(charSequence.subSequence(start, end).toString());
		builder.append(suffix);
		return builder.toString();
	}

	/**
	 * Returns a uniform int in the inclusive range; nextInt(from, until) excludes until, so last +
	 * 1 is passed. When last is Integer.MAX_VALUE that would overflow, so both bounds shift down
	 * by one and 1 is added back: [5, MAX] draws from [4, MAX) and returns 5..MAX. A range
	 * covering every int uses plain nextInt(), and an empty range throws IllegalArgumentException.
	 */
	public static final int t(Random random, kotlin.ranges.IntRange range) {
		if (!range.isEmpty()) {
			int last = range.getLast();
			if (last < Integer.MAX_VALUE) {
				return random.nextInt(range.getFirst(), last + 1);
			}
			int first = range.getFirst();
			if (first > Integer.MIN_VALUE) {
				return random.nextInt(first - 1, last) + 1;
			}
			return random.nextInt();
		}
		throw new IllegalArgumentException("Cannot get random in empty range: " + range);
	}

	/**
	 * Finds a class by name at run time and calls its static validateActivity(Activity) by
	 * reflection; if the class is absent or the call throws, the message is logged at error level,
	 * the stack trace is printed and the method returns normally.
	 */
	public static void i(Activity activity) {
		try {
			Class.forName("com.mobiroo.drm.MobirooDrm").getMethod("validateActivity", new Class[]{Activity.class}).invoke((Object) null, new Object[]{activity});
		} catch (Throwable th) {
			Log.e("Mobiroo", new StringBuilder("").append(th.getMessage()).toString());
			th.printStackTrace();
		}
	}

	/**
	 * Turns off all-caps on the snackbar's action text; if the view has no such child, nothing
	 * changes.
	 */
	public static final void u(Snackbar snackbar) {
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
		if (textView != null) {
			textView.setAllCaps(false);
		}
	}

	/**
	 * Lets the snackbar's message text wrap to at most three lines.
	 */
	public static final void x(Snackbar snackbar) {
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		if (textView != null) {
			textView.setMaxLines(3);
		}
	}

	/**
	 * Resumes an existing continuation with Unit through its interceptor by way of w. If that
	 * throws, completion receives the failure wrapped by h and the throwable is then rethrown, so
	 * both the owner and the caller see it.
	 */
	public static final void y(kotlin.coroutines.Continuation continuation, kotlin.coroutines.Continuation completion) {
		try {
			w(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation), kotlin.Unit.INSTANCE, null);
		} catch (Throwable th) {
			completion.resumeWith(h(th));
			throw th;
		}
	}

	/**
	 * Creates a coroutine from block, receiver and completion without interception, wraps it with
	 * the context's interceptor and starts it by resuming with Unit through w. On a throw,
	 * completion is cast to AbstractCoroutine and resumed with the failure before the rethrow.
	 */
	public static void z(kotlin.jvm.functions.Function2 block, Object receiver, kotlin.coroutines.Continuation completion) {
		try {
			w(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)), kotlin.Unit.INSTANCE, null);
		} catch (Throwable th) {
			Object failure = h(th);
			((kotlinx.coroutines.AbstractCoroutine) completion).resumeWith(failure);
			throw th;
		}
	}

	/**
	 * Returns Void so callers can use it in a throw-like position; the library function it calls
	 * is declared to raise the invalid floating-point error for this lexer and value.
	 */
	public static final Void B(kotlinx.serialization.json.internal.AbstractJsonLexer lexer, Number result) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lexer, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
		return kotlinx.serialization.json.internal.JsonExceptionsKt.throwInvalidFloatingPointDecoded(lexer, result);
	}

	/**
	 * Throws the exception held by a Result.Failure; a success value or null returns with no
	 * effect, and rethrow lets a checked exception escape without a throws clause.
	 */
	public static final void C(Object obj) {
		try {
			if (obj instanceof Result.Failure) {
				throw ((Result.Failure) obj).exception;
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * True only for 1 and 2; every other int, including 0 and negatives, gives false.
	 */
	public static final boolean p(int value) {
		return value == 1 || value == 2;
	}

	/**
	 * Boxes the throwable as Result.Failure, the failed form that resumeWith and C expect.
	 */
	public static final Object h(Throwable exception) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
		return new Result.Failure(exception);
	}

	/**
	 * Iterates the array in index order after the null check on it.
	 */
	public static final Iterator q(Object[] array) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "array");
		return kotlin.jvm.internal.ArrayIteratorKt.iterator(array);
	}

	/**
	 * A DispatchedContinuation is resumed with respect to its dispatcher and its job's
	 * cancellation; any other continuation is resumed directly. (The coroutines library in use
	 * takes no onCancellation here; it goes unused.)
	 */
	public static final void w(kotlin.coroutines.Continuation continuation, Object result, kotlin.jvm.functions.Function1 onCancellation) {
		kotlinx.coroutines.internal.DispatchedContinuationKt.resumeCancellableWith(continuation, result);
	}

	/**
	 * Hands the dispatched task and delegate to the library's resume, passing the undispatched
	 * flag on unchanged.
	 */
	public static final void v(kotlinx.coroutines.DispatchedTask task, kotlin.coroutines.Continuation delegate, boolean undispatched) {
		kotlinx.coroutines.DispatchedTaskKt.resume(task, delegate, undispatched);
	}

	/**
	 * Decoding error at offset that appends the input, or for inputs of 200 or more characters the
	 * 60-character window from s around offset; e adds the offset prefix when it is not negative.
	 */
	public static final JsonDecodingException f(int offset, String message, CharSequence input) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input, "input");
		return e(offset, message + "\nJSON input: " + s(input, offset));
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the throwable is thrown as it is, checked or
		// not; the RuntimeException return type lets callers write throw rethrow(th).
		throw (T) thrown;
	}

	static {
		// Both symbols are created once, when the class is initialised.
		a = new kotlinx.coroutines.internal.Symbol("UNDEFINED");
		b = new kotlinx.coroutines.internal.Symbol("REUSABLE_CLAIMED");
	}
}
