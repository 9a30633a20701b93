/*
 * Horizontally scrolling one-row toolbar that turns a cached menu's items into views and keeps
 * those views in step with the items. Each item finds its view through an ItemTag stored as the
 * item's tag. updateMenuItemView copies visibility, enablement, focusability, title, icon changes
 * and checked state from one item to its view. updateMenuViews does this for a whole menu and then
 * links the visible views into a left/right focus ring. Clicks are mapped back to items by view id
 * and sent through dispatchItemClick, whose static touch-block timestamps, shared by every
 * instance, also let onInterceptTouchEvent swallow touches during a dispatch. Scroll and size
 * changes keep edgeBounds on the visible window, and the scroll offset is saved and restored with
 * the instance state.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.UiCallbacks;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import menu.BaseMenuItem;
import app.view.inflate.AsyncViewInflater;
import app.view.inflate.SyncViewInflater;
import app.view.inflate.ViewInflater;
import menu.BaseMenu;
import menu.ItemCachingMenu;
import toolbar.Dismissable;
import toolbar.Marker;
import toolbar.MenuCallback;
import toolbar.ToolbarMenuController;
import toolbar.ToolbarRowHost;

/**
 * Horizontally scrolling single-row menu bar built from the items of a menu.
 */
public final class QualaBexView extends HorizontalScrollView implements ToolbarRowHost, ToolbarMenuController, View.OnClickListener, View.OnLongClickListener {
    /**
     * Stored inverted by setAllItemsFocusable. While true, updateMenuItemView makes each visible
     * plain item view non-focusable; separators and nested controllers are excluded.
     */
    public boolean allItemsNotFocusable;
    /**
     * Stored inverted by setAllItemsEnabled. While true, updateMenuItemView disables every visible
     * item view whatever the item's own enabled flag, and passes the state on to nested
     * controllers.
     */
    public boolean allItemsDisabled;
    /**
     * Wall-clock time (System.currentTimeMillis) of the latest event seen by onTouchEvent; it is 0
     * until the first touch.
     */
    public long lastTouchEventTimeStamp;
    /**
     * Color taken from a ColorDrawable background in addItems. 0 means no color was captured, and
     * updateFadeGradients then returns at once.
     */
    public int backgroundColor;
    /**
     * Visible window in scroll coordinates. It is created lazily and reset on every scroll and
     * size change before updateFadeGradients reads it.
     */
    public RectF edgeBounds;

    /**
     * Dismissed on each ACTION_DOWN and ACTION_UP that reaches onTouchEvent; it may be null.
     */
    public Dismissable outsideHideManager;
    public Marker toolbar;
    /**
     * Menu that onClick searches by view id and whose submenus refreshSubMenus updates; null until
     * setMenu is called.
     */
    public ItemCachingMenu menu;

    /**
     * Static, so shared by all bars: the uptime bounds of the last listener call in
     * dispatchItemClick. onInterceptTouchEvent swallows touches inside this window, and the end
     * bound starts the 300 ms gap before the next delivery.
     */
    public static long touchBlockStart;
    public static long touchBlockEnd;

    /**
     * Syncs every item with no listener and no alpha change, then chains the visible views in menu
     * order for left/right focus. The ring is closed from the last view back to the first.
     */
    public final void updateMenuViews(final BaseMenu menu, boolean linkSubMenus) {
        final int size = menu.size();

        for (int i = 0; i < size; i++) {
            BaseMenuItem item = menu.getItem(i);
            // A null listener means icon or enablement changes are not forwarded to any
            // ItemActionListener in this pass.
            updateMenuItemView(item, false, null, allItemsDisabled, allItemsNotFocusable);
        }

        // link the visible focusable views into a horizontal focus chain
        View lastView = null;
        View firstView = null;
        View previousView = null;
        for (int i = 0; i < size; i++) {
            BaseMenuItem item = menu.getItem(i);
            ItemTag itemTag = (ItemTag) item.getTag();
            // An item counts only if it already has an inflated view (its tag is set) that is
            // visible and either takes focus itself or hosts rows of its own.
            boolean visible = itemTag != null && itemTag.view != null && itemTag.view.getVisibility() == View.VISIBLE &&
                    (itemTag.view instanceof ToolbarMenuController || itemTag.view.isFocusable());
            if (visible && previousView == null) {
                firstView = itemTag.view;
                previousView = firstView;
            } else if (visible) {
                lastView = itemTag.view;
                linkFocusChain(previousView, lastView);
                previousView = lastView;
            }
        }

        // Closes the ring. With views A, B and C, C goes right to A and A goes left to C. With a
        // single visible view, lastView is still null, so nothing is linked and the view keeps the
        // NO_ID targets set by updateMenuItemView.
        linkFocusChain(lastView, firstView);
        removeCallbacks(null);
        postDelayed(null, 20);
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getRawX();
        ev.getRawY();
        throw new NullPointerException();
    }


    /**
     * Pushes one item's state onto its tagged view; items without an ItemTag (not yet inflated)
     * are skipped. Visibility and focus targets are handled for every tagged item. Enablement,
     * focusability, icon, title, alpha and checked state are touched only while the item is
     * visible. A view that is itself a ToolbarMenuController receives the global enable and focus
     * flags and is refreshed, whether or not its item is visible.
     */
    public static void updateMenuItemView(BaseMenuItem item, boolean updateAlpha, ItemActionListener listener, boolean allItemsDisabled, boolean allItemsNotFocusable) {
        final ItemTag itemTag = (ItemTag) item.getTag();

        if (itemTag == null)
            return;

        final View view = itemTag.view;
        // Acts only when the view's VISIBLE state disagrees with the item, so an INVISIBLE view of
        // a hidden item is left as it is.
        if ((view.getVisibility() == View.VISIBLE) != item.isVisible()) {
            if (item.isVisible()) {
                showView(view);
            } else {
                hideView(view);
            }
        }
        // Explicit focus targets are cleared on each pass so updateMenuViews can rebuild the chain
        // from scratch and hidden items keep no stale links.
        view.setNextFocusDownId(View.NO_ID);
        view.setNextFocusUpId(View.NO_ID);
        view.setNextFocusLeftId(View.NO_ID);
        view.setNextFocusRightId(View.NO_ID);
        if (item.isVisible()) {

            // Computed before anything changes, so the alpha step below sees the same difference.
            boolean enableChanged = view.isEnabled() != item.isEnabled();
            if (item instanceof BaseMenuItem) {
                final BaseMenuItem actionItem = item;
            }

            boolean changedAppearance = false;
            // While allItemsDisabled is set, the view is disabled even if the item is enabled.
            // changedAppearance is still set when setEnabled was skipped because the view already
            // matched.
            if (enableChanged || allItemsDisabled) {
                boolean toBeEnabled = !allItemsDisabled && item.isEnabled();
                if (view.isEnabled() != toBeEnabled) {
                    view.setEnabled(toBeEnabled);
                }
                changedAppearance = true;
            }

            // Separators and nested controllers keep their own focusability; nested controllers
            // get the flag through setAllItemsFocusable below.
            if (!(view instanceof ToolbarMenuController) && item.getItemId() != R.id.separator)
                view.setFocusable(!allItemsNotFocusable);

            // The flag is cleared even when no listener was passed, so a later call that has a
            // listener will not see this icon change.
            if (item.isIconChanged()) {
                item.clearIconChanged();
                changedAppearance = true;
            }

            // The listener, if there is one, is called only when enablement or the icon changed
            // and it accepts this view type.
            if (changedAppearance && listener != null && listener.canHandle(view)) {
                listener.onItemAction(view, item);
            }
            final boolean isLockToggleButton = view instanceof ToggleButtonWithTooltip;
            if (isLockToggleButton) {
                ((ToggleButtonWithTooltip) view).setPremiumBadge(null);
            }

            // Titles are copied only when flagged as changed, and the flag is cleared afterwards.
            // Toggle buttons also get new on and off texts, because toggling shows those texts and
            // would otherwise bring back the old title.
            if (item.isTitleChanged() && view instanceof TextView) {
                CharSequence title = item.getTitle();
                ((TextView) view).setText(title, TextView.BufferType.SPANNABLE);
                if (view instanceof ToggleButton) {
                    ToggleButton toggle = (ToggleButton) view;
                    toggle.setTextOn(title);
                    toggle.setTextOff(title);
                }
                view.setContentDescription(title);

                if (isLockToggleButton) {
                    // The tooltip falls back to the full title when the item has no condensed
                    // title.
                    CharSequence tt = item.getTitleCondensed();
                    if (tt == null && title != null)
                        tt = title;
                    ((ToggleButtonWithTooltip) view).setTooltipText(tt);
                }
                item.clearTitleChanged();
            }

            // Alpha 0.298 dims disabled items and 1.0 restores enabled ones. Like the enable step,
            // it runs only when enablement changed or everything is disabled; updateMenuViews
            // passes false here.
            if (updateAlpha) {
                if (enableChanged || allItemsDisabled) {
                    float toBeAlpha = allItemsDisabled || !item.isEnabled() ? 0.298f : 1.0f;
                    view.setAlpha(toBeAlpha);
                }
            }

            // Done last, so the button reflects the item after any listener has run.
            syncCheckedState(view, item);
        }
        if (view instanceof ToolbarMenuController) {
            ToolbarMenuController controller = (ToolbarMenuController)view;
            controller.setAllItemsEnabled(!allItemsDisabled);
            controller.setAllItemsFocusable(!allItemsNotFocusable);
            controller.refresh();
        }
    }

    protected QualaBexView() {
        super(null);
    }

    public QualaBexView(Context context) {
        super(context);
    }

    public QualaBexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used by updateMenuItemView: canHandle filters by view type, and onItemAction is called for
     * accepted views whose item changed enablement or icon.
     */
    public interface ItemActionListener {
        public boolean canHandle(View v);

        public void onItemAction(View v, MenuItem item);
    }


    public void setViewDragDispatchCallback(UiCallbacks cb) {
        // nothing to do
    }

    /**
     * A single row, so linkFocusChain treats this bar as a one-row host.
     */
    @Override
    public int getRows()
    {
        return 1;
    }

    /**
     * No row or item views are exposed. linkFocusChain therefore links nothing through them,
     * because its setters skip null views.
     */
    @Override
    public final View getRowView(int rowNo) {
        return null;
    }

    @Override
    public final View getItemView(int indexInFixedPart) {
        return null;
    }

    /**
     * Stored inverted; it takes effect on the next updateMenuItemView pass, not immediately.
     */
    @Override
    public void setAllItemsEnabled(boolean enable) {
        allItemsDisabled = !enable;
    }

    @Override
    public void setAllItemsFocusable(boolean focusable) {
        allItemsNotFocusable = !focusable;
    }

    @Override
    public void setListener(MenuCallback listener) {
        throw new NullPointerException();
    }

    /**
     * Stored as a menu item's tag to map the item to its inflated view; a missing tag means the
     * view is not inflated yet.
     */
    public static final class ItemTag {
        public View view;
    }

    /**
     * The view types accepted by onClick and by the ItemActionListeners.
     */
    public static boolean isTextOrImageView(View v) {
        return v instanceof TextView || v instanceof ImageView;
    }

    /**
     * Maps the clicked view back to its item by view id. When ViewUtils reports the view as not
     * effectively enabled, a compound button's check is flipped back, because the button toggles
     * itself before its click listener runs.
     */
    @Override
    public final void onClick(View view) {

        if (!ViewUtils.isEffectivelyEnabled(view)) {
            if (view instanceof CompoundButton) {
                CompoundButton b = (CompoundButton) view;
                b.setChecked(!b.isChecked());
            }
            return;
        }

        try {
            // A disabled bar ignores clicks but, unlike the check above, leaves any toggled state
            // as it is.
            if (!isEnabled())
                return;

            if (isTextOrImageView(view)) {
                int id = view.getId();
                // The item is looked up by the view's id, so each item view must carry its item's
                // id.
                BaseMenuItem item = menu.findItem(id);
                if (item != null) {
                    // No MenuCallback is passed, so perform becomes false. The call only copies
                    // the checked state from the button to the item and syncs it back, and no
                    // refresh happens.
                    dispatchItemClick(item, view, null, null, this);
                    return;
                }

                if (item != null)
                    dispatchItemClick(item, view, null, null, this);
                else if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setChecked(false);
                }
            }
        } catch (Exception t) {
            // Any failure during lookup or dispatch goes to Debug.assertCause instead of escaping
            // the click handler.
            Debug.assertCause(t);
        }
    }

    /**
     * For a compound button, the item's checked flag first follows the button, but only for
     * checkable items. Ids in ignoredActions, which must be non-null whenever listener is, are
     * delivered at once. Other ids are delivered only when more than 300 ms of uptime have passed
     * since the last delivery ended. The host is refreshed only when a listener exists but the
     * click was not delivered, either dropped or because the listener threw.
     */
    public static void dispatchItemClick(BaseMenuItem item, View view, MenuCallback listener, HashSet<Integer> ignoredActions, ToolbarMenuController tableRowHost) {

        if (view instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) view;
            item.setChecked(b.isChecked() && item.isCheckable());
        }

        boolean perform = true;

        if (listener != null) {
            try {
                int id = item.getItemId();
                if (ignoredActions.contains(id)) {
                    listener.onItemSelected(item, view);
                    perform = false;
                } else {
                    // a click coming within 300 ms of the previous dispatch is not delivered
                    long touchDelta = (SystemClock.uptimeMillis() - touchBlockEnd);
                    if (touchDelta > 300) {
                        // The times are taken around the callback so onInterceptTouchEvent can
                        // swallow touches that arrive while it runs.
                        touchBlockStart = SystemClock.uptimeMillis();
                        listener.onItemSelected(item, view);
                        touchBlockEnd = SystemClock.uptimeMillis();
                        perform = false;
                    }
                }
            } catch (Exception e) {
                Debug.assertCause(e);
            }
        } else {
            perform = false;
        }

        // perform is still true here only when the click was not delivered, so the host redraws
        // from the unchanged items.
        if (tableRowHost != null && perform)
            tableRowHost.refresh();

        // Runs whether or not the click was delivered, so the button ends up matching the item,
        // including any change the listener made.
        syncCheckedState(view, item);
    }

    /**
     * Makes a compound button mirror its item. For a checkable item it copies the item's checked
     * flag, calling setChecked only on a mismatch.
     */
    public static void syncCheckedState(View view, BaseMenuItem item) {
        if (view instanceof CompoundButton) {
            if (item.isCheckable()) {
                boolean setChecked = ((CompoundButton) view).isChecked() != item.isChecked();
                if (setChecked)
                    ((CompoundButton) view).setChecked(item.isChecked());
            } else {
                // an item that is not checkable must not stay checked
                if (((CompoundButton) view).isChecked())
                    ((CompoundButton) view).setChecked(false);
            }
        }
    }

    public void setMenu(ItemCachingMenu menu) {
        this.menu = menu;
    }

    @Nullable
    public ItemCachingMenu getSpecialMenu() {
        return null;
    }

    /**
     * Returning false leaves long clicks unconsumed, so default long-click handling continues.
     */
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    public Marker getToolbar() {
        return toolbar;
    }

    public void setOutsideHideManager(Dismissable outsideHideManager) {
        this.outsideHideManager = outsideHideManager;
    }

    public void setToolbar(Marker toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Makes focusable2 the right neighbour of focusable1 and focusable1 the left neighbour of
     * focusable2; nothing happens if either is null. A plain view counts as one row. When the left
     * side is a ToolbarRowHost, each of its row views points right to focusable2, but focusable2
     * points left only to row 0. When the right side is a host, each of its item views points left
     * to focusable1, and focusable1 points right only to item 0.
     */
    public static void linkFocusChain(View focusable1, View focusable2) {
        if (focusable1 == null || focusable2 == null) {
            return;
        }
        int rows1 = focusable1 instanceof ToolbarRowHost ? ((ToolbarRowHost) focusable1).getRows() : 1;
        int rows2 = focusable2 instanceof ToolbarRowHost ? ((ToolbarRowHost) focusable2).getRows() : 1;
        boolean row1flat = !(focusable1 instanceof ToolbarRowHost);
        boolean row2flat = !(focusable2 instanceof ToolbarRowHost);
        if (row1flat && row2flat) {
            setRightFocus(focusable1, focusable2);
            setLeftFocus(focusable2, focusable1);
        } else if (!row1flat && row2flat) {
            for (int i = 0; i < rows1; i++) {
                View focusableRow1 = ((ToolbarRowHost) focusable1).getRowView(i);
                setRightFocus(focusableRow1, focusable2);
                if (i == 0) {
                    setLeftFocus(focusable2, focusableRow1);
                }
            }
        } else if (row1flat && !row2flat) {
            for (int i = 0; i < rows2; i++) {
                View focusableRow2 = ((ToolbarRowHost) focusable2).getItemView(i);
                setLeftFocus(focusableRow2, focusable1);
                if (i == 0) {
                    setRightFocus(focusable1, focusableRow2);
                }
            }
        } else {
            // Row i of the left host points right to item i of the right host, and the other way
            // round. When the counts differ, extra rows reuse the last paired view: with 3 rows on
            // the left and 2 on the right, left row 2 points to right item 1.
            View row1 = null;
            View row2 = null;
            for (int i = 0; i < rows1; i++) {
                View focusableRow1 = ((ToolbarRowHost) focusable1).getRowView(i);
                if (i < rows2) {
                    row2 = ((ToolbarRowHost) focusable2).getItemView(i);
                }
                if (row2 != null) {
                    setRightFocus(focusableRow1, row2);
                }
            }
            for (int i = 0; i < rows2; i++) {
                if (i < rows1) {
                    row1 = ((ToolbarRowHost) focusable1).getRowView(i);
                }
                View focusableRow2 = ((ToolbarRowHost) focusable2).getItemView(i);
                if (row1 != null) {
                    setLeftFocus(focusableRow2, row1);
                }
            }
        }
    }

    /**
     * Links by the target's id, so a target whose id is NO_ID removes the explicit link; null on
     * either side is ignored.
     */
    public static void setRightFocus(View focusable, View target) {
        if (focusable != null && target != null) {
            focusable.setNextFocusRightId(target.getId());
        }
    }

    public static void setLeftFocus(View focusable, View target) {
        if (focusable != null && target != null) {
            focusable.setNextFocusLeftId(target.getId());
        }
    }

    @Override
    public final void setHiddenIds(Collection<? extends Integer> hiddenIds) {
        throw new NullPointerException();
    }


    /**
     * Gets an item's view from its action view layout, from a ready-made action view, or else from
     * menuItemLayoutId. In each case the wrapper sets title, toggle texts, content description and
     * tooltip before the caller's listener receives the view. A ready-made view is handled on the
     * calling thread; inflated views arrive whenever viewInflater reports them.
     */
    public static void inflateMenuItemView(final BaseMenuItem item, final Context context, ViewInflater viewInflater, ViewGroup group, int menuItemLayoutId,
            @NonNull AsyncLayoutInflater.OnInflateFinishedListener listener) {

        AsyncLayoutInflater.OnInflateFinishedListener inflateFinishedListener = new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                CharSequence title;
                // A title resource takes precedence over the item's title. If the resource text
                // ends in U+25BC, that last character is drawn with the arrow image instead; for a
                // 5-character title, the span covers index 4 to 5.
                if (item.getTitleId() != 0) {
                    title = context.getText(item.getTitleId());
                    // The empty check keeps charAt from reading index -1.
                    if (title.length() != 0)
                        if (title.charAt(title.length() - 1) == '\u25BC') {
                            // add a small arrow image
                            SpannableString txt = new SpannableString(title);
                            txt.setSpan(new ImageSpan(context, BaseMenuItem.getArrow(context), ImageSpan.ALIGN_BASELINE), title.length() - 1, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            title = txt;
                        }
                } else {
                    title = item.getTitle();
                }

                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    if (tv instanceof ToggleButton) {
                        ToggleButton toggle = (ToggleButton) tv;
                        toggle.setTextOn(title);
                        toggle.setTextOff(title);
                    }
                    tv.setText(title);
                    // Compound buttons start unchecked; updateMenuItemView later sets the real
                    // state from the item.
                    if (tv instanceof CompoundButton)
                        ((CompoundButton) tv).setChecked(false);
                }

                view.setContentDescription(title);

                if (view instanceof ToggleButtonWithTooltip) {
                    CharSequence tt = item.getTitleCondensed();
                    if (tt == null && title != null) {
                        tt = title;
                    }
                    ((ToggleButtonWithTooltip) view).setTooltipText(tt);
                }

                listener.onInflateFinished(view, resid, parent);
            }
        };

        // An action view layout id takes priority over a ready-made action view, which takes
        // priority over the default layout.
        final int actionViewId = item.getActionViewId();
        if (actionViewId == 0) {
            View customActionView = item.getActionView();
            if (customActionView == null)
                viewInflater.inflate(menuItemLayoutId, group, inflateFinishedListener);
            else
                inflateFinishedListener.onInflateFinished(customActionView, 0, group);
        } else {
            viewInflater.inflate(actionViewId, group, inflateFinishedListener);
        }
    }

    /**
     * Checks first, so no visibility change is made when the view is already GONE.
     */
    public static void hideView(View v) {
        if (v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the framework call when the visibility is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        if(visibility != this.getVisibility()) {
            super.setVisibility(visibility);
        }
    }

    public static void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Countdown join for asynchronous inflation: each finished item decrements the shared counter,
     * and the call that brings it to 0 runs r. For 3 items the counter starts at 3, and r runs on
     * the third completion in whatever order they finish.
     */
    public static void runWhenAllDone(AtomicInteger n, Runnable r) {
        if (n.decrementAndGet() == 0) {
            r.run();
        }
    }

    /**
     * Builds a horizontal LinearLayout of item views for the menu. Each item reports back through
     * runWhenAllDone, and onDone followed by updateMenuViews runs when the shared counter reaches
     * zero.
     */
    @Override
    public final synchronized int addItems(final BaseMenu menu, @Nullable final Runnable onDone, final Collection<Integer> hiddenIds) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        AsyncViewInflater viewInflater = new AsyncViewInflater(context);
        SyncViewInflater syncViewInflater = new SyncViewInflater(context);
        final LinearLayout itemsLayout = (LinearLayout) inflater.inflate(R.layout.mstrt_linear_layout, null, false);
        // Baseline alignment is off so that items of different heights are not shifted to line up
        // their text baselines.
        itemsLayout.setBaselineAligned(false);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Only a plain color background is captured; any other drawable leaves backgroundColor as
        // it was.
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable)drawable).getColor();
        }
        final int itemsCount = menu.size();
        // One count per item; a submenu host adds one more count while it is set up.
        final AtomicInteger asyncCounter = new AtomicInteger(itemsCount);
        final Runnable onViewsInflated = new Runnable() {
            @Override
            public void run() {
                // onDone runs before updateMenuViews, so it sees the item views still in their
                // freshly inflated state.
                if (onDone != null)
                    onDone.run();
                // for proper enable/visible state
                updateMenuViews(menu, false);
            }
        };
        boolean isSeparator = false;
        boolean isChangePaneMenu = false;
        for (int i = 0; i < itemsCount; i++) {
            final BaseMenuItem item = menu.getItem(i);
            Integer itemId = item.getItemId();
            isChangePaneMenu = hiddenIds.contains(itemId);
            // An item whose id is in hiddenIds starts a hidden run, and separators directly after
            // it stay in that run. A non-separator not in hiddenIds ends the run. Example: ids
            // hidden, separator, separator, plain give true, true, true, false.
            isSeparator = isChangePaneMenu || (isSeparator && item.getItemId() == R.id.separator);
            final Collection<Integer> idsToHide = isSeparator ? TwoRowMenuHelper.ALL_MATCHING : hiddenIds;
            // Items in a hidden run are inflated synchronously; all other items are inflated
            // asynchronously.
            inflateMenuItemView(item, context, isSeparator ? syncViewInflater : viewInflater, itemsLayout, 0, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    if (item.hasSubMenu() && view instanceof ToolbarMenuController) {
                        ToolbarMenuController rowsMenu = (ToolbarMenuController) view;
                        asyncCounter.incrementAndGet();

                        rowsMenu.setListener(null);
                        throw new NullPointerException();
                    }

                    // The tag links the item to its view for updateMenuItemView and
                    // updateMenuViews, and it is stored only after visibility has been applied.
                    final ItemTag itemTag = new ItemTag();
                    itemTag.view = view;

                    if (item.getItemId() != R.id.separator) {
                        throw new NullPointerException();
                    }
                    // Starts enabled and unfocusable; updateMenuItemView later applies the real
                    // state from the item and the global flags.
                    view.setEnabled(true);
                    view.setFocusable(false);

                    if (item.isVisible()) {
                        ViewUtils.show2(view);
                    } else {
                        ViewUtils.hideGone(view);
                    }

                    item.setTag(itemTag);

                    // Counting down after the tag is stored ensures that onViewsInflated sees this
                    // item's tag.
                    runWhenAllDone(asyncCounter, onViewsInflated);
                }
            });
        }

        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideView(itemsLayout);

        // The layout's tag records which menu it was built from.
        itemsLayout.setTag(menu);
        throw new NullPointerException();
    }

    /**
     * Example: at scroll x 120 with width 300 and height 48, edgeBounds becomes (120, 0, 420, 48).
     */
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (edgeBounds == null) {
            edgeBounds = new RectF();
        }
        edgeBounds.set(l, t, l + getWidth(), t + getMeasuredHeight());
        updateFadeGradients();
    }

    /**
     * Same window as on scroll but built from the current scroll offset, because a resize changes
     * the width without any scroll event.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (edgeBounds == null) {
            edgeBounds = new RectF();
        }
        int sx = getScrollX();
        int sy = getScrollY();
        edgeBounds.set(sx, sy, sx + getWidth(), sy + getMeasuredHeight());
        updateFadeGradients();
    }

    /**
     * Builds two horizontal gradients over bands half the measured height wide. The first fades
     * from the background color to a transparent copy at the left edge of edgeBounds; the second
     * fades the other way at the right edge.
     */
    public final void updateFadeGradients() {
        try {
            if (backgroundColor == 0) {
                return;
            }
            // Clears the alpha byte and keeps the RGB, so the fade ends in a transparent version
            // of the same color: 0xFF336699 becomes 0x00336699.
            int transparent = backgroundColor & 0x00ffffff;
            // Example: a measured height of 48 gives 24-pixel bands; with edgeBounds (120, 0, 420,
            // 48) the left band spans x 120 to 144 and the right band x 396 to 420.
            float halfScrollRange = getMeasuredHeight() / 2f;
            Shader grad;
            RectF bounds = new RectF();
            bounds.set(edgeBounds);
            bounds.right = bounds.left + halfScrollRange;
            grad = new LinearGradient(bounds.left - 1, bounds.centerY(), bounds.right + 1,
                                      bounds.centerY(), backgroundColor, transparent,
                                      Shader.TileMode.REPEAT);

            bounds.set(edgeBounds);
            bounds.left = bounds.right - halfScrollRange;
            grad = new LinearGradient(bounds.left - 1, bounds.centerY(), bounds.right + 1,
                                      bounds.centerY(), transparent, backgroundColor,
                                      Shader.TileMode.REPEAT);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returning true takes the gesture away from the item views. Event times and the block bounds
     * are both uptime milliseconds, so they compare directly; before any dispatch both bounds are
     * 0.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // swallow touches that happened while an item click was being dispatched
        if (touchBlockStart <= ev.getEventTime() && ev.getEventTime() <= touchBlockEnd) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Any press or release on the bar first dismisses the outside-hide target. ACTION_MASK strips
     * the pointer index bits, and secondary-pointer downs and ups remain separate actions that do
     * not dismiss.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (outsideHideManager != null) {
            int major = ev.getAction() & MotionEvent.ACTION_MASK;
            if (major == MotionEvent.ACTION_DOWN || major == MotionEvent.ACTION_UP) {
                outsideHideManager.dismiss();
            }
        }
        // Wall-clock time, unlike the uptime values used for touch blocking, so the two must not
        // be compared.
        lastTouchEventTimeStamp = System.currentTimeMillis();
        return super.onTouchEvent(ev);
    }

    public long getLastTouchEventTimeStamp() {
        return lastTouchEventTimeStamp;
    }

    /**
     * Wraps the superclass state and the scroll offset in a Bundle whose keys
     * onRestoreInstanceState reads back; on failure it returns null and no state is saved.
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        try {
            Bundle b = new Bundle();
            b.putParcelable("instanceState", super.onSaveInstanceState());
            b.putIntArray("scrollPosition", new int[]{getScrollX(), getScrollY()});
            return b;
        } catch (Exception t) {
            Debug.assertCause(t);
        }
        return null;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            try {
                Bundle b = (android.os.Bundle) state;
                final int[] position = b.getIntArray("scrollPosition");
                // The superclass must get back its own state rather than the wrapper, so state is
                // replaced before the super call below.
                state = b.getParcelable("instanceState");
                // A Bundle without the offset array skips the scroll; otherwise the scroll is
                // posted to run later on the UI thread.
                if (position != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(position[0], position[1]);
                        }
                    });
            } catch (Exception t) {
                Debug.assertCause(t);
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Widens the requested rectangle by a quarter of the bar height on each side before scrolling
     * it into view. Example: at height 48 the inset is -12, so a 100-pixel-wide rect grows to 124.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(View child, Rect r, boolean immediate) {
        r.inset(-getHeight() / 4, 0);
        return super.requestChildRectangleOnScreen(child, r, immediate);
    }

    /**
     * Re-syncs the views of each submenu of the root menu, not the root items themselves; it does
     * nothing before setMenu. refresh delegates here, so refresh also leaves root item views
     * untouched.
     */
    public final void refreshSubMenus() {
        BaseMenu rootMenu = menu;
        if (rootMenu == null)
            return;
        final int size = rootMenu.size();
        for (int i = 0; i < size; i++) {
            BaseMenuItem item = rootMenu.getItem(i);
            if (item.hasSubMenu())
                updateMenuViews((BaseMenu) item.getSubMenu(), false);
        }
    }

    @Override
    public final void refresh() {
        refreshSubMenus();
    }
}
