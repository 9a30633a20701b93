package app.imageload;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.imageviewer.ImageFragment;

@SuppressWarnings("checkstyle:InnerTypeLast")
public final class ImageLoadListener implements RequestListener<Drawable> {
    public final ImageFragment fragment;

    public ImageLoadListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns false, so Glide still puts the image into the view.
     */
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
        // A fragment that is no longer added drops the result, and its views stay as they are.
        if (!fragment.isAdded()) {
            return false;
        }

        // images larger than the limit are drawn with a software layer
        boolean tooLargePicture =
                resource.getIntrinsicHeight() > fragment.maxTextureSize ||
                        resource.getIntrinsicWidth() > fragment.maxTextureSize;
        if (tooLargePicture && VersionCompatibilityUtils.shouldUseSoftwareLayer()) {
            fragment.photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.messageView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException exception, Object model,
                                      Target<Drawable> target, boolean isFirstResource) {
        // The fragment is told first in every case; the causes are logged only for a non-null
        // exception.
        fragment.showError(exception);
        if (exception != null) {
            exception.logRootCauses("ImageLoadListener");
        }
        return false;
    }
}
