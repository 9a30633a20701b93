/*
 * Supplies this FileExtFilter's allowed and excluded extension sets by calling get() on
 * IntentFactory.extraPackages and extraPrefixes each time either set is requested.
 */
package com.fenlerel.libfilemng.filters

import app.accounts.ops.IntentFactory

class AquaMailFilesFilter : FileExtFilter() {
    override fun getAllowedExtensions(): Set<String> {
        return IntentFactory.extraPackages.get()
    }

    override fun getExcludedExtensions(): Set<String> {
        return IntentFactory.extraPrefixes.get()
    }
}
