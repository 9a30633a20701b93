/*
 * Wraps a ShowcaseView as the show listener that showHint hands to FadeInAnimatorListener.
 */
package com.fenlerel.showcase;

public class ShowcaseAnimatorHolder implements ShowcaseConfig.ShowListener {
    public final ShowcaseView showcaseView;

    public ShowcaseAnimatorHolder(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }
}
