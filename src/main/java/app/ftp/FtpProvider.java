/*
 * Holds the FTP provider singleton: the INST static field of a class loaded by name when that
 * works, otherwise a plain new instance.
 */
package app.ftp;

public final class FtpProvider {
    public static final FtpProvider instance;

    static {
        FtpProvider inst;
        try {
            inst = (FtpProvider) Class.forName("com.fenlerel.networking.FtpImpl").getField("INST").get(null);
        } catch (Exception e) { // Catch all
            e.printStackTrace();
            inst = new FtpProvider();
        }
        instance = inst;
    }
}
