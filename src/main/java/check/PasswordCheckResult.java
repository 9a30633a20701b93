package check;

/**
 * Filled by a decrypting stream: whether the password check bytes of the encryption header match.
 */
public final class PasswordCheckResult {
    public boolean valid;
}
