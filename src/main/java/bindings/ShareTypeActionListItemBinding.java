package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

/**
 * Binding of share_type_action_list_item: avatar, two-line title and icon. The layout binds no
 * variables, so there is nothing to execute.
 */
public class ShareTypeActionListItemBinding extends ViewDataBinding {
    /**
     * Views found by id rather than by binding tag; the layout tags all of its views.
     */
    @Nullable
    public static final SparseIntArray viewsWithIds = null;

    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final TwoLineTextView titleView;
    @NonNull
    public final AppCompatImageView iconView;

    public long dirtyFlags = -1L;

    /**
     * The views of a row inflated from the layout, by binding slot: 0 the root frame, 1 the
     * avatar, 2 the title, 3 the icon, 4 the inner layout.
     */
    public static Object[] mapViews(@Nullable DataBindingComponent component, @NonNull View root) {
        return mapBindings(component, root, 5, null, viewsWithIds);
    }

    public ShareTypeActionListItemBinding(@Nullable DataBindingComponent component, @NonNull View root,
                                          @NonNull AvatarView avatarView, @NonNull TwoLineTextView titleView,
                                          @NonNull AppCompatImageView iconView) {
        super(component, root, 0);
        this.avatarView = avatarView;
        this.titleView = titleView;
        this.iconView = iconView;
    }

    @Override
    public void setRootTag(View view) {
        super.setRootTag(view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
