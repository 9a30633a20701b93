/*
 * Fills a list row from a CollectionItem. setItem stores the item, sets dirty bit 1 and requests a
 * rebind. executeBindings later copies the item's icon, its type label and its count text into the
 * views. dirtyFlags is shared by these calls under the object's lock. Bit 2, set by invalidateAll,
 * forces a full redraw.
 */
package databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.collections.CollectionItem;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.soldatra.R;

public final class ItemBindingImpl extends ItemBinding {

    // views
    @NonNull
    public final AppCompatTextView subtitle;

    // Android data binding
    public long dirtyFlags = -1;

    public ItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root RelativeLayout at 0, then the icon, title and subtitle at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[2]);
        icon.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        subtitle = (AppCompatTextView) bindings[3];
        subtitle.setTag(null);
        title.setTag(null);
        setRootTag(root);
        // Sets bit 2, so the first executeBindings runs even before any item is set.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variableValue) {
        boolean variableSet = true;
        // Variable id 1 is the item. Any other id returns false, telling the caller the variable
        // does not belong here.
        boolean isLibraryItem = 1 == variableId;
        if (isLibraryItem) {
            setItem((CollectionItem) variableValue);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setItem(@Nullable CollectionItem item) {
        this.item = item;
        synchronized (this) {
            // Locked because executeBindings reads and clears the same flags.
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        String title = null;
        String subtitle = null;
        int icon = 0;
        synchronized (this) {
            // The flags are read and cleared under the lock. A setItem that arrives during binding
            // therefore sets a fresh bit and causes another pass, so the change is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CollectionItem item = this.item;
        // Mask 3 covers both bits. For example, after invalidateAll the flags are 2, and 2 & 3 =
        // 2, so the views update.
        if ((dirtyFlags & 3) != 0) {
            LibraryType type = null;
            // A null item leaves icon 0 and both texts null, which clears the row.
            if (item != null) {
                icon = item.getIconRes();
                type = item.getType();
                int itemCount = item.getItemCount();
                // -1 means the count is not known
                if (itemCount == -1) {
                    subtitle = "";
                } else {
                    // The count is used both as the plural quantity and as the format argument;
                    // for example, 5 picks the plural form for 5 and inserts 5.
                    subtitle = BaseApplication.getPluralString(R.plurals.item_count, itemCount, itemCount);
                }
            }
            // The title comes only from the item's type, so an item with a null type gets no
            // title.
            if (type != null) {
                title = type.getLabel();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            this.icon.setImageResource(icon);
            TextViewBindingAdapter.setText(this.subtitle, subtitle);
            TextViewBindingAdapter.setText(this.title, title);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from invalidateAll or setItem until executeBindings clears the flags.
            return dirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable properties to change
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns the value instead of ORing it, which drops bit 1, but mask 3 in
            // executeBindings still triggers a full update.
            dirtyFlags = 2;
        }
        requestRebind();
    }

}
