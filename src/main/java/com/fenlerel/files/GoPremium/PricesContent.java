/*
 * Compose content lambda for the price section. It reads the presenter's premium object and
 * remembers a click listener bound to that object's processButton method. It then hands the
 * monthly and yearly items, plus that listener, to the main premium layout. The listener is kept
 * across recompositions and rebuilt only when the premium object instance changes.
 */
package com.fenlerel.files.GoPremium;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import premium.PriceSelectionListener;
import premium.ScreenItem;

public final class PricesContent implements Function2<Composer, Integer, Unit> {
    public final ScreenItem monthlyPrice;
    public final ScreenItem yearlyPrice;
    public final ComposePremiumScreen presenter;

    public PricesContent(ScreenItem monthlyPrice, ScreenItem yearlyPrice, ComposePremiumScreen premiumScreen) {
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
        presenter = premiumScreen;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Unit invoke(Composer composer, Integer num) {
        int intValue = num.intValue();
        // Skip recomposition when the flags mark the inputs unchanged and the composer allows it.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1595581042, intValue, -1, "com.fenlerel.files.GoPremium.GoPremiumMdSimple.showPrices.<anonymous> (GoPremiumMdSimple.kt:78)");
            }
            GoPremiumMD goPremium = presenter.goPremiumMd;
            // The replaceable group brackets the remembered slot so its position stays stable
            // between compositions.
            composer.startReplaceableGroup(1882158441);
            boolean invalid = composer.changedInstance(goPremium);
            Object value = composer.rememberedValue();
            // Rebuild when the premium instance is new, or on first composition, when no value is
            // stored yet.
            if (invalid || value == Composer.Companion.getEmpty()) {
                // The reference takes one argument and forwards it to processButton, whose
                // descriptor takes a String.
                GoPremiumMdSimple$showPrices$1$1$1 reference = new GoPremiumMdSimple$showPrices$1$1$1(1, goPremium, PriceSelectionListener.class, "processButton", "processButton(Ljava/lang/String;)V", 0);
                composer.updateRememberedValue(reference);
                value = reference;
            }
            M7.e listener = (M7.e) value;
            composer.endReplaceableGroup();
            GoPremiumMdSimpleKt.goPremiumMain(this.monthlyPrice, this.yearlyPrice, (Function1) listener, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
