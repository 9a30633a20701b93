/*
 * Dependency-injection provider for TaskRunner: seven dependencies arrive as providers, two clocks
 * come from fixed singleton holders, and each get call resolves all nine and constructs a new
 * TaskRunner.
 */
package app.dispatch;

import android.content.Context;

import config.ClientConfig;
import javax.inject.Provider;
import persistence.JobStatistics;
import persistence.JobStore;
import sync.SyncGuard;
import timing.Clock;
import timing.IoClockProvider;
import timing.RetryClockProvider;

import java.util.concurrent.Executor;

public final class TaskRunnerFactory implements Provider<TaskRunner> {
    public final Provider<JobStore> clockProvider;
    public final Provider<ClientConfig> configProvider;
    public final Provider<Context> contextProvider;
    public final Provider<JobDispatcher> dispatcherProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Clock> ioProvider;
    public final Provider<JobStatistics> jobProvider;
    public final Provider<Clock> retryProvider;
    public final Provider<SyncGuard> storeProvider;

    /**
     * Only seven providers are parameters; the io and retry clock providers are not, so callers
     * cannot substitute them through this constructor.
     */
    public TaskRunnerFactory(Provider<Context> contextProvider, Provider<ClientConfig> configProvider, Provider<JobStore> clockProvider, Provider<JobDispatcher> dispatcherProvider, Provider<Executor> executorProvider, Provider<SyncGuard> storeProvider, Provider<JobStatistics> jobProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        // Both clocks come from fixed singleton providers instead of being injected.
        this.ioProvider = IoClockProvider.Holder.INSTANCE;
        this.retryProvider = RetryClockProvider.Holder.INSTANCE;
        this.jobProvider = jobProvider;
    }

    @Override
    public TaskRunner get() {
        // Every provider is queried on each call, so whether runners share dependencies depends on
        // how those providers are scoped; clockProvider fills the JobStore slot.
        return new TaskRunner(this.contextProvider.get(), this.configProvider.get(), this.clockProvider.get(), this.dispatcherProvider.get(), this.executorProvider.get(), this.storeProvider.get(), this.ioProvider.get(), this.retryProvider.get(), this.jobProvider.get());
    }
}
