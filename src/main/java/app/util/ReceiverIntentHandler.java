package app.util;

import android.content.Intent;

import ye.l_2;
import pe.j_2;

public final class ReceiverIntentHandler implements l_2 {

    public final IntentReceiver receiver;

    public ReceiverIntentHandler(final IntentReceiver intentReceiver) {
        this.receiver = intentReceiver;
    }

    /**
     * The argument is cast to Intent, so any other type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object intent) {
        receiver.onReceive((Intent) intent);
        return j_2.a;
    }
}
