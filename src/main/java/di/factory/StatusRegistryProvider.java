/*
 * Returns the holder's ComponentProvider for StatusRegistry itself, not a StatusRegistry taken
 * from it, and throws NullPointerException with a message if that field is null.
 */
package di.factory;

import java.util.Objects;

import component.ComponentProvider;

import inject.InstanceProvider;

import status.StatusRegistry;

public final class StatusRegistryProvider implements InstanceProvider {
    public final DependencyHolder factory;

    public StatusRegistryProvider(DependencyHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object get() {
        ComponentProvider<StatusRegistry> statusRegistry = factory.statusRegistry;
        Objects.requireNonNull(statusRegistry, "Cannot return null from a non-@Nullable @Provides method");
        return statusRegistry;
    }
}
