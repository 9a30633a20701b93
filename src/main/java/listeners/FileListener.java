package listeners;

/**
 * A fragment that handles the back key itself. Returns true when it consumed the key.
 */
public interface FileListener {
    boolean onBackPressed();
}
