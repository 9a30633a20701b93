/*
 * Serves a file through an Android proxy file descriptor, with reads handled by the subclass's
 * ProxyFileDescriptorCallback methods on a dedicated looper thread. openDescriptor starts that
 * thread and records its looper, and onRelease quits the same looper when the system releases the
 * descriptor.
 */
package filesource;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.os.storage.StorageManager;

import androidx.annotation.RequiresApi;

import app.concurrent.LooperThread;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

@RequiresApi(api = Build.VERSION_CODES.O)
public abstract class ProxyFileCallback extends ProxyFileDescriptorCallback {
    public Looper looper;

    // opens a read-only proxy descriptor served by this callback on the handler's looper
    public final ParcelFileDescriptor openDescriptor() {
        try {
            if (Debug.assertNot(looper != null))
                return null;
            StorageManager storageManager = BaseApplication.get().getSystemService(StorageManager.class);
            LooperThread.Companion companion = LooperThread.Companion;
            // Each open starts a new looper thread; its handler is where the system delivers the
            // callbacks.
            Handler handler = companion.startAndGetHandler();
            Looper looper = handler.getLooper();
            Intrinsics.checkNotNullExpressionValue(looper, "handler.looper");
            this.looper = looper;
            // An IOException from the open is reported and null is returned.
            return storageManager.openProxyFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY, this, handler);
        } catch (IOException e) {
            Debug.assertCause(e);
            return null;
        }
    }

    @Override
    public void onRelease() {
        if (Debug.assertNot(looper == null))
            return;
        if (Debug.assertNot(Intrinsics.areEqual(looper, Looper.getMainLooper())))
            return;
        // quitSafely lets callbacks already queued run before the looper thread stops.
        looper.quitSafely();
    }
}
