/*
 * Fragment that inflates a fixed wrapper layout, uses its activity's default ViewModel factory,
 * and starts without its saved state.
 */
package com.fenlerel.android.flexipopover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenlerel.soldatra.R;

public final class FlexiWrapperFragment extends Fragment {

    @NonNull
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // factory can only be fetched while it is attached.
        FragmentActivity requireActivity = requireActivity();
        ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity.getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the base class start with nothing
        // restored, child fragments included.
        super.onCreate(null);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.flexi_wrapper_fragment, container, false);
    }
}
