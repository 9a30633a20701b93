package com.fenlerel.office.monetization

import androidx.appcompat.app.AppCompatActivity
import app.tagmanager.TagManager
import com.fenlerel.android.App
import com.fenlerel.android.ui.Debug
import com.fenlerel.monetization.IShowMobiAccountSnackbar
import com.fenlerel.office.R
import com.fenlerel.office.monetization.agitation.bar.WelcomeMessage

object SignInSnackbarHelper {
    @JvmStatic
    fun showSignInSnackbar(activity: AppCompatActivity?) {
        // Only activities implementing IShowMobiAccountSnackbar can show the message; any other
        // caller is reported through Debug.wtf.
        if (activity is IShowMobiAccountSnackbar) {
            TagManager.refresh(false)
            // Both snackbar tags default to enabled when no remote value is set.
            if (TagManager.getBoolean(
                    "signInSnackbarEnabled", true
                ) && App.getILogin().isLoggedIn && App.getILogin().shouldShowSignInMessage()
            ) {
                val msg = WelcomeMessage.create()
                activity.onPremiumEvent(msg.title + " " + msg.body, null, null)
                // Clearing the flag keeps the welcome message from showing again until it is set
                // again.
                App.getILogin().setShowSignInMessage(false)
            } else {
                // Reached whenever the sign-in message is not shown, not only after a sign-out.
                TagManager.refresh(false)
                if (TagManager.getBoolean(
                        "signOutSnackbarEnabled", true
                    ) && !App.getILogin().isLoggedIn && App.getILogin().shouldShowSignOutMessage()
                ) {
                    val msg: String = App.get().getString(
                        R.string.something_went_wrong_x,
                        App.get().getString(R.string.error_occurred)
                    )
                    activity.onPremiumEvent(
                        msg,
                        App.get().getString(R.string.tap_here_to_log_out),
                        ShowLoginClickListener()
                    )
                    App.getILogin().clearSignOutMessage()
                }
            }
        } else {
            Debug.wtf()
        }
    }
}
