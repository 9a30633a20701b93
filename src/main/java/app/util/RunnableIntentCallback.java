package app.util;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class RunnableIntentCallback implements Function1 {

    public final Runnable action;

    public RunnableIntentCallback(final Runnable action) {
        this.action = action;
    }

    /**
     * The intent argument is unused. Each call runs action once and returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object intent) {
        action.run();
        return Unit.INSTANCE;
    }
}
