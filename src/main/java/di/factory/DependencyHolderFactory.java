/*
 * Uses none of the holder's fields: get only requires the holder to be non-null and returns the
 * SettingsResolver singleton, throwing NullPointerException if getInstance yields null.
 */
package di.factory;

import java.util.Objects;

import inject.InstanceProvider;

import resolver.SettingsResolver;

public final class DependencyHolderFactory implements InstanceProvider {
    
    public final DependencyHolder factory;

    public DependencyHolderFactory(DependencyHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object get() {
        Objects.requireNonNull(factory);
        SettingsResolver config = SettingsResolver.getInstance();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }
}
