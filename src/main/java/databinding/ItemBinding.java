/*
 * Abstract data binding for a list row with an icon view, a title view and a bindable
 * CollectionItem. ItemBindingImpl supplies setItem and fills the views from the item.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.collections.CollectionItem;

public abstract class ItemBinding extends ViewDataBinding {

    public static final int NONE = 0;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final AppCompatTextView title;

    @Bindable
    public CollectionItem item;

    /**
     * The view references arrive already looked up. The 0 tells the base class that no local
     * fields are observed for changes.
     */
    public ItemBinding(Object bindingComponent, View root, AppCompatImageView icon, AppCompatTextView title) {
        super(bindingComponent, root, 0);
        this.icon = icon;
        this.title = title;
    }

    public abstract void setItem(@Nullable CollectionItem item);

}
