/*
 * Posts queued Runnables to the main-thread handler in batches. Each flushPending call increments
 * version and wakes every thread waiting on this object's monitor, even when nothing is queued.
 */
package app.concurrent;

import com.fenlerel.android.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;

public final class CallbackQueue {
    public ArrayList<Runnable> pending = new ArrayList<>();
    public int version;

    public final synchronized void flushPending() {
        this.version++;
        notifyAll();
        if (this.pending.isEmpty()) {
            return;
        }
        // Copying and clearing before posting leaves pending empty, so each queued runnable is
        // posted by only one flush.
        ArrayList arrayList = new ArrayList(this.pending);
        this.pending.clear();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            BaseApplication.mainHandler.post((Runnable) it.next());
        }
    }
}
