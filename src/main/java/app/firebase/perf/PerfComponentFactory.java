/*
 * A Provider that builds a PerformanceMonitor from seven injected providers: app context, remote
 * config source provider, settings resolver, transport source provider, remote config manager,
 * clock and session manager.
 */
package app.firebase.perf;

import app.config.Clock;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import core.AppContext;
import javax.inject.Provider;
import providers.ServiceProvider;
import remoteconfig.RemoteConfigSource;
import settings.SettingsResolver;
import transport.TransportSource;

/**
 * Implements the raw Provider type, so get is declared to return Object and callers cast the
 * result to PerformanceMonitor.
 */
public final class PerfComponentFactory implements Provider {
    public final Provider<AppContext> firebaseAppProvider;
    /**
     * Only the ServiceProvider wrapper is fetched from this provider; the RemoteConfigSource
     * inside it is not resolved by this factory, and the same holds for transportProvider.
     */
    public final Provider<ServiceProvider<RemoteConfigSource>> configProvider;
    public final Provider<SettingsResolver> configResolver;
    public final Provider<ServiceProvider<TransportSource>> transportProvider;
    public final Provider<RemoteConfigManager> remoteConfigManagerProvider;
    public final Provider<Clock> clockProvider;
    public final Provider<SessionManager> sessionManagerProvider;

    public PerfComponentFactory(
            Provider<AppContext> firebaseAppProvider,
            Provider<ServiceProvider<RemoteConfigSource>> configProvider,
            Provider<SettingsResolver> configResolver,
            Provider<ServiceProvider<TransportSource>> transportProvider,
            Provider<RemoteConfigManager> remoteConfigManagerProvider,
            Provider<Clock> clockProvider,
            Provider<SessionManager> sessionManagerProvider) {
        this.firebaseAppProvider = firebaseAppProvider;
        this.configProvider = configProvider;
        this.configResolver = configResolver;
        this.transportProvider = transportProvider;
        this.remoteConfigManagerProvider = remoteConfigManagerProvider;
        this.clockProvider = clockProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Each get resolves all seven providers in field order and constructs a new
     * PerformanceMonitor; nothing is cached here, so two calls give two separate monitors.
     */
    @Override
    public Object get() {
        AppContext firebaseApp = this.firebaseAppProvider.get();
        ServiceProvider<RemoteConfigSource> config = this.configProvider.get();
        SettingsResolver resolver = this.configResolver.get();
        ServiceProvider<TransportSource> transport = this.transportProvider.get();
        RemoteConfigManager remoteConfigManager = this.remoteConfigManagerProvider.get();
        Clock clock = this.clockProvider.get();
        SessionManager sessionManager = this.sessionManagerProvider.get();
        // Arguments are positional, so a change to the PerformanceMonitor constructor's parameter
        // order must be mirrored here, since only their types keep the similar providers apart.
        return new PerformanceMonitor(firebaseApp, config, resolver, transport, remoteConfigManager, clock, sessionManager);
    }
}
