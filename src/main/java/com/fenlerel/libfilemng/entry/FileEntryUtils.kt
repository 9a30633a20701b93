/*
 * Groups small string and device helpers used around file entries. String.toUuid hashes the text
 * to a 128-bit integer, finds its integer square root by binary search, splits the value into the
 * root and the remainder above root squared, zigzag-decodes both parts and packs them as the two
 * halves of a UUID. The ASCII case helpers scan for the first character to change and copy the
 * characters only from there on, returning the same string when nothing changes. FileEntryUtils
 * serves as a clock and a component factory, and its companion holds helper functions plus three
 * mutable cached indices that start at -1 and are shared process-wide as static fields.
 */
package com.fenlerel.libfilemng.entry

import com.fenlerel.android.BaseApplication
import android.content.Context
import android.hardware.input.InputManager
import android.os.Build
import android.view.InputDevice
import android.view.KeyEvent
import app.features.FeatureFlags as ProductConfig
import app.tagmanager.TagManager
import clock.ClockSource
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import components.ComponentContainer
import components.ComponentRegistrar2
import java.math.BigInteger
import java.util.UUID
import math.zigzag.HashBigIntegerUtils
import math.zigzag.ZigZagUtils

/**
 * Throws IllegalArgumentException with the message followed by "may not be null" for a null
 * argument and does nothing otherwise; it returns nothing, so callers get no smart cast from it.
 */
fun requireNotNull(o: Any?, message: String) {
    if (o == null)
        throw IllegalArgumentException("$message may not be null")
}

/**
 * The hash is requested at 128 bits and each decoded part is later cut to a Long, and
 * BigInteger.toLong keeps only the low 64 bits of a part.
 */
fun String.toUuid() = HashBigIntegerUtils.hash(128, this).let { value: BigInteger ->
    /*
     * set low = 1, high = (value / 2 + ROOT_BOUND)
     */
    var low: BigInteger = BigInteger.ONE
    // The upper bound is half the value plus ZigZagUtils.ROOT_BOUND. Because low starts at 1 and
    // never drops, a value of 0 ends the search with root 0.
    var high = value.shiftRight(1).add(ZigZagUtils.ROOT_BOUND)
    // Every number below low squares to at most value, and, provided the starting high is at least
    // the root, every number above high squares to more. When the bounds cross, low - 1 is the
    // integer square root; for value 10 the search ends with low 4 and root 3.
    while (high >= low) {
        /*
         * mx = (low + high) / 2
         */
        val mx = low.add(high).shiftRight(1)
        if (mx * mx <= value) {
            low = mx + BigInteger.ONE
        } else {
            high = mx - BigInteger.ONE
        }
    }
    /*
     * return (low - 1) when stop at (high = low - 1)
     */
    val root = low.subtract(BigInteger.ONE)
    // split the value into two numbers by its integer square root and the rest above the square
    var lowPart = value.subtract(root.multiply(root))
    // Since value is below (root + 1) squared, the remainder lies between 0 and 2 * root. A
    // remainder below root gives (remainder, root); otherwise root comes first and root is
    // subtracted from the remainder. Value 10 gives root 3, remainder 1 and parts (decode(1),
    // decode(3)); value 15 gives root 3, remainder 6 and parts (decode(3), decode(3)).
    val parts: Array<BigInteger>
    if (root > lowPart) {
        parts = arrayOf(ZigZagUtils.decode(lowPart), ZigZagUtils.decode(root))
    } else {
        lowPart = lowPart.subtract(root)
        parts = arrayOf(ZigZagUtils.decode(root), ZigZagUtils.decode(lowPart))
    }

    // The first part becomes the most significant 64 bits of the UUID and the second the least
    // significant 64 bits.
    parts.let { UUID(it[0].toLong(), it[1].toLong()) }
}

/**
 * Converts only ASCII a to z to upper case and leaves all other characters unchanged, including
 * non-ASCII letters; a string with nothing to convert comes back as the same instance, without
 * copying.
 */
fun String.toUpperAscii(): String
{
    for (i in 0 until length) {
        val b = get(i)
        if (b in 'a'..'z') {
            @Suppress("NAME_SHADOWING")
            val a = toCharArray()
            // Conversion starts at the first lowercase letter found, because every character
            // before it already needs no change; flipping bit 0x20 maps 'a' (0x61) to 'A' (0x41).
            for (i in i until a.size) {
                val c = a[i]
                if (c in 'a'..'z')
                    a[i] = (c.code xor 0x20).toChar()
            }
            return String(a)
        }
    }
    return this
}

/**
 * Mirror of toUpperAscii for A to Z, with the same copy-only-when-needed behaviour; the same bit
 * flip maps 'A' (0x41) to 'a' (0x61).
 */
fun String.toLowerAscii(): String
{
    for (i in 0 until length) {
        val b = get(i)
        if (b in 'A'..'Z') {
            @Suppress("NAME_SHADOWING")
            val a = toCharArray()
            for (i in i until a.size) {
                val c = a[i]
                if (c in 'A'..'Z')
                    a[i] = (c.code xor 0x20).toChar()
            }
            return String(a)
        }
    }
    return this
}

/**
 * Supplies wall-clock time through ClockSource and builds components for ComponentRegistrar2 by
 * delegating to the analytics connector registrar; the companion functions need no instance.
 */
class FileEntryUtils : ClockSource, ComponentRegistrar2
{
    companion object
    {
        // Alternates characters starting with a, so a must be as long as b or exactly one
        // character longer. "abc" and "de" give "adbec", while "ab" and "abc" throw.
        @JvmStatic
        fun interleave(
            a: String,
            b: String
        ): String
        {
            val diff = a.length - b.length
            if (diff < 0 || diff > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val sb = StringBuilder(a.length + b.length)
            for (i in a.indices) {
                sb.append(a[i])
                if (b.length > i) {
                    sb.append(b[i])
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun hasLetters(str: String): Boolean
        {
            for (i in str.indices)
                // Any char with a code of 128 or more counts without further checking, so
                // non-ASCII digits or symbols also return true; an empty string returns false.
                if (str[i].code >= 128 || Character.isLetter(str[i]))
                    return true
            return false
        }

        // Mutable process-wide values exposed to Java as static fields, each starting at -1.
        @JvmField
        var cachedSyncState = -1
        @JvmField
        var cachedSortIndex = -1
        @JvmField
        var cachedViewIndex = -1

        // Builds the action string from the running application's package name, so the result
        // differs for each installed package.
        @JvmStatic
        @Synchronized
        fun getSyncCompleteAction() = run { BaseApplication.get().packageName + ".sync.syncComplete" }

        /**
         * Decides whether the key event comes from a built-in input device of one of the
         * supported viewer devices and matches the expected key
         */
        @JvmStatic
        fun isViewerDeviceKeyEvent(keyCode: Int, event: KeyEvent, blahKey: Int): Boolean
        {
            // true when the input device reports that it is not external
            var deviceisExternal = false
            // A missing input service, or one of another type, leaves the flag false, and the
            // method then returns false for every event.
            val ic = BaseApplication.get().getSystemService(Context.INPUT_SERVICE)
            val inputManager: InputManager? = if (ic is InputManager) ic else null
            if (inputManager != null) {
                val inputDevice = inputManager.getInputDevice(event.deviceId)
                // isExternal is called by reflection. If the device lookup returned null or the
                // call fails, the throwable is swallowed and the flag stays false. Despite its
                // name, the flag is true only when the device reports itself as not external.
                try {
                    deviceisExternal = !(InputDevice::class.java
                        .getMethod("isExternal").invoke(inputDevice) as Boolean)
                } catch (throwable: Throwable) {
                }
            }
            try {
                val model = Build.MODEL
                val product = Build.PRODUCT
                val productName = ProductConfig.getSettingsUrl()
                // The device counts as supported when the build model, the build product or the
                // value from ProductConfig.getSettingsUrl matches its listed string, ignoring
                // case.
                val isViewerDevice = model.equals("NP501SH", ignoreCase = true)
                    || product.equals("SG501SH", ignoreCase = true)
                    || productName.equals("viewer_sharp", ignoreCase = true)
                if (!isViewerDevice) {
                    return false
                }
                // True only for an internal device whose key code equals blahKey; any throwable in
                // this block also ends in false.
                return if (!deviceisExternal) {
                    false
                } else if (keyCode != blahKey) {
                    false
                } else {
                    true
                }
            } catch (throwable: Throwable) {
            }
            return false
        }
    }

    // Wall-clock milliseconds since the epoch, so the value jumps if the system clock is changed.
    override fun getTime(): Long
    {
        return System.currentTimeMillis()
    }

    // Hands the container straight to the analytics connector registrar's component factory
    // lambda.
    override fun create(container: ComponentContainer): Any
    {
        return AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)
    }

    // Reads a TagManager boolean flag and falls back to false when it has no value.
    fun isPremiumNotificationEnabled(): Boolean
    {
        return TagManager.getBoolean("trackPremiumNotifications", false)
    }
}
