/*
 * Adapts a Navigator into a String-to-Unit function that passes each effect to navigate.
 */
package com.fenlerel.files.GoPremium

internal class NavigateFunction(private val receiver: GoPremiumView.Navigator) : Function1<String, Unit> {

    override fun invoke(effect: String) {
        receiver.navigate(effect)
    }

}
