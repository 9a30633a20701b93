/*
 * Holds one static, empty Companion instance, created when the class loads.
 */
package app.analytics;

public final class CompanionHolder
{
    public static final Companion Companion = new Companion();

    public static final class Companion
    {
    }
}
