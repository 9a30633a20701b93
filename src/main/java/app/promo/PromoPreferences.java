/*
 * Wraps the "promo_md_dialog" preference store. Construction copies the stored do-not-show flag,
 * false when unset, into TagManager. getCyclePosition reads the stored cycle position, 0 when
 * unset.
 */
package app.promo;

import android.content.SharedPreferences;

import app.tagmanager.TagManager;

import prefs.PrefsStore;

public final class PromoPreferences {
    public final SharedPreferences preferences = PrefsStore.getPreferences("promo_md_dialog");

    public PromoPreferences() {
        TagManager.putValue("md_promo_do_not_show_checked", preferences.getBoolean("md_promo_do_not_show_checked", false));
    }

    public final int getCyclePosition()
    {
        return preferences.getInt("positionInCycle", 0);
    }
}
