/*
 * Holds a badge container and its icon and text children, looked up once by id in the constructor;
 * a lookup is null if the container lacks that id.
 */
package app.premium;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.R;

public final class IconTextViews {

    @NonNull
    public final View container;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView text;

    public IconTextViews(final @NonNull View container) {
        this.container = container;
        icon = container.findViewById(R.id.icon);
        text = container.findViewById(R.id.text);
    }
}
