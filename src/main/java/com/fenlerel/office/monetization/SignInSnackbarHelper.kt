/*
 * Shows at most one account snackbar on an activity that implements IShowMobiAccountSnackbar. When
 * the user is logged in, it shows a welcome text. When the user is logged out, it shows a text
 * whose tap action goes to ShowLoginClickListener. Each case needs a TagManager boolean (default
 * true) and a one-shot flag on the login instance. That flag is cleared right after the snackbar
 * is posted, so each message appears once per time the flag is set.
 */
package com.fenlerel.office.monetization

import com.fenlerel.android.BaseApplication
import androidx.appcompat.app.AppCompatActivity
import app.tagmanager.TagManager
import com.fenlerel.android.ui.Debug
import com.fenlerel.monetization.IShowMobiAccountSnackbar
import com.fenlerel.soldatra.R
import com.fenlerel.office.monetization.agitation.bar.WelcomeMessage

object SignInSnackbarHelper {
    @JvmStatic
    fun showSignInSnackbar(activity: AppCompatActivity?) {
        // Any other activity type gets no snackbar and falls through to the else branch.
        if (activity is IShowMobiAccountSnackbar) {
            TagManager.refresh(false)
            if (TagManager.getBoolean(
                    "signInSnackbarEnabled", true
                ) && BaseApplication.getLoginInstance().isLoggedIn && BaseApplication.getLoginInstance().shouldShowSignInMessage()
            ) {
                val msg = WelcomeMessage.create()
                activity.onPremiumEvent(msg.title + " " + msg.body, null, null)
                // Clears the welcome flag, so later calls skip this branch until the login
                // instance sets it again.
                BaseApplication.getLoginInstance().setShowSignInMessage(false)
            } else {
                TagManager.refresh(false)
                // The else branch is reached whenever any welcome check fails. Because this check
                // also needs !isLoggedIn, a logged-in user whose welcome flag is off gets nothing.
                if (TagManager.getBoolean(
                        "signOutSnackbarEnabled", true
                    ) && !BaseApplication.getLoginInstance().isLoggedIn && BaseApplication.getLoginInstance().shouldShowSignOutMessage()
                ) {
                    val msg: String = BaseApplication.get().getString(
                        R.string.something_went_wrong_x,
                        BaseApplication.get().getString(R.string.error_occurred)
                    )
                    activity.onPremiumEvent(
                        msg,
                        BaseApplication.get().getString(R.string.tap_here_to_log_out),
                        ShowLoginClickListener()
                    )
                    // Clears the sign-out flag so this snackbar is not repeated on the next call.
                    BaseApplication.getLoginInstance().clearSignOutMessage()
                }
            }
        } else {
            Debug.wtf()
        }
    }
}
