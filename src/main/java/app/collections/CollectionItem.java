/*
 * Value type for one collection row: a library type, how many items it holds, an icon drawable and
 * a view id. equals, hashCode and toString all cover these same four fields, so two items with
 * equal fields are equal and hash alike.
 */
package app.collections;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.fenlerel.fc_common.library.LibraryType;

import kotlin.jvm.internal.Intrinsics;
public final class CollectionItem {
    public final LibraryType type;

    /**
     * The only field that is not final, and it still takes part in equals and hashCode.
     */
    public int itemCount;

    public final int iconRes;

    public final int viewId;

    public CollectionItem(final LibraryType type, final int itemCount, @DrawableRes final int iconResId, @IdRes final int viewId) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.itemCount = itemCount;
        this.iconRes = iconResId;
        this.viewId = viewId;
    }

    public LibraryType getType() {
        return type;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getIconRes() {
        return iconRes;
    }

    public static final class CollectionItemCompanion {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof CollectionItem)) {
            return false;
        }

        CollectionItem other = (CollectionItem) o;

        // type is compared by reference, not with equals.
        if (this.type != other.type) {
            return false;
        }

        if (this.itemCount != other.itemCount) {
            return false;
        }

        if (this.iconRes != other.iconRes) {
            return false;
        }

        if (this.viewId != other.viewId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with a multiplier of 31. With a type hash of 1, a count of 2, and
        // icon and id of 0, the result is ((1*31+2)*31+0)*31+0 = 31713. The constructor rejects a
        // null type and the field is final, so type.hashCode() cannot meet null here.
        int result = type.hashCode();
        result = 31 * result + itemCount;
        result = 31 * result + iconRes;
        result = 31 * result + viewId;

        return result;
    }

    @Override
    public String toString() {
        LibraryType typeValue = type;
        int count = itemCount;
        int icon = iconRes;
        int id = viewId;

        return "CollectionItem(type=" + typeValue + ", itemCount=" + count + ", iconRes=" + icon + ", viewId=" + id + ")";
    }

    public static final CollectionItemCompanion Companion = new CollectionItemCompanion();
}
