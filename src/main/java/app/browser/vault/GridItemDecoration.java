/*
 * Sets item spacing for the grid file list and draws nothing. getItemOffsets gives ad entries
 * equal top and bottom space, subheaders top space only, and every other item small side margins
 * plus a larger bottom gap. The ordinary item sizes are computed once, when the class loads, from
 * the display density.
 */
package app.browser.vault;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.GoPremiumSubheader;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;
import com.fenlerel.soldatra.R;

public class GridItemDecoration extends BackgroundItemDecoration {
    public static final int SPACING_SMALL;
    public static final int SPACING_LARGE;

    static {
        // 2 dp and 4 dp converted to pixels and truncated; at density 2.0 that is 4 px and 8 px.
        // Being static, they are not recomputed if the density changes while the process runs.
        SPACING_SMALL = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, BaseApplication.get().getResources().getDisplayMetrics());
        SPACING_LARGE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, BaseApplication.get().getResources().getDisplayMetrics());
    }
    public GridItemDecoration() {
        // The inherited background paint is set to the transparent color, and onDraw is overridden
        // to draw nothing.
        this.mBackgroundPaint.setColor(ContextCompat.getColor(BaseApplication.get(), R.color.transparent));
    }


    /**
     * True only for an EntryViewHolder whose entry is a SubheaderListGridEntry reporting
     * isNotNativeAd(); any other holder gives false.
     */
    public final boolean isSubheader(RecyclerView.ViewHolder holder) {
        if (holder instanceof EntryViewHolder) {
            BaseEntry e = ((EntryViewHolder)holder).entry;
            return e instanceof SubheaderListGridEntry && ((SubheaderListGridEntry)e).isNotNativeAd();
        } else {
            return false;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder currentViewHolder = parent.getChildViewHolder(view);
        boolean isAd = currentViewHolder instanceof EntryViewHolder && (
                ((EntryViewHolder)currentViewHolder).entry instanceof NativeAdGridEntry
                        || ((EntryViewHolder)currentViewHolder).entry instanceof GoPremiumSubheader
        );
        Resources res;
        int spacing;
        // The ad check runs first, so an entry matching both checks gets the ad spacing.
        if(isAd){
            res = parent.getResources();
            spacing = res.getDimensionPixelSize(R.dimen.fb_grid_ad_item_offset);
            outRect.set(0, spacing, 0, spacing);
        } else if (this.isSubheader(currentViewHolder)) {
            res = parent.getResources();
            spacing = res.getDimensionPixelSize(R.dimen.fb_grid_header_item_offset);
            outRect.set(0, spacing, 0, 0);
        } else {
            // Example at density 2.0: 4 px left and right, none on top, 8 px below.
            outRect.set(SPACING_SMALL, 0, SPACING_SMALL, SPACING_LARGE);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }
}
