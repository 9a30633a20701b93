/*
 * Builds a vertical toolbar from a menu in which each top-level item that has a submenu becomes a
 * row of item views; items without a submenu produce no views. addItems inflates the views,
 * synchronously when the top-level item id is in the allowed set and otherwise asynchronously,
 * then tags each one with its view, wires clicks and icons, and counts down a shared AtomicInteger
 * until the caller's callback runs. Nested ToolbarMenuController views are kept in childContainers
 * so that later listener and hidden-id changes reach them. refresh, which needs menu set by
 * addItems, records each row's first and last focusable views and links them into a focus loop.
 * Clicks on ToggleButtons are sent to QualaBexView.dispatchItemClick along with checkedIds.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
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

import click.ViewClickGuard;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.view.inflate.AsyncViewInflater;
import app.view.inflate.SyncViewInflater;
import app.view.inflate.ViewInflater;

import menu.BaseMenu;
import menu.BaseMenuItem;

import app.popup.CenteredDrawable;

import toolbar.MenuCallback;
import toolbar.SeparatorView;
import toolbar.ToolbarMenuController;
import toolbar.ToolbarRowHost;

import app.util2.DialogUtils;
import app.util2.DimensionUtils;

public class MSTwoRowsSmallActionsContainer extends LinearLayout implements ToolbarMenuController, View.OnClickListener, ToolbarRowHost {

    public static final int DEFAULT_VALUE = 0;

    public boolean showTitles = true;
    public boolean roundIcons = false;

    public int separatorResId;


    public MSTwoRowsSmallActionsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices into the styleable array f0_2.c; an attribute that is not set keeps its default,
        // 0 for the resource ids, or the field initializers for the two booleans, which have
        // already run at this point.
        final TypedArray a = context.obtainStyledAttributes(attrs, f0_2.c);

        subMenuStyleResId = a.getResourceId(2, 0);
        separatorResId = a.getResourceId(17, 0);
        showTitles = a.getBoolean(26, showTitles);
        roundIcons = a.getBoolean(4, roundIcons);
        // The TypedArray is recycled as soon as its values are read and must not be used after
        // this line.
        a.recycle();

        rootLayout = new LinearLayout(getContext());
        rootLayout.setBaselineAligned(false);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        final LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams2);
        // Clears any existing children so that rootLayout is this container's only child and holds
        // every row.
        removeAllViews();
        addView(rootLayout);

        ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // A raw list whose entries are nested controllers; each use casts them back to
        // ToolbarMenuController.
        childContainers = new ArrayList<>();

    }

    public BaseMenu menu; // the current menu
    public MenuCallback listener;

    public boolean itemsNotFocusable;
    public boolean itemsDisabled;
    public int subMenuStyleResId;
    public ArrayList<View> firstRowViews = new ArrayList<>();
    public LinearLayout rootLayout;
    public ArrayList<View> lastRowViews = new ArrayList<>();
    public ArrayList childContainers;

    /**
     * Receives every id passed to setHiddenIds; nothing in this class removes ids, and the same
     * set is given to nested controllers and to dispatchItemClick.
     */
    public HashSet<Integer> checkedIds = new HashSet<>();

    @Override
    public final View getRowView(int rowInd) {
        // Returns the last view of row rowInd, or null past the end; a negative index throws
        // IndexOutOfBoundsException.
        return rowInd < lastRowViews.size() ? lastRowViews.get(rowInd) : null;
    }

    @Override
    public final void setHiddenIds(final Collection<? extends Integer> hiddenIds) {
        // Ids accumulate rather than replace; controllers already registered get them here, and
        // controllers registered later receive the whole set during addItems.
        checkedIds.addAll(hiddenIds);
        for (int i = 0, n = childContainers.size(); i < n; i++) {
            ToolbarMenuController c = (ToolbarMenuController) childContainers.get(i);
            c.setHiddenIds(hiddenIds);
        }
    }

    @Override
    public final View getItemView(int itemInd) {
        // Returns the first view of row itemInd, or null when the index is past the end.
        return itemInd < firstRowViews.size() ? firstRowViews.get(itemInd) : null;
    }

    @Override
    public final void refresh() {
        // k2 is the row index and advances once for each item that has a submenu, which is how
        // addItems decides which items get rows.
        int k2 = 0;
        int m = menu.size();
        for (int j = 0; j < m; ++j) {
            final BaseMenuItem item = menu.getItem(j);
            if (!item.hasSubMenu()) {
                continue;
            }

            final BaseMenu subMenu = (BaseMenu) item.getSubMenu();
            int n = subMenu.size();
            for (int i = 0; i < n; ++i) {
                final BaseMenuItem subItem = subMenu.getItem(i);
                // Reapplies showTitles and the disabled and not-focusable flags to every sub-item
                // before the focus pass reads visibility and focusability.
                QualaBexView.updateMenuItemView(subItem, showTitles, itemViewListener, itemsDisabled, itemsNotFocusable);
            }
            View last = null;
            if (k2 < firstRowViews.size()) {
                // The row's slots are cleared first and then overwritten at the end of this pass,
                // so a row with no qualifying view ends up with null entries.
                firstRowViews.set(k2, null);
            }
            if (k2 < lastRowViews.size()) {
                lastRowViews.set(k2, null);
            }
            boolean show;
            View first = null;
            View prev = null;
            // chain the focusable views of this row: first -> ... -> last -> first
            for (int i = 0; i < n; ++i) {
                BaseMenuItem subItem = subMenu.getItem(i);
                QualaBexView.ItemTag tag = (QualaBexView.ItemTag) subItem.getTag();
                // A view qualifies only if its item has a tag with a view, the view is VISIBLE,
                // and it is either a nested controller or focusable; separator placeholders are
                // made unfocusable in addItems.
                show = tag != null && tag.view != null && tag.view.getVisibility() == VISIBLE && (tag.view instanceof ToolbarMenuController || tag.view.isFocusable());
                // Example: qualifying views A, B and C give first = A, then links A to B and B to
                // C, with last = C; the line after the loop then links C back to A.
                if (show && prev == null) {
                    first = tag.view;
                    prev = first;
                    last = first;
                } else if (show && prev != null) {
                    last = tag.view;
                    QualaBexView.linkFocusChain(prev, last);
                    prev = last;
                }
            }
            // Closes the loop from last back to first; a row with a single qualifying view A links
            // A to itself.
            QualaBexView.linkFocusChain(last, first);
            if (k2 < firstRowViews.size()) {
                firstRowViews.set(k2, first);
            }
            if (k2 < lastRowViews.size()) {
                lastRowViews.set(k2, last);
            }
            ++k2;
        }
    }

    @Override
    public final int addItems(BaseMenu menu, @Nullable final Runnable callback, Collection<Integer> allowed) {
        // Stored so that refresh and onClick can look up items later.
        this.menu = menu;

        Context context = getContext();
        final AsyncViewInflater asyncViewInflater = new AsyncViewInflater(context);

        final SyncViewInflater syncViewInflater = new SyncViewInflater(context);

        int n = menu.size();

        // Starts at the top-level item count; each item counts down exactly once, either
        // immediately when it has no submenu or through orchestrator2 once its row completes.
        final AtomicInteger counter = new AtomicInteger(n);// children
        // Wraps the callback so that a null callback becomes a no-op when the count finishes.
        final Runnable orchestrator = new SafeRunnable(callback);

        final Drawable separatorDrawable = separatorResId != 0 ? DialogUtils.getDrawable(null, separatorResId) : null;

        for (int i = 0; i < n; ++i) {
            final BaseMenuItem item = menu.getItem(i);
            if (!item.hasSubMenu()) {
                // no row for this item; count it as done
                QualaBexView.runWhenAllDone(counter, orchestrator);
                continue;
            }
            final BaseMenu subMenu = (BaseMenu) item.getSubMenu();

            final int subMenuSize = subMenu.size();
            final LinearLayout subGroupLayout;
            // A one-item submenu puts its view directly into rootLayout; every other size,
            // including 0, gets its own horizontal row, which is added to rootLayout below.
            if (subMenuSize != 1) {
                subGroupLayout = new LinearLayout(context);
                subGroupLayout.setBaselineAligned(false);
                subGroupLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                subGroupLayout = rootLayout;
            }
            // Starts at the number of sub-items, one count per inflation callback, and is raised
            // by one for each nested controller.
            final AtomicInteger counter2 = new AtomicInteger(subMenuSize); // submenu children
            // When this row's count is done, it counts down the top-level counter once.
            final Runnable orchestrator2 = new CountdownRunnable(counter, orchestrator);

            boolean shouldInflateAll = allowed.contains(item.getItemId());
            //
            // Inflate the item views
            //
            for (int j = 0; j < subMenuSize; ++j) {

                BaseMenuItem subItem = subMenu.getItem(j);

                // Once shouldInflateAll is true it stays true for the rest of this row.
                shouldInflateAll = shouldInflateAll || allowed.contains(item.getItemId());

                // Nested controllers in a fully inflated row receive ALL_MATCHING instead of the
                // caller's allowed set.
                final Collection<Integer> allowed2 = shouldInflateAll ? TwoRowMenuHelper.ALL_MATCHING : allowed;
                // Rows using the async inflater may finish after addItems has returned, so the
                // callback can run later.
                final ViewInflater viewInflater = shouldInflateAll ? syncViewInflater : asyncViewInflater;

                // Final copy of the loop index for use in the anonymous listener.
                final int j2 = j;

                final Context ctx = context;

                QualaBexView.inflateMenuItemView(subItem, context, viewInflater, subGroupLayout, subMenuStyleResId, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View view2, int resid, @Nullable ViewGroup parent) {
                        // init item
                        if (j2 == 0) {
                            // Views are appended in completion order; with a one-item submenu the
                            // same view goes into both lists.
                            firstRowViews.add(view2);
                        }
                        if (j2 == subMenuSize - 1) {
                            lastRowViews.add(view2);
                        }
                        if (subItem.hasSubMenu() && view2 instanceof ToolbarMenuController) {
                            final ToolbarMenuController childContainer = (ToolbarMenuController) view2;
                            // Raises counter2 before the nested addItems starts; the nested
                            // completion runnable is built on the same counter2 and orchestrator2.
                            counter2.incrementAndGet();
                            childContainer.setListener(listener);
                            childContainers.add(childContainer);
                            // Gives the new child every hidden id collected so far.
                            childContainer.setHiddenIds(checkedIds);
                            childContainer.addItems((BaseMenu) subItem.getSubMenu(),
                                    new com.facebook.MultiActionRunnable(counter2, orchestrator2, 3), allowed2);
                        }
                        // The tag links the menu item to its inflated view; refresh reads it to
                        // build the focus chain.
                        final QualaBexView.ItemTag tag = new QualaBexView.ItemTag();
                        tag.view = view2;
                        if (subItem.getItemId() == R.id.separator && Debug.checkAssert(separatorDrawable != null)) {
                            view2.setEnabled(true);
                            // The placeholder stays tagged but is never added to the layout; being
                            // unfocusable keeps it out of the focus chain.
                            view2.setFocusable(false);
                            // create the separator view
                            SeparatorView separatorView = new SeparatorView(ctx, separatorDrawable, view2, null);
                            // Rewraps the separator's own params as this LinearLayout's
                            // LayoutParams, keeping their margins.
                            separatorView.setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) separatorView.getLayoutParams()));
                            subGroupLayout.addView(separatorView);
                        } else {
                            // Only text and image views get the click listener and their initial
                            // icon setup.
                            if (itemViewListener.canHandle(view2)) {
                                view2.setOnClickListener(MSTwoRowsSmallActionsContainer.this);
                                itemViewListener.onItemAction(view2, subItem);
                            }

                            // The view id matches the item id so that onClick can find the item
                            // with menu.findItem.
                            view2.setId(subItem.getItemId());
                            subGroupLayout.addView(view2);
                        }
                        if (subItem.isVisible()) {
                            ViewUtils.show2(view2);
                        } else {
                            ViewUtils.hideGone(view2);
                        }
                        // Set before the countdown, so that whatever runs once all views are done
                        // sees the tags.
                        subItem.setTag(tag);
                        QualaBexView.runWhenAllDone(counter2, orchestrator2);
                    }
                });
            }
            // An empty submenu gets no inflation callbacks, so its row is counted done right away.
            if (subMenuSize == 0)
                orchestrator2.run();

            // Rows are added in menu order, whenever their inflation finishes.
            if (subGroupLayout != rootLayout) {
                ViewGroup.LayoutParams layoutParams;
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(subGroupLayout, layoutParams);

            }
        }
        // An empty menu has nothing to count down, so the callback runs immediately.
        if (n == 0)
            orchestrator.run();
        return 0;
    }

    //
    // View.OnClickListener
    //
    @Override
    public final void onClick(View view) {
        // A disabled container ignores every click.
        if (!isEnabled()) {
            return;
        }

        // Only ToggleButtons are handled; other views are ignored.
        if (view instanceof ToggleButton) {
            ToggleButton tb = (ToggleButton) view;
            int itemId = tb.getId();

            BaseMenuItem item = menu.findItem(itemId);
            if (item != null) {
                QualaBexView.dispatchItemClick(item, tb, listener, checkedIds, this);
            } else {
                // A toggle whose id matches no menu item is switched back off.
                tb.setChecked(false);
            }
        }
    }

    @Override
    public void setListener(MenuCallback listener) {
        // Controllers registered later get the listener when they are created in addItems.
        this.listener = listener;
        for (int i = 0, n = childContainers.size(); i < n; i++) {
            ToolbarMenuController c = (ToolbarMenuController) childContainers.get(i);
            c.setListener(listener);
        }
    }

    @Override
    public int getRows() {
        // Grows as row inflations finish, so asynchronous rows may not be counted yet.
        return firstRowViews.size();
    }

    @Override
    public void setAllItemsEnabled(boolean enabled) {
        // Only stores the flag; it takes effect on item views at the next refresh.
        itemsDisabled = !enabled;
    }

    @Override
    public void setAllItemsFocusable(boolean focusable) {
        // Only stores the flag; refresh applies it through updateMenuItemView.
        itemsNotFocusable = !focusable;
    }

    /**
     * Applies a menu item's icon to its view: the icon becomes a background when roundIcons is
     * set, a left compound drawable on other TextViews, and the image on ImageViews.
     */
    public QualaBexView.ItemActionListener itemViewListener = new QualaBexView.ItemActionListener() {

        @Override
        public boolean canHandle(View view) {
            return QualaBexView.isTextOrImageView(view);
        }

        @Override
        public void onItemAction(View view, MenuItem item) {
            // Returns early when ViewClickGuard refuses the action for this view.
            if (!ViewClickGuard.allowClick(this, view)) {
                return;
            }

            Drawable drawable = item.getIcon();
            if (drawable instanceof StateListDrawable) {
                Drawable cur = ((StateListDrawable) drawable).getCurrent();
                if (cur instanceof TransitionDrawable) {
                    TransitionDrawable transition = (TransitionDrawable) cur;
                    // With a duration of 0 the transition jumps straight to its end state.
                    transition.startTransition(0);
                }
            }

            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (roundIcons) {
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmapDrawable.setGravity(Gravity.CENTER);
                    }
                    if (drawable != null) {
                        // Pads the icon into a 22dp square, converted to pixels, before it is used
                        // as the background.
                        int value = DimensionUtils.dpToPx(22.0F);
                        drawable = new CenteredDrawable(drawable, value, value);
                    }
                    tv.setBackground(drawable);
                } else {
                    // Places the icon at the view's start side at its intrinsic size; a null icon
                    // clears it.
                    tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            } else if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setImageDrawable(drawable);
            }
        }
    };

}
