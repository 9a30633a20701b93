/*
 * Reports premium_hint_tapped, reusing every field and report step of the shown event under a
 * different name.
 */
package com.fenlerel.monetization.tracking;

/**
 * A presented Premium CTA to the user was tapped
 */
public class PremiumHintTapped extends PremiumHintShown {

    private static final long serialVersionUID = 1L;

    public static final PremiumHintTapped.Companion Companion = new PremiumHintTapped.Companion();

    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * Copies all fields of the shown event, including its source, cta and tracking id.
     */
    public PremiumHintTapped(PremiumHintShown premiumHintShown) {
        super(premiumHintShown);
    }

    @Override
    public String getEventName() {
        return "premium_hint_tapped";
    }

    public PremiumHintTapped() {
        // The arguments are ignored by the superclass; the event is built from current values.
        super(null, 1);
    }
}
