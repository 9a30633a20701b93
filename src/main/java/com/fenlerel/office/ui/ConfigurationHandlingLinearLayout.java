package com.fenlerel.office.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * LinearLayout that tells a listener when the configuration changes (rotation, resize), so the
 * dialog that holds it can rebuild or resize its content.
 */
public class ConfigurationHandlingLinearLayout extends LinearLayout {

    /** Receives the configuration changes of the layout. */
    public interface OnConfigurationChangedListener {
        void onChanged();
    }

    @Nullable
    public OnConfigurationChangedListener onConfigurationChangedListener;

    public ConfigurationHandlingLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationHandlingLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnConfigurationChangedListener(@Nullable OnConfigurationChangedListener listener) {
        this.onConfigurationChangedListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnConfigurationChangedListener listener = this.onConfigurationChangedListener;
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Runs the given action on each configuration change of the layout.
     */
    public static class ConfigurationChangeHandler implements OnConfigurationChangedListener {
        @NonNull
        public final Context context;
        @NonNull
        public final Runnable action;

        public ConfigurationChangeHandler(@NonNull Context context, @NonNull Runnable action) {
            this.context = context;
            this.action = action;
        }

        @Override
        public void onChanged() {
            action.run();
        }
    }

    /**
     * The handler for layouts shown by an activity.
     */
    public static class ConfigurationListener extends ConfigurationChangeHandler {
        public ConfigurationListener(@NonNull Activity activity, @NonNull Runnable action) {
            super(activity, action);
        }
    }
}
