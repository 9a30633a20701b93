/*
 * Adapts an IntentReceiver to a Kotlin one-argument function: invoke forwards the Intent to
 * onReceive and returns Unit, so AccountReceiverFactory can pass it to
 * AccountChangedLifecycleReceiver.
 */
package app.prefs;

import android.content.Intent;

import app.util.IntentReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A wrapper/adapter to invoke the receiver method.
 */
public final class IntentReceiverAdapter implements Function1<Intent, Unit> {

    public final IntentReceiver receiver;


    public IntentReceiverAdapter(final IntentReceiver receiver) {

        this.receiver = receiver;
    }


    @Override
    public Unit invoke(final Intent intent) {

        receiver.onReceive(intent);

        return Unit.INSTANCE;
    }
}
