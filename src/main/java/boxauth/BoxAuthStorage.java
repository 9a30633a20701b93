package boxauth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.box.androidsdk.content.auth.BoxAuthentication;

/**
 * The store of the Box users' tokens, bound to the app's context: the Box sessions of the
 * accounts are made from it (the last user that signed in is the session's user).
 */
public final class BoxAuthStorage extends BoxAuthentication.AuthStorage {
    @NonNull
    public final Context context;

    public BoxAuthStorage(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /** The last user that signed in; without a context given, this store's own context is used. */
    @Override
    public String getLastAuthentictedUserId(Context context) {
        return super.getLastAuthentictedUserId(context != null ? context : this.context);
    }
}
