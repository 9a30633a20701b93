package app.util;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class RunnableIntentHandler implements Function1 {

    public final Runnable action;

    public RunnableIntentHandler(final Runnable action) {
        this.action = action;
    }

    /**
     * The argument is ignored. Every call runs action and returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object intent) {
        action.run();
        return Unit.INSTANCE;
    }
}
