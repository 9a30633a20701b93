/*
 * One ComponentFactory class that serves two registrations by a kind code: the shared instance
 * with kind 0 builds through AbtRegistrar.a, the one with kind 1 through RemoteConfigRegistrar.a.
 */
package app.firebase.registrar;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentRegistrarDispatcher implements ComponentFactory<Object> {
    public static final ComponentRegistrarDispatcher abtRegistrar = new ComponentRegistrarDispatcher(0);
    public static final ComponentRegistrarDispatcher remoteConfigRegistrar = new ComponentRegistrarDispatcher(1);

    public final int kind;

    @Override
    public Object create(ComponentContainer app) {
        switch (kind) {
            case 0:
                return AbtRegistrar.a(app);
            // Any kind other than 0, including a value other than 1 passed to the public
            // constructor, falls through to the remote config branch.
            default:
                return RemoteConfigRegistrar.a(app);
        }
    }

    public ComponentRegistrarDispatcher(int kind) {
        this.kind = kind;
    }
}
