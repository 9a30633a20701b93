/*
 * Adds a canShow check to the AgitationCard contract.
 */
package app.agitation;

public interface LannoVioFeature extends AgitationCard {
    boolean canShow();
}
