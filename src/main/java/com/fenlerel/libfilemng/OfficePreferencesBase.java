/*
 * A preferences fragment base that paints the parent container's background before the superclass
 * builds its view. Its view callbacks are final, and it turns data refresh and redirect clicks
 * into no-ops.
 */
package com.fenlerel.libfilemng;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.soldatra.R;

public abstract class OfficePreferencesBase extends PreferencesFragment {

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects a non-null container, because the color is set on the parent view before the
        // superclass inflates its content.
        container.setBackgroundColor(getResources().getColor(R.color.chat_background_light));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Both callbacks do nothing, so a subclass cannot react to refreshes or redirect clicks
     * through them.
     */
    @Override
    public final void refreshData() {
    }

    @Override
    public final void onRedirectClicked(int redirectId) {
    }
}
