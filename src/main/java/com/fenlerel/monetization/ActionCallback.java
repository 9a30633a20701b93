package com.fenlerel.monetization;

/**
 * A view or holder that applies its pending change when told (FrameLayoutWithAnimation insets
 * itself and its ad background).
 */
public interface ActionCallback {
    void execute();
}
