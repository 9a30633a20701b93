package app.concurrent;

/**
 * Work that Vault.runLocked runs while the vault and its key are bound to the calling thread.
 */
public interface Marker {
    void finishCopy() throws Throwable;
}
