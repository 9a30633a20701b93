/*
 * Returns the holder's ComponentProvider for Registry itself, not a Registry taken from it, and
 * throws NullPointerException with a message if that field is null.
 */
package di.factory;

import java.util.Objects;

import component.ComponentProvider;

import inject.InstanceProvider;

import registry.Registry;

public final class RegistryProvider implements InstanceProvider {
    public final DependencyHolder factory;

    public RegistryProvider(DependencyHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object get() {
        ComponentProvider<Registry> registry = factory.registry;
        Objects.requireNonNull(registry, "Cannot return null from a non-@Nullable @Provides method");
        return registry;
    }
}
