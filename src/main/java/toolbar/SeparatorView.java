/*
 * Image view that shows a separator drawable sized to sit beside a given view, copying that view's
 * layout params and horizontal padding.
 */
package toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenlerel.soldatra.R;

public final class SeparatorView extends ImageView {
    public SeparatorView(final Context context, final Drawable drawable, final View view, @Nullable final Integer previousId) {
        super(context);

        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams params;

        // Copies the margins when the source view has them, otherwise only its size; with no
        // params at all it falls back to wrap-content width by match-parent height.
        if (viewParams instanceof ViewGroup.MarginLayoutParams) {
            params = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) viewParams);
        } else if (viewParams != null) {
            params = new ViewGroup.MarginLayoutParams(viewParams);
        } else {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
        }

        // The width is the separator dimension plus both side paddings, so 2 px plus 8 and 8 gives
        // 18 px, replacing the copied width.
        int view_padding_width = context.getResources().getDimensionPixelSize(R.dimen.mstrt_item_separator_width) + view.getPaddingRight() + view.getPaddingLeft();
        params.width = view_padding_width;
        setLayoutParams(params);
        setImageDrawable(drawable);
        setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingTop());
    }
}
