package app.relay;

import androidx.annotation.Nullable;

import app.credential.OAuthFlow;

/**
 * The result of the login page (from the dialog's WebViewClient) handed to the dialog's callback,
 * once; then the dialog closes (its dismissal reports nothing more, the callback being cleared).
 */
public final class ResultRelay implements OAuthFlow.OAuthCallback {
    public final OAuthFlow.OAuthDialog dialog;
    public final int kind;

    public ResultRelay(OAuthFlow.OAuthDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onResult(@Nullable String authCode, @Nullable Exception error) {
        OAuthFlow.OAuthCallback callback = dialog.callback;
        dialog.callback = null;
        if (callback != null)
            callback.onResult(authCode, error);
        dialog.dismiss();
    }
}
