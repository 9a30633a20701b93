package app.util;

import ye.l_2;
import pe.j_2;

public final class RunnableIntentCallback implements l_2 {

    public final Runnable action;

    public RunnableIntentCallback(final Runnable action) {
        this.action = action;
    }

    /**
     * The intent argument is unused. Each call runs action once and returns j_2.a.
     */
    @Override
    public final Object invoke(Object intent) {
        action.run();
        return j_2.a;
    }
}
