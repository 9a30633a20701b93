/*
 * Interface reporting an active state, with a singleton companion instance.
 */
package app.browser.vault;

public interface Flagged {

    boolean isActive();

    final class Instance {
        public static final Instance INSTANCE = new Instance();
    }

    Instance Companion = Instance.INSTANCE;
}
