/*
 * Custom view that draws a diagonal corner ribbon: a filled four-sided body from ribbonPoints, two
 * shadow-coloured triangular folds, and text rotated -45 degrees around the body's centroid. The
 * point arrays and text are public fields the caller fills before drawing. Once text is non-empty,
 * onDraw indexes four body points and three points per fold directly. Touch events are never
 * consumed.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@Deprecated
public class GoPremiumRibbonFC extends View
{
    public static final int COLOR_RIBBON = Color.parseColor("#FF2B2B");
    public static final int COLOR_SHADOW = Color.parseColor("#9F0A0D");
    public static final int COLOR_TEXT = Color.parseColor("#FFFFFF");

    public Paint paint = new Paint();
    public Point[] ribbonPoints;
    public Point[] leftFoldPoints;
    public Point[] rightFoldPoints;
    public String ribbonText;

    public int ribbonOffset;
    public int ribbonHeight;
    public int ribbonWidth;
    public int ribbonTop;
    public int ribbonLeft;
    public int ribbonRight;

    public GoPremiumRibbonFC(Context context, AttributeSet attr)
    {
        super(context, attr);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * Joins the first three points and returns to the first, giving a closed triangle outline; any
     * further points are ignored.
     */
    public final Path trianglePath(Point... points)
    {
        Path result = new Path();
        result.moveTo(points[0].x, points[0].y);
        result.lineTo(points[1].x, points[1].y);
        result.lineTo(points[2].x, points[2].y);
        result.lineTo(points[0].x, points[0].y);
        return result;
    }

    public final float distance(Point p1, Point p2)
    {
        return (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    /**
     * Integer average of the vertices, truncated toward zero. For example, (0,0), (10,0), (10,5)
     * and (0,5) give (5,2). An empty array divides by zero.
     */
    public final Point centroid(Point... vertices)
    {
        Point result = null;
        int centerX = 0;
        int centerY = 0;
        for (Point vertex : vertices)
        {
            centerX += vertex.x;
            centerY += vertex.y;
        }
        centerX /= vertices.length;
        centerY /= vertices.length;
        result = new Point(centerX, centerY);
        return result;
    }

    /**
     * Stores the width only; onDraw does not read it.
     */
    public void setxFar(int width_)
    {
        ribbonWidth = width_;
    }

    public int getRibbonWidth() { return ribbonWidth; }

    public void setRibbonText(String s)
    {
        ribbonText = s;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Returns before super.onDraw, so with no text nothing at all is drawn.
        if (ribbonText == null || ribbonText.length() == 0)
            return;

        // let the base class draw first
        super.onDraw(canvas);

        //  set anti aliasing on to draw
        paint.setAntiAlias(true);

        // ribbon color and style

        paint.setColor(COLOR_RIBBON);
        paint.setStyle(Paint.Style.FILL);

        // draw the ribbon body
        Point[] data = ribbonPoints;
        // The body uses all four points and closes back to the first.
        Path trianglePath = new Path();
        trianglePath.moveTo(data[0].x, data[0].y);
        trianglePath.lineTo(data[1].x, data[1].y);
        trianglePath.lineTo(data[2].x, data[2].y);
        trianglePath.lineTo(data[3].x, data[3].y);
        trianglePath.lineTo(data[0].x, data[0].y);
        canvas.drawPath(trianglePath, paint);// draw four-sided shape

        // color for folds and draw
        paint.setColor(COLOR_SHADOW);
        Path path = trianglePath(leftFoldPoints[0], leftFoldPoints[1], leftFoldPoints[2]);
        canvas.drawPath(path, paint);// draw triangle shape

        path = trianglePath(rightFoldPoints[0], rightFoldPoints[1], rightFoldPoints[2]);
        canvas.drawPath(path, paint);

        // color for text
        paint.setColor(COLOR_TEXT);

        int textX = 0;// x coordinate for text
        int textY = 0;// y coordinate for text
        int diagonalSize; // length of the diagonal the text is fitted to

        // middle of diagonal side
        float yPos = ribbonPoints[3].y + (ribbonPoints[2].y - ribbonPoints[3].y)/ 2;
        float xPos = ribbonPoints[0].x + (ribbonPoints[1].x - ribbonPoints[0].x)/ 2;
        Point vertical = new Point(ribbonPoints[0].x, (int)yPos);
        Point horizontal = new Point((int)xPos, ribbonPoints[0].y);
        diagonalSize = (int) distance(vertical, horizontal);

        // smallest text size whose width reaches the diagonal
        int textSizeMax = 0;
        // Raises the size one step at a time from 1, measuring with a separate Paint, until the
        // text is at least diagonalSize wide. If size 1 already reaches it, the size stays at 1.
        if (ribbonText != null && ribbonText.length() != 0)
        {
            textSizeMax = 1;
            Paint p = new Paint();
            Rect r = new Rect();
            p.setTextSize(textSizeMax);
            p.getTextBounds(ribbonText, 0, ribbonText.length(), r);
            while (r.width() < diagonalSize)
            {
                textSizeMax++;
                p.setTextSize(textSizeMax);
                p.getTextBounds(ribbonText, 0, ribbonText.length(), r);
            }
        }
        int textSize = textSizeMax;

        // set size
        paint.setTextSize(textSize);// set text size

        // calculate coordinates for x and y
        float rectSizeX = centroid(ribbonPoints).x;
        float rectSizeY = centroid(ribbonPoints).y;
        float size = 0;
        size = distance(ribbonPoints[1], ribbonPoints[2]);
        size = distance(ribbonPoints[2], ribbonPoints[3]);

        float a = distance(ribbonPoints[1], ribbonPoints[2]);
        float b = distance(ribbonPoints[2], ribbonPoints[3]);
        float c = distance(ribbonPoints[3], ribbonPoints[0]);
        float d = distance(ribbonPoints[0], ribbonPoints[1]);
        Math.sqrt((a + b - c - d) * (a - b - c + d) * (-a + b + c + d) * (a + b - c + d) / (4 * Math.pow(a - c, 2)));

        Rect bounds = new Rect();
        paint.getTextBounds(ribbonText, 0, ribbonText.length(), bounds);
        // Subtracting half the bounds width centres the text on the centroid horizontally, and
        // adding half the bounds height shifts the baseline so the text sits about the centroid
        // vertically.
        textX = (int)rectSizeX -bounds.width()/2;
        textY = bounds.height()/2
                + (int)rectSizeY;

        // draw text. Rotate text along with the ribbon
        canvas.save();
        canvas.rotate(-45, rectSizeX, rectSizeY);
        canvas.drawText(ribbonText, textX, textY, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Returning false lets touches fall through to views underneath.
        return false;
    }
}
