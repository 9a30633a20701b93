/*
 * Empty type for holders passed to HideAnimationListener.
 */
package showcase.ui;

public interface ShowcaseHolder
{
}
