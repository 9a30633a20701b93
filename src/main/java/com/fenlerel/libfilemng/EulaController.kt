package com.fenlerel.libfilemng

import android.app.Activity

/**
 * A popup that a [DialogHost] shows in turn: it is given the listener, shown on an activity and
 * reports its end through the listener when dismissed.
 */
interface EulaController {
    fun setListener(resultListener: ResultListener)

    fun show(act: Activity?)

    fun dismiss()

    interface ResultListener {
        /**
         * Returns true when the result was handled and the host must not go on by itself.
         */
        fun onResult(sender: EulaController?, cancelled: Boolean): Boolean
    }
}
