/*
 * Maps each converter screen variant to the PremiumTracking.Source value it carries in source.
 */
package com.fenlerel.monetization.tracking

enum class ConverterActivityScreenVariant(val source: PremiumTracking.Source) {
    FAB(PremiumTracking.Source.CONVERT_FILES_FAB),
    NAV_DRAWER(PremiumTracking.Source.CONVERT_FILES_FROM_DRAWER),
    AUTO(PremiumTracking.Source.CONVERT_FILES_AUTO),
    CONVERT_SCREEN(PremiumTracking.Source.CONVERT_FILES_SCREEN)
}
