/*
 * Extends the LannoVioData contract with what a card needs to render: action button text, whether
 * the message doubles as the title, an optional title, and view binding.
 */
package app.agitation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

public interface AgitationCard extends LannoVioData {
    String getActionButtonText();

    boolean useMessageForTitle();

    @Nullable
    CharSequence getTitle();

    void onBindView(@NonNull ViewGroup root);
}
