/*
 * Supplies the AppClient held by a DependencyHolder, read on every get call, and throws
 * NullPointerException with a message rather than return null.
 */
package di.factory;

import java.util.Objects;

import core.AppClient;

import inject.InstanceProvider;

public final class ClientProvider implements InstanceProvider {
    public final DependencyHolder factory;

    public ClientProvider(DependencyHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object get() {
        AppClient client = factory.client;
        Objects.requireNonNull(client, "Cannot return null from a non-@Nullable @Provides method");
        return client;
    }
}
