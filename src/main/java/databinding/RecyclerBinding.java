/*
 * Abstract binding for a layout with a swipe-to-refresh container, a recycler view and an updating
 * label, exposed as final view fields. It declares no variables. RecyclerBindingImpl maps the
 * views and runs the binding.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.android.ui.SwipeRefreshLayout;

public abstract class RecyclerBinding extends ViewDataBinding {

    public static final int NONE = 0;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final NestedScrollingRecyclerView recyclerView;

    @NonNull
    public final TextView updatingLabel;

    /**
     * The views arrive already looked up. The 0 tells the base class that no local fields are
     * observed.
     */
    public RecyclerBinding(Object bindingComponent, View root, SwipeRefreshLayout swipeRefresh, NestedScrollingRecyclerView recyclerView, TextView updatingLabel) {
        super(bindingComponent, root, 0);
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.updatingLabel = updatingLabel;
    }

}
