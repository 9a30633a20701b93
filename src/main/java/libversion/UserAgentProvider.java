package libversion;

/** Provides the User-Agent string. */
public interface UserAgentProvider {
    /**
     * Implemented by UserAgent, which adds runtime-registered libraries to its base string.
     */
    String getUserAgent();
}
