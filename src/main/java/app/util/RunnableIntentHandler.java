package app.util;

import ye.l_2;
import pe.j_2;

public final class RunnableIntentHandler implements l_2 {

    public final Runnable action;

    public RunnableIntentHandler(final Runnable action) {
        this.action = action;
    }

    /**
     * The argument is ignored. Every call runs action and returns j_2.a.
     */
    @Override
    public final Object invoke(Object intent) {
        action.run();
        return j_2.a;
    }
}
