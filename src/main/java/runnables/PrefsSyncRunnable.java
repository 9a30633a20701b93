package runnables;

import android.content.SharedPreferences;

import com.fenlerel.content.DirtyCheckTask;

/**
 * Posted by MSConnectSharedPreferences.scheduleSync (500 ms after the last change of a synced
 * preferences file): checks in the background whether the file differs from the server copy.
 */
public final class PrefsSyncRunnable implements Runnable {
    public final String key;
    public final SharedPreferences preferences;
    public final int kind;

    public PrefsSyncRunnable(String key, SharedPreferences preferences, int kind) {
        this.key = key;
        this.preferences = preferences;
        this.kind = kind;
    }

    @Override
    public void run() {
        new DirtyCheckTask(preferences, key).start();
    }
}
