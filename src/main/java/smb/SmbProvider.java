package smb;

/**
 * The provider of SMB (Windows share) access. The implementation, when the build has one, is the
 * static INST field of com.fenlerel.networking.SmbImpl; otherwise this plain instance stands.
 */
public final class SmbProvider {
    public static final SmbProvider instance;

    static {
        SmbProvider inst;
        // Any failure of the lookup is printed and falls back to a plain SmbProvider.
        try {
            inst = (SmbProvider) Class.forName("com.fenlerel.networking.SmbImpl").getField("INST").get(null);
        } catch (Exception e) { // Catch all
            e.printStackTrace();
            inst = new SmbProvider();
        }
        instance = inst;
    }
}
