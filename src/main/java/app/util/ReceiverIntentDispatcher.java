/*
 * Adapts an IntentReceiver to a Kotlin one-argument function: invoke casts its argument to Intent,
 * forwards it and returns Unit.INSTANCE.
 */
package app.util;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ReceiverIntentDispatcher implements Function1 {

    public final IntentReceiver receiver;

    public ReceiverIntentDispatcher(final IntentReceiver intentReceiver) {
        this.receiver = intentReceiver;
    }

    @Override
    public final Object invoke(Object intent) {
        receiver.onReceive((Intent) intent);
        return Unit.INSTANCE;
    }
}
