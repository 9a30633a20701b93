/*
 * Callback with no arguments and no result, usable as a lambda target.
 */
package app.popup;

public interface SimpleCallback
{
    void invoke();
}
