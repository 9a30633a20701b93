/*
 * A list index with offset 0 that is always enabled; a negative index is only reported by
 * checkAssert, and is still stored.
 */
package navigation;

import com.fenlerel.android.ui.Debug;

public final class ListPosition {
    public final int index;
    public final int offset;
    public final boolean enabled;

    public ListPosition(final int index) {
        Debug.checkAssert(index >= 0);
        this.index = index;
        this.offset = 0;
        this.enabled = true;
    }
}
