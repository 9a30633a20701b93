/*
 * Empty type for holders given to ShowAnimationListener.
 */
package showcase.ui;

public interface VisibleShowcaseHolder {}
