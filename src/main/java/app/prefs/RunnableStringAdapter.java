package app.prefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A wrapper/adapter to invoke a runnable with a single parameter.
 */
public final class RunnableStringAdapter implements Function1<String, Unit> {

    public final Runnable runnable;


    public RunnableStringAdapter(final Runnable runnable) {

        this.runnable = runnable;
    }


    /**
     * The string argument is ignored. The runnable runs and Unit is returned.
     */
    @Override
    public Unit invoke(final String text) {

        runnable.run();

        return Unit.INSTANCE;
    }
}
