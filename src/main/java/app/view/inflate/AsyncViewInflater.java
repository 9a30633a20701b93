/*
 * ViewInflater backed by AndroidX AsyncLayoutInflater: inflation happens off the main thread and
 * the callback arrives later on the main thread, so callers must not expect the view when inflate
 * returns.
 */
package app.view.inflate;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public final class AsyncViewInflater implements ViewInflater {
    public final AsyncLayoutInflater inflater;

    public AsyncViewInflater(Context context) {
        this.inflater = new AsyncLayoutInflater(context);
    }

    @Override
    public final void inflate(int resId, @Nullable ViewGroup parent, @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback) {
        this.inflater.inflate(resId, parent, callback);
    }
}
