/*
 * Lifecycle observer that schedules a refresh of the root fragment on every change, without
 * looking at the list's contents.
 */
package filemng.root;

import androidx.lifecycle.Observer;

import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;

import java.util.List;

public final class RootDirObserver implements Observer<List<?>> {

    public final RootBrivaRia fragment;

    public RootDirObserver(RootBrivaRia fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<?> list) {
        fragment.scheduleRefresh();
    }
}
