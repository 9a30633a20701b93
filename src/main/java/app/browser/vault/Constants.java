/*
 * Holds a zero DEFAULT constant and reads Flagged's companion on class load.
 */
package app.browser.vault;

public final class Constants {

    public static final int DEFAULT;

    static {
        DEFAULT = 0;

        Flagged.Instance companion = Flagged.Companion;
    }
}
