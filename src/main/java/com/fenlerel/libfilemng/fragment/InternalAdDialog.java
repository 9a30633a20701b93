/*
 * The constructor fills a fixed layout from the chosen Type's picture, title and text resources.
 * It skips any view the layout lacks. The install button opens the store page through
 * AdLinkClickListener, then dismisses. Type.getUrl reads each store address from the edition
 * config reached through FeatureFlags.host.
 */
package com.fenlerel.libfilemng.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.files.OverlayController;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.soldatra.R;

import app.features.FeatureFlags;
import premium.edition.EditionConfig;

/**
 * A full-screen ad for another app of the maker (DialogsFullScreenActivity, "internal_ad_dialog"):
 * the app's picture and text, and a button that opens its store page. onClosed runs when the ad
 * goes away.
 */
public class InternalAdDialog extends FullscreenDialog {

    /** The advertised app. */
    public enum Type {
        /**
         * OFFICE has no title resource (0), so the constructor hides the title view for it.
         */
        OFFICE(R.drawable.logo_os_vertical_dark, 0, R.string.install_office_suite),
        AQUA_MAIL(R.drawable.aquamail_drawer, R.string.home_aqua_mail, R.string.aquamail_install_description),
        UB_READER(R.drawable.media365, R.string.universal_book_reader, R.string.install_media365);

        public final int iconRes;
        public final int titleRes;
        public final int textRes;

        Type(int iconRes, int titleRes, int textRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.textRes = textRes;
        }

        /** The store page of the advertised app, as the edition gives it. */
        public static String getUrl(@NonNull Type type) {
            // FeatureFlags.host must be an OverlayController here, otherwise this cast throws
            // ClassCastException.
            EditionConfig edition = ((OverlayController) FeatureFlags.host).getOverlay();
            String url;
            switch (type) {
                case AQUA_MAIL:
                    url = edition.getAquaMailStoreUrl();
                    break;
                case UB_READER:
                    url = edition.getUbReaderStoreUrl();
                    break;
                case OFFICE:
                // The default branch is reached by no current constant; it falls back to the
                // Office store page.
                default:
                    url = edition.getOfficeStoreUrl();
                    break;
            }
            // The edition keeps them as format strings ("%%3D").
            return url.replace("%%", "%");
        }
    }

    @NonNull
    public final Type type;
    @Nullable
    public final Runnable onClosed;

    public InternalAdDialog(@NonNull Activity activity, @NonNull Type type, @Nullable Runnable onClosed) {
        super(activity, 0);
        this.type = type;
        this.onClosed = onClosed;
        setContentView(R.layout.office_files);
        ImageView icon = findViewById(R.id.icon);
        if (icon != null)
            icon.setImageResource(type.iconRes);
        TextView title = findViewById(R.id.title_text);
        if (title != null) {
            // A title resource of 0 means no title: for OFFICE the view becomes GONE, while for
            // AQUA_MAIL it shows home_aqua_mail.
            if (type.titleRes != 0) {
                title.setVisibility(View.VISIBLE);
                title.setText(type.titleRes);
            } else {
                title.setVisibility(View.GONE);
            }
        }
        TextView text = findViewById(R.id.text);
        if (text != null)
            text.setText(type.textRes);
        Button button = findViewById(R.id.go_to_market);
        if (button != null) {
            button.setText(R.string.install_now);
            // The store link is opened before dismiss(), and dismiss() in turn fires the dismiss
            // listener set below, so onClosed runs after the click.
            button.setOnClickListener(v -> {
                new AdLinkClickListener(type).onClick(v);
                dismiss();
            });
        }
        // The navigation button also ends in a dismiss, so onClosed runs whether the user installs
        // or backs out.
        setNavigationClickListener(new DismissDialogListener(this));
        setOnDismissListener(d -> {
            // A null onClosed is allowed and simply leaves the dismiss with no extra action.
            if (onClosed != null)
                onClosed.run();
        });
    }
}
