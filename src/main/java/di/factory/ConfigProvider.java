/*
 * Supplies the AppConfig held by a DependencyHolder, read on every get call, and throws
 * NullPointerException with a message rather than return null.
 */
package di.factory;

import java.util.Objects;

import config.AppConfig;

import inject.InstanceProvider;

public final class ConfigProvider implements InstanceProvider {
    public final DependencyHolder factory;

    public ConfigProvider(DependencyHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object get() {
        AppConfig config = factory.config;
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }
}
