package vault;

import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.vault.VaultService;

import app.util2.AppUtils;

/**
 * Work that the vault posts to the main thread.
 */
public final class VaultTasks {
    /**
     * While a vault waits for its key pair, the vault service shows that the vault is being
     * created (PostSignOutTask.VAULT_TASK stops it again).
     */
    public static final Runnable BLOCK = () ->
            AppUtils.startService(new Intent(BaseApplication.get(), VaultService.class));

    private VaultTasks() {
    }
}
