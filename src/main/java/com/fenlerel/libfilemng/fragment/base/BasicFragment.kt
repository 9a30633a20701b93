package com.fenlerel.libfilemng.fragment.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.functions2.SwitchSupplier
import app.market.PermissionActivity
import com.fenlerel.android.ui.Debug

/**
 * Base fragment that can defer its visibility callback until the view state is restored.
 */
open class BasicFragment : Fragment() {
    /**
     * Evaluated once, on the first hidden change, and kept for the fragment's life.
     */
    private val deferFlag: Lazy<Boolean> = lazy(SwitchSupplier(this, 2))
    private var deferVisibilityUpdate = false

    /**
     * Called when the hidden state of the fragment changes.
     *
     * @param hidden
     * , true if the fragment is now hidden, false if it is shown
     */
    open fun onVisibilityChanged(hidden: Boolean) {
    }

    fun getSafeArguments(): Bundle {
        var b: Bundle? = getArguments()
        // Never returns null; without arguments the shared Bundle.EMPTY is returned.
        if (null == b) b = Bundle.EMPTY

        return b
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity: FragmentActivity? = getActivity()
        // A null activity passes the check.
        Debug.assrt(activity == null || activity is PermissionActivity)
    }

    // lifecycle callbacks
    final override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // defer the update until the view state is restored
        if (deferFlag.value && !hidden && !isVisible) {
            deferVisibilityUpdate = true
            return
        }

        onVisibilityChanged(hidden)
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (deferVisibilityUpdate) {
            // Reports the current hidden state, which may have changed since the deferral.
            onVisibilityChanged(isHidden())
            deferVisibilityUpdate = false
        }
    }

    companion object {
    }
}
