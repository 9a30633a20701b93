package app.connect.login;

/**
 * Origin of a sign-in or sign-out: isSso is true when it came from the shared system account
 * rather than from the user typing credentials in this app; enabled asks that sign-in be turned
 * on once the login has completed.
 */
public final class ProfileNames implements ConnectPayload {

    public static final Companion Companion = new Companion();

    public final boolean isSso;
    public boolean enabled;

    public ProfileNames(boolean isSso) {
        this.isSso = isSso;
    }

    @Override
    public String toString() {
        return "ProfileNames{isSso=" + isSso + ", enabled=" + enabled + '}';
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
