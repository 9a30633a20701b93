/*
 * Supplies the login implementation: each createLogin call builds a new ConnectManager from the
 * given options and context and returns it wrapped in an AppHost.
 */
package app.cloud.api;

import app.prefs.LoginOptions;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginContext;

public class LoginFactory implements app.prefs.LoginFactory {

    @Override
    public final ILogin createLogin(LoginOptions options, LoginContext context) {
        ConnectManager manager = new ConnectManager(options, context);
        return new AppHost(manager);
    }
}
