/*
 * Abstraction over layout inflation that reports the inflated view through a callback, so
 * synchronous and asynchronous implementations can be swapped.
 */
package app.view.inflate;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public interface ViewInflater {
     void inflate(@LayoutRes int resId, @Nullable ViewGroup parent, @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback);
}
