/*
 * Draws the hint bubble arrow as a triangle filled with a horizontal two-color gradient, supplying
 * vertices and paint to the base arrow view. initView sets the triangle points and creates the
 * paint. onDraw rebuilds the gradient to the view's current width on each draw and fills arrowPath
 * whenever the base class has built one.
 */
package com.fenlerel.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;

import showcase.ui.BubbleArrowView;

import app.util2.DimensionUtils;

public class GradientBubbleArrow extends BubbleArrowView {
    public GradientBubbleArrow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        // Each array holds x,y pairs for a triangle 2·size wide and size high. The up arrow has
        // its apex at (size, 0) and its base along y = size; the down arrow has its base along y =
        // 0 and its apex at (size, size).
        int size = DimensionUtils.dpToPx(8.0F);
        upPoints = new int[]{
                size, 0,
                size * 2, size,
                0, size
        };
        downPoints = new int[]{
                0, 0,
                size * 2, 0,
                size, size
        };
        fillPaint = new Paint();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from x = 0 to the current width, so it stretches with the view; MIRROR
        // reflects it outside that span.
        Shader horizontalShader = new LinearGradient(
                0,
                0,
                getWidth(),
                0,
                ContextCompat.getColor(getContext(),R.color.color_0062B9),
                ContextCompat.getColor(getContext(),R.color.color_00DDDF),
                Shader.TileMode.MIRROR
        );
        fillPaint.setShader(horizontalShader);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        Path path = arrowPath;
        // Nothing is filled until a path exists.
        if (path != null)
            canvas.drawPath(path, fillPaint);
    }

}
