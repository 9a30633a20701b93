package hooks;

import com.fenlerel.office.AccountMethods;

/**
 * The app's hooks for the cloud account operations; MDApp sets an instance as AccountMethods.hooks
 * at startup.
 */
public final class AccountHooks implements AccountMethods.Hooks {
}
