package app.prefs;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A wrapper/adapter to invoke a runnable with a single parameter.
 */
public final class RunnableAdapter implements Function1<Intent, Unit> {

    public final Runnable runnable;


    public RunnableAdapter(final Runnable runnable) {

        this.runnable = runnable;
    }


    /**
     * The Intent argument is ignored. Returning Unit lets this fit a Kotlin (Intent) -> Unit
     * callback.
     */
    @Override
    public Unit invoke(final Intent intent) {

        runnable.run();

        return Unit.INSTANCE;
    }
}
