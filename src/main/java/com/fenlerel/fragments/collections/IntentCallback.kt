/*
 * Hands an Intent result to the fragment's onIntentRegistryResult in a new main-thread coroutine,
 * without reading the Intent.
 */
package com.fenlerel.fragments.collections

import android.content.Intent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class IntentCallback(val fragment: CollectionsHomeFragment) : (Intent) -> Unit {
    override fun invoke(i: Intent) {
        MainScope().launch {
            fragment.onIntentRegistryResult()
        }
    }
}
