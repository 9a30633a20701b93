/*
 * On app start, reads PerformanceMonitor's static logger and looks up the PerformanceMonitor
 * instance from the shared AppContext.
 */
package app.firebase.perf;

import app.core2.PerformanceLogger;

import appstate.AppStateTracker;
import core.AppContext;

public final class FirebasePerfInitializer implements AppStateTracker.StartCallback {
    @Override
    public void initialize() {
        PerformanceLogger logger = PerformanceMonitor.logger;
        PerformanceMonitor firebasePerformance = AppContext.getInstance().get(PerformanceMonitor.class);
    }
}
