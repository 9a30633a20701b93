/*
 * Empty marker type returned by ILogin.getLoginState; NoOpLogin returns null.
 */
package app.prefs;

public interface LoginState {

}
