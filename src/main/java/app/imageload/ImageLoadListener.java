package app.imageload;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.imageviewer.ImageFragment;

@SuppressWarnings("checkstyle:InnerTypeLast")
public final class ImageLoadListener implements t0.d_2<Drawable> {
    public final ImageFragment fragment;

    public ImageLoadListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(final Object loaded) {
        // The listener is typed for Drawable, so any other result fails here with
        // ClassCastException.
        Drawable resource = (Drawable) loaded;
        // When the fragment has set this flag, the result is dropped and the progress views stay
        // as they are.
        if (fragment.ignoreLoadResult) {
            return;
        }

        // images larger than the limit are drawn with a software layer
        boolean tooLargePicture =
                resource.getIntrinsicHeight() > fragment.maxImageSize ||
                        resource.getIntrinsicWidth() > fragment.maxImageSize;
        if (tooLargePicture && VersionCompatibilityUtils.shouldUseSoftwareLayer()) {
            fragment.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        fragment.progressView.setVisibility(View.GONE);
        fragment.loadingOverlay.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Override
    public final void b(@Nullable GlideException exception) {
        // The fragment is told first in every case; e() is called only on a non-null exception.
        fragment.onImageLoadFailed(exception);
        if (exception != null) {
            exception.e();
        }
    }
}
