/*
 * Draws a small filled triangle, pointing up or down, at a chosen horizontal offset inside a
 * FrameLayout, using the menu color with anti-aliasing.
 */
package showcase.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.DimensionUtils;
import com.fenlerel.soldatra.R;

public class BubbleArrowView extends FrameLayout {


    public Path arrowPath;
    public int arrowX;
    public Paint fillPaint;
    public int[] upPoints;
    public int[] downPoints;

    public BubbleArrowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
        // A FrameLayout skips onDraw unless told otherwise, and the arrow has no background.
        setWillNotDraw(false);
    }

    /**
     * Each array holds three x,y vertices relative to arrowX, with midX as 8dp in pixels: up has
     * its apex at (midX,0) over (2·midX,midX) and (0,midX); down has its base from (0,0) to
     * (2·midX,0) over the apex (midX,midX).
     */
    public void initView()
    {
        int midX = DimensionUtils.dpToPx(8f);
        upPoints = new int[]{midX, 0,   midX * 2, midX,   0, midX};
        downPoints = new int[]{0, 0, midX * 2, 0,  midX, midX};

        fillPaint = new Paint();
        Resources r = getContext().getResources();
        int color = r.getColor(R.color.ms_menuColor);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

    }

    /**
     * Rebuilds the path without invalidating, so the caller must trigger a redraw; for example,
     * arrowX 100 with midX 24 puts the up apex at (124,0).
     */
    public final void buildArrow(boolean up, int arrowX)
    {
        this.arrowX = arrowX;

        int[] points;
        if(up)
            points = upPoints;
        else
            points = downPoints;

        arrowPath = new Path();
        arrowPath.moveTo(this.arrowX + points[0], points[1]);
        arrowPath.lineTo(this.arrowX + points[2], points[3]);
        arrowPath.lineTo(this.arrowX + points[4], points[5]);
        arrowPath.lineTo(this.arrowX + points[0], points[1]);
        arrowPath.close();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until buildArrow has created a path.
        if(arrowPath != null)
            canvas.drawPath(arrowPath, fillPaint);
    }
}
