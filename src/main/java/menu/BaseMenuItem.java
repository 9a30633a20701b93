/*
 * Menu item that keeps every property in its own fields rather than in the ActionMenuItem base,
 * and answers action-provider and expand calls with fixed values. Title and icon can be given as
 * resource ids, which getTitle and getIcon resolve on first use and cache; setTitle(int) drops
 * cached text and setIcon(Drawable) drops the icon id. The setters raise titleChanged and
 * iconChanged, which stay raised until clearTitleChanged or clearIconChanged, so a reader can poll
 * for changes. An action view is either given directly or inflated from a layout id on the main
 * thread.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.core.internal.view.SupportMenuItem;

import com.fenlerel.soldatra.R;

import app.util2.AppUtils;

public class BaseMenuItem extends ActionMenuItem {
    public char alphabeticShortcut;
    public boolean checkable;
    public boolean checked;
    public Context context;
    /**
     * Starts false, so a new item is disabled until setEnabled(true).
     */
    public boolean enabled;
    public Intent intent;
    public int itemId;
    public OnMenuItemClickListener listener;
    public char numericShortcut;
    public SubMenu subMenu;
    public Object tag;
    public CharSequence title;
    public CharSequence titleCondensed;
    public View actionView;
    public boolean titleChanged = false;
    public boolean iconChanged;
    public int titleId;
    public int iconId;
    public int groupId;
    /**
     * Shared by every item; getArrow loads it once and all arrow titles reuse it.
     */
    public static Bitmap arrow;
    public int actionViewId = 0;
    public int order;
    public Drawable icon;
    /**
     * Starts false, so a new item is hidden and BaseMenu.hasVisibleItems ignores it until
     * setVisible(true).
     */
    public boolean visible;

    public static Bitmap getArrow(Context context) {
        if (arrow == null) {
            arrow = AppUtils.getBitmap(R.drawable.ic_tb_arrow);
        }

        return arrow;
    }

    public BaseMenuItem(Context context) {
        // The base is built with -1 ids and no title, but the overridden getters read this class's
        // fields, whose defaults are 0, false and null.
        super(context, -1, -1, -1, -1, (CharSequence) null);
        this.context = context;
    }

    @Override
    public SupportMenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return this.actionView;
    }

    public int getActionViewId() {
        return this.actionViewId;
    }

    @Override
    public char getAlphabeticShortcut() {
        return this.alphabeticShortcut;
    }

    @Override
    public int getGroupId() {
        return this.groupId;
    }

    @Override
    public Drawable getIcon() {
        // Resolves the icon id on first use and caches the Drawable; if the lookup gives null, the
        // next call tries again.
        if (this.icon == null && this.iconId != 0) {
            this.icon = AppCompatResources.getDrawable(this.context, this.iconId);
        }

        return this.icon;
    }

    @Override
    public Intent getIntent() {
        return this.intent;
    }

    @Override
    public int getItemId() {
        return this.itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return this.numericShortcut;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    @Override
    public SubMenu getSubMenu() {
        return this.subMenu;
    }

    public Object getTag() {
        return this.tag;
    }

    @Override
    public CharSequence getTitle() {
        // Follows the same lazy pattern as getIcon, using context.getString, so a title set from a
        // resource never gets the arrow span that setTitle(CharSequence) adds.
        if (this.title == null && this.titleId != 0) {
            this.title = this.context.getString(this.titleId);
        }

        return this.title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return this.titleCondensed;
    }

    @Override
    public boolean hasSubMenu() {
        return this.subMenu != null;
    }

    @Override
    public String toString() {
        CharSequence title = this.getTitle();
        // An item with no title prints as "@null".
        return title == null ? "@null" : title.toString();
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return this.checkable;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public SupportMenuItem setAlphabeticShortcut(char c) {
        this.alphabeticShortcut = c;
        return this;
    }

    @Override
    public SupportMenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public SupportMenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public SupportMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public SupportMenuItem setIcon(Drawable icon) {
        this.icon = icon;
        this.iconId = 0;
        this.iconChanged = true;
        return this;
    }

    @Override
    public SupportMenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public SupportMenuItem setNumericShortcut(char numericChar) {
        this.numericShortcut = numericChar;
        return this;
    }

    public void setShortcutLabel(String label) {
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public SupportMenuItem setShortcut(char numericChar, char alphaChar) {
        this.numericShortcut = numericChar;
        this.alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public SupportMenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Only stored; getListener exposes it, and this class never invokes it.
        this.listener = listener;
        return this;
    }

    @Override
    public void setShowAsAction(int order) {
    }

    @Override
    public SupportMenuItem setShowAsActionFlags(int order) {
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public SupportMenuItem setTitle(CharSequence title) {
        // A trailing '\u25bc' is drawn as the arrow image.
        SpannableString customTitle = null;
        // Null and empty titles skip the check, which keeps charAt in range. For a six-character
        // title ending in that character, the span covers index 5 to 6, so only the last character
        // is replaced by the shared arrow bitmap.
        if (title != null && title.length() != 0 && title.charAt(title.length() - 1) == '\u25bc') {
            customTitle = new SpannableString(title);
            customTitle.setSpan(new ImageSpan(this.context, getArrow(this.context), 1), title.length() - 1, title.length(), 18);
        }

        if (customTitle != null) {
            title = customTitle;
        }

        // titleId is left as it is, so setting a null title lets getTitle fall back to an earlier
        // title resource.
        this.title = title;
        this.titleChanged = true;
        return this;
    }

    @Override
    public SupportMenuItem setActionView(final int actionViewId) {
        this.actionViewId = actionViewId;
        // Id 0 records the value but inflates nothing and keeps any existing action view.
        if (actionViewId != 0) {
            // The layout is inflated on the main thread.
            Runnable r = new Runnable() {
                @Override
                public final void run() {
                    LayoutInflater li = LayoutInflater.from(BaseMenuItem.this.context);
                    // Inflating against a throwaway LinearLayout with attachToRoot false gives the
                    // view LinearLayout layout params without attaching it anywhere.
                    BaseMenuItem.this.actionView = li.inflate(actionViewId, new LinearLayout(BaseMenuItem.this.context), false);
                }
            };
            // On the main thread, the view is ready when this returns. From another thread the
            // inflation is posted, so getActionView returns the previous view until the posted
            // task runs.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                r.run();
            } else {
                Handler mainHandler = new Handler(this.context.getMainLooper());
                mainHandler.post(r);
            }
        }

        return this;
    }

    @Override
    public SupportMenuItem setActionView(View view) {
        this.actionView = view;
        return this;
    }

    @Override
    public SupportMenuItem setIcon(int iconRes) {
        this.iconId = iconRes;
        // Nulling the cached Drawable makes the next getIcon load the new resource.
        this.icon = null;
        this.iconChanged = true;
        return this;
    }

    @Override
    public SupportMenuItem setTitle(int title) {
        this.titleId = title;
        this.titleChanged = true;
        // Nulling the text makes the next getTitle resolve the new resource id.
        this.title = null;
        return this;
    }

    @Override
    public SupportMenuItem setTitleCondensed(CharSequence condensedTitle) {
        this.titleCondensed = condensedTitle;
        return this;
    }

    @Override
    public SupportMenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public SupportMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    public OnMenuItemClickListener getListener() {
        return this.listener;
    }

    public boolean isIconChanged() {
        return this.iconChanged;
    }

    public boolean isTitleChanged() {
        return this.titleChanged;
    }

    public void clearIconChanged() {
        // Only these clear methods lower the change flags; every title or icon setter raises them
        // again.
        this.iconChanged = false;
    }

    public int getIconId() {
        return this.iconId;
    }

    public int getTitleId() {
        return this.titleId;
    }

    @Override
    public SupportMenuItem setSupportActionProvider(androidx.core.view.ActionProvider actionProvider) {
        return null;
    }

    @Override
    public androidx.core.view.ActionProvider getSupportActionProvider() {
        return null;
    }

    public void clearTitleChanged() {
        this.titleChanged = false;
    }
}
