package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

/**
 * Adds no members of its own to the card and bar-data types.
 */
public final class EmptyAgitationFeature implements AgitationCard, LannoVioData {

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
