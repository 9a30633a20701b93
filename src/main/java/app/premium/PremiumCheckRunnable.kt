/*
 * Checks whether the licensed plan's storage tier is above owner.savedMode, then posts a
 * FinishToastRunnable carrying the resulting flag to the main handler. On the first such rise, it
 * also runs the owner's extra runnables and refreshes its UI.
 */
package app.premium

import com.fenlerel.android.BaseApplication
import com.fenlerel.files.GoPremium.GoPremiumMD
import com.fenlerel.registration2.LicenseManager
import kotlin.jvm.internal.Ref

class PremiumCheckRunnable(
    val registration: LicenseManager,
    val owner: GoPremiumMD, val resultCode: Int
) : Runnable {
    override fun run() {
        val finishFlag: Ref.BooleanRef = Ref.BooleanRef()

        // The plan level rose above the saved one
        if (registration.pricingPlan.storageTier > owner.savedMode) {
            finishFlag.element = true
        }

        BaseApplication.mainHandler.post(
            FinishToastRunnable(
                owner,
                finishFlag,
                resultCode,
                registration
            )
        )

        // hasPendingResult limits this to once per owner, however often the check runs.
        if(finishFlag.element && !owner.hasPendingResult) {
            owner.hasPendingResult = true
            for(runnableForRegistration in owner.extraList) {
                runnableForRegistration.run()
            }

            owner.delegateUi.refresh()
        }
    }

}
