/*
 * Wraps an IntentReceiver as a Kotlin function for LifecycleReceiverFactory; invoke casts the
 * argument to Intent, forwards it and returns Unit.INSTANCE.
 */
package app.util;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ReceiverIntentHandler implements Function1 {

    public final IntentReceiver receiver;

    public ReceiverIntentHandler(final IntentReceiver intentReceiver) {
        this.receiver = intentReceiver;
    }

    @Override
    public final Object invoke(Object intent) {
        receiver.onReceive((Intent) intent);
        return Unit.INSTANCE;
    }
}
