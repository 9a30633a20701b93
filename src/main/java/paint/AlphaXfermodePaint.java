/*
 * Paint that draws with a Porter-Duff transfer mode and sets alpha by API level; text locale
 * changes are ignored.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import graphics.util.PointMath;

public final class AlphaXfermodePaint extends Paint {
    public AlphaXfermodePaint(PorterDuff.Mode mode) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        super(1);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public final void setAlpha(int i) {
        // Below API 30, alpha is written straight into the color's top byte: with color 0x80FF0000
        // and a clampColor result of 0x40, the color becomes 0x40FF0000.
        if (Build.VERSION.SDK_INT < 30) {
            int iColor = getColor();
            // The mask 16777215 (0xFFFFFF) keeps the RGB bits.
            setColor((iColor & 16777215) | (PointMath.clampColor(i) << 24));
        } else {
            super.setAlpha(PointMath.clampColor(i));
        }
    }

    @Override
    public final void setTextLocales(@NonNull LocaleList localeList) {
    }

    public AlphaXfermodePaint() {
    }

    public AlphaXfermodePaint(int flags) {
        super(flags);
    }
}
