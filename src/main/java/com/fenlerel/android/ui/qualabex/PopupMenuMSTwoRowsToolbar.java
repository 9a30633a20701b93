/*
 * Shows a menu as a vertical, scrollable list of item views inside a popup. addItems builds one
 * view per item: items whose ids are in hiddenIds are inflated synchronously and the rest
 * asynchronously, and sub-menus go to nested controllers that share one countdown. When every item
 * is counted, layoutMenuItems refreshes the views, tidies separators and links a circular focus
 * chain. Clicks pass through onItemClicked to itemListener, which forwards them to listener and
 * posts dismissRunnable; switch views defer their action until their animation ends. onItemClicked
 * and updateMenu do nothing until the public menu field is assigned.
 */
package com.fenlerel.android.ui.qualabex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.SwitchCompatOS;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.android.billingclient.api.f0_2;
import com.facebook.appevents.PairTargetRunnable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import actions.ActionMenu;
import app.util2.DialogUtils;
import app.view.inflate.AsyncViewInflater;
import app.view.inflate.SyncViewInflater;
import app.view.inflate.ViewInflater;
import menu.BaseMenu;
import menu.BaseMenuItem;
import toolbar.MenuCallback;
import toolbar.ToolbarMenuController;
import toolbar.ToolbarRefresher;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class PopupMenuMSTwoRowsToolbar extends ScrollView implements View.OnClickListener, ToolbarMenuController, CompoundButton.OnCheckedChangeListener, SwitchCompatOS.AnimationEndListener
{
    /**
     * Layout used for every non-separator item; it is 0 when the attribute is absent.
     */
    public int itemLayoutId;
    public int iconId;
    /**
     * Passed to updateMenuItemView for each item in layoutMenuItems.
     */
    public boolean showText = true;
    public boolean tintIcons = false;
    /**
     * Read by onItemClicked and updateMenu, which both return early while it is null; this class
     * never assigns it.
     */
    public ActionMenu menu;
    public MenuCallback listener;
    public LinearLayout container;
    /**
     * Forwards to listener only when listener is non-null, so items can be dispatched before
     * setListener is called. It is also given to nested sub-menu controllers, so selections at any
     * depth reach the same listener and close this popup.
     */
    public MenuCallback itemListener = new MenuCallback()
    {
        @Override
        public final void prepareMenu(@NonNull Menu menu)
        {
            MenuCallback menuCallback = listener;
            if (menuCallback != null)
            {
                menuCallback.prepareMenu(menu);
            }
        }

        @Override
        public final void onItemSelected(MenuItem item, View view)
        {
            MenuCallback menuCallback = listener;
            if (menuCallback != null)
            {
                menuCallback.onItemSelected(item, view);
            }
            if (!(view instanceof SwitchCompatOS))
            {
                // A SwitchCompatOS keeps the popup open here; onSwitchCompatAnimationFinished
                // posts the dismissal once the toggle animation ends. Posting lets the current
                // click handling finish before the window closes.
                post(dismissRunnable);
            }
        }
    };
    /**
     * Last view that changed its checked state or was dispatched; onSwitchCompatAnimationFinished
     * acts only on the switch that matches it.
     */
    public View activeView;
    /**
     * This single set is handed to every nested controller through setHiddenIds and to
     * dispatchItemClick, so all levels share it.
     */
    public HashSet<Integer> toggleIds = new HashSet<>();

    public PopupMenuMSTwoRowsToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        // Values the attributes do not supply keep the defaults from the field initializers,
        // except tintIcons, which falls back to false.
        TypedArray a = context.obtainStyledAttributes(attrs, f0_2.c);
        itemLayoutId = a.getResourceId(2, 0);
        showText = a.getBoolean(26, showText);
        iconId = a.getResourceId(1, 0);
        tintIcons = a.getBoolean(3, false);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A ScrollView holds at most one child, so any existing children are removed before
        // container is added as the only one.
        this.removeAllViews();
        container = (LinearLayout) inflater.inflate(R.layout.mstrt_linear_layout, this, false);
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates one view per menu item into container. onDone and layoutMenuItems run once the
     * counter reaches zero, or at once for an empty menu. Always returns 0.
     */
    @Override
    public final synchronized int addItems(BaseMenu _menu, @Nullable final Runnable onDone, final Collection<Integer> hiddenIds)
    {
        final BaseMenu menu = _menu;
        final Context context = getContext();
        final AsyncViewInflater inflater = new AsyncViewInflater(context);
        final SyncViewInflater syncViewInflater = new SyncViewInflater(context);

        // The counter starts at the item count, and each top-level item accounts for one unit,
        // either in its own inflation callback or through its sub-menu's completion runnable.
        final int n = menu.size();
        final AtomicInteger counter = new AtomicInteger(n);
        final Runnable onAllDone = new Runnable()
        {
            @Override
            public void run()
            {
                if (onDone != null)
                    onDone.run();
                layoutMenuItems(menu);
            }
        };

        int itemLayoutId;
        for (int i = 0; i < n; i++)
        {
            final BaseMenuItem item = menu.getItem(i);
            itemLayoutId = this.itemLayoutId;
            boolean isSeparator = item.getItemId() == R.id.separator;
            // Separators always use the fixed separator layout, whatever itemLayoutId holds.
            if (isSeparator)
                itemLayoutId = R.layout.mstrt_popup_item_separator;
            Collection<Integer> hiddenIds1;
            // When a sub-menu item's id is in hiddenIds, its nested controller gets ALL_MATCHING
            // instead of the caller's set.
            if (hiddenIds.contains(item.getItemId()))
            {
                hiddenIds1 = TwoRowMenuHelper.ALL_MATCHING;
            }
            else
            {
                hiddenIds1 = hiddenIds;
            }
            // Items in hiddenIds are inflated synchronously, so their callbacks may run inside
            // this loop, while the other callbacks arrive later.
            ViewInflater inflaterX = hiddenIds.contains(item.getItemId()) ? syncViewInflater : inflater;
            QualaBexView.inflateMenuItemView(item, context, inflaterX, container, itemLayoutId, new AsyncLayoutInflater.OnInflateFinishedListener()
            {
                @Override
                public final void onInflateFinished(@NonNull View view, int resId, @Nullable ViewGroup parent)
                {
                    boolean doCount = true;
                    // This callback does not call runWhenAllDone for a sub-menu view. That item's
                    // unit is left to the runnable passed to the nested addItems, so onAllDone
                    // waits for the nested items too.
                    if (item.hasSubMenu() && view instanceof ToolbarMenuController)
                    {
                        doCount = false;
                        ToolbarMenuController controller = (ToolbarMenuController) view;
                        controller.setListener(itemListener);
                        controller.setHiddenIds(toggleIds);
                        controller.addItems((BaseMenu) item.getSubMenu(),
                                new PairTargetRunnable(counter, onAllDone, 3), hiddenIds1);
                    }

                    QualaBexView.ItemTag tag = new QualaBexView.ItemTag();
                    tag.view = view;
                    if (QualaBexView.isTextOrImageView(view))
                    {
                        boolean isSeparator = item.getItemId() == R.id.separator;
                        if (!isSeparator)
                        {
                            // Switch views get checked-change and animation-end callbacks in place
                            // of a click listener; the animation-end path drives onItemClicked.
                            if (view instanceof SwitchCompatOS)
                            {
                                ((SwitchCompatOS) view).setOnAnimationEndListener(PopupMenuMSTwoRowsToolbar.this);
                            }

                            if (view instanceof SwitchCompat)
                            {
                                ((SwitchCompat) view).setOnCheckedChangeListener(PopupMenuMSTwoRowsToolbar.this);
                            }
                            else
                            {
                                view.setOnClickListener(PopupMenuMSTwoRowsToolbar.this);
                            }

                            setItemIcon(view, item.getIcon());
                        }
                    }

                    // Only non-separator views take the item id, which onItemClicked later
                    // resolves with menu.findItem.
                    boolean isSeparator = item.getItemId() == R.id.separator;
                    if (!isSeparator)
                        view.setId(item.getItemId());
                    container.addView(view);
                    // The tag is how layoutMenuItems finds an item's view again when it builds the
                    // focus chain.
                    item.setTag(tag);

                    if (item.isVisible())
                        ViewUtils.show2(view);
                    else
                        ViewUtils.hideGone(view);

                    if (doCount)
                        QualaBexView.runWhenAllDone(counter, onAllDone);
                }
            });
        }
        // An empty menu produces no callbacks, so completion has to be triggered here.
        if (n == 0)
            onAllDone.run();
        return 0;
    }

    /**
     * Sets the item's icon on the view. icon must be non-null when iconId is non-zero.
     */
    @SuppressLint("RtlHardcoded")
    public final void setItemIcon(View view, Drawable icon)
    {
        //check first if is animated
        if (icon instanceof StateListDrawable)
        {
            // A zero-length transition on the current state shows the transition's end layer at
            // once.
            Drawable drawable = ((StateListDrawable) icon).getCurrent();
            if (drawable instanceof TransitionDrawable)
            {
                ((TransitionDrawable) drawable).startTransition(0);
            }
        }

        if (tintIcons && icon != null)
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // A non-zero iconId stacks the icon over a frame drawable. A bitmap icon is given left
        // gravity, so it is drawn at its intrinsic size on the left rather than stretched to the
        // frame's bounds.
        if (iconId != 0)
        {
            Drawable frame = DialogUtils.getDrawable(null, iconId);

            if (icon instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                bitmapDrawable.setGravity(Gravity.LEFT);
            }
            icon = new LayerDrawable(new Drawable[]{frame, icon});
        }

        if (view instanceof TextView)
        {

            // In right-to-left layouts the icon goes on the right side of the text, otherwise on
            // the left.
            if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
            else
            {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
        else if (view instanceof ImageView)
        {
            ((ImageView)view).setImageDrawable(icon);
            if (view instanceof ImageViewWithBadge)
                ((ImageViewWithBadge) view).setPremiumBadge(null);
        }
    }

    public final void onItemClicked(final View view)
    {
        if (menu == null)
            return;

        // A disabled view is not dispatched. A compound button has its checked state flipped back,
        // undoing the toggle the tap caused.
        if (!ViewUtils.isEffectivelyEnabled(view))
        {
            if (!(view instanceof CompoundButton))
                return;
            CompoundButton cb = ((CompoundButton) view);
            cb.setChecked(!cb.isChecked());
            return;
        }

        int itemId = view.getId();
        final BaseMenuItem item = menu.findItem(itemId);
        // If a checkable item already holds the button's checked state, nothing is dispatched, so
        // the same state change is not reported twice.
        if (view instanceof CompoundButton && item != null && item.isCheckable() &&
                ((CompoundButton) view).isChecked() == item.isChecked())
            return;
        try
        {
            if (isEnabled() == false)
                return;
            if (QualaBexView.isTextOrImageView(view))
            {
                if (!(view instanceof SwitchCompatOS))
                {
                    post(dismissRunnable);
                }

                if (item != null)
                {
                    // activeView is recorded only after a successful dispatch.
                    QualaBexView.dispatchItemClick(item, view, itemListener, toggleIds, this);
                    activeView = view;
                    return;
                }
                else if (view instanceof CompoundButton)
                {
                    // A compound button with no matching menu item is forced back to unchecked.
                    CompoundButton comp = (CompoundButton) view;
                    comp.setChecked(false);
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions go to Debug.assertCause and do not escape into the click handler.
            Debug.assertCause(e);
        }

    }


    @Override
    public final void refresh()
    {
        updateMenu(true);
    }

    public final void updateMenu(final boolean refreshAll)
    {
        try
        {
            ActionMenu menu = this.menu;
            // refreshAll false makes the call a no-op; refresh always passes true.
            if (!refreshAll || menu == null || itemListener == null)
                return;

            MenuCallback listener = itemListener;
            // The listener can change the items' state before the views are updated from it.
            listener.prepareMenu(menu);
            layoutMenuItems(menu);
        }
        catch (Exception e)
        {
            com.fenlerel.android.ui.Debug.assertCause(e);
        }
    }

    public final void layoutMenuItems(final BaseMenu menu)
    {
        final int n = menu.size();
        PopupToolbarListener callback = new PopupToolbarListener(this);
        for (int i = 0; i < n; i++)
        {
            // allItemsDisabled and allItemsNotFocusable are passed for every item, so the setters
            // take effect on the next layout pass.
            QualaBexView.updateMenuItemView(menu.getItem(i), showText, callback, allItemsDisabled, allItemsNotFocusable);
        }

        //---------------- cleaning of the separators that have no siblings
        BaseMenuItem prevSeparator = null;
        // Within a run of separators that has no visible item between them, only the earlier one
        // is hidden. For [A, S1, S2, B] with A visible, S1 is first shown, then hidden when S2 is
        // reached, and S2 keeps its own visibility.
        for (int i = 0; i < n; i++)
        {
            BaseMenuItem item = menu.getItem(i);
            boolean isSeparator = item.getItemId() == R.id.separator;
            if (isSeparator)
            {
                if (prevSeparator == null)
                {
                    item.setVisible(true);
                    prevSeparator = item;
                }
                else
                {
                    prevSeparator.setVisible(false);
                }
            }
            else if (item.isVisible())
            {
                prevSeparator = null;
            }
        }

        // Scanning from the end, a separator that has no visible item after it is hidden, and the
        // scan stops there or at the first visible item, so at most one separator is hidden.
        for (int i = n - 1; i >= 0; i--)
        {
            BaseMenuItem item = menu.getItem(i);
            boolean isSeparator = item.getItemId() == R.id.separator;
            if (isSeparator)
            {
                item.setVisible(false);
                break;
            }
            else if (item.isVisible())
            {
                break;
            }
        }

        //---------------- focus
        View firstFocusable = null;
        View prevFocusable = null;
        View lastFocusable = null;
        for (int i = 0; i < n; i++)
        {
            BaseMenuItem item = menu.getItem(i);
            QualaBexView.ItemTag tag = (QualaBexView.ItemTag) item.getTag();

            // Nested controllers join the chain even when the view itself reports that it is not
            // focusable.
            boolean visibleAndFocusable = tag != null && tag.view != null && tag.view.getVisibility() == VISIBLE &&
                    (tag.view instanceof ToolbarMenuController
                            || tag.view.isFocusable());

            if (!visibleAndFocusable)
            {
                continue;
            }
            if (prevFocusable == null)
            {
                firstFocusable = prevFocusable = tag.view;
            }
            else
            {
                lastFocusable = tag.view;
                QualaBexView.linkFocusChain(prevFocusable, tag.view);
                prevFocusable = tag.view;
            }
        }

        // Linking the last view back to the first makes focus navigation wrap around. With fewer
        // than two candidates, lastFocusable stays null when this call is made.
        QualaBexView.linkFocusChain(lastFocusable, firstFocusable);
        post(new ToolbarRefresher(this));
    }

    /**
     * The flags are stored inverted, so their default of false means enabled and focusable.
     */
    public boolean allItemsDisabled;
    public boolean allItemsNotFocusable;

    @Override
    public void setAllItemsEnabled(boolean enable)
    {
        this.allItemsDisabled = !enable;
    }

    @Override
    public void setAllItemsFocusable(boolean focusable)
    {
        this.allItemsNotFocusable = !focusable;
    }

    @Override
    public final void setHiddenIds(Collection<? extends Integer> hiddenIds)
    {
    }

    @Override
    public final void onClick(View v)
    {
        onItemClicked(v);
    }

    @Override
    public void setListener(MenuCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // When the width is unspecified, every row is measured and the widest width becomes both
        // the exact width and each row's minimum width. For rows 120, 200 and 160 wide, all rows
        // become 200.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            int maxW = 0;
            int count = container.getChildCount();
            for (int i = 0; i < count; i++)
            {
                container.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                maxW = Math.max(maxW, container.getChildAt(i).getMeasuredWidth());
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++)
            {
                container.getChildAt(i).setMinimumWidth(maxW);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public PopupWindow popupWindow;

    public void setPopupWindow(PopupWindow popupWindow)
    {
        this.popupWindow = popupWindow;
    }

    public Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (popupWindow != null)
                popupWindow.dismiss();
        }
    };

    public static final int DEFAULT_FLAGS = 0;

    /**
     * The click that was deferred in onItemClicked for switch views runs here, followed by the
     * dismissal.
     */
    @Override
    public final void onSwitchCompatAnimationFinished(View view)
    {
        //dismiss the popup only if the click was done there
        if (activeView != null && activeView == view)
        {
            onItemClicked(view);
            post(dismissRunnable);
        }
    }

    /**
     * This only records the view; acting is deferred so the switch's animation can finish first.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        //the actions are performed from onSwitchCompatAnimationFinished
        activeView = buttonView;
    }
}
