/*
 * Video size listener that only keeps the texture video view it was created for and adds no
 * behaviour of its own.
 */
package account.ui;

import com.fenlerel.connect.client.utils.TextureVideoView;

public final class VideoViewListener implements TextureVideoView.VideoSizeListener {

    public VideoViewListener(TextureVideoView view) {
        this.view = view;
    }

    public final TextureVideoView view;
}
