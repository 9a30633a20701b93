/*
 * Abstract RecyclerView item decoration whose constructor prepares a Paint set to the item
 * background color from app resources, for subclasses to draw with.
 */
package app.browser.vault;

import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

public abstract class BackgroundItemDecoration extends RecyclerView.ItemDecoration {

    public Paint mBackgroundPaint;

    public BackgroundItemDecoration() {
        new Rect();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(ContextCompat.getColor(BaseApplication.get(), R.color.fb_item_bg_color));
    }
}
