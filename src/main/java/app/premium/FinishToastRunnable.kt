/*
 * Runs after a purchase attempt. It always clears purchaseStarted, and shows the final billing
 * toast only when savedMode is 0, the shared flag is set and resultCode is 7.
 */
package app.premium

import com.fenlerel.android.BaseApplication
import com.fenlerel.files.GoPremium.GoPremiumMD
import com.fenlerel.registration2.LicenseManager
import kotlin.jvm.internal.Ref

class FinishToastRunnable(
    val owner: GoPremiumMD,
    val finishFlag: Ref.BooleanRef,
    val resultCode: Int,
    val registration: LicenseManager
) :
    Runnable {
    override fun run() {
        owner.purchaseHandler.purchaseStarted = false
        if (owner.savedMode == 0) {
            if (finishFlag.element && resultCode == 7) {
                BaseApplication.showLongToast(registration.mdpProvider.finalBillingToastMessageId)
            }
        }
    }
}
