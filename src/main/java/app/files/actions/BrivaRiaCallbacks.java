package app.files.actions;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import ze.g_2;

public class BrivaRiaCallbacks implements BrivaRia.BrivaRiaDelegate {
    public static final Companion Companion = new Companion();
    public final BrivaRia dir;

    @Override
    public final void onEntriesChanged() {
    }

    public BrivaRiaCallbacks(BrivaRia dir) {
        g_2.f(dir, "dir");
        this.dir = dir;
    }

    @Override
    public final void onRefreshRequested() {
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onViewModeUpdated() {
    }

    @Override
    public final void onFilterChanged() {
    }

    @Override
    public final void onSelectionChanged() {
    }

    @Override
    public final void onLoadFinished() {
    }

    public static final class Companion {
    }
}
