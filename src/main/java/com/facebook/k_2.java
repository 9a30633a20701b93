package com.facebook;

import com.facebook.login.DeviceAuthDialog;

/**
 * Graph request callback that forwards the response to one of two handlers, selected by {@code kind}.
 */
public final class k_2 implements GraphRequest.Callback {
    public final Object target;
    public final int kind;

    public k_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        // Kind 0 expects a `GraphRequest.Callback` as the target. Every other kind expects a
        // `DeviceAuthDialog`.
        switch (this.kind) {
            case 0:
                GraphRequest.a((GraphRequest.Callback) this.target, graphResponse);
                return;
            default:
                DeviceAuthDialog.y1((DeviceAuthDialog) this.target, graphResponse);
                return;
        }
    }
}
