/*
 * Supplies a showcase configuration holding one ease-in, ease-out interpolator, created anew with
 * each instance.
 */
package com.fenlerel.showcase;

import android.view.animation.AccelerateDecelerateInterpolator;

public class DefaultShowcaseConfig implements ShowcaseConfig {
    public final AccelerateDecelerateInterpolator interpolator;

    public DefaultShowcaseConfig() {
        this.interpolator = new AccelerateDecelerateInterpolator();
    }
}
