package app.prefs;

public interface RefreshListener {
    /**
     * Single-method callback, passed to ILogin.startLoginRedirect.
     */
    void onRefresh();
}
