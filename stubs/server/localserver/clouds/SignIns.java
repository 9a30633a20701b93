// Part of the replacement of the third-party clouds (see CloudServer): the sign-in services. Each
// provider's OAuth authorization page is a plain HTML form (e-mail address and name of the account
// to sign in as, Allow/Deny) that redirects back to the client with a one-time code, as the
// provider would; the token endpoints exchange that code (or a refresh token) for tokens that the
// cloud APIs of CloudServer then accept. For the maker's account (Google, Apple and Huawei sign-in
// of the app's own account) the code is one that the maker's replacement (localserver.LocalServer)
// issued for that identity, so the app's connect-by-* command signs that identity in there.
// Accounts are made on first sign-in; tokens are kept in <data>/clouds/tokens.json.
package localserver.clouds;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;

final class SignIns {

    /** The sign-in services; a token of one is good for these cloud APIs. */
    static final String BOX = "box", MICROSOFT = "microsoft", GOOGLE = "google", DROPBOX = "dropbox";

    /** A signed-in account of a sign-in service, as a token names it. */
    static final class Grant {
        public String service, account, name;
        public boolean refresh;
        public long expires;
    }

    private static final class Code {
        String service, account, name, redirect, challenge, scope;
    }

    private static final long ACCESS_SECONDS = 3600;
    /** ConnectType of the maker's server: 3 Google, 5 Apple, 6 Huawei. */
    private static final long GOOGLE_NETWORK = 3, APPLE_NETWORK = 5, HUAWEI_NETWORK = 6;

    private final File store;
    private final LocalServer maker;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<>();
    private Map<String, Grant> tokens = new LinkedHashMap<>();

    SignIns(File dir, LocalServer maker) throws IOException {
        this.store = new File(dir, "tokens.json");
        this.maker = maker;
        if (store.exists()) {
            tokens = Call.JSON.readValue(store, Call.JSON.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Grant.class));
        }
    }

    // ---- tokens

    /** The account that an access token of one of the services signs in, or null. */
    synchronized Grant check(String token, String... services) {
        Grant g = token == null ? null : tokens.get(token);
        if (g == null || g.refresh || g.expires < System.currentTimeMillis()) {
            return null;
        }
        for (String s : services) {
            if (s.equals(g.service)) {
                return g;
            }
        }
        return null;
    }

    /** Issues an access token (and a refresh token) for an account; answers the OAuth token fields. */
    synchronized ObjectNode issue(String service, String account, String name, boolean withRefresh) throws IOException {
        long now = System.currentTimeMillis();
        tokens.values().removeIf(g -> !g.refresh && g.expires < now);
        Grant a = grant(service, account, name, false);
        a.expires = now + ACCESS_SECONDS * 1000;
        String access = newToken();
        tokens.put(access, a);
        ObjectNode o = Call.object();
        o.put("access_token", access);
        o.put("token_type", "bearer");
        o.put("expires_in", ACCESS_SECONDS);
        if (withRefresh) {
            Grant r = grant(service, account, name, true);
            r.expires = Long.MAX_VALUE;
            String refresh = newToken();
            tokens.put(refresh, r);
            o.put("refresh_token", refresh);
        }
        save();
        return o;
    }

    private static Grant grant(String service, String account, String name, boolean refresh) {
        Grant g = new Grant();
        g.service = service;
        g.account = account;
        g.name = name;
        g.refresh = refresh;
        return g;
    }

    private void save() throws IOException {
        Call.JSON.writerWithDefaultPrettyPrinter().writeValue(store, tokens);
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** A stable id of an account of a service (hex, 32 digits). */
    static String accountId(String service, String account) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((service + ":" + account).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                b.append(String.format("%02x", h[i]));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the authorization page

    /**
     * The sign-in form for GET; for POST the chosen account (fields "login_email", "login_name"),
     * or null after a redirect/answer was sent (Deny, or a form without an e-mail address).
     */
    private String[] form(Call c, String title, String hint) throws IOException {
        if (c.method.equals("GET")) {
            StringBuilder h = new StringBuilder();
            h.append("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                    .append(Call.escapeHtml(title)).append("</title></head><body><h3>").append(Call.escapeHtml(title))
                    .append("</h3><p>Sign-in stand-in of the local cloud replacement.</p><form method=\"post\">");
            for (Map.Entry<String, String> e : c.query.entrySet()) {
                h.append("<input type=\"hidden\" name=\"").append(Call.escapeHtml(e.getKey())).append("\" value=\"")
                        .append(Call.escapeHtml(e.getValue())).append("\">");
            }
            h.append("<p><label>E-mail <input name=\"login_email\" type=\"email\" value=\"")
                    .append(Call.escapeHtml(hint != null ? hint : "")).append("\"></label></p>")
                    .append("<p><label>Name <input name=\"login_name\"></label></p>")
                    .append("<p><button name=\"allow\" value=\"1\">Allow</button> <button name=\"deny\" value=\"1\">Deny</button></p>")
                    .append("</form></body></html>");
            c.html(h.toString());
            return null;
        }
        Map<String, String> f = c.form();
        c.query.clear();
        c.query.putAll(f);
        String email = f.getOrDefault("login_email", "").trim();
        if (f.containsKey("deny") || email.isEmpty()) {
            return new String[0];
        }
        String name = f.getOrDefault("login_name", "").trim();
        return new String[]{email, name.isEmpty() ? email.replaceFirst("@.*", "") : name};
    }

    private static String withQuery(String uri, String query) {
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    private synchronized String newCode(String service, String account, String name, String redirect, String challenge, String scope) {
        Code k = new Code();
        k.service = service;
        k.account = account;
        k.name = name;
        k.redirect = redirect;
        k.challenge = challenge;
        k.scope = scope;
        String code = newToken();
        codes.put(code, k);
        return code;
    }

    private synchronized Code takeCode(String code, String service) {
        Code k = code == null ? null : codes.remove(code);
        return k != null && k.service.equals(service) ? k : null;
    }

    /** An OAuth authorize page that redirects to redirect_uri with code (and state). */
    private void authorize(Call c, String service, String title) throws IOException {
        String[] who = form(c, title, c.q("login_hint"));
        if (who == null) {
            return;
        }
        String redirect = c.q("redirect_uri");
        if (redirect == null) {
            c.text(400, "no redirect_uri");
            return;
        }
        String state = c.q("state") != null ? "&state=" + Call.enc(c.q("state")) : "";
        if (who.length == 0) {
            c.redirect(withQuery(redirect, "error=access_denied" + state));
            return;
        }
        String scope = c.q("scope");
        String code;
        if (service.equals(GOOGLE) && (scope == null || !scope.contains("/auth/drive"))) {
            // Google sign-in of the maker's account (no Drive scope): an identity for connect-by-*.
            if (maker == null) {
                c.text(503, "the maker's server replacement is not running");
                return;
            }
            code = maker.issueExternalCode(GOOGLE_NETWORK, who[0], who[0], who[1]);
        } else {
            code = newCode(service, who[0], who[1], redirect, null, scope);
        }
        c.redirect(withQuery(redirect, "code=" + Call.enc(code) + state));
    }

    /** The token endpoint of the OAuth services: authorization_code and refresh_token grants. */
    private void token(Call c, String service) throws IOException {
        if (!c.method.equals("POST")) {
            c.text(405, "POST only");
            return;
        }
        Map<String, String> f = c.form();
        String grant = f.get("grant_type");
        ObjectNode answer;
        if ("authorization_code".equals(grant)) {
            Code k = takeCode(f.get("code"), service);
            if (k == null || (k.challenge != null && !k.challenge.equals(s256(f.get("code_verifier"))))) {
                oauthError(c, "invalid_grant", "unknown, used or mismatched code");
                return;
            }
            answer = issue(service, k.account, k.name, true);
            if (k.scope != null) {
                answer.put("scope", k.scope);
            }
            if (service.equals(DROPBOX)) {
                answer.put("uid", accountId(service, k.account));
                answer.put("account_id", DropboxApi.accountId(k.account));
            }
        } else if ("refresh_token".equals(grant)) {
            Grant r;
            synchronized (this) {
                r = tokens.get(f.get("refresh_token"));
            }
            if (r == null || !r.refresh || !r.service.equals(service)) {
                oauthError(c, "invalid_grant", "unknown refresh token");
                return;
            }
            answer = issue(service, r.account, r.name, false);
            answer.put("refresh_token", f.get("refresh_token"));
        } else {
            oauthError(c, "unsupported_grant_type", String.valueOf(grant));
            return;
        }
        c.json(200, answer);
    }

    private static void oauthError(Call c, String error, String description) throws IOException {
        ObjectNode e = Call.object();
        e.put("error", error);
        e.put("error_description", description);
        c.json(400, e);
    }

    private static String s256(String verifier) {
        if (verifier == null) {
            return null;
        }
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the services

    /** Box: {base}/oauth2/authorize and {base}/oauth2/token under /box. */
    void box(Call c, String sub) throws IOException {
        if (sub.equals("/authorize")) {
            authorize(c, BOX, "Sign in to Box");
        } else if (sub.equals("/token")) {
            token(c, BOX);
        } else {
            c.text(404, "not found");
        }
    }

    /** Microsoft identity platform (setting ms.login.url = {base}/microsoft): /authorize, /token. */
    void microsoft(Call c) throws IOException {
        if (c.path.endsWith("/authorize")) {
            authorize(c, MICROSOFT, "Sign in to your Microsoft account");
        } else if (c.path.endsWith("/token")) {
            token(c, MICROSOFT);
        } else {
            c.text(404, "not found");
        }
    }

    /** Google OAuth: /google/o/oauth2/auth (setting google.oauth.auth.url) and /google/token (google.oauth.token.url). */
    void google(Call c) throws IOException {
        if (c.path.endsWith("/auth")) {
            authorize(c, GOOGLE, "Sign in with Google");
        } else if (c.path.endsWith("/token")) {
            token(c, GOOGLE);
        } else {
            c.text(404, "not found");
        }
    }

    /**
     * Dropbox: the web page of the Android SDK's sign-in, {base}/1/connect?k=<app key>&state=..
     * &extra_query_params=<code_challenge ..>, which sends the browser back to
     * db-<app key>://1/connect?oauth_token=oauth2code:&oauth_token_secret=<code>&uid=..&state=..;
     * the SDK then redeems the code (PKCE) at {base}/oauth2/token.
     */
    void dropbox(Call c, String sub) throws IOException {
        if (sub.equals("/oauth2/token")) {
            token(c, DROPBOX);
            return;
        }
        String[] who = form(c, "Sign in to Dropbox", null);
        if (who == null) {
            return;
        }
        String key = c.q("k");
        if (key == null) {
            c.text(400, "no app key");
            return;
        }
        String back = "db-" + key + "://1/connect";
        String state = Call.enc(c.q("state") != null ? c.q("state") : "");
        if (who.length == 0) {
            c.redirect(back + "?state=" + state);
            return;
        }
        Map<String, String> extra = Call.form(c.q("extra_query_params"));
        String code = newCode(DROPBOX, who[0], who[1], back, extra.get("code_challenge"), extra.get("scope"));
        c.redirect(back + "?oauth_token=" + Call.enc("oauth2code:") + "&oauth_token_secret=" + Call.enc(code)
                + "&uid=" + accountId(DROPBOX, who[0]) + "&state=" + state);
    }

    /**
     * Sign in with Apple for the maker's account ({base}/apple/auth/authorize, setting
     * apple.auth.url): back to redirect_uri with the code, the state and the user ({"name":
     * {"firstName","lastName"},"email"}) in the query, which the app's web view takes.
     */
    void apple(Call c) throws IOException {
        makerSignIn(c, APPLE_NETWORK, "Sign in with Apple", true);
    }

    /** Huawei ID sign-in for the maker's account ({base}/huawei/oauth2/v3/authorize): back to redirect_uri?code=. */
    void huawei(Call c) throws IOException {
        makerSignIn(c, HUAWEI_NETWORK, "Sign in with HUAWEI ID", false);
    }

    private void makerSignIn(Call c, long network, String title, boolean withUser) throws IOException {
        String[] who = form(c, title, null);
        if (who == null) {
            return;
        }
        String redirect = c.q("redirect_uri");
        if (redirect == null) {
            c.text(400, "no redirect_uri");
            return;
        }
        String state = c.q("state") != null ? "&state=" + Call.enc(c.q("state")) : "";
        if (who.length == 0) {
            c.redirect(withQuery(redirect, "error=user_cancelled_authorize" + state));
            return;
        }
        if (maker == null) {
            c.text(503, "the maker's server replacement is not running");
            return;
        }
        String code = maker.issueExternalCode(network, who[0], who[0], who[1]);
        String user = "";
        if (withUser) {
            ObjectNode u = Call.object();
            String[] parts = who[1].split(" ", 2);
            u.putObject("name").put("firstName", parts[0]).put("lastName", parts.length > 1 ? parts[1] : "");
            u.put("email", who[0]);
            user = "&user=" + Call.enc(Call.JSON.writeValueAsString(u));
        }
        c.redirect(withQuery(redirect, "code=" + Call.enc(code) + state + user));
    }
}
