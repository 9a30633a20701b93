package app.flow;

import androidx.annotation.Nullable;

import app.credential.OAuthFlow;

/**
 * The login dialog's result handed to the flow's callback: the callback is taken and cleared under
 * the flow's lock, so it hears at most one result.
 */
public final class FlowCallback implements OAuthFlow.OAuthCallback {
    public final OAuthFlow flow;

    public FlowCallback(OAuthFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onResult(@Nullable String authCode, @Nullable Exception error) {
        OAuthFlow.OAuthCallback callback;
        synchronized (flow) {
            callback = flow.callback;
            flow.callback = null;
        }
        if (callback != null)
            callback.onResult(authCode, error);
    }
}
