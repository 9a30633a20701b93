/*
 * Provides one shared, eagerly created AccountDataRefresher instance.
 */
package app.prefs;

public final class DefaultAccountDataRefresher
    extends
    AccountDataRefresher {

    public static final DefaultAccountDataRefresher instance = new DefaultAccountDataRefresher();
}
