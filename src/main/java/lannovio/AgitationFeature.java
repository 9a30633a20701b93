package lannovio;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

/**
 * A card of the agitation bar (LannoVio): its texts and the binding of its view.
 */
public interface AgitationFeature extends LannoVioData {
    String getActionButtonText();

    @Nullable
    default CharSequence getTitle() {
        return getMessage();
    }

    void onBindView(@NonNull ViewGroup parent);

    /**
     * A feature reuses its message as the title unless it overrides this (the backup cards keep
     * their own title).
     */
    default boolean useMessageForTitle() {
        return true;
    }
}
