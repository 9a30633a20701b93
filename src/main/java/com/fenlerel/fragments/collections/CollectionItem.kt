/*
 * One collection row: library type, item count, icon drawable and the view id set on its row.
 */
package com.fenlerel.fragments.collections

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.fenlerel.fc_common.library.LibraryType

data class CollectionItem(
    val type: LibraryType,
    val itemCount: Int,
    @DrawableRes val iconRes: Int,
    @IdRes val viewId: Int
) {
    companion object
}
