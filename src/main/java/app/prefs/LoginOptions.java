/*
 * Empty marker type for options given to LoginFactory.createLogin.
 */
package app.prefs;

public interface LoginOptions {}
