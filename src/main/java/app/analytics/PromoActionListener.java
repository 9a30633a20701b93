/*
 * Callback that shows an action built from two texts and a click handler.
 */
package app.analytics;

import android.view.View;

public interface PromoActionListener {
    void showAction(CharSequence charSequence, CharSequence charSequence2, View.OnClickListener onClickListener);
}
