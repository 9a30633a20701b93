/*
 * Groups the views of one plan feature section: a main icon, a label, detail text and a list of
 * smaller icons that the adapter shows, hides and tints together.
 */
package app.premium;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public final class PlanFeatureViews {

    @NonNull
    public final ImageView mainIcon;
    @NonNull
    public final TextView label;
    @NonNull
    public final TextView detail;
    @NonNull
    public final List<ImageView> featureIcons;

    public PlanFeatureViews(
            @NonNull final ImageView mainIcon,
            @NonNull final TextView label,
            @NonNull final TextView detail,
            @NonNull final List<? extends ImageView> images
    ) {
        this.mainIcon = mainIcon;
        this.label = label;
        this.detail = detail;
        // The cast keeps the caller's list object itself, so later changes to that list show here.
        this.featureIcons = (List<ImageView>) images;
    }
}
