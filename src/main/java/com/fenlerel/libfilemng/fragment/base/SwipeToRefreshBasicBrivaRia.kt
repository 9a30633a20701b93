/*
 * Base fragment that connects a SwipeRefreshLayout to a BasicBrivaRia screen. onViewCreated finds
 * the layout by refreshLayoutId, sets its colours and sends a pull to updateDirView. Here
 * updateDirView only clears the indicator through the abstract setRefreshing, and subclasses
 * override these. When refresh is enabled, nested scroll events of the recycler view go to a
 * ViewEnabledScrollListener built over the same layout.
 */
package com.fenlerel.libfilemng.fragment.base

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.NestedScrollingRecyclerView
import com.fenlerel.android.ui.ViewEnabledScrollListener
import com.fenlerel.soldatra.R

abstract class SwipeToRefreshBasicBrivaRia : BasicBrivaRia() {
    /**
     * Subclasses may change this before onViewCreated runs to use a different layout id.
     */
    protected var refreshLayoutId: Int = R.id.activity_main_swipe_refresh_layout
    protected val refreshEnabled: Boolean = true
    lateinit var swipeToRefresh: SwipeRefreshLayout

    override fun onStop() {
        super.onStop()
        // stop the refreshing indicator together with its animation
        if (swipeToRefresh.isRefreshing) {
            swipeToRefresh.setRefreshing(false)
            swipeToRefresh.destroyDrawingCache()
            swipeToRefresh.clearAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var swipeToRefresh: SwipeRefreshLayout? =
            this.view?.findViewById<View>(refreshLayoutId) as SwipeRefreshLayout?
        val context = requireContext()!!

        // just for safety
        if (Debug.assertNot(swipeToRefresh == null)) swipeToRefresh = SwipeRefreshLayout(context)

        this.swipeToRefresh = swipeToRefresh as SwipeRefreshLayout
        if (isRefreshEnabled()) {
            swipeToRefresh!!.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_FAFAFA_424242
                )
            )
            swipeToRefresh!!.setColorSchemeColors(
                ContextCompat.getColor(
                    context,
                    R.color.color_2196F3_FFFFFF
                )
            )
            // The listener goes through the overridable updateDirView, so a subclass override runs
            // on each pull.
            swipeToRefresh!!.setOnRefreshListener { this.updateDirView() }
        } else {
            swipeToRefresh!!.setEnabled(false)
        }
        // The refresh layout is set up before super.onViewCreated, and recyclerView is read only
        // after it.
        super.onViewCreated(view, savedInstanceState)
        if (!isRefreshEnabled()) return
        val rv = recyclerView
        // Only a NestedScrollingRecyclerView can take the scroll listener; for any other type this
        // step is skipped.
        if (Debug.assertNot(rv !is NestedScrollingRecyclerView)) return
        rv as NestedScrollingRecyclerView
        rv.setGenericEventNestedScrollListener(ViewEnabledScrollListener(swipeToRefresh))
    }

    open fun isRefreshEnabled(): Boolean {
        return refreshEnabled
    }

    abstract fun setRefreshing(value: Boolean)

    override fun updateDirView() {
        setRefreshing(false)
    }

    /**
     * Stops the swipe to refresh loader
     */
    fun stopRefreshing() {
        swipeToRefresh.setRefreshing(false)
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0
    }
}
