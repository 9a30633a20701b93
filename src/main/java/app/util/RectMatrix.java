/*
 * Builds a Matrix that maps one rectangle onto another by matching their four corners with
 * setPolyToPoly, after toPoints flattens each rectangle.
 */
package app.util;

import android.graphics.Matrix;
import android.graphics.RectF;

final public class RectMatrix
{
    public static Matrix createMatrix(RectF isrc, RectF itrg)
    {
        float[] src = toPoints(isrc);
        float[] trg = toPoints(itrg);
        Matrix rv = new Matrix();
        rv.setPolyToPoly(src, 0, trg, 0, 4);
        return rv;
    }

    /**
     * Corners are stored as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * and both rectangles use the same order.
     */
    public static float[] toPoints(RectF r)
    {
        float[] rv = new float[8];
        rv[0] = r.left;
        rv[1] = r.top;
        rv[2] = r.right;
        rv[3] = r.top;
        rv[4] = r.right;
        rv[5] = r.bottom;
        rv[6] = r.left;
        rv[7] = r.bottom;
        return rv;
    }
}
