package app.util;

import android.content.Intent;

import ye.l_2;
import pe.j_2;

public final class ReceiverIntentDispatcher implements l_2 {

    public final IntentReceiver receiver;

    public ReceiverIntentDispatcher(final IntentReceiver intentReceiver) {
        this.receiver = intentReceiver;
    }

    /**
     * Casts the argument to Intent, so any non-Intent argument throws ClassCastException.
     */
    @Override
    public final Object invoke(Object intent) {
        receiver.onReceive((Intent) intent);
        return j_2.a;
    }
}
