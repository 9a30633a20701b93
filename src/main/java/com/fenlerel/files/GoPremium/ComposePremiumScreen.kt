/*
 * Clears the root view, puts a single ComposeView in it and renders ScreenContent from the last
 * screen item, plus an optional featured item, passing the callback along.
 */
package com.fenlerel.files.GoPremium

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.fenlerel.android.ui.Debug

class ComposePremiumScreen(rootView: ViewGroup, callback: GoPremiumMD) : GoPremiumBaseView(rootView, callback) {
    override fun show(screenId: Int, screens: ArrayList<GoPremiumView.ScreenItem>) {
        val parent = rootView

        val composeView = ComposeView(parent.context)
        parent.removeAllViews()
        currentView = null
        parent.addView(composeView, 0)

        if (Debug.wtf(screens.isEmpty())) {
            callback.navigate("back")
            return
        }

        val mainScreen = screens.last()
        // With three items, main is index 2 and featured is index 1; with two items, featured is
        // null.
        val featuredScreen = if (screens.size >= 3) {
            screens[screens.size - 2]
        } else null

        composeView.setContent { ScreenContent(mainScreen, featuredScreen, callback) }
    }

    companion object
}
