/*
 * Size listener that SignInDialog attaches to its intro video on tablets, holding the view it was
 * created for.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.connect.client.utils.TextureVideoView;

public final class VideoLayoutListener implements TextureVideoView.VideoSizeListener {
    public final TextureVideoView videoView;

    public VideoLayoutListener(TextureVideoView video) {
        this.videoView = video;
    }
}
