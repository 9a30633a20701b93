/*
 * Callback taking one non-null Intent; ReceiverIntentHandler and ReceiverIntentDispatcher forward
 * to it.
 */
package app.util;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface IntentReceiver {
    void onReceive(@NonNull Intent intent);
}
