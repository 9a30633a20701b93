package app.util2;

/**
 * Out value of FileUtils2.checkFileName: the name's length in UTF-8 bytes.
 */
public final class NameCheckResult {
    public int length;
}
