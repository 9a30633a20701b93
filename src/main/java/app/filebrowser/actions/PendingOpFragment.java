/*
 * Activity base class that holds one PendingOp while another activity runs, and finishes it when
 * the result for request code 3 arrives: a cancelled result calls apply, and any other result
 * calls execute. The op survives recreation through the saved-state Bundle. Above a status
 * threshold it goes instead into a serialized file in the cache directory, which onCreate reads
 * back and deletes. execute works with onResume and onPause to queue tasks handed in while the
 * activity is not resumed, and replays them in order on the next onResume.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.BaseActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.PendingOp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PendingOpFragment extends BaseActivity {
    /**
     * EXTRA_PENDING_OP holds the op itself. EXTRA_SAVED_STATE_FROM_FILE only marks that the op was
     * written to the cache file named by FILENAME_PENDING_OP_STATE.
     */
    public static final String EXTRA_PENDING_OP = "com.fenlerel.libfilemng.pendingopactivity.pendingop";
    public static final String FILENAME_PENDING_OP_STATE = "op_state.tmp";
    public static final String EXTRA_SAVED_STATE_FROM_FILE = "extra_should_read_op_from_file";
    public PendingOp pendingOp = null;
    /**
     * Tasks handed to execute while the activity was not resumed; onResume runs them in order.
     */
    public final java.util.ArrayList<Runnable> deferredTasks = new java.util.ArrayList<>();
    /**
     * True between onResume and onPause. execute uses it to choose between running a task now and
     * queueing it.
     */
    public boolean resumed;

    public PendingOpFragment () {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case 3:
            {
                if (pendingOp != null)
                {
                    if (resultCode == Activity.RESULT_CANCELED)
                    {
                        pendingOp.apply(this);
                    }
                    else
                    {
                        pendingOp.execute(this);
                    }
                    // Cleared after use, so a repeated result for code 3 does nothing.
                    pendingOp = null;
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no op to restore.
        if(savedInstanceState == null)
            return;

        if (savedInstanceState.containsKey(EXTRA_SAVED_STATE_FROM_FILE)) {
            File cacheFile = new File(BaseApplication.get().getCacheDir(), FILENAME_PENDING_OP_STATE);

            // If the flag is set but the file is gone, this is reported and pendingOp stays null.
            if (!cacheFile.exists()) {
                Debug.assertNow();
                return;
            }

            try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(cacheFile))) {
                pendingOp = (PendingOp) inputStream.readObject();
            }
            catch (Exception e)
            {
                Debug.assertCause(e);
            }
            finally {
                // The file is deleted whether or not reading succeeded, so it is never read twice.
                cacheFile.delete();
            }
        } else {
            pendingOp = (PendingOp) savedInstanceState.getSerializable(EXTRA_PENDING_OP);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved unless the op exists and isCancelled reports true.
        if((pendingOp != null) && pendingOp.isCancelled())
        {
            // A status up to 1250 goes in the Bundle, and a higher one goes to the cache file. For
            // example, 1250 is bundled and 1251 is written to file.
            if (pendingOp.getStatus() <= 1250) {
                outState.putSerializable(EXTRA_PENDING_OP, pendingOp);
            } else {
                // When the file write fails, neither key is set, so the recreated activity starts
                // with no op.
                if (!saveToFile(pendingOp)) {
                    return;
                }
                outState.putBoolean(EXTRA_SAVED_STATE_FROM_FILE, true);
            }
        }
    }

    /**
     * Writes to the same single file each time, so only the latest op is kept.
     */
    private boolean saveToFile(PendingOp pendingOp) {
        try {
            File file = new File(BaseApplication.get().getCacheDir(), FILENAME_PENDING_OP_STATE);

            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(pendingOp);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            Debug.assertCause(e);
        }
        return false;
    }

    /**
     * Runs the task now when the activity is resumed, else at its next onResume, so that a result
     * that arrives while the state is saved can still show dialogs.
     */
    public final void execute(Runnable task) {
        if (resumed && !isFinishing()) {
            task.run();
        } else {
            deferredTasks.add(task);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Removing from the front runs tasks in the order they were queued. A task that calls
        // execute during this loop runs at once, because resumed is already true.
        while (!deferredTasks.isEmpty()) {
            deferredTasks.remove(0).run();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so tasks handed in from this point on are queued.
        resumed = false;
        super.onPause();
    }

    /**
     * The base versions of this method and getCurrentFragment report through Debug.assertNow and
     * return null.
     */
    public Object getHostData() {
        Debug.assertNow();
        return null;
    }

    public Fragment getCurrentFragment() {
        Debug.assertNow();
        return null;
    }
}
