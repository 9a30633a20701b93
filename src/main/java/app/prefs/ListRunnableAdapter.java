package app.prefs;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A wrapper/adapter to invoke a runnable with a single parameter.
 */
public final class ListRunnableAdapter implements Function1<ArrayList, Unit> {

    public final Runnable runnable;


    public ListRunnableAdapter(final Runnable runnable) {

        this.runnable = runnable;
    }


    /**
     * The list argument is ignored. The runnable runs, then Unit is returned.
     */
    @Override
    public Unit invoke(final ArrayList list) {

        runnable.run();

        return Unit.INSTANCE;
    }
}
