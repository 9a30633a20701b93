/*
 * Submenu that is an ordinary BaseMenu with its own item list, linked to the parent item it was
 * created for, which getItem returns. Header and icon setters store nothing and return this
 * submenu, so chained calls keep working.
 */
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Extends BaseMenu rather than ItemCachingMenu, so lookups inside a submenu always scan its list.
 */
public final class SubMenuImpl extends BaseMenu implements SubMenu {
	public BaseMenuItem menuItem;

	public SubMenuImpl(Context context, BaseMenuItem menuItem) {
		super(context);
		this.menuItem = menuItem;
	}

	@Override
	public final void clearHeader() {
	}

	@Override
	public final MenuItem getItem() {
		return (MenuItem) this.menuItem;
	}

	@Override
	public final void setGroupDividerEnabled(boolean groupDividerEnabled) {
	}

	@Override
	public final SubMenu setHeaderIcon(int iconRes) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setHeaderIcon(Drawable icon) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setHeaderTitle(int titleRes) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setHeaderTitle(CharSequence title) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setHeaderView(View view) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setIcon(int iconRes) {
		return (SubMenu) this;
	}

	@Override
	public final SubMenu setIcon(Drawable icon) {
		return (SubMenu) this;
	}
}
