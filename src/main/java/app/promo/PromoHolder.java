/*
 * Static holder whose class initialization creates one shared PromoPreferences instance for all
 * callers.
 */
package app.promo;

public final class PromoHolder {

	public static final PromoCompanion Companion = new PromoCompanion();

	public static final PromoPreferences prefs = new PromoPreferences();

	public static final class PromoCompanion {
	}

}
