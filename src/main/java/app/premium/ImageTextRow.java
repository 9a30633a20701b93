/*
 * Pairs an icon with a text view for one plan-feature row; setText writes straight to the text
 * view.
 */
package app.premium;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageTextRow {

    public final ImageView icon;
    public final TextView text;

    public ImageTextRow(final ImageView icon, final TextView text) {
        this.icon = icon;
        this.text = text;
    }

    public final void setText(final CharSequence text) {
        this.text.setText(text);
    }
}
