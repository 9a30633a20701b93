package com.fenlerel.office.monetization;

import androidx.annotation.NonNull;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

/**
 * A monetization feature (an agitation card or hint) decides by itself when its conditions are
 * known; it then tells the listener that setOnConditionsReadyListener gave it.
 */
public interface MonetizationFeature {

    /**
     * Told each time a feature's conditions are ready or have changed; the agitation bar
     * (LannoVio) is the listener of its features.
     */
    interface OnConditionsReadyListener {
        void onConditionsReady(@NonNull LannoVioData feature);
    }
}
