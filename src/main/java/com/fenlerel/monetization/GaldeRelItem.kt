/*
 * Describes one app entry by nullable text fields and an order index; compareTo sorts entries by
 * that index alone.
 */
package com.fenlerel.monetization

import android.text.TextUtils

data class GaldeRelItem(
    val title: String?,
    val description: String?,
    val imageSrc: String?,
    val imageSrcFailback: String?,
    val marketURL: String?,
    val packageName: String?,
    val appID: String?,
    val galdeRelOrderIndex: Int
) : Comparable<GaldeRelItem> {

    /**
     * Computed once on first read; a null or empty title, market URL or package name makes the
     * entry invalid, and the other fields are not checked.
     */
    val _isValid by lazy {
        !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(marketURL)
                && !TextUtils.isEmpty(packageName)
    }

    /**
     * Orders by galdeRelOrderIndex ascending. Equal indexes compare as 0 even when other fields
     * differ.
     */
    override fun compareTo(other: GaldeRelItem): Int {
        return when {
            this.galdeRelOrderIndex > other.galdeRelOrderIndex -> 1

            this.galdeRelOrderIndex < other.galdeRelOrderIndex -> -1

            else -> 0
        }
    }
}
