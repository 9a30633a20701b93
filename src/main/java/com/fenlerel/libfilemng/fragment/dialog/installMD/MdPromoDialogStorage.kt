/*
 * Supplies a fresh PromoPreferences instance each time it is invoked as a function.
 */
package com.fenlerel.libfilemng.fragment.dialog.installMD

import app.promo.PromoPreferences

internal object MdPromoDialogStorage : () -> PromoPreferences {
    override fun invoke(): PromoPreferences {
        return PromoPreferences()
    }
}
