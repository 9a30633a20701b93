package testsupport;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.CommandClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user of the replacement server other than the app (another person, or the account a test
 * prepares before the app signs in): calls the server's commands as the app's CommandClient
 * encodes them, with the headers of app.remote.ApiClient.
 */
public final class ServerUser {
    public final String email, password;
    public String account, token;

    private ServerUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /** Registers the account on the server (TestServers.maker() must run first). */
    public static ServerUser signUp(String email, String name) {
        ServerUser u = new ServerUser(email, "secret-" + email);
        ApiToken t = u.api(Auth.class).registerWithName(email, u.password, name);
        u.account = t.getAccountId();
        u.token = t.getToken();
        return u;
    }

    @SuppressWarnings("unchecked")
    public <T> T api(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, args) -> call(m, args));
    }

    private Object call(Method m, Object[] args) throws Throwable {
        Map<String, String> params = CommandClient.buildRequestEntity(m, args == null ? new Object[0] : args).getParameters();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "utf-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + TestServers.maker().getPort() + "/api").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.setRequestProperty("app", "com.fenlerel.soldatra");
        c.setRequestProperty("lang", "en");
        c.setRequestProperty("pushtkn", "other-device-" + email);
        c.setRequestProperty("clv", "1");
        c.setRequestProperty("gdpr", "true");
        if (token != null) {
            c.setRequestProperty("account", account);
            c.setRequestProperty("tkn", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return CommandClient.resolveBody(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), m);
        }
    }
}
