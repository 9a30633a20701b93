package app.adapters

import com.fenlerel.android.BaseApplication
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.colorspace.TransferParameters
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt
import app.backup.BackupListener
import app.cloud2.LoadState
import app.cloud2.MsCloudListLoader
import app.cloud2.StateHolder
import app.connect.Action
import app.connect.ApiErrors
import app.privovia.ActivityBinder
import app.tasks.ActivityTask
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextCreateDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.internal.ImageRequest
import com.facebook.internal.ImageResponse
import com.facebook.login.widget.ProfilePictureView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.ui.AddEmailDialog
import com.fenlerel.connect.common.io.ApiErrorCode
import com.fenlerel.connect.common.io.ApiException
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.fragments.sharedfiles.SharedFilesContentFragment
import com.fenlerel.mscloud.cache.MsCloudCache
import com.fenlerel.office.jalbeVex.MSCloudCommon
import com.fenlerel.registration2.BillingResponse
import googlesignin.CredentialManager
import java.util.concurrent.Callable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.jsoup.nodes.CDataNode
import org.jsoup.nodes.Comment
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

/**
 * Single adapter that forwards each callback interface to the wrapped target,
 * which is cast to the type the respective callback expects.
 */
class CallbackAdapter(val target: Any) :
    OnCompleteListener<Any?>,
    Action,
    BackupListener,
    ImageRequest.Callback,
    DaemonRequest.Callback,
    ActivityBinder,
    NodeVisitor,
    DoubleFunction,
    StateHolder.Callback<LoadState>,
    Continuation<Any?, Any?>,
    ReadOnlyProperty<Any?, Any?>,
    Deferred.DeferredHandler<CrashlyticsNativeComponent> {
    /**
     * Fills the loader's cursor only when none is set yet; a uri with no file-id key leaves it
     * null.
     */
    override fun accept(state: LoadState) = (target as MsCloudListLoader).run {
        if (state.cursor == null) {
            val key = MSCloudCommon.getFileIdKey(uri)
            state.cursor = key?.let {
                val cache = MsCloudCache.get()
                // Locking on the shared cache instance serializes this query with other code that
                // synchronizes on the same cache.
                synchronized(cache) {
                    cache.database.getCursor(it)
                }
            }
        }
    }

    override fun attachTo(activity: AppCompatActivity) =
        (target as ActivityTask.ActivityCallback).onActivityReady(activity)

    /**
     * A null error code means success. A duplicate result with any other error stays silent, while
     * the two known codes are shown even for duplicates.
     */
    override fun onResult(ex: ApiException?, isDuplicate: Boolean) = (target as AddEmailDialog).run {
        val errorCode = ApiErrors.errorCodeOf(ex)
        if (errorCode == null) {
            rootDialog.onFinished()
            dismissToRoot()
            BaseApplication.showLongToast(2131959194)
        } else if (errorCode == ApiErrorCode.identityAlreadyExists) {
            showMessage(2131953107)
        } else if (errorCode == ApiErrorCode.invalidEmail) {
            showMessage(2131956073)
        } else if (!isDuplicate) {
            showError(errorCode)
        }
    }

    override fun handle(provider: Provider<CrashlyticsNativeComponent>) =
        CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)

    fun onAcknowledgePurchaseResponse(result: BillingResult) {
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

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): Any? = SavedStateHandleSaverKt.b(target, thisRef, property)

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

    override fun invoke(value: Double): Double = Rgb.e(target as TransferParameters, value)

    override fun onComplete(task: Task<Any?>) {
        (target as CredentialManager).run {
            // A success with no pending callback is dropped; a failure goes to resolution under
            // request code 10001.
            if (task.isSuccessful) pendingCallback?.onHintSelected()
            else handleResolution(task, 10001)
        }
    }

    override fun onCompleted(response: GraphResponse?) =
        ContextCreateDialog.b(target as ContextCreateDialog, response)

    override fun onCompleted(response: ImageResponse?) =
        ProfilePictureView.a(target as ProfilePictureView, response)

    /**
     * The uri and all three flags are ignored; every change triggers a full refresh.
     */
    override fun onUriChanged(
        uri: Uri,
        firstFlag: Boolean?,
        secondFlag: Boolean?,
        thirdFlag: Boolean?
    ) = (target as SharedFilesContentFragment).refresh()

    override fun then(task: Task<Any?>): Any? = CrashlyticsWorker.a(target as Callable<*>, task)
}
