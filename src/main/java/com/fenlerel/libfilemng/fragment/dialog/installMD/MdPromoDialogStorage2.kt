/*
 * Supplies a fresh PromoPrefs on every call through one shared function-object instance.
 */
package com.fenlerel.libfilemng.fragment.dialog.installMD

import promo.PromoPrefs

class MdPromoDialogStorage2 : () -> PromoPrefs {
    override fun invoke() = PromoPrefs()

    companion object {
        val instance = MdPromoDialogStorage2()
    }
}
