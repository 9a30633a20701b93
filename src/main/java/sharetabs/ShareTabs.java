package sharetabs;

import com.fenlerel.soldatra.R;

/**
 * The icons of the two tabs of the share sheet: 0 shares as a link, 1 sends a copy; the selected
 * tab shows the active icon.
 */
public final class ShareTabs {

    public static int getTabIcon(int index, boolean selected) {
        if (index == 0) {
            return selected ? R.drawable.ic_share_tab_link_active : R.drawable.ic_share_tab_link;
        }
        return selected ? R.drawable.ic_share_tab_copy_active : R.drawable.ic_share_tab_copy;
    }

    private ShareTabs() {
    }
}
