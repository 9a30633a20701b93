/*
 * Builds the sheet in code as one vertical column: an optional icon, the title, an optional
 * description, an install button, and an open-with button. The open-with button is added only when
 * the showChooser flag is true and a chooser intent is present. Each button starts another
 * activity and sets RESULT_OK with this activity's own intent only if that start did not throw.
 * The activity then finishes in either case.
 */
package com.fenlerel.office.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import app.popup.BottomPickerActivity;
import app.util2.DimensionUtils;

/**
 * Bottom sheet that offers to install another product. IntentFactory.createOfferIntent fills it:
 * the data is the store uri, "com.fenlerel.producttitle", "com.fenlerel.productdescription" and
 * "com.fenlerel.producticon" describe the product, and with "com.fenlerel.showChooser" the intent
 * in "com.fenlerel.chooserIntent" can still be opened with another app. Installing ends with
 * RESULT_OK; a dismissed offer ends with RESULT_CANCELED and this activity's intent.
 */
public class BottomOfferOtherActivity extends BottomPickerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This runs before any view is built, so the exit result is already set if the user leaves
        // without pressing a button.
        setCancelResult();

        int padding = DimensionUtils.dpToPx(16.0F);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        int icon = intent.getIntExtra("com.fenlerel.producticon", 0);
        // 0 is the value returned when the extra is missing, so no icon view is added then.
        if (icon != 0) {
            ImageView iconView = new ImageView(this);
            iconView.setImageResource(icon);
            content.addView(iconView);
        }

        TextView title = new TextView(this);
        title.setText(intent.getStringExtra("com.fenlerel.producttitle"));
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        title.setGravity(Gravity.CENTER);
        // With 16 dp converting to 32 px, for example, the title gets 32 px above it and 16 px
        // below it.
        title.setPadding(0, padding, 0, padding / 2);
        content.addView(title);

        String descriptionText = intent.getStringExtra("com.fenlerel.productdescription");
        // isEmpty is true for null as well, so a missing description adds no view. The title view,
        // by contrast, is always added, even when its text is null.
        if (!TextUtils.isEmpty(descriptionText)) {
            TextView description = new TextView(this);
            description.setText(descriptionText);
            description.setGravity(Gravity.CENTER);
            content.addView(description);
        }

        Button install = new Button(this);
        install.setText(R.string.install_now);
        install.setOnClickListener(v -> install(intent.getData()));
        content.addView(install);

        Intent chooserIntent = intent.getParcelableExtra("com.fenlerel.chooserIntent");
        if (intent.getBooleanExtra("com.fenlerel.showChooser", false) && chooserIntent != null) {
            Button openWith = new Button(this);
            openWith.setText(R.string.fc_menu_open_with);
            openWith.setOnClickListener(v -> openWith(chooserIntent));
            content.addView(openWith);
        }

        setContentView(content);
    }

    /**
     * Opens the store page of the product.
     */
    public final void install(Uri storeUri) {
        if (storeUri == null) {
            Debug.wtf();
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
            setResult(Activity.RESULT_OK, getIntent());
        } catch (ActivityNotFoundException e) {
            Debug.wtf(e);
        }
        // Finishing happens whether or not the store opened. If no app can view the uri, RESULT_OK
        // is skipped and the earlier result stays.
        finish();
    }

    /**
     * Opens the original intent with an app the user picks.
     */
    public final void openWith(Intent chooserIntent) {
        try {
            startActivity(Intent.createChooser(chooserIntent, getString(R.string.fc_menu_open_with)));
            setResult(Activity.RESULT_OK, getIntent());
        } catch (ActivityNotFoundException e) {
            Debug.wtf(e);
        }
        finish();
    }
}
