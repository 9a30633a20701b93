package com.fenlerel.office.monetization.agitation.bar;

import androidx.annotation.Nullable;

import com.fenlerel.office.monetization.MonetizationFeature;

/**
 * A feature that the agitation bar (LannoVio) may show: a card bound into the file list's card
 * container or a showcase hint. The bar calls setLannoVioController and
 * setOnConditionsReadyListener, then init; once every feature's conditions are ready it shows the
 * first one that is valid.
 */
public interface LannoVioData {

    /**
     * Starts the feature; it reports its conditions through the listener set before.
     */
    void init();

    /**
     * Whether the feature knows if it wants to be shown; the bar waits for all features.
     */
    boolean areConditionsReady();

    void setOnConditionsReadyListener(MonetizationFeature.OnConditionsReadyListener listener);

    /**
     * Releases what init registered; called when the bar's host goes away.
     */
    void clean();

    void setLannoVioController(Controller controller);

    /**
     * Whether the feature wants to be shown now.
     */
    boolean isValidForLannoVio();

    void refresh();

    /**
     * Called when the host resumes, on the main thread.
     */
    void refreshFromUI();

    boolean isRunningNow();

    @Nullable
    CharSequence getMessage();

    /**
     * Told which feature the bar shows (null when it shows none).
     */
    void featureShown(@Nullable LannoVioData shown);

    /**
     * The bar shows this feature.
     */
    default void onShow() {
    }

    /**
     * The user acted on the feature's card.
     */
    default void onClick() {
    }

    /**
     * The bar stopped showing the feature.
     */
    default void onDismiss() {
    }

    /**
     * The bar that drives features: LannoVio.
     */
    interface Controller {
    }
}
