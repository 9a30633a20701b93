package lannovio;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.monetization.agitation.bar.BackupFeature;

public interface AgitationFeature extends com.fenlerel.office.monetization.agitation.bar.LannoVioFeature {
    String getActionButtonText();

    @Nullable
    default CharSequence getTitle() {
        return getMessage();
    }

    void onBindView(@NonNull ViewGroup parent);

    /**
     * Backup features keep their own title; every other feature reuses its message as the title.
     */
    default boolean useMessageForTitle() {
        return !(this instanceof BackupFeature);
    }
}
