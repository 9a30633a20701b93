/*
 * Animation hooks; FastScrollController calls reset and cancelAnimations.
 */
package app.ui.fastscroll;

public interface ScrollAnimator {
    void show();

    void hide();

    void cancelAnimations();

    void dispose();

    void reset();
}
