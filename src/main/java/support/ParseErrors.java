package support;

/**
 * The error for a state that the code holds impossible (an account without its uri, an API used
 * before its session or client is set).
 */
public final class ParseErrors {
    private ParseErrors() {
    }

    public static IllegalStateException create() {
        return new IllegalStateException();
    }
}
