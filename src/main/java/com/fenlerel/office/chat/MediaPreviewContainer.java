package com.fenlerel.office.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The row of media previews (pictures, video frames) of a message.
 */
public class MediaPreviewContainer extends LinearLayout {

    /** Loads the previews; released when the row is reused. */
    public interface PreviewLoader {
        void release();
    }

    @Nullable
    public PreviewLoader previewLoader;

    public MediaPreviewContainer(Context context) {
        super(context);
    }

    public MediaPreviewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
