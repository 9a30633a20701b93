package app.io2

import android.os.Build
import android.os.Looper
import android.os.ProxyFileDescriptorCallback
import androidx.annotation.RequiresApi
import androidx.compose.runtime.internal.StabilityInferred
import com.fenlerel.android.ui.Debug

@RequiresApi(Build.VERSION_CODES.O)
@StabilityInferred(parameters = 0)
abstract class LooperFileCallback : ProxyFileDescriptorCallback() {
    lateinit var looper: Looper

    // Stops the worker looper once the descriptor is released; the main looper is never quit.
    override fun onRelease() {
        // Reading an unassigned lateinit throws, so release before looper is set must not reach
        // it.
        if (Debug.wtf(!::looper.isInitialized)) return

        if (Debug.wtf(looper == Looper.getMainLooper()))
            return

        // Messages already due still run before the loop ends.
        looper.quitSafely()
    }
}
