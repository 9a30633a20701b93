package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * SwitchCompat that tells a listener when the thumb has finished moving to the new state, so an
 * action taken on a toggle (and a dialog closed after it) doesn't cut the animation short.
 */
public class SwitchCompatOS extends SwitchCompat {

    /** SwitchCompat moves the thumb in 250 ms. */
    public static final long THUMB_ANIMATION_DURATION = 250;

    public interface AnimationEndListener {
        /** The switch shows its new state; isChecked() is that state. */
        void onSwitchCompatAnimationFinished(View view);
    }

    @Nullable
    public AnimationEndListener animationEndListener;

    public final Runnable animationEnd = new Runnable() {
        @Override
        public void run() {
            AnimationEndListener listener = animationEndListener;
            if (listener != null) {
                listener.onSwitchCompatAnimationFinished(SwitchCompatOS.this);
            }
        }
    };

    public SwitchCompatOS(Context context) {
        super(context);
    }

    public SwitchCompatOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAnimationEndListener(@Nullable AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && animationEndListener != null) {
            removeCallbacks(animationEnd);
            // The thumb is animated only while the switch is shown; otherwise it jumps at once.
            if (isAttachedToWindow() && isLaidOut()) {
                postDelayed(animationEnd, THUMB_ANIMATION_DURATION);
            } else {
                animationEnd.run();
            }
        }
    }
}
