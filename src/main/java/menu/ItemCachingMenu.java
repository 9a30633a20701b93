/*
 * Puts a SparseArray from item id to item in front of BaseMenu's list search, and remembers misses
 * through a sentinel item. Each add and each removal updates the cache along with the list, and
 * clear empties both.
 */
package menu;

import android.content.Context;
import android.util.SparseArray;

public class ItemCachingMenu extends BaseMenu {
	public SparseArray<BaseMenuItem> itemCache = new SparseArray();
	// Cached for ids that were looked up and not found.
	public final BaseMenuItem emptyItem;

	public ItemCachingMenu(Context context) {
		super(context);
		this.emptyItem = new BaseMenuItem(context);
	}

	@Override
	public final BaseMenuItem add(int group, int id, int order, int titleRes) {
		BaseMenuItem item = super.add(group, id, order, titleRes);
		this.itemCache.put(id, item);
		return item;
	}

	@Override
	public final BaseMenuItem add(int group, int id, int order, CharSequence title) {
		BaseMenuItem item = super.add(group, id, order, title);
		this.itemCache.put(id, item);
		return item;
	}

	@Override
	public final BaseMenuItem add(int titleRes) {
		BaseMenuItem item = super.add(titleRes);
		// Items added without an id all have id 0, so each one replaces the previous one's cache
		// entry under key 0.
		this.itemCache.put(item.getItemId(), item);
		return item;
	}

	@Override
	public final BaseMenuItem add(CharSequence title) {
		BaseMenuItem item = super.add(title);
		this.itemCache.put(item.getItemId(), item);
		return item;
	}

	@Override
	public final void clear() {
		super.clear();
		this.itemCache.clear();
	}

	@Override
	public final BaseMenuItem findItem(int id) {
		BaseMenuItem menuItem = this.itemCache.get(id);
		// A cached sentinel means an earlier search found nothing. For example, findItem(7) on a
		// menu without id 7 stores emptyItem under 7, and later calls return null without
		// searching.
		if (this.emptyItem == menuItem) {
			return null;
		} else {
			if (menuItem == null) {
				// Hits from the full search, including items found inside submenus, are cached for
				// later calls.
				menuItem = super.findItem(id);
				if (menuItem != null) {
					this.itemCache.put(id, menuItem);
				}
			}

			if (menuItem == null) {
				this.itemCache.put(id, this.emptyItem);
			}

			return menuItem;
		}
	}

	@Override
	public final void removeGroup(int groupId) {
		for (int i = 0; this.items.size() > i; ++i) {
			if (this.items.get(i).getGroupId() == groupId) {
				// The cache entry is removed before the list item, while index i still points at
				// it.
				itemCache.remove(this.items.get(i).getItemId());
				this.items.remove(i);
				--i;
			}
		}
	}

	@Override
	public final void removeItem(int id) {
		int i = 0;
		while (i < this.items.size()) {
			if (this.items.get(i).getItemId() == id) {
				this.itemCache.remove(id);
				this.items.remove(i);
				return;
			}
			++i;
		}
	}

	@Override
	public final void setGroupDividerEnabled(boolean groupDividerEnabled) {
	}
}
