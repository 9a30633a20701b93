package app.view.inflate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public final class SyncViewInflater implements ViewInflater {
    public final LayoutInflater layoutInflater;

    public SyncViewInflater(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * attachToRoot is false, so parent only supplies layout params.
     */
    @Override
    public final void inflate(int resId, @Nullable ViewGroup parent, @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback) {
        // Inflates on the calling thread and reports the result right away
        View view = this.layoutInflater.inflate(resId, parent, false);
        callback.onInflateFinished(view, resId, parent);
    }
}
