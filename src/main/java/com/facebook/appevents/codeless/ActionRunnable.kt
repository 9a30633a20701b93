/*
 * Runs one of a few UI or lifecycle actions, chosen by an integer kind, on a target and an
 * argument it casts to the types that kind needs. Kind 1 hides the soft keyboard in a vault login
 * dialog and shows the keyboard icon on its toolbar. Kind 3 rebuilds the page indicator dots of an
 * invite dialog. Kind 4 hands a dismisser the activity's keep-open state and registers it for
 * lifecycle callbacks. Each call to run repeats the chosen action in full.
 */
package com.facebook.appevents.codeless

import android.app.Activity
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.fenlerel.android.BaseApplication
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog
import com.fenlerel.soldatra.R
import com.fenlerel.monetization.InviteFriendsDialogFragment
import com.fenlerel.office.ui.FullscreenDialog
import app.accounts.ActivityResumeDismisser
import photo.cache.ContactPhotoLoader
import app.util2.DialogUtils
import app.util2.DimensionUtils

/**
 * Each kind fixes the types of target and argument, and a mismatch throws ClassCastException in
 * run. Any kind other than 1, 3 and 4 is treated as an error report to a
 * ContactPhotoLoader.ResultCallback.
 */
class ActionRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                // Hide the soft keyboard and switch the pin menu item to the keyboard icon
                val dialog = target as VaultLoginFullScreenDialog
                val imm = argument as InputMethodManager
                val dlg = dialog.getDialog()
                // When the fragment has no dialog, the whole branch is skipped and the keyboard
                // and icon stay as they are.
                if (dlg != null) {
                    val view = dlg.getWindow()!!.getDecorView()
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
                    // Setting FLAG_ALT_FOCUSABLE_IM on a focusable window stops it from
                    // interacting with the input method, so the keyboard stays hidden when the
                    // password field regains focus below.
                    dialog.getDialog()!!.getWindow()!!.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    val dialog2 = dialog.getDialog()
                    // The cast requires the dialog to be a FullscreenDialog; any other dialog type
                    // throws here.
                    val fullscreenDialog = dialog2 as FullscreenDialog
                    fullscreenDialog.toolbar.getMenu()
                        .findItem(R.id.menu_keyboard_pin)
                        .setIcon(R.drawable.ic_keyboard)
                    dialog.passwordField.requestFocus()
                }
            }
            3 -> {
                // Render one pagination dot per page of six suggested apps
                val fragment = target as InviteFriendsDialogFragment
                val suggestedApps = argument as List<*>
                // Example: 13 apps gives 13 / 6.0 = 2.17, rounded up to 3 pages; 6 apps gives 1
                // page and 0 apps gives 0.
                val pageCount = Math.ceil(suggestedApps.size / 6.0).toInt()
                val dotsContainer = fragment.dotsLayout
                // Old dots are removed first so repeated calls do not stack indicators.
                dotsContainer.removeAllViews()
                val dotArray = arrayOfNulls<ImageView>(pageCount)
                for (i in dotArray.indices) {
                    dotArray[i] = ImageView(fragment.getContext())
                }
                // When pageCount is below 2, fragment.dots keeps these placeholder views, none of
                // which is added to the container.
                fragment.dots = dotArray
                // A single page or none needs no indicator, so the container is hidden.
                if (pageCount < 2) {
                    dotsContainer.setVisibility(View.GONE)
                } else {
                    for (i in 0 until pageCount) {
                        val dot = ImageView(fragment.getContext())
                        dot.setImageDrawable(
                            DialogUtils.getDrawable(
                                fragment.requireContext(),
                                R.drawable.shape_dot_layout
                            )
                        )
                        // Only the dot at currentPage gets the primary color; if currentPage lies
                        // outside 0 to pageCount - 1, no dot is tinted.
                        if (i == fragment.currentPage) {
                            dot.setColorFilter(
                                ContextCompat.getColor(
                                    fragment.requireContext(),
                                    R.color.ms_primaryColor
                                ),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        fragment.dots[i] = dot
                        dotsContainer.addView(fragment.dots[i])
                        fragment.dots[i]!!.setVisibility(View.VISIBLE)
                        // With 3dp on each side, neighbouring dots end up 6dp apart.
                        val dotMargin = DimensionUtils.dpToPx(3.0f)
                        // The params are read after addView because the container assigns them
                        // then; the cast needs the container to supply MarginLayoutParams.
                        val dotParams = dot.getLayoutParams()
                            as ViewGroup.MarginLayoutParams
                        dotParams.setMargins(
                            dotMargin,
                            dotParams.topMargin,
                            dotMargin,
                            dotParams.bottomMargin
                        )
                    }
                    dotsContainer.setVisibility(View.VISIBLE)
                }
            }
            4 -> {
                // Take over the activity's keep-open state and start listening to lifecycle callbacks
                val resumeDismisser = target as ActivityResumeDismisser
                val activity = argument as Activity
                // Activities that do not implement KeepOpenCheck leave resumed at its previous
                // value.
                if (activity is ActivityResumeDismisser.KeepOpenCheck) {
                    resumeDismisser.resumed = activity.keepOpen()
                }
                // Registration comes before the callback, so it sees a dismisser that already
                // receives lifecycle events.
                BaseApplication.get()!!
                    .registerActivityLifecycleCallbacks(resumeDismisser)
                resumeDismisser.callback.onDismissed(resumeDismisser)
            }
            else -> {
                (target as ContactPhotoLoader.ResultCallback<*>)
                    .onError(argument as Exception)
            }
        }
    }
}
