/*
 * Horizontal strip of menu action views built from a BaseMenu. addItems inflates one view per
 * item, synchronously for ids in the cached set and asynchronously otherwise. Each inflation
 * callback wires click handling, icon, id and visibility, and stores the view in the item's tag.
 * For submenu items, the callback also hands the nested controller the same listener, hidden ids
 * and a shared completion counter. refresh reads those tags to update each item view and build a
 * circular focus chain, so it relies on addItems having run; clicks go back through the menu to
 * the listener.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.ui.ViewUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.view.inflate.AsyncViewInflater;
import app.view.inflate.SyncViewInflater;
import app.view.inflate.ViewInflater;
import menu.BaseMenu;
import menu.BaseMenuItem;
import toolbar.MenuCallback;
import toolbar.ToolbarMenuController;
import toolbar.ToolbarRowHost;

public class MSTwoRowsOverflowSmallActionsContainer extends LinearLayout implements ToolbarMenuController, View.OnClickListener, ToolbarRowHost
{
    /**
     * Index of the first item; its inflated view becomes firstView.
     */
    public static final int ROW_START = 0;

    public int itemLayoutRes;
    public boolean showLabels = true;
    public boolean itemsDisabled;
    public boolean itemsNotFocusable;
    public boolean useBackground = false;
    public boolean tintIcons = false;

    /**
     * Ids passed in through setHiddenIds; they are forwarded to submenu containers and passed
     * along with every dispatched click.
     */
    public HashSet<Integer> selectedIds = new HashSet<>();
    public MenuCallback listener;

    public BaseMenu menu;
    /**
     * Set to this view in the constructor; item views are added through it.
     */
    public MSTwoRowsOverflowSmallActionsContainer container;
    /**
     * Holds the most recently inflated submenu controller; a later submenu item replaces it, so
     * setListener and setHiddenIds reach only that one.
     */
    public ToolbarMenuController subMenuContainer;
    /**
     * firstView and lastView are first set from item indexes during inflation, then replaced by
     * the ends of the focus chain in refresh.
     */
    public View firstView;
    public View lastView;

    public MSTwoRowsOverflowSmallActionsContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attributes are read by index; the item layout defaults to 0, and the label and
        // background flags keep their field defaults when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, f0_2.c);
        itemLayoutRes = a.getResourceId(2, 0);
        showLabels = a.getBoolean(26, showLabels);
        useBackground = a.getBoolean(4, useBackground);
        tintIcons = a.getBoolean(3, false);
        a.recycle();

        container = this;
        container.setBaselineAligned(false);

        container.setOrientation(HORIZONTAL);
        // Drops any children declared in XML, so only inflated item views end up here.
        container.removeAllViews();

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        vc.getScaledTouchSlop();
    }

    @Override
    public void setListener(MenuCallback listener)
    {
        this.listener = listener;
        // Forwarded so the nested row reports clicks to the same callback.
        if (subMenuContainer != null)
            subMenuContainer.setListener(listener);
    }

    @Override
    public final void setHiddenIds(Collection<? extends Integer> hiddenIds)
    {
        // Ids are added, not replaced, so ids from earlier calls stay in the set.
        selectedIds.addAll(hiddenIds);
        if (subMenuContainer != null)
            subMenuContainer.setHiddenIds(hiddenIds);
    }

    @Override
    public final void refresh()
    {
        SmallActionsListener actionsListener = new SmallActionsListener(this);
        final int size = menu.size();

        // Needs menu from addItems; the tags read below are set by the inflation callbacks.
        for (int i = 0; i < size; i++) 
            QualaBexView.updateMenuItemView(menu.getItem(i), showLabels, actionsListener, itemsDisabled, itemsNotFocusable);

        View first = null;
        View last = null;
        View prev = null;
        for (int i = 0; i < size; i++)
        {
            boolean visible;

            QualaBexView.ItemTag tag = (QualaBexView.ItemTag) menu.getItem(i).getTag();

            // A view joins the focus chain only if it is visible and either focusable or a nested
            // controller.
            if (tag != null && tag.view != null && tag.view.getVisibility() == VISIBLE &&
                (tag.view instanceof ToolbarMenuController || tag.view.isFocusable()))
                visible = true;
            else
                visible = false;

            // The first qualifying view starts the chain and each later one is linked after the
            // previous: qualifying views A, C, D give links A to C and C to D, then D back to A
            // below.
            if (visible && prev == null)
                first = prev = tag.view;
            else if (visible && prev != null)
            {
                last = tag.view;
                QualaBexView.linkFocusChain(prev, last);
                prev = last;
            }
        }

        // close the focus loop from the last view back to the first
        QualaBexView.linkFocusChain(last, first);

        // These replace the index-based values set during inflation.
        firstView = first;
        lastView = last;
    }

    @Override
    public void setAllItemsEnabled(boolean enable)
    {
        // Only recorded here; it takes effect the next time refresh updates the item views.
        itemsDisabled = !enable;
    }

    @Override
    public void setAllItemsFocusable(boolean focusable)
    {
        itemsNotFocusable = !focusable;
    }

    @Override
    public final int addItems(@NonNull final BaseMenu menu, @Nullable Runnable onFinish, Collection<Integer> cachedIds)
    {
        this.menu = menu;
        Context inflaterContext = getContext();
        AsyncViewInflater asyncViewInflater = new AsyncViewInflater(inflaterContext);
        SyncViewInflater syncViewInflater = new SyncViewInflater(inflaterContext);

        final int size = menu.size();

        // Counts outstanding completions, one per item plus one per submenu: three items with one
        // submenu start at 3 and rise to 4. Each inflation callback and each submenu finish call
        // runWhenAllDone with this counter.
        final AtomicInteger rendersPending = new AtomicInteger(size);
        // Wrapped so a null onFinish can be run without a check.
        final Runnable navigationBarFinishRunnable = new NullSafeRunnable(onFinish);
        
        for (int i = 0; i < size; i = i + 1)
        {
            final BaseMenuItem item = menu.getItem(i);
            // A cached item inflates synchronously and its submenu gets ALL_MATCHING as its cache;
            // other items inflate asynchronously and pass the original set down.
            final Collection<Integer> subMenuCache = cachedIds.contains(item.getItemId()) ? TwoRowMenuHelper.ALL_MATCHING : cachedIds;
            final ViewInflater viewInflater = cachedIds.contains(item.getItemId()) ? syncViewInflater : asyncViewInflater;
            final int index = i;

            QualaBexView.inflateMenuItemView(item, inflaterContext, viewInflater, container, itemLayoutRes, new AsyncLayoutInflater.OnInflateFinishedListener()
            {
                @Override
                public final void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent)
                {
                    // These depend on the item index, not on which callback runs first; the views
                    // themselves are added in callback order.
                    if (index == ROW_START)
                        firstView = view;
                    if (index == size - 1)
                        lastView = view;

                    if (item.hasSubMenu() && view instanceof ToolbarMenuController)
                    {
                        final ToolbarMenuController subMenuContainer = (ToolbarMenuController) view;
                        // Raised before the submenu starts, so the outer finish also waits for the
                        // submenu.
                        rendersPending.incrementAndGet();

                        subMenuContainer.setListener(listener);
                        MSTwoRowsOverflowSmallActionsContainer.this.subMenuContainer = subMenuContainer;

                        subMenuContainer.setHiddenIds(selectedIds);
                        BaseMenu subMenu = (BaseMenu)item.getSubMenu();

                        final Runnable subMenuFinished = () -> QualaBexView.runWhenAllDone(rendersPending, navigationBarFinishRunnable);
                        subMenuContainer.addItems(subMenu, subMenuFinished, subMenuCache);
                    }
                    QualaBexView.ItemTag tag = new QualaBexView.ItemTag();
                    tag.view = view;

                    // All item clicks reach onClick, which finds the item by the view id set
                    // below.
                    view.setOnClickListener(MSTwoRowsOverflowSmallActionsContainer.this);

                    setItemIcon(view, item.getIcon());
                    view.setId(item.getItemId());
                    container.addView(view);
                    // Visibility follows the item's visible flag at inflation time.
                    if (item.isVisible())
                    {
                        ViewUtils.show2(view);
                    } else
                    {
                        ViewUtils.hideGone(view);
                    }

                    // This tag is what refresh later reads to find each item's view.
                    item.setTag(tag);
                    QualaBexView.runWhenAllDone(rendersPending, navigationBarFinishRunnable);
                }
            });
        }

        // With no items no callback fires, so the finish runs here directly.
        if (size == 0)
            navigationBarFinishRunnable.run();

        // Returns 0 in every case; completion is signalled through onFinish.
        return 0;
    }

    public final void setItemIcon(View item, Drawable icon)
    {
        Drawable myIcon = icon;

        // When a state list's current drawable is a transition, startTransition(0) switches it to
        // its final layer at once.
        if (myIcon instanceof StateListDrawable)
        {
            Drawable current = ((StateListDrawable) myIcon).getCurrent();
            if (current instanceof TransitionDrawable)
            {
                ((TransitionDrawable) current).startTransition(0);
            }
        }
        if (tintIcons && myIcon != null)
        {
            // SRC_IN with white keeps the icon's alpha shape and fills it white.
            myIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        if (item instanceof TextView)
        {
            if (useBackground)
            {
                // Centre gravity draws the bitmap at its own size instead of stretching it over
                // the view.
                if (myIcon instanceof BitmapDrawable)
                    ((BitmapDrawable)myIcon).setGravity(Gravity.CENTER);
                item.setBackground(myIcon);
            } else
            {
                ((TextView) item).setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
            }
        } else if (item instanceof ImageView)
        {
            ((ImageView) item).setImageDrawable(myIcon);
            // Any badge is cleared whenever the icon is set.
            if (item instanceof ImageViewWithBadge)
                ((ImageViewWithBadge)item).setPremiumBadge(null);
        }
    }

    @Override
    public final void onClick(View view)
    {
        // Clicks are ignored while the container is disabled.
        if (!isEnabled())
            return;

        int id = view.getId();
        BaseMenuItem item = menu.findItem(id);
        if (item != null)
            QualaBexView.dispatchItemClick(item, view, listener, selectedIds, this);
        else if (view instanceof ToggleButton)
            ((ToggleButton)view).setChecked(false);
    }

    @Override
    public final View getRowView(int row)
    {
        // Returns lastView for any row, consistent with getRows reporting one row.
        return lastView;
    }

    @Override
    public final View getItemView(int index)
    {
        // Returns firstView for any index.
        return firstView;
    }

    @Override
    public int getRows()
    {
        return 1;
    }


}
