/*
 * Dependency-injection provider that builds a JobRunner from four injected providers and fetches
 * each dependency afresh on every get call.
 */
package app.dispatch;

import javax.inject.Provider;
import persistence.JobStore;
import sync.SyncGuard;

import java.util.concurrent.Executor;

public final class JobRunnerFactory implements Provider<JobRunner> {
    public final Provider<JobStore> clockProvider;
    public final Provider<JobDispatcher> dispatcherProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SyncGuard> storeProvider;

    public JobRunnerFactory(Provider<Executor> executorProvider, Provider<JobStore> clockProvider, Provider<JobDispatcher> dispatcherProvider, Provider<SyncGuard> storeProvider) {
        this.executorProvider = executorProvider;
        this.clockProvider = clockProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public JobRunner get() {
        // Arguments follow JobRunner's constructor order (executor, store, dispatcher, guard), not
        // this factory's parameter order; clockProvider supplies the JobStore.
        return new JobRunner(this.executorProvider.get(), this.clockProvider.get(), this.dispatcherProvider.get(), this.storeProvider.get());
    }
}
