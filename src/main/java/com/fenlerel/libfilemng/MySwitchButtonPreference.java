/*
 * A switch preference with a custom layout whose checked state is not persisted by the framework.
 * Its colors are resolved once in the constructor and reused on every bind. Binding colors the
 * title and summary by enabled state, optionally gives the text area its own click listener, fixes
 * the divider rules and background, and tints the icon frame.
 */
package com.fenlerel.libfilemng;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

public class MySwitchButtonPreference extends SwitchPreferenceCompat implements PreferencesFragment.ChangeNotifiable {

    /**
     * When non-null, this is set on the title-and-summary wrapper at bind time, so tapping the
     * text runs it through that view's own listener.
     */
    public View.OnClickListener clickListener;
    public boolean dividerAllowedAbove;
    public int headlineTextColor;
    public int disabledTextColor;
    public int subtitleTextColor;

    public MySwitchButtonPreference(Context context, AttributeSet attrs) {
        // Passes a null listener, so binding attaches nothing to the wrapper and the summary keeps
        // its normal color.
        this(context, null, attrs);
    }

    public MySwitchButtonPreference(Context context, View.OnClickListener clickListener, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.switch_preference_layout);

        this.clickListener = clickListener;
        this.dividerAllowedAbove = false;

        // All three colors are read here once; later binds reuse these values and do not resolve
        // them again.
        headlineTextColor = getContext().getResources().getColor(R.color.ms_headline_color_selector);
        disabledTextColor = BaseApplication.get().getResources().getColor(R.color.ms_disabledItemTextColor);
        subtitleTextColor = ContextCompat.getColor(context, R.color.ms_subtitle_color_selector);
    }

    @Override
    public final boolean isPersistent() {
        // Returning false stops the androidx preference machinery from writing the checked state
        // to SharedPreferences.
        return false;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // A disabled item uses the single disabled color for both the title and the summary.
        if (isEnabled()) {
            PreferencesFragment.setTitleAndSummaryColors(headlineTextColor, subtitleTextColor, holder);
        } else {
            PreferencesFragment.setTitleAndSummaryColors(disabledTextColor, disabledTextColor, holder);
        }

        if (clickListener != null) {
            View wrapper = holder.findViewById(R.id.title_and_summary_wrapper);
            if (wrapper != null) {
                wrapper.setOnClickListener(clickListener);

                TextView summary = (TextView) holder.findViewById(android.R.id.summary);
                // This overrides the summary color set just above, so a linked item shows its
                // summary in the primary color whatever the enabled state.
                summary.setTextColor(getContext().getResources().getColor(R.color.ms_primaryColor));
            }
        }

        holder.setDividerAllowedAbove(dividerAllowedAbove);
        // A divider is never allowed below this item; one is allowed above only when
        // dividerAllowedAbove is set, and it defaults to false.
        holder.setDividerAllowedBelow(false);

        final boolean signedIn = PreferencesFragment.sCloudSignedIn;
        holder.itemView.setBackgroundResource(R.drawable.preference_background);

        PreferencesFragment.tintIconFrame(holder);
    }

    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }
}
