/*
 * Contract for an ad holder: its root view, primary and fallback ad views, ad logic, load state
 * and teardown.
 */
package com.fenlerel.android.ads;

import android.view.View;

public interface AdContainer {
    View getView();

    AdLogic.AdViewHolder getAdView();

    AdLogic.AdViewHolder getFallbackAdView();

    AdLogic getAdLogic();

    boolean isLoaded();

    void destroy();

}
