/*
 * A fragment that inflates the popover wrapper layout and shares the host activity's view-model
 * factory. This requires an attached activity. onCreate passes null instead of the saved state, so
 * the base class never receives the saved bundle.
 */
package com.fenlerel.android.flexipopover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

@StabilityInferred(parameters = 1)
class FlexiWrapperFragment : Fragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        requireActivity().defaultViewModelProviderFactory

    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_flexipopover_wrapper, container, false)
}
