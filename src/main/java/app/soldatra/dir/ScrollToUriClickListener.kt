package app.soldatra.dir

import android.net.Uri
import android.os.Bundle
import android.view.View
import app.files.actions.BrivaRiaCallbacks
import com.fenlerel.libfilemng.copypaste.PasteArgs
import kotlin.jvm.internal.Ref

class ScrollToUriClickListener(
    private val scrollToUri: Ref.ObjectRef<Uri?>,
    private val host: BrivaRiaCallbacks,
    private val pasteArgs: PasteArgs
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Capacity 1 is a hint; the bundle grows if the highlight flag is added.
        val extras = Bundle(1).also { bundle ->
            bundle.putBoolean("xargs-shortcut", true)
            // The ref is read at click time, so a target set after construction is still used;
            // highlighting is requested only when there is one.
            scrollToUri.element?.let {
                bundle.putBoolean("highlightWhenScrolledTo", true)
            }
        }
        host.dir.navigator.navigateTo(pasteArgs.targetFolder.uri, scrollToUri.element, extras)
    }
}
