/*
 * Shows EulaController popups one at a time on a PendingOpFragment and acts as each popup's result
 * listener. attach puts a popup at the front of the queue and detach puts one at the back; either
 * call starts the next popup if none is showing. When a popup finishes, onResult passes the result
 * to every registered listener. If none returns true, a non-cancelled result shows the next popup
 * and a cancelled one finishes the activity. An empty queue, or an activity that cannot show UI,
 * sends onResult(null, false) to each listener.
 */
package com.fenlerel.libfilemng

import app.filebrowser.actions.PendingOpFragment

import java.util.concurrent.ConcurrentLinkedDeque

class PopupQueue(
    private val activity: PendingOpFragment,
    resultListener: EulaController.ResultListener
) : DialogHost {
    @Volatile
    private var popupShowing: Boolean = false
    // Current popup shown
    internal var currentPopup: EulaController? = null

    /**
     * Starts with the constructor's listener; handleLannoVio appends more without checking for
     * duplicates, so a listener added twice is called twice.
     */
    private val listeners: ArrayList<EulaController.ResultListener> = ArrayList()

    private val popupDeque: ConcurrentLinkedDeque<EulaController> = ConcurrentLinkedDeque()

    init {
        listeners.add(resultListener)
    }
    override fun attach(popup: EulaController) {
        popupDeque.addFirst(popup)
        if (!popupShowing)
            showNextPopup()
    }

    override fun detach(popup: EulaController) {
        popupDeque.add(popup)
        if (!popupShowing)
            showNextPopup()
    }

    fun showNextPopup() {
        // Both conditions must hold to return early, so popupShowing set with no current popup
        // still lets the next popup show.
        if (popupShowing && currentPopup != null)
            return

        currentPopup = popupDeque.poll()
        // When the state is saved or the activity is finishing, the popup just polled has already
        // left the deque and is not shown.
        if (currentPopup != null && !activity.isFinishing && !activity.supportFragmentManager.isStateSaved) {
            popupShowing = true
            currentPopup!!.setListener(this)
            currentPopup!!.show(activity)
        } else {
            popupShowing = false
            for (listener in listeners) {
                listener.onResult(null, false)
            }
        }
    }

    override fun isShowing(): Boolean {
        return currentPopup != null && popupShowing
    }

    override fun refresh() {
        if (currentPopup == null)
            return

        if (popupShowing)
            // For a PermissionRequestPopup, dismiss calls onResult(this, false) here, which
            // advances the queue.
            currentPopup!!.dismiss()
    }

    override fun handleLannoVio(popupClosedListener: EulaController.ResultListener): Boolean {
        return listeners.add(popupClosedListener)
    }

    override fun onResult(sender: EulaController?, cancelled: Boolean): Boolean {
        var success = false

        for (listener in listeners) {
            if (listener.onResult(sender, cancelled)) {
                success = true
            }
        }

        // Example: two listeners both return false and cancelled is false, so the next popup is
        // shown; if one returns true, the queue waits instead.
        if (!success) {
            if (!cancelled) {
                popupShowing = false
                showNextPopup()
            } else {
                activity.finish()
            }
        }

        // Returns true whatever the listeners returned.
        return true
    }
}
