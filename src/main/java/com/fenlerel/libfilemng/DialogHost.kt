package com.fenlerel.libfilemng

import android.app.Activity

/**
 * The popup queue of an activity: popups attached to it are shown one after another.
 */
interface DialogHost : EulaController.ResultListener {
    /** Puts the popup at the front, so it shows next. */
    fun attach(popup: EulaController)

    /** Appends the popup behind the ones already queued. */
    fun detach(popup: EulaController)

    fun isShowing(): Boolean

    /** Dismisses the popup that is showing. */
    fun refresh()

    /** Adds a listener that hears every popup result. */
    fun handleLannoVio(popupClosedListener: EulaController.ResultListener): Boolean

    companion object DialogHosts {
        /**
         * The dialog host of the activity (the dismiss handler it provides), or null.
         */
        @JvmStatic
        fun from(activity: Activity?): DialogHost? =
            DialogDismissHandler.DialogHandlerResolver.resolve(activity) as? DialogHost
    }
}
