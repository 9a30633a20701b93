/*
 * Navigates the host's directory container to the paste target folder on click. It passes the
 * optional URI to scroll to, plus extras that mark the navigation as a shortcut and ask for
 * highlighting when a URI is given.
 */
package app.soldatra.dir

import android.net.Uri
import android.os.Bundle
import android.view.View
import app.files.actions.BrivaRiaCallbacks
import com.fenlerel.libfilemng.copypaste.PasteArgs

class ScrollToUriClickListener(
    private val scrollToUri: Uri?,
    private val host: BrivaRiaCallbacks,
    private val pasteArgs: PasteArgs
) : View.OnClickListener {

    override fun onClick(v: View) {
        val extras = Bundle(1).also { bundle ->
            bundle.putBoolean("xargs-shortcut", true)
            // Highlighting is requested only when there is a target.
            scrollToUri?.let {
                bundle.putBoolean("highlightWhenScrolledTo", true)
            }
        }
        // With no target folder URI, the click does nothing.
        val target = pasteArgs.targetFolder.uri ?: return
        host.dir.container.navigateTo(target, scrollToUri, extras)
    }
}
