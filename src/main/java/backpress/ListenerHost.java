package backpress;

/**
 * A fragment that handles the back key itself before the activity does.
 */
public interface ListenerHost {
    /**
     * Returns true when the press was consumed.
     */
    boolean onBackPressed();
}
