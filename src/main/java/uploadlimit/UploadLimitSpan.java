/*
 * Clickable text span that, when tapped, reopens the given dialog fragment expanded, and draws its
 * text underlined in the app's primary color.
 */
package uploadlimit;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.soldatra.R;

public final class UploadLimitSpan extends ClickableSpan {
    public final UploadLimitDialogFragment fragment;

    public UploadLimitSpan(UploadLimitDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull View widget) {
        fragment.reopenExpanded(true);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // requireContext throws if the fragment is not attached.
        ds.setColor(ContextCompat.getColor(fragment.requireContext(), R.color.ms_primaryColor));
        ds.setUnderlineText(true);
    }
}
