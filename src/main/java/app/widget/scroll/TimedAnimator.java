package app.widget.scroll;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Time-based animation on a view, measured in nanoseconds from start(). The first startNanos of
 * elapsed time are a delay, and the animation runs until elapsedNanos reaches endNanos. Only
 * frameCallback advances elapsedNanos and lastFrameNanos.
 */
public abstract class TimedAnimator<V extends View> {
    public boolean reverse;

    public boolean running;

    public long startNanos;

    public long endNanos;

    public long elapsedNanos;

    public long lastFrameNanos;


    @SuppressWarnings("WeakerAccess")
    @Nullable
    public abstract V getView();


    /**
     * Update the animation state and return the current progress.
     * <p>
     * If there is a current animation, the returned value represents the animation progress
     * between 0 and 1 inclusive. If there is no current animation, or no time has passed since
     * the last frame, then {@code NaN} is returned.
     * </p>
     *
     * @return A value between 0 and 1 inclusive if there is a current animation, or {@code NaN} otherwise.
     */
    public final float getProgress() {
        if (running) {
            long timeNs = System.nanoTime();
            long deltaNs = timeNs - lastFrameNanos;
            if (deltaNs > 0) {
                compute:
                {
                    // This projects the elapsed time for this frame without storing it, so calling
                    // getProgress repeatedly does not advance the animation.
                    final long newElapsedNs = elapsedNanos + deltaNs;
                    if (newElapsedNs < endNanos) {
                        if (newElapsedNs > startNanos) {
                            float progress =
                                    (float) (newElapsedNs - startNanos) / (endNanos - startNanos);

                            // With reverse set the value rises from 0 to 1, otherwise it falls
                            // from 1 to 0. For example, with startNanos 0, endNanos 200 ms and 50
                            // ms elapsed, progress is 0.25, returned as 0.25 with reverse and 0.75
                            // without.
                            return reverse ? progress : (1 - progress);
                        } else {
                            // During the start delay the value stays at its starting end.
                            return reverse ? 0 : 1;
                        }
                    } else {
                        // animation ended
                        running = false;
                        elapsedNanos = endNanos;
                        break compute;
                    }
                }
            } else {
                // no time elapsed: restart timing from now
                lastFrameNanos = timeNs;
            }
        }
        return Float.NaN;
    }


    /**
     * Start the animation.
     * <p>
     * Any current animation is stopped and replaced by the new animation.
     * </p>
     *
     * @param reverse    Whether the progress is reversed (the value going from 1 to 0).
     * @param startDelay The offset time in milliseconds between requesting the animation and the first frame.
     * @param duration   The duration of the animation in milliseconds.
     * @return Whether the animation has been started (or scheduled to start after a delay for {@code true}).
     */
    public final boolean start(boolean reverse, long startDelay, long duration) {
        if (startDelay < 0)
            return false;
        if (duration < 0)
            return false;

        V view = getView();
        if (view == null)
            return false;

        this.reverse = reverse;

        // All times are relative to this call. For example, a delay of 1500 and a duration of 200
        // give startNanos 1.5e9 and endNanos 1.7e9.
        this.endNanos = (this.startNanos = MILLIS_TO_NANOS * startDelay) + MILLIS_TO_NANOS * duration;
        this.elapsedNanos = 0;
        this.lastFrameNanos = System.nanoTime();
        // A restart while running posts nothing new. The pending callback chain picks up the reset
        // timing.
        if (!this.running) {
            this.running = true;

            view.removeCallbacks(frameCallback);
            // The first frame runs one frame period after the delay.
            view.postDelayed(frameCallback, startDelay + FRAME_DELAY_MS);
        }
        view.postInvalidate();

        return true;
    }


    /**
     * Stop the animation.
     * <p>
     * This has no effect if there is no current animation.
     * </p>
     *
     * @return Whether the view has been found, {@code false} only if there is no view.
     */
    public final boolean stop() {
        V view = getView();
        if (view == null)
            return false;

        // Setting elapsedNanos to endNanos leaves getProgress returning NaN until the next start.
        if (running) {
            running = false;
            elapsedNanos = endNanos;

            view.removeCallbacks(frameCallback);
            view.postInvalidate();
        }
        return true;
    }


    /**
     * Run the animation and update its progress.
     * <p>
     * The animation is updated while the current view is valid and has an animation running.
     * </p>
     */
    public final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            @Nullable V view = getView();
            if (view == null)
                return;

            if (running) {
                long timeNs = System.nanoTime();
                long deltaNs = timeNs - lastFrameNanos;
                if (deltaNs > 0) {
                    if ((elapsedNanos += deltaNs) < endNanos) {
                        // Shortens the next post to stay on a 17 ms grid. A 20 ms delta gives
                        // timePart 3, so the next frame is posted in 14 ms.
                        long timeCover = deltaNs / MILLIS_TO_NANOS;
                        long timePart = timeCover % FRAME_DELAY_MS;

                        lastFrameNanos = timeNs;

                        view.postDelayed(this, FRAME_DELAY_MS - timePart);
                    } else {
                        // animation ended
                        running = false;
                        elapsedNanos = endNanos;
                    }
                } else {
                    // no time elapsed: restart timing and wait a full frame
                    lastFrameNanos = timeNs;

                    view.postDelayed(this, FRAME_DELAY_MS);
                }
            }
            // The final frame sets elapsedNanos to endNanos, so a last redraw still happens
            // whenever the duration is positive.
            if (elapsedNanos > startNanos) {
                // past the start delay: redraw
                view.postInvalidate();
            }
        }
    };


    private static final long MILLIS_TO_NANOS = 1000000;

    private static final long FRAME_DELAY_MS = 17; // milliseconds per frame, about 60 fps


    public TimedAnimator() {
        reverse = false;
        running = false;
        startNanos = endNanos = elapsedNanos = lastFrameNanos = 0;
    }
}
