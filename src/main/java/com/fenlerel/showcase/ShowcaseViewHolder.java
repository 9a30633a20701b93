/*
 * Wraps a ShowcaseView as a ShowcaseConfig hide listener for that view.
 */
package com.fenlerel.showcase;

public class ShowcaseViewHolder implements ShowcaseConfig.HideListener {
    public final ShowcaseView showcaseView;

    public ShowcaseViewHolder(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

}
