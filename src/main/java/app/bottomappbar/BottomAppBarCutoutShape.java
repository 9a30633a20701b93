/*
 * An edge treatment that carries four corner values, a cradle depth and an edge offset as public
 * mutable floats.
 */
package app.bottomappbar;

import com.google.android.material.shape.EdgeTreatment;

public final class BottomAppBarCutoutShape extends EdgeTreatment implements Cloneable {
    public float cornerBottomLeft;
    public float cornerBottomRight;
    public float cornerTopLeft;
    public float cornerTopRight;
    public float cradleDepth;
    public float edgeOffset;
}
