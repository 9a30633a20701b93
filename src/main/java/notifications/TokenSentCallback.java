package notifications;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;

import app.remote.ErrorCallback;

/**
 * Records a push token as sent once the server has accepted it, so the same token isn't sent
 * again.
 */
public final class TokenSentCallback implements ErrorCallback {
    public final SharedPreferences prefs;
    public final String token;

    public TokenSentCallback(SharedPreferences prefs, String token) {
        this.prefs = prefs;
        this.token = token;
    }

    @Override
    public void onResult(@Nullable ApiException error, boolean flag) {
        if (error == null) {
            prefs.edit().putString("FirebaseLastSentToken", token).apply();
        }
    }
}
