/*
 * Binds a ChatItemModel to a chat row: setData marks a dirty bit and requests a rebind, and
 * executeBindings later snapshots and clears the bits and pushes the avatar bitmap, display name
 * and status icon visibility into the views. A null model clears the bitmap and text and hides the
 * icon.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import chatitem.ChatItemModel;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

import kotlin.jvm.internal.Intrinsics;

public final class ChatItemBindingImpl extends ChatItemBinding {
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 1 means data changed and bit 2 means a full invalidate; guarded by this object's lock.
     */
    public long mDirtyFlags;

    static {
        // Slot 4 of the mapped bindings array is the content container; slot 0 is the root and
        // slots 1 to 3 the tagged views, hence 5 slots.
        sViewsWithIds.put(R.id.item_content_container, 4);
    }

    public ChatItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ChatItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (AvatarView) bindings[1], (TwoLineTextView) bindings[2], (AppCompatImageView) bindings[3]);
        LinearLayout linearLayout = (LinearLayout) bindings[4];
        // All bits start set so the first pass binds everything; invalidateAll then narrows this
        // to bit 2.
        this.mDirtyFlags = -1L;
        this.avatar.setTag((Object) null);
        this.nameText.setTag((Object) null);
        this.statusIcon.setTag((Object) null);
        ((FrameLayout) bindings[0]).setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setData(@Nullable ChatItemModel data) {
        this.data = data;
        synchronized (this) {
            // Set under the lock so it cannot race with executeBindings clearing the flags.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Snapshot and clear in one locked step, so a setData arriving during binding sets a
            // new bit and schedules another pass.
            this.mDirtyFlags = 0L;
        }
        ChatItemModel item = this.data;
        String text = null;
        boolean iconVisible = false;
        // Mask 3 covers both a data change and an invalidate, so either one refreshes every view.
        if ((dirtyFlags & 3) != 0) {
            if (item != null) {
                iconVisible = item.showStatusIcon;
                text = item.displayName;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= iconVisible ? 8 : 4;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            AvatarView avatarView = this.avatar;
            Intrinsics.checkNotNullParameter(avatarView, "view");
            if (item != null) {
                Intrinsics.checkNotNullParameter(item, "data");
                avatarView.setImageBitmap(item.avatarBitmap);
            } else {
                avatarView.setImageBitmap(null);
            }
            TextViewBindingAdapter.setText(this.nameText, text);
            this.statusIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, whether from setData or invalidateAll, means a rebind is still owed.
            if (mDirtyFlags != 0) return true;
            else return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the data variable; any other id is reported as not handled.
        if (1 == variableId) {
            setData((ChatItemModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
