/*
 * Bottom sheet dialog fragment that limits the dialog width to the size from the maxWidth480
 * style. It sets the sheet's peek height to half the screen height, and applies that again on
 * resume and on every configuration change, such as rotation.
 */
package com.fenlerel.libfilemng.fragment.dialog

import android.content.res.Configuration
import android.content.res.TypedArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlerel.soldatra.R

open class BottomSheetDialogFragment480dp : BottomSheetDialogFragment() {
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyHalfScreenHeight()
    }

    override fun onResume() {
        super.onResume()

        val atts = intArrayOf(
            android.R.attr.layout_width
        )

        // The style's layout_width is read as pixels. If it is absent, the default of -1 equals
        // MATCH_PARENT, so the dialog then spans the full width.
        val typedArray: TypedArray = dialog!!.context.obtainStyledAttributes(R.style.maxWidth480, atts)
        var maxWidth = -1
        try {
            maxWidth = typedArray
                .getDimensionPixelSize(
                    0,
                    -1
                )
        } catch (e: UnsupportedOperationException) {
            // keep the default width
        }
        dialog!!.window!!.setLayout(
            maxWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        applyHalfScreenHeight()
    }

    fun applyHalfScreenHeight() {
        // design_bottom_sheet is the material library's sheet container, and
        // BottomSheetBehavior.from reads the behavior attached to it.
        val view = (dialog as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val bottomSheetBehaviour = BottomSheetBehavior.from(view)

        val dm = requireActivity().resources.displayMetrics
        val newValue = .5.toDouble()
        // On a screen 1920 pixels high, the peek height becomes 960.
        val halfScreen = (dm.heightPixels * newValue).toInt()

        bottomSheetBehaviour.setPeekHeight(
            halfScreen
        )
    }
}
