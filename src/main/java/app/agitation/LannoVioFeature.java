package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

/**
 * A bar card that also says whether it may be displayed.
 */
public interface LannoVioFeature extends AgitationCard, LannoVioData {
    boolean canShow();
}
