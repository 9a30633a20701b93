/*
 * Builds an ILogin from the given options and login context.
 */
package app.prefs;

import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginContext;

public interface LoginFactory {
    ILogin createLogin(LoginOptions options, LoginContext context);
}
