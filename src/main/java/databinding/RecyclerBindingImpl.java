/*
 * Binds a layout that has views but no data. The constructor maps the root and two views with ids
 * into slots, and executeBindings only clears the dirty flag. invalidateAll sets that flag and
 * hasPendingBindings reads it, each under the object's lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.android.ui.SwipeRefreshLayout;
import com.fenlerel.soldatra.R;

public final class RecyclerBindingImpl extends RecyclerBinding {

    // views
    @Nullable
    public static final SparseIntArray viewIdIndexes;

    // Android data binding
    public long dirtyFlags = -1;

    static {
        // Maps view ids inside the layout to binding slots. Slot 0 is not listed because
        // mapBindings puts the root there.
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.updating_label, 1);
        viewIdIndexes.put(R.id.recyclerview, 2);
    }

    public RecyclerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the swipe-refresh root at 0, the updating label at 1 and the recycler view
        // at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdIndexes));
    }

    private RecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order, so the recycler view is taken from
        // slot 2 before the label from slot 1.
        super(bindingComponent, root,
                (SwipeRefreshLayout) bindings[0],
                (NestedScrollingRecyclerView) bindings[2],
                (TextView) bindings[1]);
        swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is nothing to write to the views, so binding only marks the work as done.
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // no values means no variables
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Makes hasPendingBindings return true until the next executeBindings.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable properties to change
        return false;
    }
}
