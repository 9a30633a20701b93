/*
 * Keeps shown, accepted and dismissed flags for the promo dialog, and sends each action string as
 * the "action" parameter of a "promoDialogMD" analytics event.
 */
package app.promo;

public final class PromoTracker {

	public boolean dismissed;
	public boolean accepted;
	public boolean shown;

	public final void sendAction(String str) {
		analytics2.AnalyticsEvent create = analytics2.Analytics.createEvent("promoDialogMD");
		create.putParam("action", str);
		create.sendMsEvent();
	}
}
