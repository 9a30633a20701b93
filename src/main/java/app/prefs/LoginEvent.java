/*
 * Marker interface with no members, passed to ILogin.setPurchaseCallback.
 */
package app.prefs;

public interface LoginEvent
{
}
