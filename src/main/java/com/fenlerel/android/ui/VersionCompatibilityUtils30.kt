/*
 * Measures the usable window size on API level R and later from the current window metrics. It
 * subtracts the navigation-bar insets, widened on each side by any display-cutout safe insets.
 * getDisplayHeight reuses getScreenSize, and both are final so that subclasses keep this
 * measurement.
 */
package com.fenlerel.android.ui

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.util.Size
import android.view.WindowInsets
import android.view.WindowManager

@TargetApi(Build.VERSION_CODES.R)
open class VersionCompatibilityUtils30 : VersionCompatibilityUtils() {

    final override fun getDisplayHeight(context: Context): Int {
        return getScreenSize(context).height
    }

    final override fun getScreenSize(context: Context): Size {
        val wm = context.getSystemService(WindowManager::class.java)
        val currentWindowMetrics = wm.currentWindowMetrics
        val windowInsets = currentWindowMetrics.windowInsets
        var insets = windowInsets.getInsets(WindowInsets.Type.navigationBars())
        val displayCutout = windowInsets.displayCutout
        if (displayCutout != null) {
            val cutoutInsets = Insets.of(
                displayCutout.safeInsetLeft, displayCutout.safeInsetTop,
                displayCutout.safeInsetRight, displayCutout.safeInsetBottom
            )
            // Insets.max keeps the larger value on each side, so if a side has both a bar and a
            // cutout, only the bigger one counts.
            insets = Insets.max(insets, cutoutInsets)
        }
        val insetsWidth = insets.right + insets.left
        val insetsHeight = insets.top + insets.bottom
        // With 1080x2400 bounds, a top cutout of 80 and a bottom bar of 48, the size is 1080x2272.
        val w = currentWindowMetrics.getBounds().width() - insetsWidth
        val h = currentWindowMetrics.getBounds().height() - insetsHeight
        return Size(w, h)
    }
}
