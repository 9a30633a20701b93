package prefs;

import android.content.SharedPreferences;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.MSConnectSharedPreferences;
import com.fenlerel.login.ILogin;

import java.util.Map;

import app.log.DebugLog;

/**
 * Result of uploading the storages marked TO_BE_SYNCED: a saved one becomes the server copy and
 * is SYNCED; a failed one keeps its TO_BE_SYNCED mark, so the next upload sends it again.
 */
public final class DeviceDataSaveCallback implements ILogin.SuccessCallback<Map.Entry<String, String>> {
    public final Map<String, String> storages;

    public DeviceDataSaveCallback(Map<String, String> storages) {
        this.storages = storages;
    }

    @Override
    public void onSuccess(Map.Entry<String, String> entry) {
        SharedPreferences.Editor editor = MSConnectSharedPreferences.storagePreferences.edit();
        editor.putString(entry.getKey(), entry.getValue()).apply();
        PrefsStore.putStatus(MSConnectSharedPreferences.dirtyStatusPreferences, entry.getKey(),
                MSConnectSharedPreferences.Status.SYNCED);
    }

    @Override
    public void onError(ApiException e) {
        DebugLog.logLine(-1, "MSConnectSharedPreferences", "save failed, kept for the next sync: " + e);
    }
}
