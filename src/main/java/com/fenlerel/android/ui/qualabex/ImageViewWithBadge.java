/*
 * Image view that can paint an optional badge drawable in its top-right corner, over the normal
 * image. The badge is placed from its intrinsic size on every draw, inset by a padding derived
 * from screen density, and setPremiumBadge swaps the drawable and schedules a redraw.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewWithBadge extends AppCompatImageView
{
    public int badgePadding;
    public Rect drawingRect = new Rect();
    public Drawable premiumBadge;

    public ImageViewWithBadge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Density is cast to int before multiplying, so a density of 2.75 gives 2 * 4 = 8 pixels.
        badgePadding = (int) metrics.density * 4;
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas)
    {
        super.onDraw(canvas);

        getDrawingRect(drawingRect);

        if (premiumBadge != null)
        {
            // A 24x24 badge in a rect whose right edge is 200, with padding 8, spans x 168 to 192
            // and y 8 to 32.
            premiumBadge.setBounds(drawingRect.right - premiumBadge.getIntrinsicWidth() - badgePadding, badgePadding,
                    drawingRect.right - badgePadding,
                    premiumBadge.getIntrinsicHeight() + badgePadding);

            premiumBadge.draw(canvas);
        }
    }

    public void setPremiumBadge(@Nullable Drawable premiumBadgeIcon)
    {
        // True only when the badge goes from absent to present or from present to absent.
        boolean newBadge = (premiumBadgeIcon == null) != (premiumBadge == null);
        if (premiumBadgeIcon == null)
            premiumBadge = null;
        else
            premiumBadge = premiumBadgeIcon;

        if (newBadge)
        {
            setPadding(getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }
}
