/*
 * Keeps menu items in memory in a copy-on-write list and builds each item and submenu through the
 * overridable newItem and newSubMenu. Every add overload creates an item, sets what it was given,
 * appends it and returns it. Every addSubMenu overload goes through this.add, so a subclass's add
 * override also runs, and then attaches a new submenu to the item. Lookups, removals and group
 * changes walk the list in order, and findItem also descends into submenus. Shortcut,
 * intent-option, qwerty and close calls do nothing or return fixed values.
 */
package menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.internal.view.SupportMenu;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMenu implements SupportMenu {
	public Context context;
	/**
	 * Copy-on-write, so iterators work on a snapshot and the list can change during iteration
	 * without a ConcurrentModificationException.
	 */
	public CopyOnWriteArrayList<BaseMenuItem> items = new CopyOnWriteArrayList();

	public BaseMenu(Context context) {
		this.context = context;
	}

	@Override
	public BaseMenuItem add(int titleRes) {
		// Group, id and order are not set, so they stay at the item's default of 0.
		BaseMenuItem item = this.newItem(this.context);
		item.setTitle(titleRes);
		this.items.add(item);
		return item;
	}

	@Override
	public final SubMenu addSubMenu(int titleRes) {
		BaseMenuItem item = this.add(titleRes);
		// Storing the submenu on the item makes hasSubMenu true, which is what lets findItem
		// search inside it.
		return item.subMenu = this.newSubMenu(this.context, item);
	}

	@Override
	public BaseMenuItem add(int group, int id, int order, int titleRes) {
		BaseMenuItem item = this.newItem(this.context);
		item.setGroupId(group);
		item.setItemId(id);
		item.setOrder(order);
		item.setTitle(titleRes);
		this.items.add(item);
		return item;
	}

	@Override
	public BaseMenuItem add(int group, int id, int order, CharSequence title) {
		BaseMenuItem item = this.newItem(this.context);
		item.setGroupId(group);
		item.setItemId(id);
		item.setOrder(order);
		item.setTitle(title);
		this.items.add(item);
		return item;
	}

	@Override
	public final SubMenu addSubMenu(int groupId, int id, int order, CharSequence title) {
		BaseMenuItem item = this.add(groupId, id, order, title);
		return item.subMenu = this.newSubMenu(this.context, item);
	}

	@Override
	public final SubMenu addSubMenu(int groupId, int id, int order, int titleRes) {
		BaseMenuItem item = this.add(groupId, id, order, titleRes);
		return item.subMenu = this.newSubMenu(this.context, item);
	}

	@Override
	public BaseMenuItem add(CharSequence title) {
		BaseMenuItem item = this.newItem(this.context);
		item.setTitle(title);
		this.items.add(item);
		return item;
	}

	@Override
	public final SubMenu addSubMenu(CharSequence title) {
		BaseMenuItem item = this.add(title);
		return item.subMenu = this.newSubMenu(this.context, item);
	}

	@Override
	public final int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
								Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		// No intent items are added; the result is always 0.
		return 0;
	}

	@Override
	public void clear() {
		// Submenus are cleared recursively and detached, and tags are dropped, before the list
		// itself is emptied.
		Iterator iterator = items.iterator();

		while (iterator.hasNext()) {
			BaseMenuItem item = (BaseMenuItem) iterator.next();
			SubMenu subMenu = item.subMenu;
			if (subMenu != null) {
				subMenu.clear();
				item.subMenu = null;
			}

			item.setTag(null);
		}

		this.items.clear();
	}

	@Override
	public final void close() {
	}

	public BaseMenuItem newItem(Context ctx) {
		return new BaseMenuItem(ctx);
	}

	public SubMenu newSubMenu(Context ctx, BaseMenuItem item) {
		// The submenu gets this menu's context field and the parent item.
		return new SubMenuImpl(this.context, item);
	}

	@Override
	public final boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public BaseMenuItem findItem(int id) {
		Iterator item = this.items.iterator();

		while (item.hasNext()) {
			BaseMenuItem item1 = (BaseMenuItem) item.next();
			if (item1.getItemId() == id) {
				return item1;
			}

			if (item1.hasSubMenu()) {
				item1 = (BaseMenuItem) item1.getSubMenu().findItem(id);
				if (item1 != null) {
					return item1;
				}
			}
		}

		return null;
	}

	@Override
	public final BaseMenuItem getItem(int index) {
		return this.items.get(index);
	}

	@Override
	public final boolean hasVisibleItems() {
		// Returns at the first visible item, and false for an empty list; submenu items are not
		// examined.
		Iterator iterator = this.items.iterator();

		MenuItem item;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			item = (MenuItem) iterator.next();
		} while (!item.isVisible());

		return true;
	}

	@Override
	public final boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void removeGroup(int groupId) {
		// Stepping i back after a removal re-checks the slot the next item shifted into. For
		// groups [1,1,2] and groupId 1, both leading items are removed and the group-2 item stays.
		for (int i = 0; this.items.size() > i; ++i) {
			if (this.items.get(i).getGroupId() == groupId) {
				this.items.remove(i);
				--i;
			}
		}
	}

	@Override
	public void removeItem(int id) {
		// Only the first top-level item with the id is removed; submenus are not searched.
		int i = 0;

		while (i < this.items.size()) {
			if (this.items.get(i).getItemId() != id) {
				++i;
			} else {
				this.items.remove(i);
				return;
			}
		}

	}

	@Override
	public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}

	@Override
	public final void setGroupEnabled(int group, boolean enabled) {
		int i = 0;

		while (this.items.size() > i) {
			if (this.items.get(i).getGroupId() == group) {
				this.items.get(i).setEnabled(enabled);
			}

			++i;
		}

	}

	@Override
	public final void setGroupVisible(int group, boolean visible) {
		int i = 0;

		while (this.items.size() > i) {
			if (this.items.get(i).getGroupId() == group) {
				this.items.get(i).setVisible(visible);
			}

			++i;
		}

	}

	@Override
	public final void setQwertyMode(boolean isQwerty) {
	}

	@Override
	public final int size() {
		return this.items.size();
	}
}
