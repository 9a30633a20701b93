/*
 * Holds a provider through a weak reference, so subclasses can reach it without keeping it alive.
 */
package app.provider;

import java.lang.ref.WeakReference;

public abstract class ProviderRef {
    public WeakReference<BaseFileProvider> providerRef;

    public ProviderRef(BaseFileProvider baseFileProvider) {
        providerRef = new WeakReference<>(baseFileProvider);
    }
}
