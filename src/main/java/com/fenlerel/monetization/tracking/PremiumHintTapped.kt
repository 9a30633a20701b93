/*
 * Sends the same fields and uses the same send path as PremiumHintShown, but under
 * premium_hint_tapped, either copied from a shown tracker or built fresh from preferences.
 */
package com.fenlerel.monetization.tracking

import java.util.HashMap

/** tracks premium_hint_tapped  */
open class PremiumHintTapped : PremiumHintShown {
    constructor(tracker: PremiumHintShown) : super(tracker)

    constructor() : super(null as HashMap<String, Any>?)

    override val eventName: String
        get() = EVENT_NAME

    companion object {
        private const val serialVersionUID = 1L

        val EVENT_NAME: String = "premium_hint_tapped"
    }
}
