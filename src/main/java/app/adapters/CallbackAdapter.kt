package app.adapters

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.fenlerel.android.ui.Debug
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.registration2.BillingResponse
import org.jsoup.nodes.CDataNode
import org.jsoup.nodes.Comment
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

/**
 * Single adapter that forwards each callback interface to the wrapped target,
 * which is cast to the type the respective callback expects. (The SDKs' own callbacks that R8 had
 * merged into this class - Crashlytics, Facebook, Compose colour space, SavedStateHandle - call
 * members private to those SDKs and are run by the SDKs themselves, so they are not here. Neither
 * are the callbacks of other versions' classes that nothing here constructs it for: the paged
 * cloud loader, the shared-files fragment, the connect AddEmailDialog, the credential hint flow.)
 */
class CallbackAdapter(val target: Any) :
    NodeVisitor,
    AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        val billingResponse: BillingResponse =
            BillingResponse.from(result)
        DebugLogger.log(
            "GooglePlayInApp",
            "onAcknowledgePurchaseResponse: $billingResponse"
        )
        // A failed acknowledgement is only reported as an assertion; nothing is retried or thrown
        // here.
        if (billingResponse !== BillingResponse.OK) {
            Debug.reportAssrtMessage(
                "AcknowledgePurchase of " + (target as Purchase) +
                        " failed with " + BillingResponse.toLogString(
                    result
                )
            )
        }
    }

    override fun head(
        node: Node,
        depth: Int
    ) {
        // Target must be a StringBuilder. Only script or style data, comment text and CDATA are
        // appended; elements and plain text nodes add nothing.
        val sb = target as StringBuilder
        if (node is DataNode)
            sb.append(node.wholeData)
        else if (node is Comment)
            sb.append(node.data)
        else if (node is CDataNode)
            sb.append(node.wholeText)
    }
}
