/*
 * Immutable container for the client, config, registry provider and status-registry provider, set
 * once in the constructor. The providers in this package each return one field; the @NonNull
 * annotations are not checked here, so the providers do the null checks.
 */
package di.factory;

import androidx.annotation.NonNull;

import component.ComponentProvider;

import config.AppConfig;

import core.AppClient;

import registry.Registry;

import status.StatusRegistry;

public final class DependencyHolder {

    public final AppClient client;

    public final AppConfig config;

    public final ComponentProvider<Registry> registry;

    public final ComponentProvider<StatusRegistry> statusRegistry;

    public DependencyHolder(
            @NonNull AppClient client,
            @NonNull AppConfig config,
            @NonNull ComponentProvider<Registry> registry,
            @NonNull ComponentProvider<StatusRegistry> statusRegistry) {
        this.client = client;
        this.config = config;
        this.registry = registry;
        this.statusRegistry = statusRegistry;
    }
}
