/*
 * Compose content lambda that draws one icon with a fixed tint when the runtime invokes it with a
 * composer and change flags. It skips drawing when Compose reports that nothing changed.
 */
package com.fenlerel.files.GoPremium;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.painter.Painter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class Dp24ButtonContent implements Function2<Composer, Integer, Unit> {
    public final Painter icon;
    /**
     * Tint value forwarded unchanged as the third argument of the icon call.
     */
    public final long tint;

    public Dp24ButtonContent(Painter icon, long tint) {
        this.icon = icon;
        this.tint = tint;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Unit invoke(Composer composer, Integer num) {
        int intValue = num.intValue();
        // Low two bits equal to 2 mean the inputs are unchanged, so when the composer can skip,
        // the earlier output is reused.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1582241977, intValue, -1, "com.fenlerel.files.GoPremium.Dp24Button.<anonymous>.<anonymous> (GoPremiumMdSimple.kt:219)");
            }
            GoPremiumMdSimpleKt.icon(icon, null, tint, composer, 0, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
